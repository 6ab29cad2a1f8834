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

import matrix.db.Context;
import matrix.db.Environment;
import matrix.db.MQLCommand;
import matrix.db.ServerVersion;
import matrix.util.LicenseUtil;
import matrix.util.MatrixException;

/**
 * MatrixUtilities is a class that gathers all utilities, mostly static methods, with Matrix aspects.
 * It has been useful to put all existing, and spread, methods in order to rationalze the code.
 */
public abstract class MatrixUtilities
{
    /** Default solution key value. */
    public static final String RACE_SOLUTION = "TEAM";
    
    private static final String CLOUD_PACKAGING = "OnTheCloud";
    private static final String ONPREMISE_PACKAGING = "OnPremise";
    /**
     * Internal trace capability, with some useful static methods
     */
    private static final ParameterizationTrace _trace = ParameterizationTrace.get("ParameterizationInfrastructure");
    private static void debug(final String iMessage)
    {
        _trace.traceText("ParameterizationUtilities::" + iMessage);
    }
    /**
     * Each extra element is appended after a comma, e.g. ("cmd", "a", "b") traces "cmd, a, b".
     */
    private static void debug(final String iMessage, final String ... iElements)
    {
        String message = iMessage;
        for(String element : iElements)
            message += ", " + element;
        debug(message);
    }
    
    /**
     * Executes the given MQL command with the given parameters.
     * Any details or trace is provided in case of error.
     * 
     * @param iContext the context to be used.
     * @param icommand the MQL command to be launched, needs to be MQL script compliant.
     * @param iParameters the table of parameters to caught by the MQL script.
     * @return the MQL output or null in case of failure or execution failed.
     */
    public static String executeMQL(final Context iContext, final String icommand, final String ... iParameters)
    {
        // Null context or command returns null without running anything, the same value used for
        // execution failure.
        if(iContext == null)
        {
            debug("executeMQL - Context is null.");
            return null;
        }
        if(icommand == null)
        {
            debug("executeMQL - mqlCommand is null.");
            return null;
        }
        final MQLCommand mqlCommand = new MQLCommand();
        try
        {
            debug("executeMQL - Launching command : " + icommand, iParameters);
            mqlCommand.executeCommand(iContext, icommand, iParameters);
            final String error = mqlCommand.getError();
            // An error text from MQL is only traced; the trimmed result is still returned, so
            // callers cannot tell partial failure from success by the return value.
            if(error != null && ! "".equals(error.trim()))
                debug("executeMQL - An error occured : " + error);
            return mqlCommand.getResult().trim();
        }
        catch(final Exception ex)
        {
            debug("executeMQL - MQL command (" + icommand + ") execution failed. - ", iParameters);
            ex.printStackTrace();
        }
        return null;
    }
    
    /**
     * Gets the release name of the Matrix on which the Parameterization is currently used.
     * In case of error a null value is returned.
     * 
     * @param iContext the context to be used.
     * @return the release name of the Matrix or null in case of pb.
     */
    public static String getReleaseName(final Context iContext)
    {
        // The "V6" value only appears in the trace; on failure the method returns null, not this
        // value.
        String releaseName = "V6";
        try
        {
            final ServerVersion serverVersion = new ServerVersion();
            serverVersion.open(iContext);
            releaseName = serverVersion.getVersion(iContext);
            serverVersion.close(iContext);
            return releaseName;
        }
        catch(final Exception ex)
        {
            debug("getReleaseName - Unable to retrive release name ; returning " + releaseName + ".");
            ex.printStackTrace();
        }
        return null;
    }
    
    /**
     * Row indexes into the table returned by getMatrixAttributes, in the same order as its fields
     * array.
     */
    public static final int MATRIXATTRIBUTE_NAME = 0;
    public static final int MATRIXATTRIBUTE_TYPE = 1;
    public static final int MATRIXATTRIBUTE_LENGTH = 2;
    public static final int MATRIXATTRIBUTE_DESCRIPTION = 3;
    public static final int MATRIXATTRIBUTE_DEFAULTVALUE = 4;
    
    /**
     * Gives a String[5][] that represents the name, type, maxlength, description and default of each of the attributes
     * found for the given type.
     * For example, considering the type 'DassaultSystemes_VPLMAdmin', the returned values might be :
     * [[alm, designVault, tag, ...],
     *  [string, string, string, ...],
     *  [287, 287, 255, ...],
     *  [empty, empty, empty, ...],
     *  [none, none, none, ...],
     *  ...
     * ]
     * 
     * In case of error an empty but non null String[0][] table is returned.
     * 
     * @param iContext the context to be used.
     * @param iBusinessObject the type for which the attributes are stored.
     * @return an empty but non null String[0][] table or the String[5][] filled.
     */
    public static String[][] getMatrixAttributes(final Context iContext, final String iBusinessObject)
    {
        debug("getMatrixAttributes");
        final String fields[] = new String[]
                {
                    "name"
                    ,
                    "type"
                    ,
                    "maxlength"
                    ,
                    "description"
                    ,
                    "default"
                };
        if(null == iContext || null == iBusinessObject || "".equals(iBusinessObject) || fields.length == 0)
            return (new String[0][]);
        final List< String > params = new ArrayList< String >();
        params.add(iBusinessObject);
        final StringBuffer command = new StringBuffer("print type $1 select");
        
        // Parameter $1 is the type name, so field placeholders start at $2; with five fields they
        // run $2..$6 and the dump separator is $7.
        int cursor = 1;
        for(String field : fields)
        {
            command.append(" $");
            command.append(new Integer(++ cursor).toString());
            params.add("attribute." + field);
        }
        command.append(" dump $");
        command.append(new Integer(++ cursor).toString());
        params.add("|");
        
        String result = executeMQL(iContext, command.toString(), params.toArray(new String[0]));
        if(result == null || "".equals(result))
            return (new String[0][]);
        final String[] results = StringUtilities.splitString(result, "|");
        // The dump is one flat list, expected to hold all names, then all types, and so on; a
        // count not divisible by the field count is treated as inconsistent.
        if(results.length % fields.length != 0)
        {
            debug("getMatrixAttributes - quantity of results not consistant.");
            return (new String[0][]);
        }
        final String oResult[][] = new String[fields.length][];
        for(int i = 0; i < oResult.length; i++)
        {
            // Each row takes a contiguous slice: with 15 values and 5 fields, row i holds values
            // 3*i to 3*i+2.
            oResult[i] = new String[results.length / fields.length];
            for(int j = 0; j < oResult[0].length; j++)
                oResult[i][j] = results[j + i * results.length / fields.length];
        }
        return (oResult);
    }

    /**
     * Gets a new context connected with the given credentials.
     * 
     * @param iUrlServer the server url as http://xxx
     * @param iVaultName the vault name
     * @param iRoleName the role name
     * @param iUserName the user name
     * @param iPassword the password
     * @param iAgainstAssignment if not null assignment to be found against.
     * @return a fully instanciated context or null in case of error.
     */
    public static Context getNewContext(final String iUrlServer, final String iVaultName, final String iRoleName, final String iUserName, final String iPassword, final String iAgainstAssignment)
    {
        debug("getAdminContext");
        Context context = null;
        try
        {
            context = new Context(iUrlServer);
            context.setUser(iUserName);
            context.setPassword(iPassword);
            if(iVaultName != null)
                context.setVault(iVaultName);
            if(iRoleName != null)
                context.setApplication(iRoleName);
            context.connect();
        }
        catch(final Exception e)
        {
            debug("getAdminContext - Not able to get a context");
            e.printStackTrace();
            return null;
        }
        // Without an assignment to check, any connected context is returned.
        if(iAgainstAssignment == null)
            return context;
        final String result = executeMQL(context, "print Person $1 select $2 dump $3;", iUserName, "assignment", "|");
        if(result == null || "".equals(result.trim()))
        {
            debug("getAdminContext - Problem with mql query on Person " + iUserName);
            disconnectQuietly(context);
            return null;
        }
        final String[] assignments = StringUtilities.splitString(result, "|");
        // An assignment matches only with the "ctx::" prefix and a trailing dot after the
        // requested name; a connected context lacking it yields null.
        for(String assignmentName : assignments)
            if(assignmentName.startsWith("ctx::" + iAgainstAssignment + "."))
                return context;
        disconnectQuietly(context);
        return null;
    }

    private static void disconnectQuietly(final Context iContext)
    {
        try
        {
            iContext.disconnect();
        }
        catch(final Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Gets the String Resource Name associated to the iNLSApplication.
     * The format received is something like 'eServiceSuiteProductConfigurationOption' or 'eServiceSuiteParameterization' or 'DesignerCentral'...
     * In the eServiceSystemInformation.txt file, the entry 'eServiceSuiteProductConfigurationOption.StringResourceFileId' can be found or the entry 'eServiceSuiteParameterization.StringResourceFileId'.
     * If these entries cannot be found, the default one returned is 'emxFrameworkStringResource'
     * 
     * See FrameworkProperties.getString
     * 
     * @param iNLSApplication the prefix String used to laucnh the research of the right Framework String Resource name.
     * @return never null the String associated to the NLS resource or the default one.
     */
    public static String getStringResource(final String iNLSApplication)
    {
        // A null application goes straight to the framework default without any lookup.
        if(iNLSApplication == null)
            return ("emxFrameworkStringResource");
        try
        {
            // The page properties are tried first, then the emxSystem resource bundle; an
            // exception from either falls through to the built-in defaults below.
            final String app = "emxSystem";
            final String key = "eServiceSuite" + iNLSApplication + ".StringResourceFileId";
            ParameterizationPageProperties props = ParameterizationPageProperties.getPageProperties(ContextUtil.getAnonymousContext(), app);
            final String result = props.getProperty(key);
            if(result != null && result.length() > 0)
                return (result);
            final ResourceBundle bundle = ResourceBundle.getBundle(app);
            final String result2 = bundle.getString(key);
            if(result2 != null && result2.length() > 0)
                return result2;
        }
        catch(final Exception e)
        {
            e.printStackTrace();
        }
        // DesignerCentral has its own fallback name; any other application gets "emx" + name +
        // "StringResource".
        if("DesignerCentral".equals(iNLSApplication))
            return ("emxIEFDesignCenterStringResource");
        return ("emx" + iNLSApplication + "StringResource");
    }
    
    /**
     * Analyse from iNLSApplication the NLS property to find the first string to be prefixed to all NLS keys.
     * In example, the NLS keys being ObjectGenerator.Heading.Summary, it may be sometime useful to 
     * concatenate emxFramework +  ObjectGenerator.Heading.Summary.
     * In this example, emxFramework should be the prefix and is obtained from the NLS property 'eServiceSuiteFramework.StringResourceFileId'
     * found in the configuration server file 'eServiceSystemInformation.txt'.
     * The NLS application might be Framework or Parameterization or any other needing NLS capabilities.
     * A default value is returned in case of non found elements.
     * 
     * See FrameworkProperties.getString
     * 
     * @param iNLSApplication the NLS property to find. 
     * @return never null, the string to be prefixed.
     */
    public static String getFirstNLSString(final String iNLSApplication)
    {
        final String string1 = getStringResource(iNLSApplication);
        // Example: "emxFrameworkStringResource" gives "emxFramework"; a resource name without that
        // suffix is ignored in favour of "emx" + iNLSApplication.
        if(string1.endsWith("StringResource"))
            return (string1.substring(0, string1.length() - "StringResource".length()));
        return ( "emx" + iNLSApplication );
    }
    
    /**
     * Internal forcing server path if any
     */
    private static String _serverPath = null;
    /** Forcing internal mechanism to pass discrimination and to raise of position ParameterizationDefinition during tests. */
    public synchronized static void forceServerPath(final String iServerPath)
    {
        _serverPath = iServerPath;
    }
    /**
     * Returns the path where the Matrix server is installed.
     * We are working according to the following rules :
     *   . _serverPath is calculated thanks to Environment.getValue(iContext, "MATRIXINSTALL");
     * 
     * @param iContext the context to be used.
     * @return the generating install path.
     */
    public static synchronized String getServerPath(final Context iContext)
    {
        // Once a path is set, by forcing or a successful read, it is never read again; a failed
        // read leaves null and is retried next call.
        if(_serverPath == null)
            try
            {
                _serverPath = Environment.getValue(iContext, "MATRIXINSTALL");
            }
            catch(final Exception ex)
            {
                ex.printStackTrace();
            }
        return _serverPath;
    }
    
    /**
     * Returns the value of the environment variable MXAPPBUILD
     * Might be a null or an empty String if no value can be found.
     * 
     * @param iContext the context to be used.
     * @return the MXAPPBUILD value, possibly null or empty.
     */
    public static synchronized String getAppsDirectory(final Context iContext)
    {
        String result = "";
        try
        {
            result = executeMQL(iContext, "get env $1", "MXAPPBUILD");
            if(result != null && ! "".equals(result))
                debug("getAppsDirectory::MXAPPBUILD value is " + result);
            else
                debug("getAppsDirectory::empty or null");
        }
        catch(final Exception ex)
        {
            ex.printStackTrace();
        }
        return result;
    }
    
    /**
     * Internal forcing packaging if any
     */
    private static String _forcedPackaging = null;
    private static String _packaging = null;
    /** Forcing internal mechanism to pass discrimination and to raise of position ParameterizationDefinition during tests. */
    public synchronized static void forcePackaging(final String iForcedPackaging)
    {
        _forcedPackaging = iForcedPackaging;
    }
    /** Forcing internal mechanism to pass discrimination and to raise of position ParameterizationDefinition during tests. */
    public synchronized static void releasePackaging()
    {
        _forcedPackaging = null;
    }
    /**
     * Determines the install mode from the install configuration.
     * In case of pb it is returned a null value.
     * 
     * @param iContext the context to be used.
     * @return the current install mode or null in case of pb.
     */
    public static synchronized String getCurrentPackaging(final Context iContext)
    {
        // A forced packaging always wins over the cached value and is not written into the cache.
        if(_forcedPackaging != null)
            return _forcedPackaging;
        // Only a non-blank mode is cached; a blank or failed read returns null and is retried on
        // the next call.
        if(_packaging == null)
            try
            {
                final String tempPack = new InstallConfigManager().getInstallConfig(iContext).getMode();
            if(null != tempPack && ! "".equals(tempPack.trim()))
                _packaging = tempPack;
            }
            catch(final Exception ex)
            {
                ex.printStackTrace();
            }
        return (_packaging);
    }
    
    /**
     * Determines if we are working OnPremise or OnTheCloud.
     * In theory we should always receive a value ; in case of pb it is returned the default value ' OnPremise '.
     * 
     * @param iContext the context to be used.
     * @return the current working way. Either OnTheCloud (MatrixUtilities) or OnPremise (MatrixUtilities) in case of pb.
     */
    public static synchronized String getCurrentInstall(final Context iContext)
    {
        boolean onPremise = true;
        try
        {
            // If the framework check throws, the install is reported as OnPremise.
            onPremise = FrameworkUtil.isOnPremise(iContext);
        }
        catch (MatrixException ex)
        {
            debug("getCurrentInstall::exception caught");
            ex.printStackTrace();
        }
        if(onPremise)
            return ONPREMISE_PACKAGING;
        return CLOUD_PACKAGING;
    }
    
    /**
     * Internal forcing solution if any
     */
    private static String _forcedSolution = null;
    /** Forcing internal mechanism to pass discrimination and to raise of position ParameterizationDefinition during tests. */
    public synchronized static void forceSolution(final String iForcedSolution)
    {
        _forcedSolution = iForcedSolution;
    }
    /** Forcing internal mechanism to pass discrimination and to raise of position ParameterizationDefinition during tests. */
    public synchronized static void releaseSolution()
    {
        _forcedSolution = null;
    }
    /**
     * Determines the current solution attached to the current context, and its preferences.
     * In case of pb the default RACE_SOLUTION value is returned. 
     * 
     * @param iContext the context to be used.
     * @return the current solution value, which is the 'name' and not the NLS name.
     */
    public static String getCurrentSolution(final Context iContext)
    {
        // A forced solution wins; note this method is not synchronized, unlike the force and
        // release methods.
        if(_forcedSolution != null)
            return _forcedSolution;

        // The context is dereferenced here for its user, so a null context fails before executeMQL
        // can reject it.
        final String result = executeMQL(iContext, "print person $1 select $2 dump", iContext.getUser(), "property[preference_Solution]");
        if(result == null || "".equals(result.trim()))
            return RACE_SOLUTION;
        /* The interesting part follows the preference_Solution and value strings.
         */
        String buffer = result;
        int index = -1;
        // Strips everything up to and including the property name and then the "value" keyword,
        // leaving the solution name; if neither keyword occurs, the trimmed output is returned as
        // it is.
        if((index = buffer.indexOf("preference_Solution")) >= 0)
            buffer = buffer.substring(index + "preference_Solution".length()).trim();
        if((index = buffer.indexOf("value")) >= 0)
            buffer = buffer.substring(index + "value".length()).trim();
        return buffer;
    }
    
    /**
     * Internal forcing license if any
     */
    private static String[] _forcedLicense = null;
    /** Forcing internal mechanism to pass discrimination and to raise of position ParameterizationDefinition during tests. */
    public synchronized static void forceLicenses(final String[] iLicences)
    {
        // The given array is cloned, so later changes by the caller do not affect forced licenses;
        // a null array throws here.
        _forcedLicense = iLicences.clone();
    }
    /** Forcing internal mechanism to pass discrimination and to raise of position ParameterizationDefinition during tests. */
    public synchronized static void releaseLicenses()
    {
        _forcedLicense = null;
    }
    /**
     * Gives the name of the licenses currently registered for the user related to the given context.
     * In case of pb a null value is returned.
     * 
     * @param iContext the context to be used.
     * @return list of licences or null in case of pb.
     */
    public static String[] getCurrentLicenses(final Context iContext)
    {
        // The forced array itself is returned, so callers can change it.
        if(_forcedLicense != null)
            return _forcedLicense;
        try
        {
            String [] licensesList = new String[0];
            // Each entry is expected to be a map carrying a "licname" key; a MatrixException
            // yields null, while an empty license set yields an empty array.
            List licensesInfo = LicenseUtil.getLicenseInfo(iContext, null);
            final int size = licensesInfo.size();
            for(int index = 0; index < size; index += 1)
            {
                final HashMap  license = (HashMap)licensesInfo.get(index);
                licensesList = StringUtilities.addString(licensesList, (String)license.get("licname"));
            }
            return licensesList;
        }
        catch(final MatrixException e)
        {}
        return null;
    }
    
    /**
     * Reloads the framework properties cache ; 
     * clears the tenant cache, then resets the APP server and RMI server caches.
     * 
     * @param iContext the context to be used.
     * @return true in case of success, false otherwise.
     */
    public static boolean reloadCache(final Context iContext)
    {
        debug("ParameterizationPageProperties::clearTenantCache");
        // The tenant cache is cleared even if resetting the server caches then fails.
        UICache.clearTenantCache(iContext);
        try
        {
            CacheManager.resetAPPServerCache(iContext);
            CacheManager.resetRMIServerCache(iContext);
        }
        catch (final FrameworkException ex)
        {
            debug("ParameterizationPageProperties::Issue with Cache clearing, exception caught");
            ex.printStackTrace();
            return false;
        }
        debug("ParameterizationPageProperties::returning true");
        return true;
    }
    

    /**
     * Answers true if it is believed this Matrix is on premise.
     * 
     * @param iContext the context to be used.
     * @return false only if the framework reports otherwise, else true (also in case of error).
     */
    public static boolean isOnPremise(final Context iContext)
    {
        // Defaults to true so that a failed check reports on premise, as getCurrentInstall does.
        boolean isOnPremise = true;
        try
        {
            isOnPremise = FrameworkUtil.isOnPremise(iContext);
        }
        catch (MatrixException ex)
        {
            debug("updateParam::JSONObject::watch out, exception caught");
            ex.printStackTrace();
        }
        return isOnPremise;
    }
}
