/*
 * Tests that the mapping plugin cannot map until init has been called with a context. After init,
 * a dictionary type keeps its name, and an attribute is mapped to the name of the type that
 * carries it. An unknown attribute raises IllegalArgumentException.
 */
package com.calnera.vplm.syncserver.plugin;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import matrix.db.Context;

class MappingPluginTest {

    @Test
    void mapsDictionaryNamesToKernelNames() throws Exception {
        MappingPlugin plugin = new MappingPlugin();
        assertThrows(Exception.class, () -> plugin.mapToMXType("PLMReference"));
        plugin.init(new Context(""));
        assertEquals("PLMReference", plugin.mapToMXType("PLMReference"));
        // V_Name asked for on PLMReference maps to PLMEntity.V_Name.
        assertEquals("PLMEntity.V_Name", plugin.mapToMXName("PLMReference", "V_Name"));
        assertThrows(IllegalArgumentException.class, () -> plugin.mapToMXName("PLMReference", "V_Nothing"));
    }
}
