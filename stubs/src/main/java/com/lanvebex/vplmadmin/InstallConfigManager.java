// Stand-in for the platform's install configuration: the install mode as the kernel stand-in answers "get env INSTALL_MODE".
package com.lanvebex.vplmadmin;

import matrix.db.Context;
import matrix.db.Environment;
import matrix.util.MatrixException;

public class InstallConfigManager {

    public InstallConfig getInstallConfig(Context context) throws MatrixException {
        return new InstallConfig(Environment.getValue(context, "INSTALL_MODE"));
    }

    public static class InstallConfig {
        private final String _mode;

        InstallConfig(String mode) {
            _mode = mode;
        }

        public String getMode() {
            return _mode;
        }
    }
}
