/*
 * Mirrors a database page's content as java.util.Properties. The private constructor loads the
 * page once through MatrixUtilities.executeMQL if it exists. Callers then read and edit the
 * in-memory copy, and savePage writes it back, modifying the page if it exists or adding it if
 * not. Edits are not persisted until savePage is called.
 */
package com.calnera.vplm.parameterizationUtilities;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Properties;

import matrix.db.Context;

public final class ParameterizationPageProperties {

  private final Context _context;
  private final String _pageName;
  
  /**
   * The in-memory copy. It stays empty when the page is missing or loading fails, and
   * setProperty(Properties) replaces it.
   */
  private Properties _properties;
  
  private final static ParameterizationTrace _trace         = ParameterizationTrace.get("ParameterizationInfrastructure");
  
  private static void debug(String msg) {
    _trace.traceText("ParameterizationPageProperties::" + msg);
  }
  
  /**
   * Method returns NLS Properties page with ParamProp in name
   * @param baseName : the name without the ParamProp part
   * @param country : the country part of the locale
   * @param language : the language part of the locale
   * @return ParameterizationProperties which stores all NLS information of the File
   */
  public static final ParameterizationPageProperties getNLSProperties(final Context context, final String baseName, final String country, final String language)
    {
      // Step 1 : build the file name
      StringBuffer fileName = new StringBuffer(baseName);
      // Empty parts are skipped. For example, "App" with language "fr" and country "FR" gives
      // "App_fr_FR.properties", and with no locale parts "App.properties".
      if (language != null && !"".equals(language))
        fileName.append("_" + language);
      if (country != null && !"".equals(country))
        fileName.append("_" + country);
      fileName.append(".properties");
      // Step 2 : check if this file exists, and build the object accordingly
      return new ParameterizationPageProperties(context, fileName.toString());
    }
  
  public static final ParameterizationPageProperties getPageProperties(final Context context, final String pageName)
  {
    // Step 1 : check if the page exists, and build the object accordingly
    return new ParameterizationPageProperties(context, pageName);
  }

  /**
   * Load failures are only printed, leaving an empty property set.
   */
  private ParameterizationPageProperties(Context context, String pageName) {
    _context = context;
    _pageName = pageName;
    _properties = new Properties();
    if (this.pageExists()) {
      try {
        final String propertiesAsString = MatrixUtilities.executeMQL(_context, "print page $1 select $2 dump", _pageName,"content");
        _properties.load(new ByteArrayInputStream(propertiesAsString.getBytes()));
      } catch (Exception e) {
        e.printStackTrace();
      }  
    }
  }

  public final boolean pageExists() {
    final String queryOutput = MatrixUtilities.executeMQL(_context, "list page $1", _pageName);
    return queryOutput != null && _pageName.equals(queryOutput.trim());
  }

  public String getName() {
	return _pageName;
}

public boolean savePage() {
    try {
        final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        
        _properties.store(outputStream, "Parameterization NLS information");
        final String propertiesAsString = outputStream.toString("UTF-8");
        if (this.pageExists()) {
          // Also sets an "original name" property to the page name. The method returns true even
          // if the MQL command fails, because executeMQL returns null rather than throwing.
          MatrixUtilities.executeMQL(_context, "mod page $1 content $2 property $3 value $4", 
                          _pageName, 
                          propertiesAsString, 
                          "original name",
                          _pageName);
        } else {
          MatrixUtilities.executeMQL(_context, "add page $1 content $2 property $3 value $4", 
                          _pageName, 
                          propertiesAsString, 
                          "original name",
                          _pageName);
        }
        return true;
    }  
    catch (Exception e) {
      debug("savePage::some issue over here");
    	e.printStackTrace();
      return false;
    }
  }

  /**
   * Removes only the stored page. The in-memory properties are left as they are.
   */
  public void deletePage() {
    if (this.pageExists()) {
      MatrixUtilities.executeMQL(_context, "del page $1", _pageName);
    }
  }

  public String[] getPropertyNames() {
    return _properties.stringPropertyNames().toArray(new String[0]);
  }

  public String getProperty(String key) {
    return _properties.getProperty(key);
  }

  public String getProperty(String key, String defaultValue) {
    return _properties.getProperty(key, defaultValue);
  }

  /**
   * Returns the previous value for the key, or null if there was none.
   */
  public String setProperty(String key, String value) {
    return (String)_properties.setProperty(key, value);
  }
  
  /**
   * Keeps the caller's object itself, so the caller's later changes to it show up here and in
   * savePage.
   */
  public void setProperty(Properties prop) {
    _properties = prop;
  }

  public String removeProperty(String key) {
    return (String)_properties.remove(key);
  }

  /**
   * Removes each key in turn, and the result is written back only by a later savePage.
   */
  public void clear() {
    String[] allKeys = this.getPropertyNames();
    for (String key : allKeys)
      removeProperty(key);
  }

  /**
   * Delegates to the MatrixUtilities variant, which clears the tenant UI cache and resets the
   * application-server and RMI caches.
   */
  public static boolean  reloadCache(Context context) {
    debug("ParameterizationPageProperties::clearTenantCache");
      return MatrixUtilities.reloadCache(context);
  }
}
