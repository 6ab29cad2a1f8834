// Stand-in for the expand engine's set pool: releases the sets of the context's session through the kernel stand-in.
package com.calnera.expand;

import matrix.db.Context;
import matrix.db.MQLCommand;
import matrix.util.MatrixException;

public class SetPoolManager {

    public static void Cleanup(Context context) throws MatrixException {
        new MQLCommand().executeCommand(context, "delete set session $1", context.getSession().getSessionId());
    }
}
