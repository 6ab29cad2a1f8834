// Stand-in for the platform's feature switches: read from the environment.
package com.calnera.util;

public class ActiveFeatures {

    public static boolean isActivateLinksOnAttributes = Boolean.parseBoolean(System.getenv("ActivateLinksOnAttributes"));
}
