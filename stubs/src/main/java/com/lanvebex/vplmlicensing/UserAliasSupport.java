// Stand-in for the platform's user-alias licensing: active with -Duser.alias=true; every alias check asks the licence server and is refused.
package com.lanvebex.vplmlicensing;

import matrix.db.Context;

public class UserAliasSupport {

    public static boolean isActive() {
        return Boolean.getBoolean("user.alias");
    }

    public static void checkPersonAlias(Context context, String person, String alias, String oldPerson, String oldAlias)
            throws UnauthorizedUserAliasException {
        throw new UnauthorizedUserAliasException("no licence server: alias " + alias + " of " + person + " refused");
    }
}
