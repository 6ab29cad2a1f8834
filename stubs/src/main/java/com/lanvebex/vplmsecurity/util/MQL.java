// Stand-in for the platform's security MQL helper: runs the command with its $n arguments through the kernel stand-in.
package com.lanvebex.vplmsecurity.util;

import matrix.db.Context;
import matrix.db.MQLCommand;
import matrix.util.MatrixException;

public class MQL {

    public static String execWithArgs(Context context, String command, String[] args) throws MatrixException {
        return MQLCommand.exec(context, command, args);
    }

    /** The result's lines. */
    public static String[] execListWithParams(Context context, String command, String[] args) throws MatrixException {
        String result = execWithArgs(context, command, args);
        return result.isEmpty() ? new String[0] : result.split("\n");
    }
}
