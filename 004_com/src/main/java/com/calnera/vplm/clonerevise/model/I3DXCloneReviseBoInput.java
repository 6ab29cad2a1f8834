package com.calnera.vplm.clonerevise.model;

import matrix.db.BusinessObject;

/**
 * The goal of this interface is to provide metadata to an I3DXCloneRevise Engine
 */
public interface I3DXCloneReviseBoInput extends I3DXCloneReviseInput {

    /** @return object to clone or revise. */
    @Override
    BusinessObject getObject();
    /** @return target name of object. */
    String getTargetName();
    /** @return target revision of object for clone operation and first revision only. */
    String getTargetRevision();
    /** @return target vault name. */
    String getTargetVault();
    /** @return target minor order. */
    int getTargetMinorOrder();
    /** @return target major order. */
    int getTargetMajorOrder();
    /** @return target version id of the object (custom version id, for VPMRef it will be a MajorOrder and revision related id). */
    String getTargetVersionId();

    /**
     * Gets clone revise options for this input.
     * @return I3DXCloneReviseInputOptions option for this input.
     */
    I3DXCloneReviseInputOptions getOptions();
}
