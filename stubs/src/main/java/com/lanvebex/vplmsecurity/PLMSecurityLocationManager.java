// Stand-in for the security location manager: the context's location as the kernel stand-in answers it.
package com.lanvebex.vplmsecurity;

import matrix.db.Context;
import matrix.db.MQLCommand;
import matrix.util.MatrixException;

public class PLMSecurityLocationManager {

    public static String getLocationFromContext(Context context) throws MatrixException {
        MQLCommand mql = new MQLCommand();
        mql.executeCommand(context, "print context select location dump");
        String location = mql.getResult().trim();
        return location.isEmpty() ? null : location;
    }
}
