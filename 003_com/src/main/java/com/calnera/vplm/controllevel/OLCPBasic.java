/*
 * Shared constants and trace helpers for the certificate code: property-name suffixes, log
 * prefixes, and the logger name that every class here logs under.
 */
package com.calnera.vplm.controllevel;

public class OLCPBasic {
    
    /**
     * A client property named p.Key names a supplied token; p.Type, p.Value and p.Comment give
     * that token's other fields.
     */
    public static final String Supplier_Property_Key_Suffix = ".Key";
    public static final String Supplier_Property_Type_Suffix = ".Type";
    public static final String Supplier_Property_Value_Suffix = ".Value";
    public static final String Supplier_Property_Comment_Suffix = ".Comment";
    
    public static final String WARNING_PREFIX = "[WARNING] OLCP ";
    public static final String INFO_PREFIX = "[INFO] OLCP ";
    
    public static String getTraceName(){
        return "CertifTraceActivation";
    }

    /**
     * True when the certificate logger traces at debug level.
     */
    public static boolean isTraceActivated(){
        return org.slf4j.LoggerFactory.getLogger(getTraceName()).isDebugEnabled();
    }
}
