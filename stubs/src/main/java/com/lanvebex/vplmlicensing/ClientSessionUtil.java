// Stand-in for the platform's client licence check: there is no licence server here, so every check is refused.
package com.lanvebex.vplmlicensing;

import com.lanvebex.m1sidlserver.m1sidlservlet.itf.CATSidlException;

import matrix.db.Context;

public class ClientSessionUtil {

    public static void check(Context context, String user, String clientId) throws CATSidlException {
        CATSidlException refused = new CATSidlException("PLMLicensing", "LicenseRefused");
        refused.setNbParam(1, 2);
        refused.setMessageParam(1, 1, user);
        refused.setMessageParam(1, 2, clientId);
        throw refused;
    }
}
