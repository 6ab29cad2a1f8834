// Stand-in for the platform's feature switches: read from the environment.
package com.calnera.util;

public class ActiveFeatures {

    public static boolean isActivateLinksOnAttributes = Boolean.parseBoolean(System.getenv("ActivateLinksOnAttributes"));

    public static boolean isRelWhiteListEnabled = Boolean.parseBoolean(System.getenv("RelWhiteListEnabled"));
    public static boolean isSRLastPIDAndRoleWriteOnlyEnabled = Boolean.parseBoolean(System.getenv("SRLastPIDAndRoleWriteOnlyEnabled"));
    public static boolean isSRLastPIDAndRoleEnabled = Boolean.parseBoolean(System.getenv("SRLastPIDAndRoleEnabled"));
    public static boolean isIterationODTMode = Boolean.parseBoolean(System.getenv("IterationODTMode"));
    public static boolean isWorkspaceMappingTableEnabled = Boolean.parseBoolean(System.getenv("WorkspaceMappingTableEnabled"));
    public static boolean ir0613945 = Boolean.parseBoolean(System.getenv("ir0613945"));
    public static boolean isDisableCACheck = Boolean.parseBoolean(System.getenv("DisableCACheck"));
    public static boolean isChangeLogOnFTEnabled = Boolean.parseBoolean(System.getenv("ChangeLogOnFTEnabled"));
    public static Boolean isOptimOnePLMIDEnabled = Boolean.valueOf(System.getenv("OptimOnePLMIDEnabled"));
}
