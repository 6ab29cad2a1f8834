// Stand-in for the apps framework's context helper: savepoints, transactions and context pushes as kernel commands.
package com.calnera.apps.domain.util;

import matrix.db.Context;
import matrix.util.MatrixException;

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

    public static boolean isTransactionActive(Context context) {
        return context.isTransactionActive();
    }

    public static void startTransaction(Context context, boolean update) throws FrameworkException {
        try {
            context.start(update);
        } catch (MatrixException e) {
            throw new FrameworkException(e);
        }
    }

    public static void commitTransaction(Context context) throws FrameworkException {
        try {
            context.commit();
        } catch (MatrixException e) {
            throw new FrameworkException(e);
        }
    }

    public static void abortTransaction(Context context) throws FrameworkException {
        try {
            context.abort();
        } catch (MatrixException e) {
            throw new FrameworkException(e);
        }
    }

    /** Runs the next commands as the user given, or as the platform's agent user when none is. */
    public static void pushContext(Context context, String user, String password, String vault)
            throws FrameworkException {
        // The password and vault are ignored in this stub, which pushes only the user name; the
        // framework pushes a context with all three.
        MqlUtil.mqlCommand(context, "push context user $1", user == null ? "User Agent" : user);
    }

    public static void pushContext(Context context) throws FrameworkException {
        MqlUtil.mqlCommand(context, "push context");
    }

    public static void popContext(Context context) throws FrameworkException {
        MqlUtil.mqlCommand(context, "pop context");
    }
}
