// Stand-in for the platform's user exit interface of clone and new version: a modeler's own copy of an object.
package com.calnera.itf;

import matrix.db.AttributeList;
import matrix.db.BusinessObject;
import matrix.db.Context;
import matrix.util.MatrixException;

public interface ItfVPLMCmdCloneVersion {
    BusinessObject executeCommand(Context context, BusinessObject source, String name, String revision, AttributeList attributes,
            ItfVPLMCloneVersionOptions options) throws MatrixException;
}
