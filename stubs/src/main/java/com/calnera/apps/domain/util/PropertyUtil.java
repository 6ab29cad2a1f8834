// Stand-in for the apps framework's schema properties: resolves a symbolic name through the kernel stand-in.
package com.calnera.apps.domain.util;

import matrix.db.Context;

public class PropertyUtil {

    /**
     * The admin name registered for a symbolic name such as expression_VPLMTransferByOwner: the
     * kernel's answer "expression VPLMTransferByOwner", or without one the name after the prefix.
     */
    public static String getSchemaProperty(Context context, String symbolicName) throws FrameworkException {
        String registered = MqlUtil.mqlCommand(context, "print program $1 select $2 dump",
                "eServiceSchemaVariableMapping.tcl", "property[" + symbolicName + "].to").trim();
        if (!registered.isEmpty()) {
            return registered.substring(registered.indexOf(' ') + 1);
        }
        return symbolicName.substring(symbolicName.indexOf('_') + 1);
    }
}
