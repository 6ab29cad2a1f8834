/*
 * Holds the result for one relationship given to the engine: source and target pids, source and
 * target Relationship objects, from and to pids each paired with an origin pid, and the input
 * options. Everything is set in the constructor; only the target relationship can be replaced
 * later, through setTargetObject, while targetPid keeps its constructor value. The hooks
 * preProcessInputRelationship, postProcessOutputRelationship and postProcessOutputRelationships of
 * I3DXCloneReviseExtImpl receive these objects.
 */
package com.calnera.vplm.clonerevise.model;

import matrix.db.Relationship;

/**
 * Represents a relationship (source and target) created
 * as output of a relationship in input of the engine one
 * could be in creation or not.
 */
public class I3DXCloneReviseRelOutput implements I3DXCloneReviseOutput {

    private String sourcePid;
    private String targetPid;
    private Relationship sourceObject;
    private Relationship targetObject;
    private String fromPid;
    private String toPid;
    private String originFromPid;
    private String originToPid;
    private I3DXCloneReviseInputOptions options;

    /**
     * originFromPid comes before fromPid and originToPid before toPid; all six leading parameters
     * are String, so a swapped argument still compiles.
     */
    public I3DXCloneReviseRelOutput(String sourcePid, String targetPid, String originFromPid, String fromPid, String originToPid,  String toPid, Relationship sourceObject, Relationship targetObject, I3DXCloneReviseInputOptions options) {
        this.sourcePid = sourcePid;
        this.targetPid = targetPid;
        this.originFromPid = originFromPid;
        this.fromPid = fromPid;
        this.originToPid = originToPid;
        this.toPid = toPid;
        this.sourceObject = sourceObject;
        this.targetObject = targetObject;
        this.options = options;
    }

    @Override
    public String getSourcePid() {
        return sourcePid;
    }

    @Override
    public String getTargetPid() {
        return targetPid;
    }

    @Override
    public Relationship getSourceObject() {
        return sourceObject;
    }

    @Override
    public Relationship getTargetObject() {
        return targetObject;
    }

    public String getFromPid() {
        return fromPid;
    }

    public String getOriginFromPid() {
        return originFromPid;
    }


    public String getToPid() {
        return toPid;
    }

    public String getOriginToPid() {
        return originToPid;
    }

    public I3DXCloneReviseInputOptions getOptions() {
        return options;
    }

    /**
     * Replaces only the object; getTargetPid still returns the constructor's value, so callers
     * changing the target keep the two consistent themselves.
     */
    public void setTargetObject(Relationship targetObject) {
        this.targetObject = targetObject;
    }

    @Override
    public String toString() {
        return "I3DXCloneReviseRelOutput{" +
                "sourcePid='" + sourcePid + '\'' +
                ", targetPid='" + targetPid + '\'' +
                ", sourceObject=" + sourceObject +
                ", targetObject=" + targetObject +
                ", fromPid='" + fromPid + '\'' +
                ", toPid='" + toPid + '\'' +
                ", originFromPid='" + originFromPid + '\'' +
                ", originToPid='" + originToPid + '\'' +
                '}';
    }
}
