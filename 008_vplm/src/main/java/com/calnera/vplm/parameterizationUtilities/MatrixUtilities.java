/*
 * Static helpers built around the Matrix database. executeMQL runs a command with $n placeholders
 * filled from its arguments and returns the trimmed output, or null. Attribute listing, assignment
 * checks, environment lookup, the solution preference and interface-object checks all rely on it.
 * The class also keeps process-wide values guarded by synchronized methods: the server path,
 * packaging, solution and licenses. Each has a force method that overrides the lookup until a
 * release method, or for the server path a null force, clears it. The reloadCache methods clear
 * the tenant UI cache and reset the server caches.
 */
package com.calnera.vplm.parameterizationUtilities;

import com.lanvebex.vplmadmin.InstallConfigManager;
import com.calnera.apps.domain.util.ContextUtil;
import com.calnera.apps.domain.util.FrameworkException;
import com.calnera.apps.domain.util.FrameworkUtil;
import com.calnera.apps.framework.ui.CacheManager;
import com.calnera.apps.framework.ui.UICache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;

import matrix.db.Context;
import matrix.db.Environment;
import matrix.db.MQLCommand;
import matrix.db.ServerVersion;
import matrix.util.LicenseUtil;
import matrix.util.MatrixException;

public abstract class MatrixUtilities {

  public static final String RACE_SOLUTION                 = "TEAM";

  private static final String CLOUD_PACKAGING              = "OnTheCloud";
  private static final String ONPREMISE_PACKAGING          = "OnPremise";

  private final static ParameterizationTrace _trace         = ParameterizationTrace.get("ParameterizationInfrastructure");

  /**
   * These are the outer indexes of getMatrixAttributes' result. They must follow the order of its
   * matrixAttributes query array.
   */
  public static final int                    MATRIXATTRIBUTE_NAME         = 0;
  public static final int                    MATRIXATTRIBUTE_TYPE         = 1;
  public static final int                    MATRIXATTRIBUTE_LENGTH       = 2;
  public static final int                    MATRIXATTRIBUTE_DESCRIPTION  = 3;
  public static final int                    MATRIXATTRIBUTE_DEFAULTVALUE = 4;


  private static void debug(String msg) {
      _trace.traceText("ParameterizationUtilities::" + msg);
  }
  
  /**
   * Appends each argument after a comma, so debug("x", "a", "b") traces "x, a, b".
   */
  private static void debug(String msg, String... args) {
      String fullMsg = msg;
      for (String arg : args) {
        fullMsg = fullMsg + ", " + arg;
      }
      debug(fullMsg);
  }
  
  
  /**
   * Returns null when the context or command is null or the execution throws. An error text
   * reported without an exception is only traced, and the trimmed result is still returned.
   */
  public static String executeMQL(final Context context, final String mqlCommand, final String... args) {
    if (context == null) {
      debug("executeMQL - Context is null.");
      return null;
    }
    if (mqlCommand == null) {
      debug("executeMQL - mqlCommand is null.");
      return null;
    }
    MQLCommand cmd = new MQLCommand();
    try {
      debug("executeMQL - Launching command : " + mqlCommand, args);
      cmd.executeCommand(context, mqlCommand, args);
      String error = cmd.getError();
      if (error != null && !"".equals(error.trim())) {
        debug("executeMQL - An error occured : " + error);
      }
      return cmd.getResult().trim();
    } catch (Exception e) {
      debug("executeMQL - MQL command (" + mqlCommand + ") execution failed. - ", args);
      e.printStackTrace();
      return null;
    }
  }


  /**
   * Returns the server version string, or null if opening, reading or closing the version object
   * throws. The "V6" value is then never returned.
   */
  public static String getReleaseName(Context context) {
    // Step 1 : create the default result
    String releaseLabel = "V6";
    // Step 2 : work out the release
    try {
      ServerVersion sv = new ServerVersion();
      sv.open(context);
      releaseLabel = sv.getVersion(context);
      sv.close(context);
    } catch (Exception e) {
      debug("getReleaseName - Unable to retrive release name ; returning " + releaseLabel + ".");
      e.printStackTrace();
      return null;
    }
    // Step 3 : return the result
    return releaseLabel;
  }
  
  /**
   * The result is indexed [property][attribute], so result[MATRIXATTRIBUTE_TYPE][j] is the type of
   * attribute j. Any null or empty input, empty output, or inconsistent output gives an empty
   * array.
   */
  public static String[][] getMatrixAttributes(Context context, String typeName) {
    debug("getMatrixAttributes");    
    // Step 1 : declare queries ; it must contains the same queries as MATRIXATTRIBUTE* constants
    final String[] matrixAttributes     = { "name", "type", "maxlength", "description", "default" };
    // Step 2 : check parameters
    if (context == null || typeName == null || "".equals(typeName) || matrixAttributes.length == 0)
      return new String[][] {};
    // Step 3 : build mql command
    List<String> mqlArgs = new ArrayList<String>();
    mqlArgs.add(typeName);
    // Builds "print type $1 select $2 $3 $4 $5 $6 dump $7". Its arguments are the type name, the
    // five "attribute.<query>" selects and the "|" separator.
    StringBuffer mqlCommand = new StringBuffer("print type $1 select");
    int mqlArgumentId = 2;
    for (String attributeName : matrixAttributes) {
      mqlCommand.append(" $");
      mqlCommand.append(new Integer(mqlArgumentId).toString());
      mqlArgumentId++;
      mqlArgs.add("attribute." + attributeName);
    }
    mqlCommand.append(" dump $");
    mqlCommand.append(new Integer(mqlArgumentId).toString());
    mqlArgs.add("|");
    // Step 4 : execute mql request on matrixAttributes
    String rawResult = MatrixUtilities.executeMQL(context, mqlCommand.toString(), mqlArgs.toArray(new String[] {}));
    if (rawResult == null || "".equals(rawResult))
      return new String[][] {};
    // Step 5 : check mql result coherence, parse and regroup results
    String[] semiResult = StringUtilities.splitString(rawResult, "|");
    // With five queries per attribute, the value count must be a multiple of five. For example, 10
    // values means 2 attributes.
    if (semiResult.length % matrixAttributes.length != 0) {
      debug("getMatrixAttributes - quantity of results not consistant.");
      return new String[][] {};
    }
    String[][] result = new String[matrixAttributes.length][];
    for (int i = 0; i < result.length; i++) {
      result[i] = new String[semiResult.length / matrixAttributes.length];
      for (int j = 0; j < result[0].length; j++) {
        // The output is read as all names first, then all types, and so on. With 10 values, n = 2,
        // so result[1][0] = semiResult[0 + 1*10/5] = semiResult[2].
        result[i][j] = semiResult[j+i*semiResult.length/matrixAttributes.length];
      }
    }
    // Step 6 : return result
    return result;
  }

  /**
   * Connects a new context with the given credentials, optionally checking the user's assignment to an organization
   * 
   * @return the connected context, or null on failure or missing assignment
   */
  public static Context getNewContext(String tenant, String avoidIC, String user, String pwUser, String organization) {
    debug("getAdminContext");
    Context xcontext = null;
    try {
      // Any failure while building or connecting the context returns null, and nothing stays
      // connected.
      xcontext = new Context("");
      xcontext.setUser(user);
      xcontext.setPassword(pwUser);
      if (tenant != null) {
        xcontext.setVault(tenant);
      }
      xcontext.connect();
    } catch (Exception e) {
      debug("getAdminContext - Not able to get a context");
      e.printStackTrace();
      return null;
    }
    // Check whether the assignment to the organization is real
    if (organization == null)
      return xcontext;
    // Reads the person's assignments as one "|"-separated string.
    String mqlResult = MatrixUtilities.executeMQL(xcontext, "print Person $1 select $2 dump $3;", user, "assignment", "|");
    if (mqlResult == null || "".equals(mqlResult.trim())) {
      debug("getAdminContext - Problem with mql query on Person " + user);
      try {
        xcontext.disconnect();
      } catch (Exception e) {
        e.printStackTrace();
      }
      return null;
    }
    String[] assignments = StringUtilities.splitString(mqlResult, "|");
    for (String assignment : assignments) {
      // The trailing dot makes the match exact on the organization. With organization "OrgA",
      // "ctx::OrgA.Role" matches but "ctx::OrgAB.Role" does not.
      if (assignment.startsWith("ctx::" + organization + ".")) {
        return xcontext;
      }
    }
    // The context is disconnected before returning null, so a failed assignment check does not
    // leave an open connection behind.
    try {
      xcontext.disconnect();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * Methods that returns the NLS file name for a feature name
   * @param features feature name
   * @return NLS file name for this feature
   */
  public static String getStringResource(final String features) {
    if (features == null)
      return "emxFrameworkStringResource";
      
    // Look in the System page first, then in the resource bundle, to get the right StringResource.
    try {
      String pageName = "emxSystem";

      // For features "Foo" the key is "eServiceSuiteFoo.StringResourceFileId". It is read from the
      // emxSystem page through an anonymous context, then from a resource bundle of the same name.
      String propertyName = "eServiceSuite" + features + ".StringResourceFileId";
      ParameterizationPageProperties systemProperties = ParameterizationPageProperties.getPageProperties(ContextUtil.getAnonymousContext(), pageName);
      
      String propertyValue = systemProperties.getProperty(propertyName);
      if (propertyValue != null && propertyValue.length() > 0) {
        return propertyValue;
      } else {
        // getString throws when the key or bundle is missing. That exception is caught below, and
        // control falls through to the name-based default.
        propertyValue = ResourceBundle.getBundle(pageName).getString(propertyName);
        if (propertyValue != null && propertyValue.length() > 0) {
          return propertyValue;
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    
    // The default is built from the feature name, for example "Foo" gives "emxFooStringResource".
    // "DesignerCentral" is the one special case.
    if ("DesignerCentral".equals(features)) {
    	return "emxIEFDesignCenterStringResource";
    } else {
        return "emx" + features + "StringResource";
    }
  }

  /**
   * Methods that return the NLS file id for a feature name
   * @param features feature name
   * @return NLS file id for this feature
   */
  public static String getFirstNLSString(final String features) {
    // Strips the "StringResource" suffix, so "emxFooStringResource" gives "emxFoo" and a null
    // feature gives "emxFramework". Names without the suffix fall back to "emx" plus the feature.
    final String stringRes = getStringResource(features);
    final String _string = "StringResource";
    if (stringRes.endsWith(_string))
      return stringRes.substring(0, stringRes.length() - _string.length());
    else
      return "emx" + features;
  }

  /**
   * Read once from the MATRIXINSTALL environment value and then reused. A failed read leaves it
   * null, so the next call tries again.
   */
  private static String _serverPath = null;

  public static synchronized void forceServerPath(String force) {
    _serverPath = force;
  }

  public static synchronized String getServerPath(Context context) {
    if (_serverPath == null) {
      try {
        _serverPath = Environment.getValue(context, "MATRIXINSTALL");
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return _serverPath;
  }
  
  /**
   * Returns the MXAPPBUILD value. The result is null when the MQL call fails, because executeMQL
   * returns null rather than throwing.
   */
  public static synchronized String getAppsDirectory(Context context) {
    String envValue = "";
    try {
      envValue = MatrixUtilities.executeMQL(context, "get env $1", "MXAPPBUILD");
      if (envValue != null && !"".equals(envValue)) {
        debug("getAppsDirectory::MXAPPBUILD value is " + envValue);        
      } else {
        debug("getAppsDirectory::empty or null");        
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    return envValue;
  }

  

  private static String _forcedPackaging = null;

  public static synchronized void forcePackaging(String packaging) {
    _forcedPackaging = packaging;
  }

  public static synchronized void releasePackaging() {
    _forcedPackaging = null;
  }

  /**
   * A blank or failed mode lookup leaves this null, so the install config is asked again on the
   * next call.
   */
  private static String _packaging = null; // We only ask the packaging once...

  /**
   * A forced packaging always takes precedence over the cached install mode.
   */
  public static synchronized String getCurrentPackaging(Context context) {
    if (_forcedPackaging != null)
      return _forcedPackaging;
    if (_packaging == null) {
      try {
        String installPackaging = new InstallConfigManager().getInstallConfig(context).getMode();
        if (installPackaging != null && !"".equals(installPackaging.trim())) {
            _packaging = installPackaging;
        }
      }
      catch (Exception e) {
    	e.printStackTrace();
      }
    }
    return _packaging;
  }
  
  /**
   * Defaults to the on-premise label when the framework check throws.
   */
  public static synchronized String getCurrentInstall(Context context) {
    boolean isOnPremise = true;
    
    try {
      isOnPremise = FrameworkUtil.isOnPremise(context);
    }
    catch (MatrixException e) {
        
      debug("getCurrentInstall::exception caught");
      e.printStackTrace();
    }
    
    if (isOnPremise) {
      return ONPREMISE_PACKAGING;
    }
    return CLOUD_PACKAGING;
  }

  private static String _forcedSolution = null;

  public static synchronized void forceSolution(String solution) {
    _forcedSolution = solution;
  }

  public static synchronized void releaseSolution() {
    _forcedSolution = null;
  }

  /**
   * A null or blank preference gives the TEAM constant. Otherwise the text up to and including
   * "preference_Solution", then up to "value", is cut away. For example, "... preference_Solution
   * value Team" gives "Team".
   */
  public static String getCurrentSolution(Context context) {
    if (_forcedSolution != null)
      return _forcedSolution;
    String mqlResult = MatrixUtilities.executeMQL(context, "print person $1 select $2 dump", context.getUser(), "property[preference_Solution]");
    if (mqlResult == null || "".equals(mqlResult.trim())) {
      // By default, it is Team
      return MatrixUtilities.RACE_SOLUTION;
    }
    int pos = -1;
    if ((pos = mqlResult.indexOf("preference_Solution")) >= 0) {
      mqlResult = mqlResult.substring(pos + "preference_Solution".length()).trim();
    }
    if ((pos = mqlResult.indexOf("value")) >= 0) {
      mqlResult = mqlResult.substring(pos + "value".length()).trim();
    }
    return mqlResult;
  }

  private static String[] _forcedLicense = null;

  public static synchronized void forceLicenses(String[] licenses) {
    // Stores a copy, so later changes to the caller's array do not alter the override. A null
    // argument throws NullPointerException, so use releaseLicenses to clear.
    _forcedLicense = licenses.clone();
  }

  public static synchronized void releaseLicenses() {
    _forcedLicense = null;
  }

  /**
   * Collects the "licname" entry of each license-info map into an array, or returns null if the
   * license query throws.
   */
  public static String[] getCurrentLicenses(Context context) {
    if (_forcedLicense != null)
      return _forcedLicense;
    try {
      String[] licenses = new String[] {};
      List licInfo = LicenseUtil.getLicenseInfo(context, null);
      int licInfoSize = licInfo.size();
      for (int i = 0; i < licInfoSize; i++) {
        HashMap map = (HashMap) licInfo.get(i);
        String licensesOfMap = (String) map.get("licname");
        licenses = StringUtilities.addString(licenses, licensesOfMap);
      }
      return licenses;
    } catch (MatrixException e) {
      return null;
    }
  }

  /**
   * Clears the tenant UI cache, then resets the remote application-server cache for the request.
   * Returns false only if that reset throws.
   */
  public static boolean reloadCache(Context context, HttpServletRequest request) {
      debug("ParameterizationPageProperties::clearTenantCache");
      UICache.clearTenantCache(context);
      try {
        CacheManager.resetRemoteAPPServerCache(context, request);
      } catch (FrameworkException e) {
        debug("ParameterizationPageProperties::Issue with Cache clearing, exception caught");
        e.printStackTrace();
        return false;
      }
      
      debug("ParameterizationPageProperties::returning true");
      return true;
    }
  
  /**
   * Same as the request-based variant, but resets the application-server and RMI caches instead.
   */
  public static boolean reloadCache(Context context) {
      debug("ParameterizationPageProperties::clearTenantCache");
      UICache.clearTenantCache(context);
      try {
        CacheManager.resetAPPServerCache(context);
        CacheManager.resetRMIServerCache(context);
      } catch (FrameworkException e) {
        debug("ParameterizationPageProperties::Issue with Cache clearing, exception caught");
        e.printStackTrace();
        return false;
      }
      
      debug("ParameterizationPageProperties::returning true");
      return true;
  }
  
  /**
   * Treats the install as on-premise when the framework check throws.
   */
  public static boolean isOnPremise(Context context) {
    boolean isOnPremise = true;
    try {
      isOnPremise = FrameworkUtil.isOnPremise(context);
    } catch (MatrixException e) {
      debug("isOnPremise::watch out, exception caught");
      e.printStackTrace();
    }
    
    return isOnPremise;
  }
  /**
   * Whether any object carries the interface or its extension.
   * @return 1 if one exists, 0 if none, -1 if the query failed
   */
  public static int isObjectsExistAssociatedWithInterface(Context context, String interfaceName, String extensionName) {
    // The query matches any object carrying either interface, stops at the first match ("limit 1")
    // and selects only its id. Empty output therefore means none exist.
    String mqlResult = MatrixUtilities.executeMQL(context, "temp query bus $1 $2 $3 where $4 limit $5 select $6 dump $7", "*", "*", "*",
        "interface[" + interfaceName + "]==TRUE || interface[" + extensionName + "]==TRUE", "1", "id", "|");
    if (mqlResult == null)
      return -1;
    return "".equals(mqlResult) ? 0 : 1;
  }

  /**
   *  remove All Special Characters from tenantID String   
   *  this funtion is using for naming the config file for a tenant
   * @param tenantID
   * @return string
   */
  public static String  processTenantIDForConfigXML(String tenantID) {
    // Keeps only ASCII letters and digits, so "ten-ant_01" becomes "tenant01". A null ID throws
    // NullPointerException.
    return tenantID.replaceAll("[^A-Za-z0-9]", "");
  }
  
}
