// Stand-in for the platform's web sign-in: no web session is signed in here, so a request has no context.
package com.lanvebex.vplmsecurity;

import matrix.db.Context;

public class PLMSecurityLogin {

    public Context getLoggedInContext(Object request) {
        return null;
    }
}
