// Stand-in for the platform's user synchronisation (persons pushed to its user directory): sends the synchronisation of each person to the kernel stand-in.
package com.lanvebex.i3dx.appsservices.synchro;

import matrix.db.Context;
import matrix.db.MQLCommand;
import matrix.util.MatrixException;

public class UserSynchro {

    public static void synchronize(Context context, String personId) throws MatrixException {
        MQLCommand mql = new MQLCommand();
        if (!mql.executeCommand(context, "synchronize person $1", personId))
            throw new MatrixException(mql.getError());
    }
}
