/*
 * Keeps one completion flag per core type in static fields, so that the migration and the
 * processor can share it. The migration stores "true" when its query finds nothing left to
 * migrate, and the processor reads the flag when it closes. Only PLMConnection and PLMPort have a
 * flag. Every other core type reads as an empty string, and writes for it are ignored. All access
 * is synchronized on the class.
 */
package com.calnera.vplm.teamengineering.datamigration;

public class CompletedInheritedAccessPortAndCxMigration
{
    private CompletedInheritedAccessPortAndCxMigration()
    {
        super();
    }

    private static CompletedInheritedAccessPortAndCxMigration _myInstance = null;

    /**
     * Set only through setMigrationFlag, and kept for the life of the class loader, so a value set
     * by one run is still there for a later one.
     */
    private static String _CxFlag = "";
    private static String _PortFlag = "";

    public static synchronized CompletedInheritedAccessPortAndCxMigration getInstance()
    {
        if (null == _myInstance)
            _myInstance = new CompletedInheritedAccessPortAndCxMigration();

        return _myInstance;
    }

    /**
     * Returns the stored string as is, so a caller must compare it with "true" itself; an unset
     * flag is an empty string, not null.
     */
    public static synchronized String getMigrationFlag(String sCoreType)
    {
        if ("PLMConnection".equals(sCoreType))
            return _CxFlag;

        if ("PLMPort".equals(sCoreType))
            return _PortFlag;

        return "";
    }

    public static synchronized void setMigrationFlag(String sCoreType,
                                                     String sFlag)
    {
        System.out.println(
                "************** setMigrationFlag - CoreType = " + sCoreType);
        System.out.println(
                "************** setMigrationFlag - Flag     = " + sFlag);

        if ("PLMConnection".equals(sCoreType))
            _CxFlag = sFlag;
        else if ("PLMPort".equals(sCoreType))
            _PortFlag = sFlag;
    }

} // End of class
