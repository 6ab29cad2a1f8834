// Stand-in for the apps framework's person helper: moves assignments of a renamed security context through the kernel stand-in.
package com.calnera.apps.domain.util;

import matrix.db.Context;

public class PersonUtil {

    private static final java.util.Map<String, matrix.db.Query> LAST_QUERIES = new java.util.HashMap<>();

    /** Keeps the query as the last one of the context's user. */
    public static void setLastQuery(Context context, matrix.db.Query query) {
        LAST_QUERIES.put(context.getUser(), query);
    }

    /** Objects assigned to the old security context name are assigned to the new one. */
    public static void updateSecurityContextAssignments(Context context, String user, String oldName, String newName)
            throws FrameworkException {
        MqlUtil.mqlCommand(context, "modify assignment $1 $2 name $3", user, oldName, newName);
    }
}
