/*
 * Resolves the URL of a package's m1mapping file from classpath resources, then from another
 * finder, and throws UnresolvedURLMappingNotFound when both fail. Candidates are tried in a fixed
 * order, with path type folders first when the Mapping flag is set.
 */
package com.calnera.vplm.m1mapping;

import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionary;

import java.net.URL;

import matrix.db.Context;

public class MappingFileFinderDefaultJars implements MappingFileFinder
{
    final MappingFileFinder mappingFileFinder;
    final IVPLMCoreDictionary vplmDic;
    public MappingFileFinderDefaultJars(Context context, IVPLMCoreDictionary vplmDic)
    {
    	this(context, null, vplmDic);
    }
    /**
     * by order
     * <li>current: local "files/..." resources
     * <li>prepend: searched only when no local resource is found
     * @param context
     * @param prepend finder used as fallback, may be null
     * @param vplmDic
     */
    public MappingFileFinderDefaultJars(Context context, MappingFileFinder prepend, IVPLMCoreDictionary vplmDic)
    {
        this.mappingFileFinder=prepend;
        this.vplmDic=vplmDic;
    }
    @Override
    public URL getMappingInputURL(Context ctx, String packageName) throws UnresolvedURL
    {
    	URL result=null;
   		// When the flag is set, pathtype resources win over the plain ones for the same package.
   		if (Mapping.hasPathTypeGenerationVariableBeenExported)
    	{
    		if (result==null)
                result = getClass().getResource("/vplm/matrixone/m1mapping/files/pathtype/" + packageName + ".m1mapping");
    		if (result==null)
    			result = getClass().getResource("files/pathtype/" + packageName + ".m1mapping");
        }
    	// Each location is tried as an absolute resource path, then relative to this class's
    	// package.
    	if (result==null)
            result = getClass().getResource("/vplm/matrixone/m1mapping/files/" + packageName + ".m1mapping");
    	if (result==null)
			result = getClass().getResource("files/" + packageName + ".m1mapping");
    	if (result!=null)
    		return result;
        // The other finder is consulted only when no resource was found here.
        if (mappingFileFinder!=null)
            return mappingFileFinder.getMappingInputURL(ctx, packageName);
        throw new UnresolvedURLMappingNotFound(packageName);
    }
}
