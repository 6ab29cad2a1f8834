// Stand-in for the platform's licensing user alias support: not active without a licence server, and a check refuses.
package com.lanvebex.vplmlicensing;

import matrix.db.Context;

public class UserAliasSupport {

    public static boolean isActive() {
        return false;
    }

    public static void checkPersonAlias(Context context, String person, String alias, String oldAlias, String company)
            throws UnauthorizedUserAliasException {
        throw new UnauthorizedUserAliasException("No licence server to authorize alias " + alias + " of " + person);
    }
}
