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
}
