// Stand-in for the platform's query engine: the kernel's default date format.
package com.calnera.plmql.cmd;

import java.text.SimpleDateFormat;

import matrix.db.Context;
import matrix.util.DateFormatUtil;

public class MatrixPLMQL {

    public static SimpleDateFormat GetDefaultDateFormat(Context context) {
        return (SimpleDateFormat) DateFormatUtil.initDateFormat(context);
    }

    /** The context of the command, and its change event stamp (none here). */
    protected Context _context;
    protected CEStamp _CEStamp;

    public MatrixPLMQL() {
    }

    public MatrixPLMQL(Context context) throws java.io.IOException, matrix.util.MatrixException {
        _context = context;
    }
}
