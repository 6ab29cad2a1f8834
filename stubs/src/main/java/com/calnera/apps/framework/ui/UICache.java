// Stand-in for the apps framework's UI cache: asks the kernel stand-in to clear the tenant's cache.
package com.calnera.apps.framework.ui;

import matrix.db.Context;
import matrix.db.Kernel;
import matrix.util.MatrixException;

public class UICache {

    public static void clearTenantCache(Context context) {
        try {
            Kernel.execute("clear ui cache tenant " + context.getTenant());
        } catch (MatrixException e) {
            e.printStackTrace();
        }
    }
}
