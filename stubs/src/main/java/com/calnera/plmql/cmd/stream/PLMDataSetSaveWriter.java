// Stand-in for the query engine's save response writer: the response writer of a save command, the saved objects' records and errors as XML lines.
package com.calnera.plmql.cmd.stream;

import java.io.OutputStream;

import matrix.db.Context;

public class PLMDataSetSaveWriter extends PLMDataSetWriter {

    public PLMDataSetSaveWriter(Context context, OutputStream out) {
        super(out);
    }
}
