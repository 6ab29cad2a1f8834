/*
 * Holds the result of cloning or revising one business object: source and target physical ids,
 * owner pid, per-input options and the input that produced it, all fixed by the constructor. The
 * source and target BusinessObjects are attached later through setSourceAndTargetObject, so both
 * object getters return null until that call. toString prints the pids and objects but leaves out
 * options and input.
 */
package com.calnera.vplm.clonerevise.model;

import matrix.db.BusinessObject;

/**
 * Internal element created by engine for each Resulted Object.
 */
public class I3DXCloneReviseBoOutput  implements I3DXCloneReviseOutput {

    private String sourcePid;
    private String targetPid;
    private String ownerPid;
    private I3DXCloneReviseInputOptions options;
    private BusinessObject sourceObject;
    private BusinessObject targetObject;
    private I3DXCloneReviseBoInput inputObject;

    public I3DXCloneReviseBoOutput(String sourcePid, String targetPid, String ownerPid, I3DXCloneReviseInputOptions options, I3DXCloneReviseBoInput inputObject) {
        this.sourcePid = sourcePid;
        this.targetPid = targetPid;
        this.ownerPid = ownerPid;
        this.options = options;
        this.inputObject = inputObject;
    }

    /**
     * Sets both objects in one step and does not check them against the stored pids.
     */
    public void setSourceAndTargetObject(BusinessObject sourceObject, BusinessObject targetObject) {
        this.sourceObject = sourceObject;
        this.targetObject = targetObject;
    }

    @Override
    public BusinessObject getSourceObject() {
        return sourceObject;
    }

    @Override
    public BusinessObject getTargetObject() {
        return targetObject;
    }

    @Override
    public String getSourcePid() {
        return sourcePid;
    }

    @Override
    public String getTargetPid() {
        return targetPid;
    }

    /**
     * Not declared by I3DXCloneReviseOutput, so callers need this concrete type to read it.
     */
    public String getOwnerPid(){
        return  ownerPid;
    }

    public I3DXCloneReviseInputOptions getOptions() {
        return options;
    }

    public I3DXCloneReviseBoInput getInputObject() {
        return inputObject;
    }

    @Override
    public String toString() {
        return "I3DXCloneReviseBoOutput{" +
                "sourcePid='" + sourcePid + '\'' +
                ", targetPid='" + targetPid + '\'' +
                ", ownerPid='" + ownerPid + '\'' +
                ", sourceObject=" + sourceObject +
                ", targetObject=" + targetObject +
                '}';
    }
}
