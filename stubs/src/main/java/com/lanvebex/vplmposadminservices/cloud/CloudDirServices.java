// Stand-in for the platform's cloud directory services: active in cloud mode (-Dcloud.mode=true); the directory's password rules for a context.
package com.lanvebex.vplmposadminservices.cloud;

import com.lanvebex.infra.cloud.CloudOptions;
import com.lanvebex.vplmposadminservices.security.PasswordManagement;

import matrix.db.Context;

public class CloudDirServices {

    private final Context _context;

    private CloudDirServices(Context context) {
        _context = context;
    }

    public static boolean isActive() {
        return CloudOptions.isCloudMode();
    }

    public static CloudDirServices getServices(Context context) {
        return new CloudDirServices(context);
    }

    Context getContext() {
        return _context;
    }

    public PasswordManagement getPasswordManagement() {
        return new PasswordManagement();
    }
}
