// Stand-in for the platform's naming separator parameter: reads and writes the separator expression through the kernel stand-in.
package com.lanvebex.ootbConfiguration.deployment.impl;

import matrix.db.Context;
import matrix.db.MQLCommand;
import matrix.util.MatrixException;

public class OneClickObjectSeparator {

    private static final String EXPRESSION = "OneClickParameter_NamingSeparator";

    /** The deployed separator, or null when it cannot be read. */
    public String getValue(Context ctx, String name) {
        MQLCommand mql = new MQLCommand();
        try {
            return mql.executeCommand(ctx, "print expression $1 select value dump", name) ? mql.getResult().trim() : null;
        } catch (MatrixException e) {
            return null;
        }
    }

    /** 0 when the separator is written, else 1. */
    public int setValue(Context ctx, String value) {
        try {
            return new MQLCommand().executeCommand(ctx, "modify expression $1 value $2", EXPRESSION, value) ? 0 : 1;
        } catch (MatrixException e) {
            return 1;
        }
    }
}
