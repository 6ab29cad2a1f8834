// Stand-in for the platform's user group service client: there is no group service here, so a call is refused.
package com.lanvebex.i3dx.pno.usersgroup.client;

import java.io.IOException;

public class UsersGroupClientServices {

    public static String[] getUserUIDGroups(String url, String tenant, String userUUID) throws IOException {
        throw new IOException("no user group service at " + url);
    }
}
