// Stand-in for the login session service: the ticket of a session as the kernel stand-in answers it.
package com.lanvebex.vplmsecurity;

import matrix.db.Kernel;
import matrix.util.MatrixException;

public class PLMSecurityLoginSession {

    public static String getTicket(String sessionId) throws MatrixException {
        return Kernel.execute("print login ticket session " + sessionId).trim();
    }
}
