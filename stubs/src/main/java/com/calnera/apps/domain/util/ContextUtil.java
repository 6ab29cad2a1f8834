// Stand-in for the apps framework's context helper: savepoints as kernel commands.
package com.calnera.apps.domain.util;

import matrix.db.Context;

public class ContextUtil {

    /** A context without a user, on this machine. */
    public static Context getAnonymousContext() throws FrameworkException {
        return new Context("");
    }

    public static void setSavePoint(Context context, String name) throws FrameworkException {
        MqlUtil.mqlCommand(context, "set transaction savepoint $1", name);
    }

    public static void abortSavePoint(Context context, String name) throws FrameworkException {
        MqlUtil.mqlCommand(context, "abort transaction $1", name);
    }
}
