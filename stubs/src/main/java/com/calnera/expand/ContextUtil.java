// Stand-in for the expand engine's context helper: binds the HTTP session id to a context.
package com.calnera.expand;

import matrix.db.Context;
import matrix.db.MQLCommand;
import matrix.util.MatrixException;

public class ContextUtil {

    public static void setSessionId(String sessionId, Context context) throws MatrixException {
        new MQLCommand().executeCommand(context, "set context session $1", sessionId);
    }
}
