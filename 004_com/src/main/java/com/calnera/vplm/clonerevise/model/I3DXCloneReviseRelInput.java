package com.calnera.vplm.clonerevise.model;

import matrix.db.Relationship;

/**
 * The goal of this interface is to provide metadata to an I3DXCloneRevise Engine
 */
public interface I3DXCloneReviseRelInput extends I3DXCloneReviseInput {

    /** @return return relationship to clone. */
    @Override
    Relationship getObject();
    /** @return parent pid of new relationship. */
    String getFromPid();
    /** @return child pid of new relationship. */
    String getToPid();
    /**
     * Gets clone revise options for this input.
     * @return I3DXCloneReviseInputOptions option for this input.
     */
    I3DXCloneReviseInputOptions getOptions();
}
