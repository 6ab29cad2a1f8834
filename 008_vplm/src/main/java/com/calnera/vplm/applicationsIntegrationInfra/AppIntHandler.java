package com.calnera.vplm.applicationsIntegrationInfra;

import com.lanvebex.ootbConfiguration.deployment.itf.IOtbParameter;
import com.calnera.vplm.ParameterizationInfrastructure.IXPParameter;
import com.calnera.vplm.ParameterizationInfrastructure.XPHandlerBase;
import com.calnera.vplm.ParameterizationInfrastructure.XPParameterBase;
import com.calnera.vplm.parameterizationDefinition.ParameterDefinition;
import com.calnera.vplm.parameterizationDefinition.centralConfiguration.CentralConfigurationManager;
import com.calnera.vplm.parameterizationUpgrade.ParameterizationMultipleCompatibility;
import com.calnera.vplm.parameterizationUtilities.ParameterizationTrace;

import java.util.Hashtable;

import matrix.db.Context;

/**
 * Handler of the applications integration parameters.
 */
public class AppIntHandler extends XPHandlerBase {

  private static final ParameterizationTrace _trace = ParameterizationTrace.get("ParameterizationApplicationIntegration");
  /**
   * Print a message in the trace files (with method name)
   */
  private static void debug (String message) {
    _trace.traceText("AppIntHandler::" + message);
  }

  /**
   * This caches the deployment behavior by parameter implementation ID, so each class is
   * instantiated once per handler. Entries are never removed.
   */
  private final Hashtable<String,IOtbParameter> _behaviors = new Hashtable<String,IOtbParameter>(); // deployment implementations by parameter implementation ID
  /**
   * Builds the AppIntHandler.
   */
  public AppIntHandler() {
    super();
    debug("AppIntHandler()");
  }

  public AppIntHandler(Context context) {
    super(context);
  }
  
  /**
   * Reads the data exploited by this handler.
   * @return the data
   */
  public IXPParameter[] read() {  
    debug("read");
    
    return getParameters();
  }

  /**
   * Stores the given parameters.
   * @return 0 if the data was stored, 1 otherwise.
   */
  public int store(IXPParameter[] param) {  
    debug("store");

    int result = 0;
    
    // store parameters
    for (IXPParameter param2store : param) {
      if (store(param2store, false) != 0) {
        result = 1;
      }
    }

    return result;
  }

  /**
   * The deployed flag is read before storing, so that when redeploy is set it can be put back
   * after storeParameter succeeds.
   */
  public int store(IXPParameter param, boolean redeploy) {
    AppIntParameter appIntParameter = (AppIntParameter)(param);
      
    boolean wasDeployed = appIntParameter.isDeployed();
    int storeState = storeParameter(appIntParameter);
    // restores the previous deployment state if requested
    if (redeploy && (storeState == 0)) {
      return setIsDeployed(appIntParameter, wasDeployed);
    }
    
    return storeState;
  }
  
  /**
   * Deploys the stored data.
   * If the expected data is not already deployed, the extractor's deploy action
   * is called.
   * @return 0 if the data was deployed, 1 otherwise.
   */
  public int deploy () {  
    return deploy ((String)(null));
  }
  
  /**
   * A null domainID processes every domain. Deletions are handled before undeployed parameters,
   * and a failure in either sets 1 while the loop continues.
   */
  int deploy (String domainID) {  
    int result = 0;
    
    // Handle to be deleted parameters
    for (IXPParameter iParameter : getToBeDeletedParameters()) {
      if ((domainID == null) || domainID.equals(((AppIntParameter)iParameter).getDomainID())) {
        if (deploy(iParameter) != 0) {
          debug("deploy(param) failed::getToBeDeletedParameters");
          result = 1;
        }
      }
    }
    
    // Handles not deployed parameters
    for (IXPParameter iParameter : getNotDeployedParameters()) {  
      if ((domainID == null) || domainID.equals(((AppIntParameter)iParameter).getDomainID())) {
        if (deploy(iParameter) != 0) {
          debug("deploy(param) failed::getNotDeployedParameters");
          result = 1;
        }
      }
    }
    
    return result;
  }
  
  /**
   * A parameter marked to be deleted is only deleted here, never deployed, and this always returns
   * 0. A parameter without a definition also returns 0 and stays not deployed.
   */
  public int deploy (IXPParameter iParameter) {
    if (iParameter.isToBeDeleted() && !iParameter.isDeployed()) {
      // delete Parameter
      deleteParameter(iParameter);
      return 0;
    } else if (iParameter.isToBeDeleted() && iParameter.isDeployed()) {
      // delete Parameter
      deleteParameter(iParameter);
      return 0;
    }
    
    AppIntParameter appIntParameter = (AppIntParameter)iParameter;
    
    if (appIntParameter.hasADefinition()) {
      // Retreives implementation
      String behaviorImpl = appIntParameter.getParameterDefinition().getImplementation();
      if (behaviorImpl == null) {
        debug("behaviorImpl == null ::S_ERROR");
        return 1;
      }
    
      try {
        // Implementation ID
        String parameterImplementationID = appIntParameter.getParameterImplementationID();
        
        // Retreives deployment implementation
        IOtbParameter behavior = _behaviors.get(parameterImplementationID);
       
        // newInstance never returns null, so a failed instantiation ends in the catch block and
        // returns 1. The cache is filled only on success.
        if (behavior == null) {
          behavior = (IOtbParameter)(Class.forName(behaviorImpl).newInstance());
          if (behavior == null) {
            debug("behavior == null::2::S_ERROR");
            return 1;
          }
          _behaviors.put(parameterImplementationID, behavior);
        }
       
        int actionResult = behavior.deployParameter(getContext(), appIntParameter);
        if (actionResult != 0) {
          debug("deployParameter failed!!");
          return 1;
        }
      } catch (Exception exception) {
        exception.printStackTrace();
        debug("Exception Caught getParameterImplementationID !!");
        return 1;
      }
    
      // The parameter is marked deployed only after deployParameter has returned 0.
      setIsDeployed(appIntParameter, true);
    }
    return 0;
  }
  
  /**
   * This follows the same steps as deploy(IXPParameter). When performDeletion is set, it also
   * deletes every parameter pending deletion, in all domains, after this one.
   */
  public int deploy (IXPParameter iParameter, boolean performDeletion) {
    if (iParameter.isToBeDeleted() && !iParameter.isDeployed()) {
      // delete Parameter
      deleteParameter(iParameter);
      return 0;
    } else if (iParameter.isToBeDeleted() && iParameter.isDeployed()) {
      // delete Parameter
      deleteParameter(iParameter);
      return 0;
    }

    debug("deploy::handling parameter " + iParameter.getDescription());
    
    AppIntParameter appIntParameter = (AppIntParameter)iParameter;
    
    if (appIntParameter.hasADefinition()) {
      // Retreives implementation
      String behaviorImpl = appIntParameter.getParameterDefinition().getImplementation();
      if (behaviorImpl == null) {
        debug("behaviorImpl == null ::S_ERROR");
        return 1;
      }
    
      try {
        // Implementation ID
        String parameterImplementationID = appIntParameter.getParameterImplementationID();
        
        // Retreives deployment implementation
        IOtbParameter behavior = _behaviors.get(parameterImplementationID);
       
        if (behavior == null) {
          behavior = (IOtbParameter)(Class.forName(behaviorImpl).newInstance());
          if (behavior == null) {
            debug("behavior == null::2::S_ERROR");
            return 1;
          }
          _behaviors.put(parameterImplementationID, behavior);
        }
       
        int actionResult = behavior.deployParameter(getContext(), appIntParameter);
        if (actionResult != 0) {
          debug("deployParameter failed!!");
          return 1;
        }
      } catch (Exception exception) {
        exception.printStackTrace();
        debug("Exception Caught getParameterImplementationID !!");
        return 1;
      }
    
      setIsDeployed(appIntParameter, true);
    }
    
    if (performDeletion) {
      // Handle to be deleted parameters
      debug("deploy::withdeleteaction activated");
      for (IXPParameter iDeletedParameter : getToBeDeletedParameters()) {
        if (iDeletedParameter.isToBeDeleted()) {
          debug("deploy::deleting " + iDeletedParameter.getID());
          deleteParameter(iDeletedParameter);
        }
      }
    }
    
    return 0;
  }
  
  /**
   * Refreshes the data by reading the system information and exploiting.
   * @return 0 if the data was stored, 1 otherwise.
   */
  public int getData () {  
    int result = 0;
    
    // Get list of applications domain identifiers
    String[] applicationsDomains = CentralConfigurationManager.getApplicationsDomainIDs(getContext());
    
    for (String applicationDomain : applicationsDomains) {
      if (getData(applicationDomain) != 0) {
        result = 1;
      }
    }
    return result;
  }
  
  int getData (String applicationID) {
    ParameterDefinition[] parameterDefinitions = ParameterDefinition.getParameterDefinitions(getContext(), applicationID);
    for (ParameterDefinition parameterDefinition : parameterDefinitions) {
      getData(parameterDefinition);
    }
    return 0;
  }
  

  /**
   * Builds a fresh parameter from the definition and stores it whatever initParameter returns. The
   * parameter is returned even when an exception is caught, possibly unstored.
   */
  public AppIntParameter getData (ParameterDefinition parameterDefinition) {
    if (parameterDefinition == null) {
      return null;
    }
    
    // Initializes an empty parameter
    AppIntParameter appIntParameter = new AppIntParameter(getContext(), parameterDefinition);
    appIntParameter.setIsDeployed(false);
    
    try {
      // Get the class name corresponding to the implementation
      String parameterImplementationID = appIntParameter.getParameterImplementationID();
      String behaviorImpl = parameterDefinition.getImplementation();

      // Retreives deployment implementation
      IOtbParameter behavior = _behaviors.get(parameterImplementationID);
     
      if (behavior == null) {
        behavior = (IOtbParameter)(Class.forName(behaviorImpl).newInstance());
        if (behavior == null) {
          return appIntParameter;
        }
        _behaviors.put(parameterImplementationID, behavior);
      }
      
      // Initializes the parameter
      int initResult = behavior.initParameter(getContext(), appIntParameter);
      
      // Fill content of the empty parameter
      switch (initResult) {
        case 0: 
          // success, store and erase potential deletion record
          storeParameter(appIntParameter);
          // Every conflictual to be deleted parameter is handled
          undeployToBeDeletedConflictualParameter(appIntParameter);
          setIsDeployed(appIntParameter, true);
          break;
        case 10:
          // Deployment deferred
          storeParameter(appIntParameter);
          // Every conflictual to be deleted parameter is handled
          undeployToBeDeletedConflictualParameter(appIntParameter);
          deploy(appIntParameter);
          break;
        default : // failure
          storeParameter(appIntParameter);
          setIsDeployed(appIntParameter, false);
        break;
      }
    } catch (Exception exception) {
      debug("getData(ParameterDefinition iParameterDefinition) - exception");
      exception.printStackTrace();
    }
    
    return appIntParameter;
  }

  /**
   * Calling deploy on a to-be-deleted parameter always deletes it; see deploy(IXPParameter).
   */
  private void undeployToBeDeletedConflictualParameter (AppIntParameter appIntParameter) {
    if (appIntParameter == null) {
      return;
    }
    for (IXPParameter iToBeDeletedParameter : getToBeDeletedParameters()) {
      AppIntParameter appIntToBeDeletedParameter = (AppIntParameter)(iToBeDeletedParameter);
      
      // If they store the same domain and parameter values
      if (appIntToBeDeletedParameter.getDomainID().equals(appIntParameter.getDomainID()) &&
        appIntToBeDeletedParameter.getParameterID().equals(appIntParameter.getParameterID())) {
        // Deploying a to be deleted parameter deletes it,
        // the current parameter is kept
        deploy(iToBeDeletedParameter);
      }
    }
  }

  
  /**
   * Reset to the default parameterization values
   * Extractor is not used. Data is not read.
   * It is not possible to specify a parameter to initialize.
   */
  public int reset () {
    int result = 0;
    
    // Get list of applications domain identifiers
    String[] applicationsDomains = CentralConfigurationManager.getApplicationsDomainIDs(getContext());
    
    for (String applicationsDomain : applicationsDomains) {
      if (reset(applicationsDomain) != 0) {
        result = 1;
      }
    }
    
    return result;
  }
  
  /**
   * Existing parameters of the domain are only marked for deletion, not deleted, and the defaults
   * are stored next to them. Always returns 0.
   */
  int reset (String applicationsDomain) {
    // To be deleted
    for (IXPParameter param : getParameters()) {
      if (((AppIntParameter)param).getDomainID().equals(applicationsDomain)) {
        setToBeDeleted(param);
      }
    }
    
    // Appending default parameters
    for (ParameterDefinition parameterDefinition : 
         ParameterDefinition.getParameterDefinitions(getContext(), applicationsDomain)) { 
      
      AppIntParameter appIntParameter = new AppIntParameter(getContext(), parameterDefinition);
      
      store(appIntParameter, false);
    }
    
    return 0;
  }

  /**
   * Determines if the data can only be read.
   */
  public boolean isFrozen() {
    return false;
  }

  
  /**
   * Migration runs over both active parameters and those pending deletion. The deployed and
   * to-be-deleted flags are copied onto each parameter it produces.
   */
  public int upgrade(String version) {
    // Conversion of multiple occurrences parameters
    for (IXPParameter param : XPParameterBase.appendTabs(getAllCategoriesParameters(), getAllCategoriesToBeDeletedParameters())) {
      if (AppIntParameter.class.isInstance(param)) {
        String domainID = ((AppIntParameter)param).getDomainID();
        String parameterID = ((AppIntParameter)param).getParameterID();
        String[] values = param.getArguments();
        String[] argsLabels = param.getArgumentsLabels();
        String description = param.getDescription();

        ParameterizationMultipleCompatibility converter = new ParameterizationMultipleCompatibility(getContext(),
                                                                                                    domainID,
                                                                                                    parameterID,
                                                                                                    values,
                                                                                                    argsLabels,
                                                                                                    description);
        if (converter.getHasBeenMigrated()) {
          boolean isDeployed = param.isDeployed();
          boolean isToBeDeleted = param.isToBeDeleted();

          // delete old parameter
          deleteParameter(param);
          
          for (int parameterIndex = 0; parameterIndex < converter.getNbOfParameters(); parameterIndex++) {
            IXPParameter upgradedParameter = new AppIntParameter(getContext(), 
                                                                 converter.getDomainID(parameterIndex),
                                                                 converter.getParameterID(parameterIndex));
            upgradedParameter.setArguments(converter.getArguments(parameterIndex));
            upgradedParameter.setDescription(converter.getDescription(parameterIndex));

            // add new parameter 
            storeParameter(upgradedParameter);
            setIsDeployed(upgradedParameter, isDeployed);
            if (isToBeDeleted) {
              setToBeDeleted(upgradedParameter);
            }
          }
        }
      }
    }
    
    ///////////////////////// MUST BE DONE HERE (after migratin of Multiple occurence)
    // Get the stored parameters	
	IXPParameter[] storedParameters = read();
	
	// For each stored parameter
    for (IXPParameter storedParameter : storedParameters) {
      if (((AppIntParameter)(storedParameter)).hasADefinition()) {
        
        ParameterDefinition paramDef = ((AppIntParameter)(storedParameter)).getParameterDefinition();
        // 1: record the parameter again, 2: deploy it again
        if (paramDef.getUpgradeAction() == 1) {
          getData(paramDef);
        } else if (paramDef.getUpgradeAction() == 2) {
          // The to-be-deleted flag is cleared for deploy, because otherwise deploy would delete
          // the parameter. It is restored afterwards, but only in memory.
          boolean initialTBD = storedParameter.isToBeDeleted();
          
          storedParameter.setIsToBeDeleted(false);
          storedParameter.setIsDeployed(false);
          storeParameter(storedParameter);
          deploy(storedParameter);
          
          storedParameter.setIsToBeDeleted(initialTBD);
        }
        
      }
    }
    return 0;
  }
}
