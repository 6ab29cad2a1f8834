/*
 * Decides whether a resource may be used and whether it may be created or inserted in a given
 * domain, and gives the display order of domain commands and collaborative-app menus. All state is
 * static: initialize fills in any missing part from the VPLMXPParamAdmin properties through
 * ParameterizationDefinition, and each public query calls it first, so data is loaded on first use
 * and again after flush. Authorization checks follow a fixed order: the global allow-all flag,
 * then the resource's own entry, then ODT mode or the configured default.
 */
package com.calnera.vplm.parameterizationDefinition.centralConfiguration;

import com.calnera.vplm.parameterizationDefinition.ParameterizationDefinition;
import com.calnera.vplm.parameterizationUtilities.StringUtilities;

import matrix.db.Context;

public class CentralConfigurationAdministration
{

    
    /**
     * ODT mode only widens the fallback for resources that have no entry of their own; flush does
     * not reset it.
     */
    private static boolean _odtMode = false;

    public static final synchronized void setOdtMode(boolean isODTModeActive) {
    	_odtMode = isODTModeActive;
    }

    
    
    /**************************************************************************/
    /* Constants
    /**************************************************************************/
    
    private static final String ADMINISTRATION_PROPERTIES_FILE_NAME = "VPLMXPParamAdmin";
    /**
     * Property keys read by initialize: Resource definitions with DomainCreation and
     * DomainInsertion children, plus Position-numbered entries naming domains and collaborative
     * apps.
     */
    private static final String RESOURCE                    =             "Resource";
    private static final String CREATION                    =        "DomainCreation";
    private static final String INSERTION                   =        "DomainInsertion";
    private static final String DOMAINPOSITION              =        "DomainPosition";
    private static final String DOMAINNAME                  =        "DomainName";
    private static final String COLLABAPPSPOSITION          =   "CollabAppsPosition"; 
    private static final String COLLABAPPSNAME              =   "CollabAppsName"; 
    private static final String POSITION                    =                   "Position";
    private static final String DEFAULT_RESOURCE            =            "DEFAULT_RESOURCE";
    private static final String DEFAULT_INSERT              =              "DEFAULT_INSERT";
    private static final String DEFAULT_CREATE              =              "DEFAULT_CREATE";
    private static final String ALLOW_ALL                   =                   "ALLOW_ALL";
    private static final String ALLOW                       =                       "ALLOW";
    private static final String TRUE                        =                        "TRUE";
    /**
     * Built-in domain names are appended after the configured ones, in this order, unless already
     * configured.
     */
    private static final String[] DEFAULT_DOMAIN_ORDER      =
        new String[] { "AttributeDef", "ObjectIdentification", 
        "DataAccessRight", "LifecycleTopology", "EngineeringCentral", "Iteration"};
    private static final String[] DEFAULT_COLLABAPPS_ORDER  =
        new String[] { "GlobalDesign", "GlobalEngineeringAndManufacturing", 
        "CollaborationAndApprovals", "ProductPlanningAndProgram", "Configuration", 
        "StrategicSupplierRelationship", "QualityAndCompliance", "IPClassificationAndSecurity" , "StrategicCustomerRelationship"} ;
    /**
     * Positions Position0 through Position98 are scanned; higher numbers are never read.
     */
    private static final int NB_MAX_DOMAINS                 =     99;
    private static final int NB_MAX_COLLABAPPS              =     99;


    
    

    
    
    /**************************************************************************/
    /* Authorizations
    /**************************************************************************/
    
    private static class ResourceAuthorization
    {
        /**
         * Per-resource lists of the domains where creation and insertion are allowed; a "*" entry
         * sets the matching all-domains flag instead of being stored.
         */
        private final String   _resourceName;
        private       String[] _creationAuthorization    = new String[0];
        private       String[] _insertionAuthorization   = new String[0];
        private       boolean  _allowAllCreation         = false;
        private       boolean  _allowAllInsertion        = false;
        ResourceAuthorization(String resourceName)
        {
            _resourceName  = resourceName;
        }
        void addDomainCreationAuthorization(String domainName)
        {
            if ("*".equals(domainName))
                _allowAllCreation = true;
            else
                _creationAuthorization  = StringUtilities.addString(_creationAuthorization, domainName);
        }
        /**
         * Despite its name, this grants insertion only; the creation list is filled by
         * addDomainCreationAuthorization.
         */
        void addInsertionCreationAuthorization(String domainName)
        {
            if ("*".equals(domainName))
                _allowAllInsertion = true;
            else
                _insertionAuthorization = StringUtilities.addString(_insertionAuthorization, domainName);
        }
        String getResourceName()
        {
            return _resourceName;
        }
        /**
         * Domain names are compared through StringUtilities.stringIsIn; the all-domains flag
         * overrides the list.
         */
        boolean creationAuthorized(String domainName)
        {
            return _allowAllCreation || StringUtilities.stringIsIn(domainName, _creationAuthorization);
        }
        boolean insertionAuthorized(String domainName)
        {
            return _allowAllInsertion || StringUtilities.stringIsIn(domainName, _insertionAuthorization);
        }
    }
    
    private static boolean                _allowAll            = false;
    private static boolean                _defaultResource     = false;
    private static boolean                _defaultInsert       = false;
    private static boolean                _defaultCreate       = false;
    private static ResourceAuthorization[] _resourceAuthorizations = null;
    private static String[]               _domainOrder         = null;
    private static String[]               _collabAppsOrder     = null;
    
    /**
     * Clears the loaded data so the next query reloads all of it from the properties.
     */
    static synchronized void flush()
    {
        _allowAll                      = false;
        _defaultResource               = false;
        _defaultInsert                 = false;
        _defaultCreate                 = false;
        _resourceAuthorizations        = null;
        _domainOrder                   = null;
        _collabAppsOrder               = null;
    }
    
    
    private static synchronized void initialize(Context context)
    {
        // The properties resource is registered only when some part still needs loading.
        if ((_resourceAuthorizations == null) || (_domainOrder == null) || (_collabAppsOrder == null))
            ParameterizationDefinition.addPropertiesResource(ADMINISTRATION_PROPERTIES_FILE_NAME);
        if (_resourceAuthorizations == null)
        {
            // A property that is missing or returns null counts as false. ALLOW_ALL must read
            // TRUE, while the three defaults must read ALLOW; case is ignored.
            _allowAll        = TRUE.equalsIgnoreCase(ParameterizationDefinition.getProperty(context, ALLOW_ALL));
            _defaultResource = ALLOW.equalsIgnoreCase(ParameterizationDefinition.getProperty(context, DEFAULT_RESOURCE));
            _defaultInsert   = ALLOW.equalsIgnoreCase(ParameterizationDefinition.getProperty(context, DEFAULT_INSERT));
            _defaultCreate   = ALLOW.equalsIgnoreCase(ParameterizationDefinition.getProperty(context, DEFAULT_CREATE));
            ParameterizationDefinition[] definitions = ParameterizationDefinition.getFirstDefinitions(context, RESOURCE);
            _resourceAuthorizations = new ResourceAuthorization[definitions.length];
            for (int i = 0; i < definitions.length; i++)
            {
                _resourceAuthorizations[i] = new ResourceAuthorization(definitions[i].getID());
                // Only the first DomainCreation definition is read, as a comma-separated list, and
                // every domain in it gets both creation and insertion rights.
                ParameterizationDefinition[] otherDefinitions = definitions[i].getDefinitions(context, CREATION);
                if (otherDefinitions.length >= 1 && otherDefinitions[0] != null && !"".equals(otherDefinitions[0]))
                    for (String domainName : StringUtilities.splitString(otherDefinitions[0].getID(), ","))
                    {
                        _resourceAuthorizations[i].addDomainCreationAuthorization(domainName);
                        _resourceAuthorizations[i].addInsertionCreationAuthorization(domainName);
                    }
                // DomainInsertion adds insertion rights only. A domain listed here but not under
                // DomainCreation cannot be created in.
                otherDefinitions = definitions[i].getDefinitions(context, INSERTION);
                if (otherDefinitions.length >= 1 && otherDefinitions[0] != null && !"".equals(otherDefinitions[0]))
                    for (String domainName : StringUtilities.splitString(otherDefinitions[0].getID(), ","))
                    {
                        _resourceAuthorizations[i].addInsertionCreationAuthorization(domainName);
                    }
            }
        }
        if (_domainOrder == null)
        {       
            // For each i, finds the definition whose ID is "Position" + i and takes its first
            // DomainName child. temp counts filled slots, and the scan stops once it reaches the
            // number of definitions. With Position0 and Position2 defined, slots 0 and 2 fill and
            // the loop stops at i = 2. With no definitions, it stops at i = 0.
            ParameterizationDefinition[] definitions = ParameterizationDefinition.getFirstDefinitions(context, DOMAINPOSITION);
            int temp = 0;
            String[] tempDomainOrder = new String[NB_MAX_DOMAINS];
            for (int i = 0; i < NB_MAX_DOMAINS; i++)
            {
                tempDomainOrder[i] = null;
                for (ParameterizationDefinition definition : definitions)
                    if ((POSITION + i).equals(definition.getID()))
                    {
                        ParameterizationDefinition[] otherDefinitions = definition.getDefinitions(context, DOMAINNAME);
                        if (otherDefinitions.length < 1)
                            continue;
                        temp = temp + 1;
                        tempDomainOrder[i] = otherDefinitions[0].getID();
                        break;
                    }
                if (temp >= definitions.length)
                    break;
            }
            // Removes the gaps, then appends the missing built-in names. A configuration of
            // Iteration at Position0 and AttributeDef at Position1 gives Iteration, AttributeDef,
            // then the other four built-in domains in their default order.
            _domainOrder = new String[0]; 
            for (String domainName : tempDomainOrder)
                if (domainName != null)
                    _domainOrder = StringUtilities.addString(_domainOrder, domainName);
            for (String domainName : DEFAULT_DOMAIN_ORDER)
                if (!StringUtilities.stringIsIn(domainName, _domainOrder))
                    _domainOrder = StringUtilities.addString(_domainOrder, domainName);
            
        }
        
        if (_collabAppsOrder == null)
        {       
            // Same position scan as for domains, reading CollabAppsPosition and CollabAppsName
            // with its own built-in list.
            ParameterizationDefinition[] definitions = ParameterizationDefinition.getFirstDefinitions(context, COLLABAPPSPOSITION);
            int temp = 0;
            String[] tempcollabOrder = new String[NB_MAX_COLLABAPPS];
            for (int i = 0; i < NB_MAX_COLLABAPPS; i++)
            {
                tempcollabOrder[i] = null;
                for (ParameterizationDefinition definition : definitions)
                    if ((POSITION + i).equals(definition.getID()))
                    {
                        ParameterizationDefinition[] otherDefinitions = definition.getDefinitions(context, COLLABAPPSNAME);
                        if (otherDefinitions.length < 1)
                            continue;
                        temp = temp + 1;
                        tempcollabOrder[i] = otherDefinitions[0].getID();
                        break;
                    }
                if (temp >= definitions.length)
                    break;
            }
            _collabAppsOrder = new String[0]; 
            for (String collabAppsName : tempcollabOrder)
                if (collabAppsName != null)
                    _collabAppsOrder = StringUtilities.addString(_collabAppsOrder, collabAppsName);
            for (String collabAppsName : DEFAULT_COLLABAPPS_ORDER)
                if (!StringUtilities.stringIsIn(collabAppsName, _collabAppsOrder))
                    _collabAppsOrder = StringUtilities.addString(_collabAppsOrder, collabAppsName);
            
        }
    }
    
    /**
     * Prints the menu names built with a sample prefix; the property lookups receive a null
     * context.
     */
    public static void main(String[] args)
    {
        String[] temp = getCollabAppsMenuOrder(null, "poil_");
        for (String temp1 : temp)
            System.out.println(temp1);
    }
    
    /**
     * One command name per domain, in the merged domain order built by initialize.
     */
    public static String[] getCommandOrder(Context context)
    {
        initialize(context);
        String[] answer = new String[0];
        for (String domainName : _domainOrder)
            answer = StringUtilities.addString(answer, CentralConfigurationManager.createCommandName(domainName));
        return answer;
    }
    
    
    /**
     * One menu name per collaborative app, built from the given prefix, in the merged order.
     */
    public static String[] getCollabAppsMenuOrder(Context context, String prefixName)
    {
        initialize(context);
        String[] tempList = new String[0];
        for (String collabAppName : _collabAppsOrder)
            tempList = StringUtilities.addString(tempList, CentralConfigurationManager.createCollabAppsMenuName(prefixName, collabAppName));
        return tempList;
    }
    
    
    /**
     * Resource names are compared exactly and case-sensitively; any matching entry authorizes the
     * resource, with or without domain rights.
     */
    public static boolean resourceAuthorized(Context context, String resourceName)
    {
        initialize(context);
        if (_allowAll)
            return true;
        for (ResourceAuthorization resourceAuthorization : _resourceAuthorizations)
        {
            if (resourceName.equals(resourceAuthorization.getResourceName()))
                return true;
        }
        // Authorized in ODT mode, regardless of "Resource" values
        return _odtMode || _defaultResource;
    }
    
    /**
     * The first entry with this resource name decides alone, so a resource that has an entry but
     * does not list the domain is refused, even in ODT mode.
     */
    public static boolean creationAuthorized(Context context, String resourceName, String domainName)
    {
        initialize(context);
        if (_allowAll)
            return true;
        for (ResourceAuthorization resourceAuthorization : _resourceAuthorizations)
        {
            if (resourceName.equals(resourceAuthorization.getResourceName()))
                return resourceAuthorization.creationAuthorized(domainName);
        }
        // Authorized in ODT mode, regardless of "DomainCreation" values
        return _odtMode || _defaultCreate;
    }
    
    /**
     * Same precedence as creationAuthorized, using the insertion lists, which also include every
     * domain granted creation.
     */
    public static boolean insertionAuthorized(Context context, String resourceName, String domainName)
    {
        initialize(context);
        if (_allowAll)
            return true;
        for (ResourceAuthorization resourceAuthorization : _resourceAuthorizations)
        {
            if (resourceName.equals(resourceAuthorization.getResourceName()))
                return resourceAuthorization.insertionAuthorized(domainName);
        }
        // Authorized in ODT mode, regardless of "DomainInsertion" values
        return _odtMode || _defaultInsert;
    }
    
}
