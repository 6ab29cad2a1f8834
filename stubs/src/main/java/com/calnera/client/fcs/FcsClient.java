// Stand-in for the platform's file server client: there is no file server here, so a checkin is refused.
package com.calnera.client.fcs;

import java.io.IOException;

import matrix.db.FcsSupport;

public class FcsClient {

    public static String checkin(String ticket, String actionURL, String cookies, Object unused,
            FcsSupport.AdkInputStreamSource source, String reason) throws IOException {
        throw new IOException("no file server to check in at " + actionURL);
    }
}
