// Stand-in for the apps framework's utilities: a context without a tenant is an on-premise one.
package com.calnera.apps.domain.util;

import matrix.db.Context;

public class FrameworkUtil {

    public static boolean isOnPremise(Context context) throws FrameworkException {
        return context == null || context.getTenant() == null || context.getTenant().isEmpty();
    }

    /** The kernel stand-in keeps its texts in clear: the text as given. */
    public static String decrypt(String text) {
        return text;
    }

    /** Creates the object at the policy's first revision (print policy <p> select revision dump; "-" without one): its id. */
    public static String autoRevision(Context context, String type, String name, String policy, String vault)
            throws FrameworkException {
        String revision = MqlUtil.mqlCommand(context, "print policy $1 select $2 dump", policy, "revision").trim();
        return MqlUtil.mqlCommand(context, "add bus $1 $2 $3 policy $4 vault $5 select $6 dump", type, name,
                revision.isEmpty() ? "-" : revision.split("\n")[0], policy, vault, "id").trim();
    }
}
