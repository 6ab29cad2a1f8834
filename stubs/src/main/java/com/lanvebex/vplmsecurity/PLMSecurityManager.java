// Stand-in for the platform's security manager: its secured command cache is the kernel's, so invalidating it is a kernel command.
package com.lanvebex.vplmsecurity;

import matrix.db.Context;
import matrix.db.MQLCommand;
import matrix.util.MatrixException;

public class PLMSecurityManager {

    public PLMSecurityManager(Context context) {
    }

    public void invalidateSecuredCommandCache(Context context) throws MatrixException {
        new MQLCommand().executeCommand(context, "invalidate secured command cache");
    }
}
