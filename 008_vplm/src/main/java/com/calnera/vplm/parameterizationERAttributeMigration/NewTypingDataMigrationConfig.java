/*
 * Holds the fixed mapping from each of the five extension interfaces to the object types migrated
 * onto it, and answers lookups in both directions. INTERFACES and TYPES_TABS are parallel arrays,
 * and the private constructor pairs entry i of each into an InterfaceDescription. One instance is
 * created lazily by a synchronized getter and shared by every caller. Lookups compare type names
 * exactly, so case and spacing matter.
 */
package com.calnera.vplm.parameterizationERAttributeMigration;

//----------------------------------------------------------------------------
/**
 * Configuration singleton for updating types to the new
 * typing mechanism.
 *
 *
 */
public final class NewTypingDataMigrationConfig {
    //------------------------------------------------------------------------
    private String[] INTERFACES = {
            "XP_Part_Ext",
            "XP_MCADDrawing_Ext",
            "XP_MCADAssembly_Ext",
            "XP_MCADComponent_Ext",
            "XP_MCADRepresentation_Ext",
    };

    /**
     * Must keep the same order and length as INTERFACES. The tables it lists are static, so they
     * are filled when the class loads, before this instance field is set.
     */
    private String[][] TYPES_TABS = {
            PART_TYPES,
            MCADDRAWING_TYPES,
            MCADASSEMBLY_TYPES,
            MCADCOMPONENT_TYPES,
            MCADREPRESENTATION_TYPES,
    };
    //-----Parameterizable Parts
    private static final String PART_INTERFACE = "XP_Part_Ext";

    /**
     * Single-entry table, so only Part objects move to the part interface.
     */
    private static final String[] PART_TYPES = {
            "Part",
    };

    //-----Parameterizable MCAD for Drawings
    private static final String MCADDRAWING_INTERFACE = "XP_MCADDrawing_Ext";

    /**
     * Adding a name to a table makes that type a migration target by default and a candidate for
     * attribute removal.
     */
    private static final String[] MCADDRAWING_TYPES = {
            "CATDrawing For Team",
            "Versioned CATDrawing For Team",
            "ACAD Drawing For Team",
            "ACAD Versioned Drawing For Team",
            "ACAD Insert For Team",
            "ACAD Versioned Insert For Team",
            "INV Drawing For Team",
            "INV Versioned Drawing For Team",
            "INV Presentation For Team",
            "INV Versioned Presentation For Team",
            "SE Drawing For Team",
            "SE Versioned Drawing For Team",
            "SW Drawing For Team",
            "SW Versioned Drawing For Team",
    };

    //-----Parameterizable MCAD for Assemblies
    private static final String MCADASSEMBLY_INTERFACE = "XP_MCADAssembly_Ext";

    private static final String[] MCADASSEMBLY_TYPES = {
            "CATProduct For Team",
            "Versioned CATProduct For Team",
            "CATIA Embedded Component For Team",
            "Versioned CATIA Embedded Component For Team",
            "3DXML For Team",
            "Versioned 3DXML For Team",
            "INV Assembly For Team",
            "INV Versioned Assembly For Team",
            "INV iAssembly For Team",
            "INV Versioned iAssembly For Team",
            "INV Assembly Factory For Team",
            "INV Versioned Assembly Factory For Team",
            "SE Assembly For Team",
            "SE Versioned Assembly For Team",
            "SE Weldment For Team",
            "SE Versioned Weldment For Team",
            "SE Assembly Instance For Team",
            "SE Versioned Assembly Instance For Team",
            "SE Assembly Family For Team",
            "SE Versioned Assembly Family For Team",
            "SW Assembly For Team",
            "SW Versioned Assembly For Team",
            "SW Assembly Instance For Team",
            "SW Versioned Assembly Instance For Team",
            "SW Assembly Family For Team",
            "SW Versioned Assembly Family For Team",
    };

    //-----Parameterizable MCAD for Components
    private static final String MCADCOMPONENT_INTERFACE = "XP_MCADComponent_Ext";
    private static final String[] MCADCOMPONENT_TYPES = {
            "CATPart For Team",
            "Versioned CATPart For Team",
            "CATProcess For Team",
            "Versioned CATProcess For Team",
            "CATAnalysis For Team",
            "Versioned CATAnalysis For Team",
            "CATAnalysisComputations For Team",
            "Versioned CATAnalysisComputations For Team",
            "CATAnalysisResults For Team",
            "Versioned CATAnalysisResults For Team",
            "CATIA Design Table For Team",
            "Versioned CATIA Design Table For Team",
            "IGES For Team",
            "Versioned IGES For Team",
            "VRML For Team",
            "Versioned VRML For Team",
            "CATIA Catalog For Team",
            "Versioned CATIA Catalog For Team",
            "CATMaterial For Team",
            "Versioned CATMaterial For Team",
            "INV Component For Team",
            "INV Versioned Component For Team",
            "INV iPart For Team",
            "INV Versioned iPart For Team",
            "INV Part Factory For Team",
            "INV Versioned Part Factory For Team",
            "SE Component For Team",
            "SE Versioned Component For Team",
            "SE Sheet Metal For Team",
            "SE Versioned Sheet Metal For Team",
            "SE OLE Insert For Team",
            "SE Versioned OLE Insert For Team",
            "SW Component For Team",
            "SW Versioned Component For Team",
            "SW Component Instance For Team",
            "SW Versioned Component Instance For Team",
            "SW Component Family For Team",
            "SW Versioned Component Family For Team",
    };

    //-----Parameterizable MCAD for Representations
    private static final String MCADREPRESENTATION_INTERFACE = "XP_MCADRepresentation_Ext";

    /**
     * Last table, so it pairs with the last interface name.
     */
    private static final String[] MCADREPRESENTATION_TYPES = {
            "CATShape For Team",
            "Versioned CATShape For Team",
            "CATIA CGR For Team",
            "Versioned CATIA CGR For Team",
            "CATIA V4 Model For Team",
            "Versioned CATIA V4 Model For Team",
    };

    //------------------------------------------------------------------------
    private static NewTypingDataMigrationConfig _config = null;

    //------------------------------------------------------------------------
    private final InterfaceDescription [] _interfaceDescriptions
        = new InterfaceDescription[INTERFACES.length];

    //------------------------------------------------------------------------
    public final static synchronized NewTypingDataMigrationConfig getConfiguration() {
        // The getter is synchronized, so concurrent first calls still create only one instance.
        if (_config == null) {
            _config = new NewTypingDataMigrationConfig();
        }
        return _config;
    }

    //------------------------------------------------------------------------
    public String [] getInterfaces() {
        // Names come out in INTERFACES order.
        final String[] result = new String[_interfaceDescriptions.length];
        for (int i = 0; i < _interfaceDescriptions.length; ++i) {
            result[i] = _interfaceDescriptions[i].getInterfaceName();
        }
        return result;
    }

    //------------------------------------------------------------------------
    /**
     * Finds out the interface based on type.
     *
     * @return full interface name, null if a match is not found.
     */
    public String getInterface(final String type) {
        // The first description in INTERFACES order that holds the exact name wins. "part" in
        // lower case finds nothing, and the method returns null.
        for (final InterfaceDescription d : _interfaceDescriptions) {
            if (d.containsType(type)) {
                return d.getInterfaceName();
            }
        }
        return null;
    }

    //------------------------------------------------------------------------
    public String[] getAllTypes() {
        // Grows the result by copying into an array one longer for each type. The result lists
        // parts, drawings, assemblies, components, then representations.
        String[] result = new String [0];
        for (final String[] tab : TYPES_TABS) {
            for (final String type : tab) {
                final String[] resultOld = result;
                result = new String [resultOld.length + 1];
                for (int i = 0; i < resultOld.length; ++i) {
                    result[i] = resultOld[i];
                }
                result[resultOld.length] = type;
            }
        }
        return result;
    }

    //------------------------------------------------------------------------
    public String[] getTypes(final String iface) {
        for (final InterfaceDescription d : _interfaceDescriptions) {
            // An unknown interface gives an empty array, not null.
            if (d.getInterfaceName().equals(iface)) {
                return d.getTypeList();
            }
        }
        return new String[0];
    }

    //------------------------------------------------------------------------
    //------------------------------------------------------------------------
    /**
     * Class for remembering mapping from interface to type-list.
     */
    private static class InterfaceDescription {
        /**
         * Each description owns copies of its type list. Changes to the arrays passed in or handed
         * out therefore do not alter the mapping.
         */
        private final String _interface;
        private final String[] _types;

        InterfaceDescription(final String iface, final String[] types) {
            _interface = iface;
            _types = types.clone();
        }

        String getInterfaceName() {
            return _interface;
        }
        String[] getTypeList() {
            // A fresh copy on each call, so callers cannot edit the stored list.
            return _types.clone();
        }
        /**
         * Case-sensitive linear search over the list.
         */
        boolean containsType(final String type) {
            for (final String t : _types) {
                if (t.equals(type)) {
                    return true;
                }
            }
            return false;
        }
    }

    //------------------------------------------------------------------------
    /**
     * Constructor.
     */
    private NewTypingDataMigrationConfig() {
        // Relies on INTERFACES and TYPES_TABS having equal length. _interfaceDescriptions is sized
        // from INTERFACES, which is declared earlier, so its length is known when that field is
        // set.
        for (int i = 0; i < INTERFACES.length; ++i) {
            _interfaceDescriptions[i] =
                    new InterfaceDescription(INTERFACES[i], TYPES_TABS[i]);
        }
    }

} //End Class NewTypingDataMigrationConfig
//----------------------------------------------------------------------------
