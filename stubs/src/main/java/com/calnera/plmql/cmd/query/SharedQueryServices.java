// Stand-in for the query engine's query plug-in base: the caller's context and the kernel's date format.
package com.calnera.plmql.cmd.query;

import matrix.db.Context;

public abstract class SharedQueryServices {

    /** The kernel's date form (matrix.util.DateFormatUtil). */
    public static final String DEFAULT_DATE_FORMAT_STR = "MM/dd/yyyy hh:mm:ss a";

    protected Context _context;

    public void setContext(Context context) {
        _context = context;
    }
}
