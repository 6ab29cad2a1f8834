// Stand-in for the query engine's change event stamp writer: the stamp as text.
package com.calnera.plmql.cmd.stream;

import com.calnera.plmql.cmd.CEStamp;

public class CEStampWriter {

    public static String toString(CEStamp stamp) {
        return String.valueOf(stamp);
    }
}
