/*
 * Common view of an engine result: source and target pids and objects.
 */
package com.calnera.vplm.clonerevise.model;

import matrix.db.ErrorObject;

public interface I3DXCloneReviseOutput {

    String getSourcePid();
    String getTargetPid();
    ErrorObject getSourceObject();
    ErrorObject getTargetObject();
}
