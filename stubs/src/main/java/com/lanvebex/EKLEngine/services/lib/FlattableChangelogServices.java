// Stand-in for the platform's change log view: rows of the change log flat table read through the kernel stand-in.
package com.lanvebex.EKLEngine.services.lib;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import matrix.db.Context;
import matrix.db.MQLCommand;
import matrix.util.MatrixException;

public class FlattableChangelogServices {

    public static final String TARGETPHYSID = "TargetPhysId";
    public static final String TARGETLOGID = "TargetLogId";
    public static final String TARGETMAJID = "TargetMajId";
    public static final String TARGETTYPE = "TargetType";
    public static final String DERIVEDFROMPHYSID = "DerivedFromPhysId";
    public static final String OWNERPHYSICALID = "OwnerPhysicalId";
    public static final String OPERATIONBLOB = "OperationBlob";
    public static final String USERFACT = "UserFact";

    /**
     * temp query view changelog where <criteria> select <columns>: one row a block of
     * "<column> = <value>" lines, a blank line between rows.
     */
    public static List<HashMap<String, String>> queryView(Context context, String criteria, List columns) throws MatrixException {
        String answer = MQLCommand.exec(context, "temp query view changelog where $1 select " + String.join(" ", columns), new String[] { criteria });
        List<HashMap<String, String>> rows = new ArrayList<>();
        HashMap<String, String> row = null;
        for (String line : answer.split("\n")) {
            int eq = line.indexOf(" = ");
            if (eq < 0) {
                row = null;
                continue;
            }
            if (row == null)
                rows.add(row = new HashMap<>());
            row.put(line.substring(0, eq).trim(), line.substring(eq + 3));
        }
        return rows;
    }
}
