package com.calnera.vplm.m1mapping;

import java.net.URL;

import matrix.db.Context;

/**
 * Locates the .m1mapping input for a package, throwing UnresolvedURL when it cannot be found.
 */
public interface MappingFileFinder
{
    /**
     * retrieve the URL of the m1mapping file of a package
     * @param ctx
     * @param packageName
     * @return
     */
    URL getMappingInputURL(Context ctx, String packageName) throws UnresolvedURL;
}
