// Stand-in for the query engine's editability services: whether an object belongs to a workspace (its project).
package com.calnera.plmql.cmd;

import matrix.db.BusinessObjectWithSelect;
import matrix.db.Context;

public class BusinessObjectEditabilityServices {

    /** No workspace: every object; else the object's project is the workspace's id. */
    public static boolean belongsToWorkspace(BusinessObjectWithSelect object, PLMID workspace) {
        return workspace == null || workspace.getPid().equals(object.getSelectData("project"));
    }

    public static boolean belongsToWorkspace(Context context, BusinessObjectWithSelect object, PLMID workspace) {
        return belongsToWorkspace(object, workspace);
    }
}
