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

    /** The same, asked outside any session (schema names read once into constants). */
    public static String getSchemaProperty(String symbolicName) {
        try {
            return getSchemaProperty(null, symbolicName);
        } catch (FrameworkException e) {
            return symbolicName.substring(symbolicName.indexOf('_') + 1);
        }
    }

    public static void updateAdminProperty(Context context, String adminType, String adminName, String property,
            String value) throws FrameworkException {
        MqlUtil.mqlCommand(context, "modify $1 $2 property $3 value $4", adminType, adminName, property, value);
    }

    public static void removeAdminProperty(Context context, String adminType, String adminName, String property)
            throws FrameworkException {
        MqlUtil.mqlCommand(context, "modify $1 $2 remove property $3", adminType, adminName, property);
    }

    /** A server environment variable: get env <name>. */
    public static String getEnvironmentProperty(Context context, String name) throws FrameworkException {
        return MqlUtil.mqlCommand(context, "get env $1", name).trim();
    }
}
