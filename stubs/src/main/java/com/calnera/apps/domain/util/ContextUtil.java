// Stand-in for the apps framework's context helper: savepoints as kernel commands.
package com.calnera.apps.domain.util;

import matrix.db.Context;

public class ContextUtil {

    public static void setSavePoint(Context context, String name) throws FrameworkException {
        MqlUtil.mqlCommand(context, "set transaction savepoint $1", name);
    }

    public static void abortSavePoint(Context context, String name) throws FrameworkException {
        MqlUtil.mqlCommand(context, "abort transaction $1", name);
    }

    /** A connected context of no user, for work outside the user's transaction. */
    public static Context getAnonymousContext() throws matrix.util.MatrixException {
        Context context = new Context(":bos", "");
        context.connect();
        return context;
    }

    public static void pushContext(Context context) throws FrameworkException {
        MqlUtil.mqlCommand(context, "push context");
    }

    public static void popContext(Context context) throws FrameworkException {
        MqlUtil.mqlCommand(context, "pop context");
    }
}
