// Stand-in for the platform's group proxy service: creates a Group Proxy object for each group URI through the kernel stand-in.
package com.lanvebex.i3dx.pno.group;

import jakarta.servlet.http.HttpSession;
import matrix.db.Context;
import matrix.db.MQLCommand;
import matrix.util.MatrixException;

public class GroupProxyService {

    private String _serviceUrl;

    public void setUGServiceUrl(String url) {
        _serviceUrl = url;
    }

    public void prepareClientParams(int timeout, String user, String password) {
    }

    public void createGroupProxies(Context context, String[] groupUris, HttpSession session) throws MatrixException {
        for (String uri : groupUris) {
            MQLCommand.exec(context, "add bus $1 $2 $3 policy $4 vault $5 $6 $7", new String[] { "Group Proxy",
                    matrix.util.UUID.getNewUUIDHEXString(), "-", "Group Proxy", "eService Production", "Group URI", uri });
        }
    }
}
