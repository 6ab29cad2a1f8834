// Stand-in for the apps framework's person helper: moves assignments of a renamed security context through the kernel stand-in.
package com.calnera.apps.domain.util;

import matrix.db.Context;

public class PersonUtil {

    /** Objects assigned to the old security context name are assigned to the new one. */
    public static void updateSecurityContextAssignments(Context context, String user, String oldName, String newName)
            throws FrameworkException {
        MqlUtil.mqlCommand(context, "modify assignment $1 $2 name $3", user, oldName, newName);
    }
}
