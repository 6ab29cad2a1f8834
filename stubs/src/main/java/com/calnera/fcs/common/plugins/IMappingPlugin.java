// Stand-in for the file service's mapping plug-in interface: maps dictionary names to kernel names.
package com.calnera.fcs.common.plugins;

import matrix.db.Context;

public interface IMappingPlugin {
    void init(Context context) throws Exception;

    String mapToMXName(String entityName, String propertyName) throws Exception;

    String mapToMXType(String entityName) throws Exception;
}
