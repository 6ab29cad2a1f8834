package com.calnera.vplm.parameterizationUtilities;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Properties;

import matrix.db.Context;

/**
 * This class loads the content of a given page in a Properties and is able to reinject the properties in it.
 */
public final class ParameterizationPageProperties
{
    private final Context _context;
    private final String _pageName;
    private Properties _properties;
    /*
     * Internal trace capability, with some useful static methods
     */
    private static final ParameterizationTrace _trace = ParameterizationTrace.get("ParameterizationInfrastructure");

    private static void debug(final String iMessage)
    {
        _trace.traceText("ParameterizationPageProperties::" + iMessage);
    }
    /**
     * Gets Properties defined in the iPageName page for the indicated iVariant and iLocale.
     * If used to get NLS information one might consider that the iVariant should be equal to the location
     * of the definition of the NLS information. It is usually called the marketing name.
     * If the entry iVariant is null or empty and/or the entry iLocale is null or empty, they are not being taken into account 
     * to find the right property page.
     * The page name is iPageName, then '_' + iLocale, then '_' + iVariant, ending with '.properties'.
     * 
     * @param iContext the context to be used.
     * @param iPageName the base name of the page.
     * @param iVariant the variant, may be null or empty.
     * @param iLocale the locale, may be null or empty.
     * @return the properties of the computed page.
     */
    public static final ParameterizationPageProperties getNLSProperties(final Context iContext, final String iPageName, final String iVariant, final String iLocale)
    {
        // Locale comes before variant; e.g. page "App", locale "fr", variant "X" gives
        // "App_fr_X.properties", and empty parts are skipped.
        final String name = iPageName + (iLocale == null || "".equals(iLocale) ? "" : "_" +iLocale) + (iVariant == null || "".equals(iVariant) ? "" : "_" +iVariant) + ".properties";
        return new ParameterizationPageProperties(iContext, name);
    }
    /**
     * Instanciates a Properties using the content of the page iPageName founded by iContext.
     * If iPageName does not exists an empty Properties :-)
     * 
     * @param iContext the context to be used.
     * @param iPageName the name of the page.
     * @return the properties of the page.
     */
    public static final ParameterizationPageProperties getPageProperties(final Context iContext, final String iPageName)
    {
        return new ParameterizationPageProperties(iContext, iPageName);
    }
    private ParameterizationPageProperties(final Context iContext, final String iPageName)
    {
        _context = iContext;
        _pageName = iPageName;

        // Properties start empty, so a missing page or a failed load leaves an empty, usable set.
        _properties = new Properties();
        if(pageExists())
            try
            {
                final String test = MatrixUtilities.executeMQL(_context, "print page $1 select $2 dump", _pageName, "content");
                // The content is read as bytes in the platform default charset and parsed by
                // Properties, so ISO-8859-1 escapes apply.
                _properties.load(new ByteArrayInputStream(test.getBytes()));
            }
            catch(final Exception ex)
            {
                ex.printStackTrace();
            }
    }
    
    /**
     * Verifies that the page already exists
     * 
     * @return true if the page exists.
     */
    public final boolean pageExists()
    {
        String ret = MatrixUtilities.executeMQL(_context, "list page $1", _pageName);
        // The page exists only when the listing, trimmed, equals the exact name.
        return ret != null && _pageName.equals(ret.trim());
    }
    public String getName()
    { return _pageName; }
    /**
     * Internal methods to save the Properties on a page.
     * Known the name of the page during the instanciation, this is the one that is used to store.
     * If the page already exists a 'mod page' is called, else a 'add page' using the name as the target.
     * 
     * @return true in case of success, false otherwise.
     */
    public boolean savePage()
    {
        try
        {
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Each save rewrites the whole page from the in-memory properties, with a header
            // comment line.
            _properties.store(out, "Parameterization NLS information");
            final String content = out.toString();
            // Both branches set the "original name" property to the page name. The MQL result is
            // not checked, so true means only that no exception was thrown.
            if(pageExists())
                MatrixUtilities.executeMQL(_context, "mod page $1 content $2 property $3 value $4", _pageName, content, "original name", _pageName);
            else
                MatrixUtilities.executeMQL(_context, "add page $1 content $2 property $3 value $4", _pageName, content, "original name", _pageName);
        }
        catch(final Exception iEx)
        {
            iEx.printStackTrace();
            return false;
        }
        return true;
    }
    /**
     * Deletes the page if it exists.
     */
    public void deletePage()
    {
        if(pageExists())
            MatrixUtilities.executeMQL(_context, "del page $1", _pageName);
    }
    public String[] getPropertyNames()
    { return _properties.stringPropertyNames().toArray(new String[0]); }
    public String getProperty(final String iKey)
    { return _properties.getProperty(iKey); }
    public String getProperty(final String iName, final String iValue)
    { return _properties.getProperty(iName, iValue); }
    public String setProperty(final String iName, final String iValue)
    { return (String)_properties.setProperty(iName, iValue); }
    /**
     * Sets the Properties itself by putting iProperties directly as the Properties of the current one.
     * 
     * @param iProperties the new properties.
     */
    public void setProperty(final Properties iProperties)
    {
        // The given object is kept, not copied, so later changes by the caller show up in this
        // page.
        _properties = iProperties;
    }
    public String removeProperty(final String iName)
    { return (String)_properties.remove(iName); }
    /**
     * clear all nls of this page.
     */
    public void clear()
    {
        // Names are copied first so that removing entries does not modify the set being iterated.
        String[] props = getPropertyNames();
        for(String propName : props)
            removeProperty(propName);
    }

    /**
     * Reloads the cache for the given iContext user's tenant.
     * 
     * @param iContext the context to be used.
     * @return true in case of success, false otherwise.
     */
    public static boolean reloadCache(final Context iContext)
    {
        debug("ParameterizationPageProperties::clearTenantCache");
        return MatrixUtilities.reloadCache(iContext);
    }
}
