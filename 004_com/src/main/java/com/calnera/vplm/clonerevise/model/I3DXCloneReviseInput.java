package com.calnera.vplm.clonerevise.model;

import matrix.db.AttributeList;
import matrix.db.ErrorObject;

/**
 * An interface to represent an input element of the clone revise engine.
 */
public interface I3DXCloneReviseInput {

    /** @return physical id of input. */
    String getPid();
    /** @return type of input. */
    String getType();
    /** @return Object to clone or to revise. */
    ErrorObject getObject();

    /**
     * Attribute values to apply on the target of this input.
     */
    AttributeList getTargetAttributes();
}
