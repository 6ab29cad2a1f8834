// Stand-in for the apps framework's server caches: each reset is a command to the kernel stand-in.
package com.calnera.apps.framework.ui;

import javax.servlet.http.HttpServletRequest;

import com.calnera.apps.domain.util.FrameworkException;

import matrix.db.Context;
import matrix.db.Kernel;
import matrix.util.MatrixException;

public class CacheManager {

    public static void resetAPPServerCache(Context context) throws FrameworkException {
        reset("reset app server cache");
    }

    public static void resetRMIServerCache(Context context) throws FrameworkException {
        reset("reset rmi server cache");
    }

    public static void resetRemoteAPPServerCache(Context context, HttpServletRequest request) throws FrameworkException {
        reset("reset remote app server cache " + request.getServerName());
    }

    private static void reset(String command) throws FrameworkException {
        try {
            Kernel.execute(command);
        } catch (MatrixException e) {
            throw new FrameworkException(e);
        }
    }
}
