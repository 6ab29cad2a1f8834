// Stand-in for the platform's user-alias licensing: always active; every alias check asks the licence server and is refused.
package com.lanvebex.vplmlicensing;

import matrix.db.Context;

public class UserAliasSupport {

    public static boolean isActive() {
        return true;
    }

    public static void checkPersonAlias(Context context, String person, String alias, String oldPerson, String oldAlias)
            throws UnauthorizedUserAliasException {
        throw new UnauthorizedUserAliasException("no licence server: alias " + alias + " of " + person + " refused");
    }
}
