// Stand-in for the apps framework's MQL helper: runs the command through the kernel stand-in and returns its result.
package com.calnera.apps.domain.util;

import matrix.db.Context;
import matrix.db.MQLCommand;
import matrix.util.MatrixException;

public class MqlUtil {

    public static String mqlCommand(Context context, String command, String... args) throws FrameworkException {
        MQLCommand mql = new MQLCommand();
        try {
            if (!mql.executeCommand(context, command, args)) {
                throw new FrameworkException(mql.getError());
            }
        } catch (FrameworkException e) {
            throw e;
        } catch (MatrixException e) {
            throw new FrameworkException(e);
        }
        return mql.getResult();
    }

    /** The same; the history and escape switches change nothing the kernel stand-in does. */
    public static String mqlCommand(Context context, boolean history, String command, boolean escape, String... args)
            throws FrameworkException {
        return mqlCommand(context, command, args);
    }
}
