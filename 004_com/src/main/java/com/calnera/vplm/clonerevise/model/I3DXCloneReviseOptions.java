/*
 * Describes one clone or revise operation: three copy switches set once in the constructor and an
 * operation kind set by setCloneOperation or setReviseOperation. A fresh instance is a clone,
 * since isReviseOperation is false, yet it reports isMinorRevision and isLinearRevision as true
 * until setCloneOperation clears them. The revision flags therefore depend on which setter ran
 * last. The interface default isResetOnOperation reads isReviseOperation to choose between reset
 * on revision and reset on clone.
 */
package com.calnera.vplm.clonerevise.model;

/**
 * Options of a clone or revise operation.
 */
public final class I3DXCloneReviseOptions {

    private boolean isReviseOperation = false; // false means clone operation
    private boolean isMinorRevision = true;
    private boolean isLinearRevision = true;
    private boolean isCopyPathEnabled = true;
    private boolean isCopyFileEnabled = true;
    private boolean isCopyComposeeEnabled = true;

    public I3DXCloneReviseOptions(boolean isCopyPathEnabled, boolean isCopyFileEnabled,  boolean isCopyComposeeEnabled){
        this.isCopyPathEnabled = isCopyPathEnabled;
        this.isCopyFileEnabled = isCopyFileEnabled;
        this.isCopyComposeeEnabled = isCopyComposeeEnabled;
    }

    /**
     * Also clears both revision flags, so isMinorRevision and isLinearRevision return false
     * afterwards.
     */
    public void setCloneOperation() {
        isReviseOperation = false;
        isMinorRevision = false;
        isLinearRevision = false;
    }

    /**
     * Example: setReviseOperation(false, true) gives isCloneOperation false, isMinorRevision false
     * and isLinearRevision true.
     */
    public void setReviseOperation(boolean isMinorRevision, boolean isLinearRevision) {
        this.isReviseOperation = true;
        this.isMinorRevision = isMinorRevision;
        this.isLinearRevision = isLinearRevision;
    }

    public boolean isCloneOperation() {
        return !isReviseOperation;
    }

    public boolean isReviseOperation() {
        return isReviseOperation;
    }

    public boolean isMinorRevision() {
        return isMinorRevision;
    }

    public boolean isLinearRevision() {
        return isLinearRevision;
    }

    public boolean isCopyPathEnabled() {
        return isCopyPathEnabled;
    }

    public boolean isCopyFileEnabled() {
        return isCopyFileEnabled;
    }

    public boolean isCopyComposeeEnabled() {
        return isCopyComposeeEnabled;
    }

    @Override
    public String toString() {
        return "I3DXCloneReviseOptions{" +
                "isReviseOperation=" + isReviseOperation +
                ", isMinorRevision=" + isMinorRevision +
                ", isLinearRevision=" + isLinearRevision +
                ", isCopyPathEnabled=" + isCopyPathEnabled +
                ", isCopyFileEnabled=" + isCopyFileEnabled +
                ", isCopyComposeeEnabled=" + isCopyComposeeEnabled +
                '}';
    }
}
