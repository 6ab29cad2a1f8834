package com.calnera.vplm.LifecycleTopology;

import com.calnera.vplm.LifecycleTopology.NLSManagers.StatesNLSManager;
import com.calnera.vplm.LifecycleTopology.NLSManagers.TransitionsNLSManager;
import com.calnera.vplm.ParameterizationInfrastructure.IXPParameter;
import com.calnera.vplm.ParameterizationInfrastructure.XPHandlerBase;
import com.calnera.vplm.TeamAttributeCustomize.TeamAttributeCustomize;
import com.calnera.vplm.applicationsIntegrationInfra.AppIntHandler;
import com.calnera.vplm.parameterizationDefinition.ConstantDefinition;
import com.calnera.vplm.parameterizationDefinition.ParameterizationDefinition;
import com.calnera.vplm.parameterizationUtilities.MatrixUtilities;
import com.calnera.vplm.parameterizationUtilities.NLSUtilities;
import com.calnera.vplm.parameterizationUtilities.ParameterizationTrace;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Locale;

import matrix.db.Context;
import matrix.util.StringList;

/**
 * Handler for the lifecycle parameter family; storage, reading and deletion of IXPParameter
 * objects come from XPHandlerBase, and this class adds the lifecycle-specific classification and
 * deployment rules.
 */
public class LifecycleCustoHandler extends XPHandlerBase {

    /**
     * Prefix for every trace line written by debug.
     */
    private static final String className = "LifecycleCustoHandler";
    /**
     * Class-name fragments matched with indexOf against each parameter's runtime class name to
     * sort the mixed IXPParameter arrays into transitions, states and checks; any class whose name
     * contains the fragment is treated as that kind and cast accordingly.
     */
    private static final String iParamTransitionClass = "TransitionCustoDescription";
    private static final String iParamStateClass = "StateCustoDescription";
    private static final String iParamCheckClass = "LifecycleCheckBase";

    /**
     * Code the public setters return when a store, reset or deploy step returns nonzero; the
     * underlying code is not passed on.
     */
    public static final int E_INTERNAL_ERROR = 11;
    /**
     * When true, getStates stores default states without deploying them.
     */
    private boolean ODTMode  = false;
    /**
     * When true, deployStates and deployTransitions skip copying the policy's states and
     * transitions to the policies named in its alterPolicy setting.
     */
    private boolean UIMode = false;
    /**
     * Set to true only for the duration of deploy(); while set, deployTransitions reconciles
     * approve roles from the defaults for policies whose ID contains "VPLM_SMB".
     */
    private boolean TOUpgrade = false;
    /**
     * Assigned only by the Context constructor; the methods of this class read the context through
     * getContext instead.
     */
    Context iLCcontext;
    

    /**
     * Shared trace channel used by every instance through debug.
     */
    private static final ParameterizationTrace _trace = ParameterizationTrace.get("ParamsTrace");

    /**
     * Writes iTxt to the trace prefixed with the class name and "::", so every line can be traced
     * back to this handler.
     */
    private static void debug(String iTxt)
    {
        _trace.traceText(className + "::" + iTxt);
    }

    /**
     * Passes the context to the base handler and also keeps it in iLCcontext.
     */
    public LifecycleCustoHandler(Context iContext)
    {
        super(iContext);
        this.iLCcontext = iContext;
    }

    /**
     * Passes no context; each public entry point calls setContext with its own Context argument
     * before reading parameters, so this constructor relies on that order.
     */
    public LifecycleCustoHandler()
    {
    	debug("Inside LifecycleCustoHandler");
	}
    
    /**
     * Controls whether deployStates and deployTransitions propagate changes to alter policies; set
     * it before calling setStates or setTransitions.
     */
    public void setUIMode(boolean value){
    	
    	this.UIMode=value;
    }

    /**
     * Stores and deploys a full state set for one policy and returns 0 or E_INTERNAL_ERROR. The
     * policy is read from the first entry, so the array must hold at least one state, and every
     * entry is treated as belonging to that policy.
     */
    public int setStates(Context context, StateCustoExchange[] iStates){
    	debug("Inside setStates");
		setContext(context);
		int iResult = 0;
		int iNbofStates = iStates.length;
		StateCustoDescription[] iStatesInHand = new StateCustoDescription[iNbofStates];
	 
		for (int i = 0; i < iNbofStates  ;i++){
			iStatesInHand[i] = new StateCustoDescription();
			// Each exchange state is converted together with its position i in the incoming array.
			iStatesInHand[i].copyFromExchangeState(iStates[i], i);
		}
		
	    // The policy of the first converted state selects the defaults and the deployment below.
	    String iPolicy = iStatesInHand[0].getPolicy();
	    
	    // Defaults are built without NLS lookup (false) because only their NLS keys, complementary
	    // keys and display order are copied; the user names come from the caller.
	    StateCustoDescription[] iRefStates = getDefaultStatesInHandler(iPolicy, false);
	    
	    String iNLSKey = "";
	    
	    // A state is matched to its default by system name, ignoring case; the first match wins. A
	    // state with no default keeps the NLS key, complementary keys and order set by
	    // copyFromExchangeState.
	    for (int i = 0; i< iNbofStates; i++){
	    	String iTempStateName = iStatesInHand[i].getStateSysName();
	    	for (int j=0; j < iRefStates.length; j++){
	    		if (iTempStateName.equalsIgnoreCase(iRefStates[j].getStateSysName())){
	    			debug("setStates::found::setNLSKey:" + iRefStates[j].getNLSKey());
	    			iStatesInHand[i].setNLSKey(iRefStates[j].getNLSKey());
	    			iStatesInHand[i].setComplementaryNLSKeys(iRefStates[j].getComplementaryNLSKeys());
	    			iStatesInHand[i].setVisuOrder(iRefStates[j].getVisuOrder());
	    			break;
	    		}
	    	}
	    }
        
        debug("setStates::debugging:");
        
        for (int i = 0; i < iNbofStates;i++){
             iStatesInHand[i].debug();
        }

	    //store
	    iResult = 0;
	    // Storing comes first so that deployStates finds the new objects among the not-deployed
	    // parameters and the replaced copies among the to-be-deleted ones.
	    iResult = storeInHandler(iStatesInHand);
	    if (iResult != 0){
	    	return E_INTERNAL_ERROR;
	    }

	    iResult = 0;
	    //call deployStates
	    iResult = deployStates(iPolicy);

	    // A nonzero result from deployStates is mapped to E_INTERNAL_ERROR; the specific code
	    // appears only in the trace.
	    if (iResult != 0){
	    	return E_INTERNAL_ERROR;
	    }

	    debug("setStates returning : " + iResult);
		return iResult;
	}

	/**
	 * Applies stored state changes for one policy. It pairs each not-deployed state with a
	 * to-be-deleted deployed state of the same name to find flipped enabled flags, writes labels
	 * when states are renamable, marks the new states deployed, then deletes the replaced ones.
	 * Outside UI mode it copies the states to the alter policies. It returns 0, or the code of a
	 * failed setIsDeployed or deleteParameters; NLS and policy update failures are only traced.
	 */
	private int  deployStates(String iPolicy){

    	int iResult = 0;
    	int nbofStatesToRevive = 0;
    	int nbofStatesToHide = 0;
      
    	debug("::deployStates");
    	
    	PolicyCustoDescription[] curPolicylist = new PolicyCustoDescription[1];
		// getPolicyDescription returns null when no Family has this policyID, so the policy must
		// be defined under LifecycleTopology.
		curPolicylist[0] = getPolicyDescription(iPolicy);
		
		// Comma-separated names of policies that receive a copy of these states at the end; an
		// empty value means none.
		String iChangeName = curPolicylist[0].getAlterPolicy();
    	
    	// Two sets drive the step: deployed parameters flagged for deletion (the previous copies)
    	// and parameters not yet deployed (the new copies). Only StateCustoDescription entries of
    	// this policy are taken from each.
    	IXPParameter[] iToBeDeletedDeployedParams = getToBeDeletedDeployedParameters();
    	IXPParameter[] iNotDeployedParams = getNotDeployedParameters();

    	int nbofToBeDeletedDeployedParamsObj = iToBeDeletedDeployedParams.length;
    	int nbofDeployedParamsObj = iNotDeployedParams.length;
    	
    	int nbofStatesToBeDel = 0;
    	int nbofstatesToBeDeployed  = 0;
    	
    	debug("deployStates::Nb of Obj to be del : " + nbofToBeDeletedDeployedParamsObj);
   
    	// The first pass counts this policy's states in each set so the arrays below can be sized
    	// exactly; the fill passes further down apply the same class and policy test, so each
    	// index stays within bounds.
    	for (int i =0; i <nbofToBeDeletedDeployedParamsObj; i++) {
    		
    		if (iToBeDeletedDeployedParams[i].getClass().getName().indexOf(iParamStateClass)>=0){
    			
    			
    			StateCustoDescription tempStateCustoDesc = (StateCustoDescription)iToBeDeletedDeployedParams[i];
    			if (iPolicy.equalsIgnoreCase(tempStateCustoDesc.getPolicy())){
    				nbofStatesToBeDel++;
    				debug("deployStates::State to be deleted :: " + tempStateCustoDesc.getPolicy() + " : " + tempStateCustoDesc.getStateSysName());
    			}
			}
		}
    	
    	for (int i =0; i < nbofDeployedParamsObj; i++) {
    		
    		if (iNotDeployedParams[i].getClass().getName().indexOf(iParamStateClass)>=0){
    			
    			
    			StateCustoDescription tempStateCustoDesc = (StateCustoDescription)iNotDeployedParams[i];
    			if (iPolicy.equalsIgnoreCase(tempStateCustoDesc.getPolicy())){
    				nbofstatesToBeDeployed++;
    				debug("deployStates::State to be deployed :: " + tempStateCustoDesc.getPolicy() + " : " + tempStateCustoDesc.getStateSysName());
    			}
			}
		}
    	
    	// The placeholder objects created in the next loops are overwritten by references to the
    	// stored parameters in the fill passes.
    	StateCustoDescription[] toBeDeletedStates = new StateCustoDescription[nbofStatesToBeDel];
    	StateCustoDescription[] toBeDeployedStates = new StateCustoDescription[nbofstatesToBeDeployed];
    	for (int i = 0 ; i < nbofStatesToBeDel; i++){
    		toBeDeletedStates[i] = new StateCustoDescription();
    	}

    	for (int i = 0 ; i < nbofstatesToBeDeployed; i++){
    		toBeDeployedStates[i] = new StateCustoDescription();
    	}
    	
    	int j = 0;
    	
    	for (int i =0; i <nbofToBeDeletedDeployedParamsObj; i++) {
    		
    		if (iToBeDeletedDeployedParams[i].getClass().getName().indexOf(iParamStateClass)>=0){
    			
    			StateCustoDescription tempStateCustoDesc = (StateCustoDescription)iToBeDeletedDeployedParams[i];
    			if (iPolicy.equalsIgnoreCase(tempStateCustoDesc.getPolicy())){
    				
    				toBeDeletedStates[j++] = tempStateCustoDesc;
    			}
			}
		}
    	
    	j = 0;
    	
    	for (int i =0; i <nbofDeployedParamsObj; i++) {
    		
    		if (iNotDeployedParams[i].getClass().getName().indexOf(iParamStateClass)>=0){
    			
    			StateCustoDescription tempStateCustoDesc = (StateCustoDescription)iNotDeployedParams[i];
    			if (iPolicy.equalsIgnoreCase(tempStateCustoDesc.getPolicy())){
    				
    				toBeDeployedStates[j++] = tempStateCustoDesc;
    			}
			}
		}
    	
    	//Compute the Hide & revive lists
    	for (int i =0; i <nbofstatesToBeDeployed; i++) {
    		// A new and an old copy with the same system name, ignoring case, form a pair.
    		// Example: new "X" enabled and old "X" disabled counts one revive; new "X" disabled
    		// and old "X" enabled counts one hide; matching flags count neither.
    		for (int k = 0; k <nbofStatesToBeDel; k++) {
    			if (toBeDeployedStates[i].getStateSysName().equalsIgnoreCase(toBeDeletedStates[k].getStateSysName())){
					if (toBeDeployedStates[i].isEnabled() && (!toBeDeletedStates[k].isEnabled())){
						nbofStatesToRevive++;
					}
					if (!toBeDeployedStates[i].isEnabled() && toBeDeletedStates[k].isEnabled()){
						nbofStatesToHide++;
					}
    			}
    		}
    	}
    	
    	String[] iListofStatestoRevive = null;
	    String[] iListofStatestoHide = null;
    	
    	debug("deployStates::nbofStatesToRevive =" + nbofStatesToRevive + ", nbofStatesToHide = " + nbofStatesToHide);

    	// The name arrays are allocated and filled only when at least one revive or hide exists;
    	// otherwise both stay null and the policy step below is skipped by its count checks.
    	if ((nbofStatesToRevive + nbofStatesToHide) > 0){
    		debug("deployStates::nbofStatesToRevive =" + nbofStatesToRevive + ", nbofStatesToHide = " + nbofStatesToHide);
    		if (nbofStatesToRevive > 0) iListofStatestoRevive = new String[nbofStatesToRevive];
    		if (nbofStatesToHide > 0) iListofStatestoHide = new String[nbofStatesToHide];
    		//fill the list
    		int curLocStatestoRevive = 0;
    		// The fill pass repeats the counting test exactly, so the two cursors end at
    		// nbofStatesToRevive and nbofStatesToHide.
    		int curLocStatestoHide = 0;
    		
    		for (int i =0; i <nbofstatesToBeDeployed; i++) {
        		for (int k = 0; k <nbofStatesToBeDel; k++) {
        			if (toBeDeployedStates[i].getStateSysName().equalsIgnoreCase(toBeDeletedStates[k].getStateSysName())){
    					if (toBeDeployedStates[i].isEnabled() && (!toBeDeletedStates[k].isEnabled())){
    						iListofStatestoRevive[curLocStatestoRevive++] = toBeDeployedStates[i].getStateSysName();
    					}
    					if (!toBeDeployedStates[i].isEnabled() && toBeDeletedStates[k].isEnabled()){
    						iListofStatestoHide[curLocStatestoHide++] = toBeDeployedStates[i].getStateSysName();
    					}
        			}
        		}
        	}
    		
    	}
    	
    	
    	//deploy the NLS
    	String[] listStatesNLSKeyID = new String[nbofstatesToBeDeployed];
    	// Three parallel arrays, index i for the i-th new state: its main NLS key, its user name
    	// as the label value, and its comma-separated complementary keys.
    	String[] listStatesNLSValue = new String[nbofstatesToBeDeployed];
    	String[] listStatesComplNLSKey = new String[nbofstatesToBeDeployed];

		for (int i =0; i <nbofstatesToBeDeployed; i++) {
			listStatesNLSKeyID[i] = toBeDeployedStates[i].getNLSKey();
			listStatesNLSValue[i] = toBeDeployedStates[i].getStateUserName();
			listStatesComplNLSKey[i] = toBeDeployedStates[i].getComplementaryNLSKeys();
		}

	    //Update the Resource Bundle
	    
		PolicyCustoDescription[] curPolicy = new PolicyCustoDescription[1];
		// The same policy description is read a second time to get the NLS file names, languages
		// and flags.
		curPolicy[0] = getPolicyDescription(iPolicy);
		String iStateNLSFileName =      curPolicy[0].getNLSStateFileName();
		String iLangs =                 curPolicy[0].getLangs();
		String iListofComplFiles =      curPolicy[0].getComplementaryNLSFiles();
		
		
		
	    // Labels are written only when the policy's renameStates setting is true; otherwise the
	    // user names are stored but not published.
	    if (curPolicy[0].areStatesRenamable()){
	    	
	    	debug ("deployStates::listStatesNLSKeyID to deploy : " + listStatesNLSKeyID.length);
	
	    	for (int i =0; i < listStatesNLSKeyID.length; i++){
	    		debug ("deployStates::Setting " + listStatesNLSKeyID[i] + " to " + listStatesNLSValue[i]);
	    	}
	
	    	debug("deployStates::Calling deployStatesNLS for mainKey!!!");		
	    	iResult = 0;
	    	// A failure writing the main file is only traced, so the complementary files and the
	    	// deployment continue.
	    	iResult = deployStatesNLS(listStatesNLSKeyID, listStatesNLSValue, iStateNLSFileName, iLangs);
			if (iResult != 0){
				debug("deployStates::Problem after deployStatesNLS !! " + iResult);				
			}
			
			// Each complementary file k receives, for each state, the k-th entry of that state's
			// complementary keys, falling back to its main key. Example: files
			// "a.properties,b.properties" and keys "K1,K2" send K1 to the first file and K2 to the
			// second. A state whose only key is "K1" sends its main key to the second file. The
			// value is the state user name in every file.
			if (!"".equals(iListofComplFiles)){
				
		    	String[] iComplementaryFiles = iListofComplFiles.split(",");
		    	
		    	for (int k=0; k<iComplementaryFiles.length; k++){
		    		
		    		//Now send the complementary keys
		    		String[] tempListStatesNLSValue = new String[listStatesNLSKeyID.length];
		    		
		    		// The method-level cursor j is reused here; its earlier fill value is no
		    		// longer needed.
		    		for (j=0; j < listStatesComplNLSKey.length;j++ ){
		    			
		    			// For an empty key string split yields one empty element, so the emptiness
		    			// test that follows decides the fallback.
		    			String[] tempComplementaryNLSKeysStore = listStatesComplNLSKey[j].split(",");
		    			
		    			if ("".equals(listStatesComplNLSKey[j])){
		    				
		    				debug ("deployStates::Problem, no additional keys referenced, using the main one :NLSKey ::"+ listStatesNLSKeyID[j]);
		    				tempListStatesNLSValue[j] = listStatesNLSKeyID[j];
		    				
		    			} else{
		    				
			    			if ((k < tempComplementaryNLSKeysStore.length)){
			    				
			    				debug("deployStates::Complementary, complkey::" + tempComplementaryNLSKeysStore[k]);
			    				tempListStatesNLSValue[j] = tempComplementaryNLSKeysStore[k];		    				
			    			}
			    			else {
			    				debug ("deployStates::Problem, a key is missing in 'complementaryNLSKeys', using the main key : NLSKey: "+ listStatesNLSKeyID[j]);
			    				tempListStatesNLSValue[j] = listStatesNLSKeyID[j];
			    			}
		    			}
		    		}
		    		
		    		for (j=0; j < tempListStatesNLSValue.length;j++ ){
		    			
						debug ("deployStatesNLS::SendingComp : " + tempListStatesNLSValue[j] + " value : " + listStatesNLSValue[j] + " for " + iComplementaryFiles[k]);
		    		}
		    		
		    		debug("deployStates::Calling deployStatesNLS for complementaryNLSKeys!!!");
		    		iResult = deployStatesNLS(tempListStatesNLSValue, listStatesNLSValue, iComplementaryFiles[k], iLangs);
					if (iResult != 0){
						debug("deployStates::Problem after deployStatesNLS for complementary !! " + iResult);
					}
		    	}
			}
	    }

		// All new states are marked deployed before the replaced ones are deleted; on failure the
		// method returns at once and the old copies stay flagged for deletion.
		iResult = setIsDeployed(toBeDeployedStates, true);
		if (iResult != 0){
			debug("deployStates::Problem after setIsDeployed !! " + iResult);
			return iResult;
		}

		// Revive and hide are sent to the policy only when the policy's modifyTopology setting is
		// true, and only for the lists that are non-empty.
		if (curPolicy[0].areTransitionsEditable()){
	    	if (nbofStatesToRevive > 0){
	    		iResult =  deployStatesInPolicy(iPolicy, iListofStatestoRevive, "Revive");
	    		if (iResult != 0){
					debug("deployStates::Problem after deployStatesInPolicy, revive!! " + iResult);
				}
	    	}
	    	
	    	if (nbofStatesToHide > 0){
	    		iResult =  deployStatesInPolicy(iPolicy, iListofStatestoHide, "Hide");
	    		if (iResult != 0){
					debug("deployStates::Problem after deployStatesInPolicy, Hide!! " + iResult);
				}
	    	}
		}


	    //delete the rest
		debug("deployStates::deleting states that must be (deleted)");

		if (toBeDeletedStates != null) {
			
			int  iNumberOfToBeDeletedItems = toBeDeletedStates.length ;
			debug("toBeDeletedStates length: " + iNumberOfToBeDeletedItems);

			for (int i=0; i< iNumberOfToBeDeletedItems; i++) {			
				toBeDeletedStates[i].debug();
			}
		}


		iResult = 0;
		// The old copies are removed after the new ones are marked deployed.
		iResult = deleteParameters(toBeDeletedStates);
		if (iResult != 0){
			debug("deployStates::Problem after deleteParameters !! " + iResult);
			return iResult;
		}

		// Propagation to alter policies is skipped in UI mode; its result is not checked, and the
		// method returns 0 on this path.
		if (!iChangeName.equals("") && !iChangeName.isEmpty()){
			if(!UIMode){
				iResult =  deployAlterPolicyStates(curPolicylist[0]);
			}
		
		}
		
	    return 0;
	}

	/**
	 * Copy states from policy that has all the other fields and utilize its setState method to create or change the policy name
	 * 
	 * @param iCurPolicy
	 * @return int 
	 */
	
	private int  deployAlterPolicyStates(PolicyCustoDescription iCurPolicy) {
	    	
    	IXPParameter[] iParams = getParameters();
    	int nbofParamObj = 0;
    	int j = 0;
    	String iPolicy = iCurPolicy.getPolicyID();
    	
    	String iChangeName = iCurPolicy.getAlterPolicy();
    	
    	 	
		// A first pass counts the source policy's states, ignoring policy case, to size the
		// exchange array.
		for ( IXPParameter iParam : iParams) {
			if (iParam.getClass().getName().indexOf(iParamStateClass)>=0){
				StateCustoDescription tempState = (StateCustoDescription)iParam;
				if (tempState.getPolicy().equalsIgnoreCase(iPolicy)){
					nbofParamObj++;
				}
			}
		}

		StateCustoExchange[] iStateExchange = new StateCustoExchange[nbofParamObj];

    	for (int i = 0 ; i < nbofParamObj; i++){
    		iStateExchange[i] = new StateCustoExchange(); 
    	}

    	for (int i = 0 ; i < iParams.length; i++){
    		if (iParams[i].getClass().getName().indexOf(iParamStateClass)>=0){
				StateCustoDescription tempState = (StateCustoDescription)iParams[i];
				if (tempState.getPolicy().equalsIgnoreCase(iPolicy)){
					// Only system name, user name, enabled and critical flags are carried over;
					// NLS keys and order are filled again by setStates from the target policy's
					// defaults.
					iStateExchange[j].setStateSysName(tempState.getStateSysName());
					iStateExchange[j].setStateUserName(tempState.getStateUserName());
					iStateExchange[j].setEnabled(tempState.isEnabled());
					iStateExchange[j].setCritical(tempState.isCritical());
					j++;
				}
    		}
    	}
    	
		// With no stored states for the source policy, nothing is propagated.
		if (iStateExchange.length > 0){
			String[] iPolicyNameArray =  iChangeName.split(",");
			Context context = getContext();
			for (String iPolicyName: iPolicyNameArray) {
				for (int i = 0 ; i < nbofParamObj; i++){
					iStateExchange[i].setPolicy(iPolicyName);
				}
			setStates(context, iStateExchange);
			}
		}
    	
		
		return 0;
	}
	
	/**
	 * Returns the states of a policy for display. If the store reads as null, the localized
	 * defaults are stored and returned enabled, without deployment. If the store has entries but
	 * none for this policy, the defaults are stored, deployed when allowed, and returned enabled
	 * and deployed. Otherwise the stored states are returned with the critical flag taken from the
	 * defaults, sorted by display order and then grouped enabled first.
	 */
	public synchronized StateCustoExchange[] getStates(Context context, String iPolicy, Locale iLocale){
		debug("Inside getStates");
		setContext(context);

		IXPParameter[] iParams = read();
		int nbofParamObj = 0;
		int iNbofStates = 0;
		
		// This branch stores the defaults but does not deploy them, unlike the
		// no-states-for-policy branch below.
		if (iParams == null){ //configure & store Lifecycle States, if param = null

			debug("getStates::isnull ");

			StateCustoDescription[] iDefaultStates = getDefaultStatesInHandler(iPolicy, true, iLocale);
			//store
			int iResult = 0;
			iResult = storeInHandler(iDefaultStates);
			if (iResult != 0){
				debug("getStates:: Serious Problem while Storing");
			}
			
			iNbofStates = iDefaultStates.length;
			StateCustoExchange[] iDefaultStateExchanges = new StateCustoExchange[iNbofStates];
			
			for (int i = 0 ; i < iNbofStates ; i++){
				iDefaultStateExchanges[i] = new StateCustoExchange();
				debug("getStates::Reading :: " + iDefaultStates[i].getID());
				iDefaultStateExchanges[i].copyFromStateCustoDescription(iDefaultStates[i]);
				iDefaultStateExchanges[i].setEnabled(true);
			}

			return iDefaultStateExchanges;
		}

		nbofParamObj = iParams.length;
		debug("getStates, After the Read Step : " + nbofParamObj);

		int nbofStates  = 0;

		if (nbofParamObj > 0){
			// Counting only StateCustoDescription entries whose policy equals iPolicy, ignoring
			// case.
			for (int i =0; i < nbofParamObj; i++){
				if (iParams[i].getClass().getName().indexOf(iParamStateClass)>=0){
					StateCustoDescription tempState = (StateCustoDescription)iParams[i];
					if (tempState.getPolicy().equalsIgnoreCase(iPolicy)){
						nbofStates++;
					}
				}
			}
		}

		debug("getStates, nb of States of " + iPolicy + " = " + nbofStates);
		
		if (nbofStates == 0){	//no stored state for this policy yet
			
			debug("getStates::nb States of iPolicy = 0, getting default, storing and sending defaults");
			StateCustoDescription[] iDefaultStates = getDefaultStatesInHandler(iPolicy, true, iLocale);
			
			//store
			int iResult = 0;
			
			iResult = storeInHandler(iDefaultStates);
			
			if (iResult != 0){
				debug("getStates:: Problem while storing Defaults");
			}
			
			// Status codes from getPolicyEditabilityStatus: 0 states and transitions editable, 1
			// only states, 2 only transitions, 3 neither, -1 policy not found. So deployment
			// happens when at least one of the two is editable and ODT mode is off.
			int iMode = getPolicyEditabilityStatus(iPolicy);
			if (iMode >= 0 && iMode <=2 && !isODTMode()){
				debug("getStates::Policy Supports State modifications, Calling deployStates");
				//call deployStates
			    iResult = deployStates(iPolicy);
			    // A failed deployment is only traced; the defaults are still returned flagged as
			    // deployed.
			    if (iResult != 0){
					debug("getStates:: Problem while deploying Defaults");
				}
			}
			
			iNbofStates = iDefaultStates.length;
			StateCustoExchange[] iDefaultStateExchanges = new StateCustoExchange[iNbofStates];
			
			for (int i = 0 ; i < iNbofStates ; i++){
				iDefaultStateExchanges[i] = new StateCustoExchange();
				debug("getStates::Reading :: " + iDefaultStates[i].getID());
				iDefaultStateExchanges[i].copyFromStateCustoDescription(iDefaultStates[i]);
				iDefaultStateExchanges[i].setEnabled(true);
				iDefaultStateExchanges[i].setDeployed(true);
			}

			return iDefaultStateExchanges;
		}

		StateCustoExchange[] tempStateExchnages = new StateCustoExchange[nbofStates];

		int curLocExchange = 0;

		//start by sorting and retrieving other params
		StateCustoExchange[] defaultStateExchanges = getDefaultStates(iPolicy, iLocale);

		// Display orders are kept in a parallel array because sortExchangeStates sorts the states
		// by these numbers.
		int[] tempValueforCompare = new int[nbofStates]; 

		for (int i =0; i < nbofParamObj; i++){
			if (iParams[i].getClass().getName().indexOf(iParamStateClass)>=0){
				StateCustoDescription tempState = (StateCustoDescription)iParams[i];
				if (tempState.getPolicy().equalsIgnoreCase(iPolicy)){
					tempStateExchnages[curLocExchange] = new StateCustoExchange();
					tempStateExchnages[curLocExchange].copyFromStateCustoDescription(tempState);
					tempValueforCompare[curLocExchange] = tempState.getVisuOrder();

					for (StateCustoExchange tempdecf :defaultStateExchanges){

						// Here the system name must match the default exactly, including case; a
						// state with no default keeps the critical flag copied from storage.
						if (tempdecf.getStateSysName().equals(tempState.getStateSysName() ) ) {
							debug("getStates::DefaulStatefound::" + tempdecf.getStateSysName() );
							tempStateExchnages[curLocExchange].setCritical(tempdecf.isCritical());
							break;
						}
					}
					
					curLocExchange++;
				}
			}
		}
		
		
		
		// Example: stored orders [2,0,1] sort to [0,1,2]. Then states [A enabled, B disabled, C
		// enabled, D disabled] become [A, C, D, B], because disabled states are filled from the
		// end backwards.
		StateCustoExchange[] sortedList = sortExchangeStates(tempStateExchnages, tempValueforCompare);
		StateCustoExchange[] sortedListbyExchange = sortExchangeStatesbyEnabled(sortedList);
		
		debug("getStates, returning\t");
		return sortedListbyExchange;
	}

	/**
	 * Writes key/value pairs into the named properties file through StatesNLSManager and returns 0
	 * or E_INTERNAL_ERROR. iLangs is a comma-separated language list; "NONE" or an empty value, in
	 * any case, passes null languages to the manager.
	 */
	public int deployStatesNLS(String[] listStatesNLSKeyID, String[] listStatesNLSValue, String iStateNLSFileName, String iLangs ){
		
		int iResult = 0;
		debug("Inside deployStatesNLS");
		Context context = getContext();
		
	    StatesNLSManager deployStateManager = new StatesNLSManager(context);
	    String [] iLocalLangs = null;
	    if( "NONE".equalsIgnoreCase(iLangs) || "".equalsIgnoreCase(iLangs) ){
	    	iLocalLangs = null;
	    }else{
	    	// Example: "en,fr" gives the array {"en","fr"}.
	    	iLocalLangs = iLangs.split(",");
	    }
		
	    iResult = deployStateManager.updateLCProperties(listStatesNLSKeyID, listStatesNLSValue, iStateNLSFileName, iLocalLangs);
	    if (iResult != 0){
	    	debug("deployStatesNLS::Problem while deploying States");
	    	return E_INTERNAL_ERROR;
	    }
		
	    return 0;
	}

	/**
	 * Publishes the lifecycle checks of one policy. It deletes every check flagged for deletion,
	 * whatever its type, then collects the stored checks whose object type is governed by the
	 * policy and marks them deployed. It hands those checks, with the governed types, to
	 * LifecycleChecksDeploymentHandler.UpdatePageObject and returns that call's result. Deletion
	 * failures are only traced.
	 */
	private int deployLifecycleChecks(String iPolicy){
		
		debug("Inside deployLifecycleChecks");

		IXPParameter[] iToBeDeletedParams = getToBeDeletedParameters();

		int nbofToBeDeletedParamsObj = iToBeDeletedParams.length;
		int nbofCheckParams = 0;

		debug("deployLifecycleChecks::Nb of Obj to be del : " + nbofToBeDeletedParamsObj);

		// Checks are recognised by class-name fragment; the count only decides whether the delete
		// pass runs.
		for (int i =0; i < nbofToBeDeletedParamsObj; i++) {
			
			debug("deployLifecycleChecks::Object Class :" + iToBeDeletedParams[i].getClass().getName() );
			
			if (iToBeDeletedParams[i].getClass().getName().indexOf(iParamCheckClass)>=0){
				nbofCheckParams++;
			}
		}
		
		debug("deployLifecycleChecks::Nb of Checks to be del : " + nbofCheckParams);

		if (nbofCheckParams > 0){
			
			for (int i =0; i < nbofToBeDeletedParamsObj; i++) {
				
				debug("deployLifecycleChecks::Object Class :" + iToBeDeletedParams[i].getClass().getName() );
				
				if (iToBeDeletedParams[i].getClass().getName().indexOf(iParamCheckClass)>=0){
					LifecycleCheckBase tempLifeCheck = (LifecycleCheckBase)iToBeDeletedParams[i];
					debug("deployLifecycleChecks::Check Type =  " + tempLifeCheck.getObjNameId() + " : " + tempLifeCheck.getTransitionCheck());
					int iResult = deleteParameter(tempLifeCheck);
					if (iResult != 0){
						debug("deployLifecycleChecks::problem while deleting check !!");
					}
				}
			}
		}

		// Types come from the policy's GovernedType definitions; a check belongs to the policy
		// when its object type matches one of them, ignoring case.
		TypeCustoDescription[] listofAllSupportedTypes = getAllSupportedTypes(iPolicy);

		// Read through getParameters, whereas states and transitions are deployed from
		// getNotDeployedParameters.
		IXPParameter[] iNotDeployedParams = getParameters();
		int nbofNotYetParams = iNotDeployedParams.length;

		debug("deployLifecycleChecks:: not yet DeployedObj Length : " + nbofNotYetParams);

		int iLocNbofCompats = 0;
		
		for (int i =0; i < nbofNotYetParams; i++) {

			if (iNotDeployedParams[i].getClass().getName().indexOf(iParamCheckClass)>=0){
				LifecycleCheckBase tempLifeCheck = (LifecycleCheckBase)iNotDeployedParams[i];

				// A check is counted once per matching type entry, and the fill loop below applies
				// the same test, so the array length equals the number of matches.
				for (int j=0; j < listofAllSupportedTypes.length; j++){
					if(listofAllSupportedTypes[j].getTypeENOID().equalsIgnoreCase(tempLifeCheck.getObjNameId()))
					{
						debug("deployLifecycleChecks::Counting::" + listofAllSupportedTypes[j].getTypeENOID() );
						iLocNbofCompats++;
					}
				}
			}
		}
		
		LifecycleCheckExchange[] iListofLCE = new LifecycleCheckExchange[iLocNbofCompats];
		
		for (int i =0; i < iLocNbofCompats;i++){
			
			iListofLCE[i] = new LifecycleCheckExchange();
		}
		int iLocCurLevel = 0;
		if (iLocNbofCompats > 0){
			debug("deployLifecycleChecks::Adding ...");

			for (int i =0; i < nbofNotYetParams; i++) {

				if (iNotDeployedParams[i].getClass().getName().indexOf(iParamCheckClass)>=0){
					LifecycleCheckBase tempLifeCheck = (LifecycleCheckBase)iNotDeployedParams[i];

					for (int j=0; j < listofAllSupportedTypes.length; j++){
						if(listofAllSupportedTypes[j].getTypeENOID().equalsIgnoreCase(tempLifeCheck.getObjNameId()))
						{
							debug("deployLifecycleChecks::Check to be deployed::" + listofAllSupportedTypes[j].getTypeENOID() );
							iListofLCE[iLocCurLevel++] = tempLifeCheck.copytoLifecycleCheckExchange();
							// Each included check is marked deployed as soon as it is copied into
							// the list, before the page object update runs.
							setIsDeployed(iNotDeployedParams[i],true);
						}
					}
				}
			}
		}
		
		LifecycleChecksDeploymentHandler lifecycleChecksDeploymentMgnt = new LifecycleChecksDeploymentHandler(getContext());
		// The array may be empty; the update is still called so the page object reflects a policy
		// with no checks.
		int iResult = lifecycleChecksDeploymentMgnt.UpdatePageObject(iPolicy, iListofLCE, listofAllSupportedTypes);
		if (iResult != 0){
			debug("deployLifecycleChecks::Problem after UpdatePageObject call");
		}

		return iResult;
	}

	/**
	 * Replaces the transitions of one policy and returns 0, E_INTERNAL_ERROR, or the result of
	 * deployTransitions. The input must not be empty, since the policy is read from its first
	 * entry after integrity processing. Critical default transitions missing from the input are
	 * added by that processing.
	 */
	public int setTransitions(Context context, TransitionCustoExchange[] iExtTransitions){
		
		debug("Inside setTransitions");
		setContext(context);

		// Adds missing critical defaults and fills blank NLS names; the returned array starts with
		// the caller's objects, which are modified in place.
		TransitionCustoExchange[] iNewTransitions = processTransitionsIntegrity(iExtTransitions);

		String iPolicy = iNewTransitions[0].getPolicy();

		// Every stored transition of the policy is flagged for deletion before the new set is
		// stored, so deployTransitions sees the old set as to-be-deleted and the new set as not
		// deployed.
		int iResult = resetTransitionsofPolicy(iPolicy);
		if (iResult != 0){
			return E_INTERNAL_ERROR;
		}

		TransitionCustoDescription[] iTransitionsToDeploy;

		int iNbofTransitions = iNewTransitions.length;

		iTransitionsToDeploy = new TransitionCustoDescription[iNbofTransitions];

		for (int i = 0; i < iNbofTransitions; i++ ){

			iTransitionsToDeploy[i] = new TransitionCustoDescription();
		}

		for (int i = 0; i < iNewTransitions.length; i++ ){
			iTransitionsToDeploy[i].copyFromTransitionExchange(iNewTransitions[i]);
		}
		debug("setTransitions::Debugging");
		for (int i = 0; i < iTransitionsToDeploy.length; i++ ){
			iTransitionsToDeploy[i].debug();
		}

		debug("setTransitions::retrieving approveRoles");
		
		for (int i = 0; i < iTransitionsToDeploy.length; i++){
			
			// Approve roles sent by the caller are replaced by roles resolved from the defaults,
			// the possible transitions or the policy setting; reject roles are cleared for every
			// transition.
			String iApproveRoles = getApproveRolesFromDefault(context, iPolicy, iTransitionsToDeploy[i].getSourceStateName(), iTransitionsToDeploy[i].getTargetStateName());
			iTransitionsToDeploy[i].setApproveRoles(iApproveRoles);
			//Reject is dumy
			iTransitionsToDeploy[i].setRejectRoles("");
		}
		
	
		//store
	    iResult = 0;

	    // Storing must follow the reset and precede deployTransitions, which works from the stored
	    // to-be-deleted and not-deployed sets.
	    iResult = storeInHandler(iTransitionsToDeploy);
	    if (iResult != 0){
	    	return E_INTERNAL_ERROR;
	    }
		
		debug("setTransitions::calling deployTransitions");
		//call deployTransitions
	    iResult = 0;
	    iResult = deployTransitions(iPolicy);
		if (iResult != 0){
			debug("deploy::Problem after deployTransitions !! " + iResult);
			return iResult;
		}

	    debug("setTransitions result " + iResult);
		return 0;
	}

	/**
	 * Replaces the checks of the first policy with parsed entries and deploys them only when
	 * exactly one policy is passed. At least one policy is required, since iPolicy[0] is read
	 * unconditionally. iChecks itself is sorted in place, because newSortedList refers to the same
	 * list.
	 */
	public int setLifecycleChecks(StringList iChecks, Context context, String... iPolicy){
		
		debug("Inside SetChecks");
		setContext(context);
		
		// Each entry has the format typeId:sourceState:destState:checkName:additionalInfo
				
        String iLocalSplitter = ":";
		// The initial array is replaced by each split result.
		String[] localStringList = new String[5];
		
		int stringListLength = iChecks.size();
		
		debug("LoadParamsFromUI, stringListLength = " + stringListLength);
		
		StringList currentStringList = new StringList(stringListLength);
		StringList newSortedList = iChecks;
		newSortedList.sort();
		
		LifecycleCheckBase[] iBases = new LifecycleCheckBase[stringListLength];
		
		for (int i =0; i < stringListLength; i++){
			iBases[i] = new LifecycleCheckBase();
		}

		for (int i =0; i < stringListLength; i++){
			String localLine = newSortedList.elementAt(i);
			debug("currentStringList " + i + "= " + localLine );    	    		
			// With a limit of 5 the fifth field keeps any further colons: "T1:A:B:chk:x:y" gives
			// type T1, source A, target B, check chk and additional info "x:y". Every entry needs
			// at least four colons, or the indexes below go past the array.
			localStringList = localLine.split(iLocalSplitter, 5);

			LifecycleCheckBase curCheckBase = new LifecycleCheckBase();

			curCheckBase.setObjNameId(localStringList[0]);
			curCheckBase.setSourceState(localStringList[1]);
			curCheckBase.setDestState(localStringList[2]);
			curCheckBase.setTransitionCheck(localStringList[3]);
			curCheckBase.setAdditionalInfo(localStringList[4]);
			
			iBases[i] = curCheckBase;
			
		}
		
		int iResultCode = 0;
		//delete all related Checks
		iResultCode = resetLifecycleChecksofiPolicy(iPolicy[0]);
		if (iResultCode != 0) return E_INTERNAL_ERROR;

		//store
		iResultCode = 0;
		
		iResultCode = storeInHandler(iBases);
		if (iResultCode != 0) return E_INTERNAL_ERROR;

		// With more than one policy name the checks are stored but not deployed, and the method
		// returns 0.
		if (iPolicy.length == 1){
			iResultCode = 0;
			iResultCode = deployLifecycleChecks(iPolicy[0]);
		}

		if (iResultCode != 0) return E_INTERNAL_ERROR;
		
		debug("::returning :" + iResultCode);
		
		return iResultCode;
	}

	/**
	 * Same flow as setLifecycleChecks, but takes exchange objects instead of colon-separated
	 * strings and also carries the promote flag. The exchange order is kept, and at least one
	 * policy name is required.
	 */
	public int setLifecycleChecksNG(Context currentPageContext, LifecycleCheckExchange[] iExternalChecks, String... iPolicy){

		debug("setLifecycleChecksNG::Inside");
		setContext(currentPageContext);
		
		LifecycleCheckBase[] iBases = new LifecycleCheckBase[iExternalChecks.length];
		
		for (int i =0; i < iBases.length; i++){
			iBases[i] = new LifecycleCheckBase();
		}

		for (int i =0; i < iBases.length; i++){
			iBases[i].setObjNameId(iExternalChecks[i].getObjNameId());
			iBases[i].setSourceState(iExternalChecks[i].getSourceState());
			iBases[i].setDestState(iExternalChecks[i].getDestState());
			iBases[i].setTransitionCheck(iExternalChecks[i].getTransitionCheck());
			iBases[i].setAdditionalInfo(iExternalChecks[i].getAdditionalInfo());
			iBases[i].setPromote(iExternalChecks[i].getPromote());
		}
		
		int iResultCode = 0;
		//delete all related Checks
		iResultCode = resetLifecycleChecksofiPolicy(iPolicy[0]);
		if (iResultCode != 0) return E_INTERNAL_ERROR;

		//store
		iResultCode = 0;
		
		iResultCode = storeInHandler(iBases);
		if (iResultCode != 0) return E_INTERNAL_ERROR;

		if (iPolicy.length == 1){
			iResultCode = 0;
			iResultCode = deployLifecycleChecks(iPolicy[0]);
		}

		if (iResultCode != 0) return E_INTERNAL_ERROR;
		
		debug("setLifecycleChecksNG::returning :" + iResultCode);
		
		return iResultCode;        	
	}

	/**
	 * Returns the stored checks as sorted strings
	 * "typeId:source:target:check:info:deployed:promote". Example: "T1:A:B:chk:NOINFO:false:true".
	 * With no policy argument every stored check is returned; with one, only checks whose type
	 * appears in the policy's handled type list.
	 */
	public StringList getLifecycleChecks(Context currentPageContext, String... iPolicy){

		debug("Inside RetrieveCheckParamsFromDB .... ");

		StringList iReturnList = null;
		String iLocalSplitter = ":";
		setContext(currentPageContext);
		
		IXPParameter[] iParams = read();

		debug ("getLifecycleChecks::iPolicy.length =" + iPolicy.length);
		
		int nbofCheckParams = iParams.length;
		int nbofimplCheckParams = 0;
		
		String[] listofGovernedTypes = null;
		
		if (iPolicy.length > 0){
			debug ("getLifecycleChecks::Requesting Types for " + iPolicy[0]);
			// getPolicyDescription returns null for an unknown policy, so a policy passed here
			// must exist.
			PolicyCustoDescription tempHandlerPolicy = getPolicyDescription(iPolicy[0]);
			listofGovernedTypes = tempHandlerPolicy.getHandledListTypeChecks();
		}else{
			// Without a policy the full list of governed types across all families is read,
			// although only the policy case filters on it.
			listofGovernedTypes = getAllTypesList();
		}
		
		debug ("getLifecycleChecks::Supported Types list length for policy :" +  listofGovernedTypes.length);
		
		for (int i = 0 ; i < nbofCheckParams; i++){
			
			if (iParams[i].getClass().getName().indexOf(iParamCheckClass)>=0){
				
				LifecycleCheckBase imPLC = (LifecycleCheckBase)iParams[i];
				debug("getLifecycleChecks:: " + imPLC.getObjNameId() + " ::read");
				

				if (iPolicy.length == 0){
					
					nbofimplCheckParams++;
					
				}else{
					
					for (int j=0; j < listofGovernedTypes.length; j++ ){
						
						debug("getLifecycleChecks::" + j +"type::" + listofGovernedTypes[j]);
						
						// The count uses a case-sensitive comparison; it only sizes the initial
						// list, and entries are added with addElement below.
						if (listofGovernedTypes[j].equals(imPLC.getObjNameId())){
							debug("getLifecycleChecks::Found "+ listofGovernedTypes[j]);
							nbofimplCheckParams++;
						}
					}
				}
				
				debug("getLifecycleChecks::iteration:: " + i);
			}
		}

		debug("getLifecycleChecks:: nb of read Checks : " + nbofimplCheckParams);

		iReturnList = new StringList(nbofimplCheckParams);
		
		if (nbofimplCheckParams > 0){

			for (int i = 0 ; i < nbofCheckParams; i++){

				if (iParams[i].getClass().getName().indexOf(iParamCheckClass)>=0){

					LifecycleCheckBase imPLC = (LifecycleCheckBase)iParams[i];
					
					
					
					String iID = imPLC.getObjNameId();
					String iEnable = "true";
					String iSourceState = imPLC.getSourceState();
					String iDestState = imPLC.getDestState();
					String iTransCheck = imPLC.getTransitionCheck();
					String iAddInfo = imPLC.getAdditionalInfo();
					boolean iPromote = imPLC.getPromote();
					
					//if true ,deployed else to deploy
					String iOwner = String.valueOf(imPLC.isDeployed());					
					
					// An empty additional info is written as NOINFO so that the seven positions
					// stay distinct when the string is split again on colons.
					if ("".equalsIgnoreCase(iAddInfo)){
						iAddInfo = "NOINFO";
					}
					
					if (iPolicy.length == 0){
						
						iReturnList.addElement(iID+iLocalSplitter+iSourceState+iLocalSplitter+iDestState+iLocalSplitter+iTransCheck+iLocalSplitter+iAddInfo+iLocalSplitter+iOwner+iLocalSplitter+iPromote);
					
					}else{
						
						for (int j=0;j<listofGovernedTypes.length;j++){
							// In the filtered case a check is added once per matching type entry,
							// comparing type IDs ignoring case.
							if (listofGovernedTypes[j].equalsIgnoreCase(iID)) iReturnList.addElement(iID+iLocalSplitter+iSourceState+iLocalSplitter+iDestState+iLocalSplitter+iTransCheck+iLocalSplitter+iAddInfo+iLocalSplitter+iOwner+iLocalSplitter+iPromote);
						}
					}	
				}
			}
		
			// Sorting orders the strings lexically, so checks group by type ID first.
			iReturnList.sort();
		}
		return iReturnList;
	}

	/**
	 * Returns the transitions of a policy. When none is stored for it, the default transitions are
	 * stored, deployed when transitions are editable, and returned flagged deployed. Otherwise
	 * each stored transition is returned with its critical flag taken from the default with the
	 * same source and target.
	 */
	public synchronized TransitionCustoExchange[] getTransitions(Context context, String iPolicy){
		debug("Inside getTransitions");
		setContext(context);
		int nbofFilteredTransitions = 0;
		
		IXPParameter[] iParams = read();
		
		// The store is expected to be readable here: unlike getStates, a null result from read is
		// not handled.
		int nbofTransitions = iParams.length;
		debug("getTransitions::Nb of XP_Param obj in DB = " + nbofTransitions);
		
		//start by counting and filter by policy
		
		for (int i = 0; i < nbofTransitions ; i++){
			if (iParams[i].getClass().getName().indexOf(iParamTransitionClass)>=0){
				TransitionCustoDescription curTransi = (TransitionCustoDescription)  iParams[i];

				if (curTransi.getPolicy().equalsIgnoreCase(iPolicy)) {

					nbofFilteredTransitions++;
				}
			}
		}

		debug("getTransitions, nb of Transitions of the Policy "+ iPolicy  + " = " + nbofFilteredTransitions);
		if (nbofFilteredTransitions == 0){	//no stored transition for this policy yet

			TransitionCustoDescription[] iDefaultTransitions = getDefaultTransitionsinHandler(iPolicy);

			//store
			int iResult = 0;
			iResult = storeInHandler(iDefaultTransitions);
			if (iResult != 0){
				debug("getTransitions:: Serious Problem while Storing");
			}
			

			// Deploy Transitions directly in Database
		    iResult = 0;
			
			iResult = getPolicyEditabilityStatus(iPolicy);
			
			// Deployment runs only for status 0 or 2, meaning transitions are editable. Status 1,
			// 3, or -1 for an unknown policy only traces.
			if (iResult != 0 && iResult != 2){
			
				debug("getTransitions::Transitions are not modifiable for the policy");
						
			}else{
				
				debug("getTransitions:: Transitions are editable, calling deployTransitions");
				iResult = deployTransitions(iPolicy);
				if (iResult != 0){
					debug("getTransitions::Problem after deployTransitions !! " + iResult);
				}
			}
			
		    int iNbofTransitions = iDefaultTransitions.length;
			TransitionCustoExchange[]  iDefaultTransitionExchanges = new TransitionCustoExchange[iNbofTransitions];

			for (int i = 0 ; i < iNbofTransitions ; i++){
				iDefaultTransitionExchanges[i] = new TransitionCustoExchange();
				iDefaultTransitionExchanges[i].copyFromTransitionCustoDesc(iDefaultTransitions[i]);
				// The returned defaults are flagged deployed even when deployment was skipped or
				// failed.
				iDefaultTransitionExchanges[i].setDeployed(true);
			}

			return iDefaultTransitionExchanges;
		}

		TransitionCustoExchange[] iTransitions = new TransitionCustoExchange[nbofFilteredTransitions];

		for (int i = 0; i < nbofFilteredTransitions ; i++){
			iTransitions[i] = new TransitionCustoExchange();
		}

		int curLevelofTransition = 0;

		// Defaults are read only to restore each stored transition's critical flag.
		TransitionCustoExchange[] defaultTransitions = getDefaultTransitions(iPolicy);
    	debug("getTransitions::Filter by policy");
		for (int i = 0; i < nbofTransitions; i++){

			if (iParams[i].getClass().getName().indexOf(iParamTransitionClass)>=0){
				

				TransitionCustoDescription curTransi = (TransitionCustoDescription)  iParams[i];

				if (curTransi.getPolicy().equalsIgnoreCase(iPolicy) ) {
					
					iTransitions[curLevelofTransition].copyFromTransitionCustoDesc(curTransi);
					
					for (TransitionCustoExchange tempdecf :defaultTransitions){

						// Source and target must both match the default exactly, including case; a
						// transition absent from the defaults keeps its stored critical flag.
						if (iTransitions[curLevelofTransition].getSourceStateName().equals(tempdecf.getSourceStateName() ) && iTransitions[curLevelofTransition].getTargetStateName().equals(tempdecf.getTargetStateName() )) {
							
							debug("getTransitions::Transition Found in Default::" + tempdecf.getTransitionName() );
							iTransitions[curLevelofTransition].setCritical(tempdecf.isCritical());
							
							break;
						}
					}

					curLevelofTransition++;

				}
			}
		}
		
		
		debug("getTransitions, returning...");
		
		return iTransitions;
	}

	/**
	 * Returns the localized default states as exchange objects, all enabled, in definition order;
	 * iLocale is passed to the catalog lookup, so the caller must supply one.
	 */
	public StateCustoExchange[] getDefaultStates(String iPolicy, Locale iLocale){

		StateCustoDescription[] tempStatesCusto = getDefaultStatesInHandler(iPolicy, true, iLocale);
		
		int nbofStates = tempStatesCusto.length;
		StateCustoExchange[] tempStatesExchange = new StateCustoExchange[nbofStates];

		for (int i = 0; i < nbofStates; i++){

			tempStatesExchange[i] = new StateCustoExchange();
			debug("getDefaultStates::Reading :: " + tempStatesCusto[i].getID());
			tempStatesExchange[i].copyFromStateCustoDescription(tempStatesCusto[i]);
			tempStatesExchange[i].setEnabled(true);
		}

		debug("getDefaultStates::Returning");
		return tempStatesExchange;
	}
	
	/**
	 * Builds one StateCustoDescription per State definition of the policy's family, in definition
	 * order, which also becomes each state's display order. When getNLSName is true it reads
	 * iLocale[0], so a locale must be passed. It resolves the display name from a properties
	 * catalog chosen by the policy's appType; otherwise, or when no catalog is found, the user
	 * name is the system name.
	 */
	private StateCustoDescription[] getDefaultStatesInHandler(String iPolicy, boolean getNLSName, Locale... iLocale){
		
		debug ("Inside getDefaultStatesInHandler, handling " + iPolicy);

		String iDefType = "State";
		String iInternalName = "sysName";
		String iisRemovableStr = "isRemovable";
		String iNLSKey = "NLSKey";
		String iComplementaryNLSKeys = "complementaryNLSKeys";

	    NLSUtilities.ParameterizationNLSCatalog iNLSCatalog = null;
	    
	    String appType = "";
	    // Lookup mode used below: -2 no catalog chosen, -1 read the main NLSKey from the
	    // NLSStateFileName file, 0 read the first complementary key from the first
	    // complementaryPropFiles file.
	    int  iNLSSource = -2;
	    
		String iPolicyFamilyID = getFamilyIDFromPolicy(iPolicy);
	    
	    ParameterizationDefinition iLifecycleDef = ParameterizationDefinition.getFirstDefinition(getContext(), -2, "LifecycleTopology");
	    
	    ParameterizationDefinition[] iPolicyDefinition = iLifecycleDef.getDefinition(getContext(), "Family", iPolicyFamilyID).getDefinitions(getContext(), iDefType);
	    
	    ParameterizationDefinition[] defs = iPolicyDefinition;
	    
	    int nbofTransitionstoHandle = defs.length;
	    
	    Hashtable<String, String> tempObjArgs;

		if(getNLSName){
	    	
		    String  iResourceFile = "";
		    
			Context localContext = getContext();
			
			// getPolicyNLSElements returns {appType, NLSStateFileName, complementaryPropFiles}
			// with absent values as "", or null for an unknown policy, in which case the next line
			// fails.
			String[] iNLSElements = getPolicyNLSElements(iPolicy);
			appType = iNLSElements[0];
			
			String iNLSelement = "";
			
		    // For CBP the catalog name is the NLSStateFileName without its extension. Example:
		    // "States.properties" becomes "States". A name without ".properties", or one starting
		    // with it (index 0), leaves no catalog.
		    if ("CBP".equalsIgnoreCase(appType)){
		    	
		    	iNLSelement = iNLSElements[1]; //in case of customer, retrieve it inside the defined file of NLSStateFileName , only .properties
			    int iChainPropfile = 0;
			    if (null == iNLSelement || "".equals(iNLSelement)){

			    	iChainPropfile = 0;

			    } else {

			    	iChainPropfile = iNLSelement.indexOf(".properties"); //return -1 if not found
			    	
			    	if (iChainPropfile <= 0){

			    		debug("getDefStatesInHandler::problem::properties extensions not found");

			    		iResourceFile = "";

			    	} else {
			    		
			    		iResourceFile = iNLSelement.substring(0, iChainPropfile);
			    		iNLSSource = -1;
			    	}
			    }
		        
		    }else{ //in case of VPM, retrieve it inside the first Prop Listed
			    
			    // For any other appType the first complementary file is tried first. Example:
			    // "A.properties,B.properties" gives catalog "A" with mode 0. If that fails, the
			    // main file is tried with mode -1.
			    int iChainPropfile = 0;
			    iNLSelement = iNLSElements[2];
			    
			    boolean iIsNLSelementFound = false;
			    
			    if (null == iNLSelement || "".equals(iNLSelement)){
			    	
			    } else {
			    	String iFirstPropFile = iNLSelement.split(",")[0]; // case we have multiple, split and take the first
			    	
			    	debug("getDefStatesInHandler::VPM::" + iFirstPropFile);
			    	
			    	iChainPropfile = iFirstPropFile.indexOf(".properties");//return -1 if not found
			    	
				    if (iChainPropfile <= 0){

				    	debug("getDefStatesInHandler::problem::properties extensions not found");

				        iResourceFile = "";
				        iIsNLSelementFound = false;
				    } else {
				    	iResourceFile = iFirstPropFile.substring(0, iChainPropfile);
				    	debug("getDefStatesInHandler::final::" + iResourceFile);
				        iIsNLSelementFound = true;
				        iNLSSource = 0;
				    }
			   }
			    
			    if (!iIsNLSelementFound){ // In case ,propfile not yet found, check in main
			    	
			    	debug("getDefStatesInHandler::Prop File not found in complementary, checking main");
			    	iNLSelement = iNLSElements[1];
			    	 iChainPropfile = 0;
					    if (null == iNLSelement || "".equals(iNLSelement)){
					    	iChainPropfile = 0;
					    } else {
					    	iChainPropfile = iNLSelement.indexOf(".properties"); //return -1 if not found
					    	if (iChainPropfile <= 0){
					    		debug("getDefStatesInHandler::properties extensions not found in main");
					    		iResourceFile = "";
					    	} else {
					    		iResourceFile =  iNLSelement.substring(0, iChainPropfile);
					    		iNLSSource = -1;
					    	}
					    }
			    }
		    }
			
		    debug("getDefStatesInHandler::iResourceFile = " + iResourceFile);
	      
		    // No catalog is built for an empty resource name, which makes every user name fall
		    // back to the system name below.
		    if (!"".equals(iResourceFile)) { //case file is not blank, retrieve initializing the catalog
		        iNLSCatalog = new NLSUtilities.ParameterizationNLSCatalog(localContext, iLocale[0], iResourceFile);
		    } else{
		    	debug("getDefStatesInHandler::ParameterizationNLSCatalog not initialized");
		    }
	    }
		
	    StateCustoDescription[] tempStatesDescripton = new StateCustoDescription[nbofTransitionstoHandle];
	    
	    boolean isRemovable = true;
	    String userInitName = "";

		for (int i = 0; i < nbofTransitionstoHandle; i++){

			debug("getDefStatesInHandler::Reading :: " + defs[i].getID());

			tempStatesDescripton[i]= new StateCustoDescription();

			tempObjArgs = getObjArguments(defs[i]);
			
			// A definition whose isRemovable argument is "true" gives a non-critical state; when
			// the argument is absent or any other value, Boolean.valueOf yields false and the
			// state becomes critical.
			isRemovable = !Boolean.valueOf(tempObjArgs.get(iisRemovableStr));

			String iTempInternalName =  tempObjArgs.get(iInternalName);
			userInitName = iTempInternalName;

			String iTempNLSKey =  tempObjArgs.get(iNLSKey);
			String iTempComplementaryNLSKeys =  "";

			// Complementary keys default to "" when the definition lacks the argument.
			if (tempObjArgs.get(iComplementaryNLSKeys) != null){
				iTempComplementaryNLSKeys = tempObjArgs.get(iComplementaryNLSKeys);
			}
			
			if (getNLSName){
				
				if (iNLSCatalog == null) {
    		
	    			userInitName = iTempInternalName;
	    			
	      		}else {
	     
	      			debug("getDefStatesInHandler::iNLSCatalog is not null, proceeding, appType = " + appType);
	      	 
	      			// Mode -1 uses the main NLS key. Mode 0 uses the first comma-separated
	      			// complementary key: "K1,K2" looks up K1, and a state without complementary
	      			// keys keeps its system name.
	      			if (iNLSSource == -1){
	      				userInitName = iNLSCatalog.getMessage(iTempNLSKey);	      				
	      			}else if (iNLSSource >= 0){
	      				if (!"".equals(iTempComplementaryNLSKeys)){
	      					
	      					String[] iTempComplementaryNLSKeysStore = iTempComplementaryNLSKeys.split(",");
	      					
	      					String iTempKey = iTempComplementaryNLSKeysStore[0];
	      					
	      					debug("getDefStatesInHandler::retrieving " + iTempKey);
	      					
	      					userInitName = iNLSCatalog.getMessage(iTempKey);
	      				
	      				}else{
	      					userInitName = iTempInternalName;
	      				}
	      			}else{
	      				userInitName = iTempInternalName;
	      			}
	      	    }
		    }
		    
			debug("getDefStatesInHandler::userInitName = " + userInitName);
	    	
	    	tempStatesDescripton[i].setPolicy(iPolicy);
			
	    	tempStatesDescripton[i].setStateSysName(tempObjArgs.get(iInternalName));

			tempStatesDescripton[i].setStateUserName(userInitName);
			
            // The position i in the definition list is the default display order, so reordering
            // definitions reorders the default states.
            tempStatesDescripton[i].setVisuOrder(i);
            tempStatesDescripton[i].setEnabled(true);
            // The critical flag holds the negated isRemovable value computed above.
            tempStatesDescripton[i].setCritical(isRemovable);
            tempStatesDescripton[i].setComplementaryNLSKeys(iTempComplementaryNLSKeys);
            tempStatesDescripton[i].setNLSKey(iTempNLSKey);

			debug("getDefaultStatesInHandler  > sysName = " + tempStatesDescripton[i].getStateSysName());
			debug("getDefaultStatesInHandler  > userName = " + tempStatesDescripton[i].getStateUserName());
			debug("getDefaultStatesInHandler  > isRemovable = " + tempObjArgs.get(iisRemovableStr));
			debug("getDefaultStatesInHandler  > NLSKey = " + tempStatesDescripton[i].getNLSKey());
			debug("getDefaultStatesInHandler  > complementaryNLSKeys = " + tempStatesDescripton[i].getComplementaryNLSKeys());
			debug("getDefaultStatesInHandler  > visuOrder = " + tempStatesDescripton[i].getVisuOrder());
			debug("getDefaultStatesInHandler  > approve = " + tempStatesDescripton[i].getApproveRoles());
			debug("getDefaultStatesInHandler  > counter is = " + i);

		}
		debug("getDefaultStatesInHandler::Returning");
		return tempStatesDescripton;
	}

	/**
	 * Returns the out-of-the-box transitions as exchange objects; getTransitions uses them to
	 * restore critical flags, and callers can use them to show the defaults.
	 */
	public TransitionCustoExchange[] getDefaultTransitions(String iPolicy)
	{
		debug("Inside getDefaultTransitions for:: " + iPolicy);
		TransitionCustoDescription[] iTempTransitions = getDefaultTransitionsinHandler(iPolicy);
		int nbofTransitionstoHandle = iTempTransitions.length;
	    
		TransitionCustoExchange[] tempTransitions = new TransitionCustoExchange[nbofTransitionstoHandle];

		debug("getDefaultTransitions::Counted " + nbofTransitionstoHandle + " default transitions for " + iPolicy);
		
		for (int i =0;i<nbofTransitionstoHandle;i++)
		{
			tempTransitions[i] = new TransitionCustoExchange();
			tempTransitions[i].copyFromTransitionCustoDesc(iTempTransitions[i]);
		}

		debug("getDefaultTransitions::Debugging");

		for (int i = 0; i < nbofTransitionstoHandle;i++){
			tempTransitions[i].debug();
		}

		return tempTransitions;
	}

	/**
	 * Returns the out-of-the-box transitions of a policy, in definition order. These are the
	 * Transition definitions whose addition argument is absent or "OOTB" in any case; "true" marks
	 * a possible addition (see getPossibleTransitions) and "false" a forbidden one (see
	 * getForbiddenTransitions).
	 */
	private TransitionCustoDescription[] getDefaultTransitionsinHandler(String iPolicy){

		debug ("Inside getDefaultTransitionsinHandler for:: " + iPolicy);
		
		String iDefType = "Transition";
		String iTransitionName = "transName";
		String iSourceState = "sourceState";
		String iTargetState = "targetState";
		String iRemovalStr = "removal";
		String iApprove = "approve";
		String iAddition = "addition";

		String iPolicyFamilyID = getFamilyIDFromPolicy(iPolicy);
	    
	    ParameterizationDefinition iLifecycleDef = ParameterizationDefinition.getFirstDefinition(getContext(), -2, "LifecycleTopology");
	    
	    ParameterizationDefinition[] iPolicyDefinition = iLifecycleDef.getDefinition(getContext(), "Family", iPolicyFamilyID).getDefinitions(getContext(), iDefType);
	    
	    ParameterizationDefinition[] defs = iPolicyDefinition;
	    
	    int nbofTransitionstoHandle = defs.length;
	    int nbofDefaultTransitions = 0;
	    
	    Hashtable<String, String> tempObjArgs;

	    // A first pass counts the matching definitions so the array can be sized; the fill pass
	    // below repeats the same test, so each index stays within bounds.
	    for (int i = 0; i < nbofTransitionstoHandle; i++){

	    	debug("getDefaultTransitionsinHandler::Reading " + i + " :: " + defs[i].getID());

	    	tempObjArgs = getObjArguments(defs[i]);
	    	
	    	if (tempObjArgs.get(iAddition) == null || "OOTB".equalsIgnoreCase(tempObjArgs.get(iAddition))){
	    		nbofDefaultTransitions++;
	    	}
	    }
	    
     
		debug("getDefaultTransitionsinHandler::Counted " + nbofDefaultTransitions + " default transitions for " + iPolicy);
	    
	    TransitionCustoDescription[] tempTransitions = new TransitionCustoDescription[nbofDefaultTransitions];
	    
	    //initialize
	    for (int i = 0; i < nbofDefaultTransitions;i++){
	    	tempTransitions[i] = new TransitionCustoDescription();
	    }
	   
	    //filling the static part
	    int iCurLevel = 0;
	    for (int i = 0; i < nbofTransitionstoHandle; i++){

	    	debug("getDefaultTransitions::Reading :: " + defs[i].getID());
			
	    	tempObjArgs = getObjArguments(defs[i]);

	    	if (tempObjArgs.get(iAddition) == null || "OOTB".equalsIgnoreCase(tempObjArgs.get(iAddition))){

	    		tempTransitions[iCurLevel].setPolicy(iPolicy);
	    		// Unlike states, a transition with no removal argument is not critical; it becomes
	    		// critical only when removal is present and not "true".
	    		if (tempObjArgs.get(iRemovalStr) == null) {
		    		tempTransitions[iCurLevel].setCritical(false);
		    	} else {
		    		tempTransitions[iCurLevel].setCritical(!Boolean.valueOf(tempObjArgs.get(iRemovalStr)));
		    	}
	            tempTransitions[iCurLevel].setSourceStateName(tempObjArgs.get(iSourceState));
	            //state2
	            tempTransitions[iCurLevel].setTargetStateName(tempObjArgs.get(iTargetState));
	            tempTransitions[iCurLevel].setForbidden("false"); // Only OOTB Transitions can consider as allowed
	            //approverole
	            tempTransitions[iCurLevel].setApproveRoles(tempObjArgs.get(iApprove));
	            
	            String iTempTransitioName = tempObjArgs.get(iTransitionName);
	            
	            // A blank or absent transName gives empty internal and localized names; otherwise
	            // the localized name comes from the framework string catalog, falling back to the
	            // internal name.
	            if (null == iTempTransitioName || "".equals(iTempTransitioName)){
	            	
	            	tempTransitions[iCurLevel].setTransitionName("","");
	            }else{
	            	
	            	String iLocaleTransName = getTransitionNLSFromSuites(iTempTransitioName);
	            	tempTransitions[iCurLevel].setTransitionName(tempObjArgs.get(iTransitionName), iLocaleTransName);
	            	
	            }
	            
	            // An absent approve argument is stored as "" rather than null, so callers can
	            // compare with equals.
	            if (tempObjArgs.get(iApprove) == null){
	            	debug("readArguments  > Approve is null) ");
	            	tempTransitions[iCurLevel].setApproveRoles("");
	            }
	            
	            debug("TransitionCustoDescription  > policy = " + tempTransitions[iCurLevel].getPolicy());
	    	   	debug("TransitionCustoDescription  > TransitionName = " + tempTransitions[iCurLevel].getTransitionName());
	    	   	debug("TransitionCustoDescription  > isCritical = " + tempTransitions[iCurLevel].isCritical());
	    	   	debug("TransitionCustoDescription  > SourceStateName = " + tempTransitions[iCurLevel].getSourceStateName());
	    	   	debug("TransitionCustoDescription  > TargetStateName = " + tempTransitions[iCurLevel].getTargetStateName());
	    	   	debug("TransitionCustoDescription  > Approve = " + tempTransitions[iCurLevel].getApproveRoles());
	    	   	iCurLevel++;
	    	}
	    }
	    debug("getDefaultTransitionsinHandler::Returning");
	    return tempTransitions;
	}

	/**
	 * Returns the Transition definitions whose addition argument is "false", ignoring case, as
	 * non-critical exchange objects named by their transName; the arguments are read once per
	 * pass, as in the default transitions.
	 */
	public TransitionCustoExchange[] getForbiddenTransitions(String iPolicy)
	{
		debug("Inside getForbiddenTransitions for :: " + iPolicy);
		String iDefType = "Transition";
		String iTransitionName = "transName";
		String iSourceState = "sourceState";
		String iTargetState = "targetState";

		String iAddition = "addition";

		
	    String iPolicyFamilyID = getFamilyIDFromPolicy(iPolicy);
	    
	    ParameterizationDefinition iLifecycleDef = ParameterizationDefinition.getFirstDefinition(getContext(), -2, "LifecycleTopology");
	    
	    ParameterizationDefinition[] iPolicyDefinition = iLifecycleDef.getDefinition(getContext(), "Family", iPolicyFamilyID).getDefinitions(getContext(), iDefType);
	    
	    ParameterizationDefinition[] defs = iPolicyDefinition;
	    
	    int nbofTransitionstoHandle = defs.length;
	    int nbofForbiddenTransitions = 0;
	    
	    Hashtable<String, String> tempObjArgs;

	    for (int i = 0; i < nbofTransitionstoHandle; i++){

	    	debug("getForbiddenTransitions::Reading " + i + " :: " + defs[i].getID());

	    	tempObjArgs = getObjArguments(defs[i]);
	    	if (tempObjArgs.get(iAddition) != null && "false".equalsIgnoreCase(tempObjArgs.get(iAddition))){
	    		nbofForbiddenTransitions++;
	    	}
	    }
	    
		debug("getForbiddenTransitions::Counted " + nbofForbiddenTransitions + " Forbidden transitions for " + iPolicy);
	    
	    TransitionCustoExchange[] tempTransitions = new TransitionCustoExchange[nbofForbiddenTransitions];
	    
	    //initialize
	    for (int i = 0; i < nbofForbiddenTransitions;i++){
	    	tempTransitions[i] = new TransitionCustoExchange();
	    }
	   
	    //filling the static part
	    int iCurLevel = 0;
	    
	    for (int i = 0; i < nbofTransitionstoHandle; i++){

	    	debug("getForbiddenTransitions::Reading :: " + defs[i].getID());
			
	    	tempObjArgs = getObjArguments(defs[i]);

	    	if (tempObjArgs.get(iAddition) != null && "false".equalsIgnoreCase(tempObjArgs.get(iAddition))){

	    		tempTransitions[iCurLevel].setPolicy(iPolicy);
	    		tempTransitions[iCurLevel].setCritical(false);
	            tempTransitions[iCurLevel].setSourceStateName(tempObjArgs.get(iSourceState));
	            tempTransitions[iCurLevel].setTargetStateName(tempObjArgs.get(iTargetState));
	            tempTransitions[iCurLevel].setTransitionName(tempObjArgs.get(iTransitionName));
	            debug("getForbiddenTransitions  > TransitionName = " + tempTransitions[iCurLevel].getTransitionName() + " is Forbidden");
	    		debug("getForbiddenTransitions  > policy = " + tempTransitions[iCurLevel].getPolicy());
	    	   	debug("getForbiddenTransitions  > isCritical = " + tempTransitions[iCurLevel].isCritical());
	    	   	debug("getForbiddenTransitions  > SourceStateName = " + tempTransitions[iCurLevel].getSourceStateName());
	    	   	debug("getForbiddenTransitions  > TargetStateName = " + tempTransitions[iCurLevel].getTargetStateName());
	    	   	iCurLevel++;
	    	   	
	    	}
	    }
	    debug("getForbiddenTransitions::Debugging");
		
	    debug("getForbiddenTransitions::Returning");
	    return tempTransitions;
	}
	
	/**
	 * Returns the object Arguments (ie. props or XML definitions) into a hashtable for constant and properties values, in the form of String, String
	 * @param iParentDefinition
	 * @return
	 */
	private Hashtable<String, String> getObjArguments(ParameterizationDefinition iParentDefinition){

		ParameterizationDefinition[] defs = iParentDefinition.getDefinitions(getContext());

	    int iNBofRead = defs.length;
	    debug("getObjArguments::defs.length = " + iNBofRead);

		Hashtable<String, String> tempTable = new Hashtable<String, String>(iNBofRead);

		for (ParameterizationDefinition i:defs){

		if (ConstantDefinition.class.isInstance(i))
		{
			//This defs represents a constant whose id and value can be retrieved here :
			debug("getObjArguments::XML:: " + i.getID() + " = " + ((ConstantDefinition)i).getValue() );
			tempTable.put(i.getID(), ((ConstantDefinition)i).getValue());
		}
		else
		{
			//This defs represents a parameter (external properties)
			// The type string is the key and the id is the value
			debug("getObjArguments::PROP:: " + i.getTypeString() + " = " + i.getID() );
			tempTable.put(i.getTypeString(), i.getID());
		}
	}
	return tempTable;
	}

	/**
	 * Makes an incoming transition set consistent with the policy defaults. Each critical default
	 * found in the input, matching source and target ignoring case, has its input copy forced
	 * critical. Critical defaults absent from the input are appended after the caller's entries as
	 * copies of the defaults. For each default, the first input transition that isItSameTransition
	 * matches has an empty NLS name filled. The input must not be empty, since the policy is read
	 * from its first entry.
	 */
	private TransitionCustoExchange[] processTransitionsIntegrity(TransitionCustoExchange[] iExTransitions){

		debug("processTransitionsIntegrity");
		int nbofTransitionstoHandle = iExTransitions.length;
		TransitionCustoDescription[] curDefaultTransitions =  getDefaultTransitionsinHandler(iExTransitions[0].getPolicy()); //policy is the same ofc       
		int nbofcurDefaultTransitions = curDefaultTransitions.length;
		boolean isAvailable = false;
		boolean isCriticalFound;
		int nbofCriticalTranstoAdd = 0;
		
		for (int i = 0; i < nbofcurDefaultTransitions; i++){
			isCriticalFound = false;
			//case if the transaction is critical, switch the critical mode of the end to true
			if (curDefaultTransitions[i].isCritical()){

				for (int j = 0; j < nbofTransitionstoHandle; j++){
					isAvailable = false;
					if (iExTransitions[j].getSourceStateName().equalsIgnoreCase(curDefaultTransitions[i].getSourceStateName()) && iExTransitions[j].getTargetStateName().equalsIgnoreCase(curDefaultTransitions[i].getTargetStateName()))
					{
						isAvailable = true;
						isCriticalFound = true;
						
						debug("processTransitionsIntegrity::Found::source " + iExTransitions[j].getSourceStateName() + "::target " + iExTransitions[j].getTargetStateName());
						
						debug("processTransitionsIntegrity::before " + iExTransitions[j].isCritical() + " to be set to " + curDefaultTransitions[i].isCritical());
						
						debug("processTransitionsIntegrity::j=" + i + "and default iterator = " + j);

						iExTransitions[j].setCritical(true);
						
						break;
					}

				}
				
				if (!isCriticalFound){
					
					nbofCriticalTranstoAdd++;
					debug("processTransitionsIntegrity::To ADD " + curDefaultTransitions[i].getSourceStateName() + " --> " + curDefaultTransitions[i].getTargetStateName() );
				}
			}		
			
	    	// The NLS-name fix applies to every default, critical or not: with a blank default
	    	// name the transition name is cleared, otherwise the internal name is copied into the
	    	// empty NLS name.
	    	for (int m = 0; m < nbofTransitionstoHandle; m++){
	    		
	    		boolean isSameTransition = iExTransitions[m].isItSameTransition(curDefaultTransitions[i]);
	    		
	    		if (isSameTransition)
				{	
	    			debug("processTransitionsIntegrity::Found::Internal name " + iExTransitions[m].getTransitionName() + "::NLS name is " + iExTransitions[m].getTransitionNLSName());

	    			if ("".equals(iExTransitions[m].getTransitionNLSName())){ //case no localized name retrieved	    		
	    	   						
						if ("".equals(curDefaultTransitions[i].getTransitionName())){ // case of blank name out of the box
							iExTransitions[m].setTransitionName("");
							
						}else{
							iExTransitions[m].setTransitionNLSName(iExTransitions[m].getTransitionName());//case the NLSName is empty, get the internal Name and set it to the Transition user name	           						
						}
					}
					break;
				}
	    		else{
					debug("processTransitionsIntegrity::Considered " + iExTransitions[m].getTransitionName() + "::NLS name is " + iExTransitions[m].getTransitionNLSName());
				}
	    	}
		}
		
		debug("processTransitionsIntegrity::nbofCriticalTranstoAdd =" + nbofCriticalTranstoAdd);

		// Example: three incoming transitions and two critical defaults, one of them present, give
		// an array of four, whose last slot is filled from the missing default.
		TransitionCustoExchange[] getTransitionswithUpdates = new TransitionCustoExchange[nbofTransitionstoHandle + nbofCriticalTranstoAdd];
		int curLevelofTransition = 0;
		
		for (int i = 0; i < nbofTransitionstoHandle + nbofCriticalTranstoAdd ; i++){	
			getTransitionswithUpdates[i] = new TransitionCustoExchange();    		
		}
		
		// The caller's objects are placed by reference, so the changes made above are visible to
		// the caller as well.
		for (curLevelofTransition = 0; curLevelofTransition < nbofTransitionstoHandle; curLevelofTransition++ ){	
			getTransitionswithUpdates[curLevelofTransition] = iExTransitions[curLevelofTransition];
		}
			
		if (nbofCriticalTranstoAdd > 0){
			boolean isAddable;
			for (int i = 0; i < nbofcurDefaultTransitions; i++){
				if (curDefaultTransitions[i].isCritical()){
					isAddable = true;
					for (int j = 0; j < nbofTransitionstoHandle; j++){

						if (iExTransitions[j].getSourceStateName().equalsIgnoreCase(curDefaultTransitions[i].getSourceStateName()) && iExTransitions[j].getTargetStateName().equalsIgnoreCase(curDefaultTransitions[i].getTargetStateName()))
						{
							isAddable = false;
							break;
						}
					}
					
					if (isAddable){
						debug("processTransitionsIntegrity::Adding " + curLevelofTransition + " : " + curDefaultTransitions[i].getSourceStateName() + " --> " + curDefaultTransitions[i].getTargetStateName() );
						getTransitionswithUpdates[curLevelofTransition++].copyFromTransitionCustoDesc(curDefaultTransitions[i]);
					}
				}
			}
		}
		return getTransitionswithUpdates;
	}
	
	/**
	 * Resolves approve roles for the transition sourceState to targetState, comparing ignoring
	 * case. The order is the matching default transition, then a matching possible transition when
	 * the policy's approvalRolesForNewTransitions setting is present in its family definition,
	 * then that policy setting, then "".
	 */
	private String getApproveRolesFromDefault(Context context,String iPolicy, String sourceState, String targetState){
		
		debug("::getApproveRolesFromDefault::for transition "+sourceState+" --> " +targetState);
		
		TransitionCustoDescription[] curDefaultTransitions =  getDefaultTransitionsinHandler(iPolicy);
		int nbofDefTransitions = curDefaultTransitions.length;
		boolean isSameTransi = false;
		
		String approveRoles = "";
		
		for(int i=0; i<nbofDefTransitions; i++){
			
			isSameTransi = sourceState.equalsIgnoreCase(curDefaultTransitions[i].getSourceStateName()) && 
					targetState.equalsIgnoreCase(curDefaultTransitions[i].getTargetStateName());
			if(isSameTransi){
				approveRoles = curDefaultTransitions[i].getApproveRoles();
				debug("::getApproveRolesFromDefault::approveFoundinDefaultTrans:: "+ curDefaultTransitions[i].getApproveRoles());
				// A default match returns its roles even when they are "", because absent approve
				// arguments are stored as "" in the defaults.
				return approveRoles;
			}
				
		}
		
		debug("::getApproveRolesFromDefault::new transition is not in default");

		
		//Not default, then check whether the approve roles may be taken from the XML
		PolicyCustoDescription curPolicy = getPolicyDescription(iPolicy);
		
		// False when the family definition has no approvalRolesForNewTransitions constant, even if
		// a Default_Policy value filled the setting.
		boolean approvFromXML = curPolicy.getApprovalFromXML();
		if(approvFromXML){
			debug("::getApproveRolesFromDefault::get approveRoles from the possible Transition List");
			TransitionCustoExchange[] iPossibleTransitions = getPossibleTransitions(iPolicy);
			if(null != iPossibleTransitions){
				if(iPossibleTransitions.length > 0){
					debug("possibleTransitions.length = "+ iPossibleTransitions.length);
					for(int i=0; i<iPossibleTransitions.length; i++)	{
						isSameTransi = sourceState.equalsIgnoreCase(iPossibleTransitions[i].getSourceStateName()) && 
								targetState.equalsIgnoreCase(iPossibleTransitions[i].getTargetStateName());
						if(isSameTransi){
							approveRoles = iPossibleTransitions[i].getApproveRoles();
							debug("::getApproveRolesFromDefault::Found in possible Transition:: "+ approveRoles);
							return approveRoles;
						}							
					}
				}else{
					debug("::getApproveRolesFromDefault::possibleTransitions.length = 0");
				}
			}else{
				debug("::getApproveRolesFromDefault::possibleTransitions is null");
			}
		}
		
		//if isApprovableFromXML is false or no Transitions found in XML <possibleTransitions>
		
		debug("::getApproveRolesFromDefault::Get approvalRoles For New Transitions");
		
		approveRoles = curPolicy.getApprovalRoles(); 
			
		debug("::getApproveRolesFromDefault::approvalRolesForNewTransitions = "+ approveRoles);
		
		if(approveRoles!=null){
			return approveRoles;
		}
		
		debug("::getApproveRolesFromDefault::serious problem, approveRoles not found, returning empty string");
		return "";
		
	}
	
	/**
	 * Returns the Transition definitions whose addition argument is "true", ignoring case, with
	 * approve roles and critical flags, or an empty array when none exists.
	 */
	private TransitionCustoExchange[] getPossibleTransitions(String iPolicy){
			
		debug("Inside getPossibleTransitions for:: " + iPolicy);
		
		String iDefType = "Transition";
		String iTransitionName = "transName";
		String iSourceState = "sourceState";
		String iTargetState = "targetState";
		String iRemovalStr = "removal";
		String iAddition = "addition";
		String iApprove = "approve";

		String iPolicyFamilyID = getFamilyIDFromPolicy(iPolicy);

		ParameterizationDefinition iLifecycleDef = ParameterizationDefinition.getFirstDefinition(getContext(), -2, "LifecycleTopology");   

		ParameterizationDefinition[] iPolicyDefinition = iLifecycleDef.getDefinition(getContext(), "Family", iPolicyFamilyID).getDefinitions(getContext(), iDefType);
		ParameterizationDefinition[] defs = iPolicyDefinition;
		int nbofTransitionstoHandle = defs.length;
		int nbofPossibleTransitions = 0;

		debug("getPossibleTransitions:: " + nbofTransitionstoHandle + " defined transitions for " + iPolicy);
		
		Hashtable<String, String> tempObjArgs;

		for (int i = 0; i < nbofTransitionstoHandle; i++){

			debug("getPossibleTransitions::Reading " + i + " :: " + defs[i].getID());

			tempObjArgs = getObjArguments(defs[i]);
			if ("true".equalsIgnoreCase(tempObjArgs.get(iAddition))) nbofPossibleTransitions++;
		}

		debug("getPossibleTransitions:: " + nbofPossibleTransitions + " possible transitions for " + iPolicy);

		if (nbofPossibleTransitions > 0){

			TransitionCustoExchange[] tempPossibleTransitions = new TransitionCustoExchange[nbofPossibleTransitions];

			for (int i = 0; i < nbofPossibleTransitions;i++){
				tempPossibleTransitions[i] = new TransitionCustoExchange();
			}

			int icurlevel = 0;

			for (int i = 0; i < nbofTransitionstoHandle; i++){

				debug("getPossibleTransitions::Reading :: " + defs[i].getID());

				tempObjArgs = getObjArguments(defs[i]);

				if ("true".equalsIgnoreCase(tempObjArgs.get(iAddition))){

					// An empty transName is replaced by source + "to" + target. Example: states
					// "A" and "B" give "AtoB".
					if ("".equals(tempObjArgs.get(iTransitionName))) {
						
						String iFullTransName = tempObjArgs.get(iSourceState) + "to" + tempObjArgs.get(iTargetState);
						tempPossibleTransitions[icurlevel].setTransitionName(iFullTransName);
					}
					else {
						
						tempPossibleTransitions[icurlevel].setTransitionName(tempObjArgs.get(iTransitionName));
					}
					
					if (tempObjArgs.get(iRemovalStr) == null) {
						tempPossibleTransitions[icurlevel].setCritical(false);
					} else {
						// As with default transitions, the transition is critical only when a
						// removal argument is present and not "true".
						tempPossibleTransitions[icurlevel].setCritical(!Boolean.valueOf(tempObjArgs.get(iRemovalStr)));
					}

					tempPossibleTransitions[icurlevel].setPolicy(iPolicy);

					tempPossibleTransitions[icurlevel].setSourceStateName(tempObjArgs.get(iSourceState));
					//state2
					tempPossibleTransitions[icurlevel].setTargetStateName(tempObjArgs.get(iTargetState));
					//approverole
					tempPossibleTransitions[icurlevel].setApproveRoles(tempObjArgs.get(iApprove));

					debug("getPossibleTransitions  > Adding :");
					debug("getPossibleTransitions  > policy = " + tempPossibleTransitions[icurlevel].getPolicy());
					debug("getPossibleTransitions  > TransitionName = " + tempPossibleTransitions[icurlevel].getTransitionName());
					debug("getPossibleTransitions  > isCritical = " + tempPossibleTransitions[icurlevel].isCritical());
					debug("getPossibleTransitions  > SourceStateName = " + tempPossibleTransitions[icurlevel].getSourceStateName());
					debug("getPossibleTransitions  > TargetStateName = " + tempPossibleTransitions[icurlevel].getTargetStateName());
					debug("getPossibleTransitions  > Approve = " + tempPossibleTransitions[icurlevel].getApproveRoles());

					icurlevel++;
				}

			}

			debug("getPossibleTransitions::Returning");
			return tempPossibleTransitions;
		}else{
			
			debug("getPossibleTransitions::nbofPossibleTransitions = 0; Returning an empty array");
			
			return new TransitionCustoExchange[0];
		}
	}
		
		
		

	/**
	 * Sorts the states by their visualisation order (selection sort applied to both arrays).
	 * @param Ofstates
	 * @param Ofvisu
	 * @return
	 */
	public StateCustoExchange[] sortExchangeStates(StateCustoExchange[] Ofstates, int[] Ofvisu){

		// Selection sort on Ofvisu that swaps Ofstates in step, so both arrays are reordered in
		// place and the returned array is Ofstates itself. Example: [2,0,1] becomes [0,2,1] after
		// the first pass and [0,1,2] after the second. Equal orders may change relative position.
		debug("Inside sortExchangeStates");
		
		// This initial object is only a holder; it is replaced on the first swap.
		StateCustoExchange swappedState = new StateCustoExchange();
		
		int i, m, swappedOrder;
		
		i=0; swappedOrder=0;
		m = swappedOrder;
		debug("before sorting" );
		printlist(Ofvisu);
		for (m = 0; m < Ofvisu.length; m++){
			int iLocalMinVal=m;
			for (int iArrayGo = m+1; iArrayGo < Ofvisu.length; iArrayGo++){
				if (Ofvisu[iArrayGo]< Ofvisu[iLocalMinVal]) iLocalMinVal=iArrayGo;
			}			
			if (iLocalMinVal != m){
				//do the manipulation
				swappedOrder = Ofvisu[iLocalMinVal];
				Ofvisu[iLocalMinVal] = Ofvisu[m];
				Ofvisu[m] = swappedOrder;
				swappedState = Ofstates[iLocalMinVal];					
				Ofstates[iLocalMinVal] = Ofstates[m];					
				Ofstates[m] = swappedState;
			}
		}
		debug("After sorting" );    	
		printlist(Ofvisu);    		

		return Ofstates;
	}
    
    /**
     * Puts enabled states at the front in their current order and disabled states at the back in
     * reverse order. Every slot is filled, because the front and back cursors together cover
     * exactly iStates.length entries. Example: [A en, B dis, C en, D dis] gives [A, C, D, B].
     */
    public StateCustoExchange[] sortExchangeStatesbyEnabled(StateCustoExchange[] iStates){
    	 
    	debug("sortExchangeStatesbyEnabled::inside");
    	StateCustoExchange[] iNewStates = new StateCustoExchange[iStates.length];
    	
    	int enabledCount = 0;
    	int disabledCount = iStates.length - 1 ;
    	
    	for (int ii=0; ii < iStates.length ;ii++){
    		
    		if (iStates[ii].isEnabled()){
    			iNewStates[enabledCount ++] = iStates[ii];
    		}
    		else {
    			iNewStates[disabledCount --] = iStates[ii];
    		}
    	}
    	debug("sortExchangeStatesbyEnabled::returning");
    	return iNewStates;
    }
	
	/**
	 * @param Inputlist
	 */
	private void printlist(int[] Inputlist){
		
		String strfinal="";
		
		strfinal = String.valueOf(Inputlist[0]);
		
		for (int i = 1 ; i < Inputlist.length; i++){
			
			strfinal += " : " + Inputlist[i];
		}
		debug(strfinal);
	}

	/**
	 * Stores the objects as they are, without the disabled-state transition check that store
	 * applies.
	 */
	public int storeInHandler(IXPParameter[] iObjs)	{

		debug ("storeInHandler::nb of Lifecycle Objects to store :" + iObjs.length);

		return storeParameters(iObjs);
	}

	/**
	 * Stores imported or upgraded objects after flagging every stored transition that touches a
	 * disabled incoming state. A transition is flagged when its policy matches the state's policy
	 * and its source or target is that state, ignoring case. Example: disabled state X in policy P
	 * flags P's transitions X to Y and W to X but not W to Y. Returns the storeParameters result.
	 */
	public int store(IXPParameter[] iObjs){

		debug ("store");

		int  nbofLifecycleObjs = iObjs.length; 
		int disabledState = 0;
		int curlocState = 0;

		debug("nb of received Lifecycle Objects :" + nbofLifecycleObjs);


		for (IXPParameter iParam: iObjs){

			if (iParam.getClass().getName().indexOf(iParamStateClass)>=0){
				
				StateCustoDescription curState = (StateCustoDescription)iParam;
						
				if (!curState.isEnabled()){
					
					debug("Warning detected disabled state :: " + curState.getPolicy() + " : " + curState.getStateSysName());
					disabledState++;
				}
			}
		}

		debug("nb of detected Imported/Upgraded disabled states = " + disabledState);


		if (disabledState > 0){
			
			// A first pass counted the disabled states so this array is exactly sized; the fill
			// pass applies the same test.
			StateCustoExchange[] disabledStateExchange = new StateCustoExchange[disabledState];
			
			for (int ii = 0; ii < disabledState; ii++){
				disabledStateExchange[ii] = new StateCustoExchange();
			}
			
			for (IXPParameter iParam: iObjs){

				if (iParam.getClass().getName().indexOf(iParamStateClass)>=0){
					
					StateCustoDescription curState = (StateCustoDescription)iParam;
							
					if (!curState.isEnabled()){
						
						debug("Warning selecting " + curState.getPolicy() + " :: " + curState.getStateSysName());
						disabledStateExchange[curlocState++].copyFromStateCustoDescription(curState);						
					}
				}
			}
			
			IXPParameter[] iReferenceParams = getParameters();
			
			for (int ii = 0; ii < iReferenceParams.length; ii++){
				
				if (iReferenceParams[ii].getClass().getName().indexOf(iParamTransitionClass)>=0){
					
					//Filter Here bad Transitions
					TransitionCustoDescription curTransi = (TransitionCustoDescription)  iReferenceParams[ii];

					for (StateCustoExchange curDisabled:disabledStateExchange){

						// A transition touching several disabled states is flagged once per match.
						if ((curTransi.getPolicy().equalsIgnoreCase(curDisabled.getPolicy()) ) && (curTransi.getSourceStateName().equalsIgnoreCase(curDisabled.getStateSysName())  || curTransi.getTargetStateName().equalsIgnoreCase(curDisabled.getStateSysName())  ) ) {

							debug("Warning, detected incoherent Transitions, flagging it !");
							debug("Flagging " + curTransi.getTransitionName() + " of " + curTransi.getPolicy()); 
							setToBeDeleted(iReferenceParams[ii]);
						}
					}
					
				}
			}
		}
		
		debug("Storing !!");

		int iResult = storeParameters(iObjs);

		return iResult;
	}

	/**
	 * Alias of getParameters used by the getters and reset helpers.
	 */
	public IXPParameter[] read(){

		debug ("read");

		return getParameters();
	}
	
	/**
	 * Flags every stored transition of the policy, ignoring case, for deletion and returns 0; the
	 * actual removal happens in deployTransitions.
	 */
	private int resetTransitionsofPolicy(String iPolicy){
		
		debug("resetTransitionsofPolicy");
		
		IXPParameter[] iParams = read();
		
		int nbofParamObj = iParams.length;
		TransitionCustoDescription tempTransi = null ;
		for (int i =0; i < nbofParamObj; i++) {

			if (iParams[i].getClass().getName().indexOf(iParamTransitionClass)>=0){
				tempTransi = (TransitionCustoDescription)iParams[i];
				if (tempTransi.getPolicy().equalsIgnoreCase(iPolicy)){

					setToBeDeleted(iParams[i]);
					
				}
			}
		}
		
		return 0;

	}
	
	/**
	 * Flags every stored check whose object type is governed by the policy, ignoring case, for
	 * deletion; the break flags each check once even if the type is listed twice. It returns 0.
	 */
	private int resetLifecycleChecksofiPolicy(String iPolicy){
		
		debug("resetLifecycleChecksofiPolicy");
		
		IXPParameter[] iParams = read();
		
		int nbofParamObj = iParams.length;
		LifecycleCheckBase tempCheck = null ;
		
		String[] listofAllSupportedTypes = getAllTypesList(iPolicy);
		
		for (int i = 0; i < nbofParamObj; i++) {

			if (iParams[i].getClass().getName().indexOf(iParamCheckClass)>=0){
				tempCheck = (LifecycleCheckBase)iParams[i];
				
				for (int j =0; j < listofAllSupportedTypes.length; j++){
					
					if (listofAllSupportedTypes[j].equalsIgnoreCase(tempCheck.getObjNameId())){
						
						debug("resetLifecycleChecksofiPolicy::Type Found::" + listofAllSupportedTypes[j]);
						setToBeDeleted(iParams[i]);
						break;
					}
				}
			}
		}
		
		return 0;

	}

	/**
	 * Applies stored transition changes for one policy. It first detects renames and deploys only
	 * their labels. It then removes each other to-be-deleted transition of the policy from the
	 * policy, deletes all of those parameters and removes their labels. It adds each not-deployed
	 * transition that is not a rename, with approve roles and filters, and marks it deployed.
	 * Policy edits happen only when modifyTopology is true, and outside UI mode the result is
	 * copied to alter policies. It returns the last nonzero code seen, else 0.
	 */
	private int deployTransitions(String iPolicy){
		
		debug("Inside deployTransitions");

		Context context = getContext();

		PolicyCustoDescription[] curPolicylist = new PolicyCustoDescription[1];
		curPolicylist[0] = getPolicyDescription(iPolicy);
		
		String iAppType = curPolicylist[0].getAppType();
		
		String iChangeName = curPolicylist[0].getAlterPolicy();
		
		IXPParameter[] iToBeDeletedParams = getToBeDeletedParameters();
		int nbofToBeDeletedParamsObj = iToBeDeletedParams.length;
		
		int nbofNotDeletedParams = 0;
		
		debug("deployTransitions::Nb of Obj to be del : " + nbofToBeDeletedParamsObj);

		// This count covers to-be-deleted transitions of every policy and only gates the removal
		// pass; filtering by policy happens inside it.
		for (int i =0; i < nbofToBeDeletedParamsObj; i++) {

			if (iToBeDeletedParams[i].getClass().getName().indexOf(iParamTransitionClass)>=0){
				
				nbofNotDeletedParams++;
				
			}
		}
		
		
		debug("setTransitions::Nb of Transitions to be del : " + nbofNotDeletedParams);

		PolicyDeploymentLiveUpdate iAddAndRemoveModupdate = new PolicyDeploymentLiveUpdate(iPolicy);

		int iResult = 0;
		int iLocalResult = 0;

		IXPParameter[] iNotDeployedParams = getNotDeployedParameters();
		int nbofNotYetParams = iNotDeployedParams.length;
		
		int nbofTransitionstoAdd = 0;

		debug("setTransitions:: not yet DeployedObj Length : " + nbofNotYetParams);

		// Likewise, this count covers not-deployed transitions of every policy and only gates the
		// add pass.
		for (int i =0; i < nbofNotYetParams; i++) {

			if (iNotDeployedParams[i].getClass().getName().indexOf(iParamTransitionClass)>=0){

				nbofTransitionstoAdd++;
				
			}
		}
		
		TransitionsNLSManager iTransitionDeployMgnt = new TransitionsNLSManager(context, iPolicy);
		// Renames are computed before any deletion, since the check compares the new set with the
		// to-be-deleted set.
		TransitionCustoDescription[] iDetectedRenamedTransitions = detectRenamedTransitions(iPolicy, iAppType, iNotDeployedParams, iToBeDeletedParams);
		
		if (null != iDetectedRenamedTransitions && iDetectedRenamedTransitions.length >0){
			iTransitionDeployMgnt.deployTransitionNLSforPolicy(iDetectedRenamedTransitions);
		}
		
		TransitionCustoDescription tempTransitiondel = new TransitionCustoDescription();
		
		if (nbofNotDeletedParams > 0){
			
			debug("deployTransitions::removing ...");
			
			ArrayList<TransitionCustoDescription> listofDeletedGoodTransitions = new ArrayList<TransitionCustoDescription>(); 
			
			for (int i =0; i < nbofToBeDeletedParamsObj; i++) {

				if (iToBeDeletedParams[i].getClass().getName().indexOf(iParamTransitionClass)>=0){

					tempTransitiondel = (TransitionCustoDescription)iToBeDeletedParams[i];
					debug("deployTransitions::Transition Name =  " + tempTransitiondel.getTransitionName() );
					
					// A renamed transition keeps its place in the policy; only its old parameter
					// is deleted.
					if (iPolicy.equalsIgnoreCase(tempTransitiondel.getPolicy())){
						if (!isTransitioninRenameMode(tempTransitiondel, iDetectedRenamedTransitions)){ // if not in rename mode
							debug("deployTransitions::Signature::Removing " + tempTransitiondel.getTransitionName() + " from : " + tempTransitiondel.getSourceStateName());
							
							if (curPolicylist[0].areTransitionsEditable()){
								iResult = iAddAndRemoveModupdate.removeTransitionFromState(context, tempTransitiondel.getSourceStateName(), tempTransitiondel.getTargetStateName(), tempTransitiondel.getTransitionInternalName());
								listofDeletedGoodTransitions.add(tempTransitiondel);
							}
							else {
								debug("deployTransitions::Tranitions " + tempTransitiondel.getTransitionName() + " are not editable for policy " + curPolicylist[0].getPolicyID());
							}
							
							if (iResult != 0){
								iLocalResult = iResult;
							}
						}                           
						else
						{
							debug("deployTransitions::deleteParameter::transition in policy not removed, in rename mode::" + tempTransitiondel.getTransitionName());
						}
						debug("deployTransitions::deleteParameter");
						// The parameter is deleted whether or not the policy was edited, so a
						// non-editable policy still loses the stored old copy.
						iResult = deleteParameter(iToBeDeletedParams[i]);
						if (iResult != 0){
							iLocalResult = iResult;
							debug("deployTransitions::deleteParameter:: Problem while deleting parameter"); 
						}
					}
					
					}
			}
			
			// Labels are removed only for transitions actually removed from an editable policy.
			if(listofDeletedGoodTransitions.size() > 0) {
				TransitionCustoDescription[] deletedGoodTransi = listofDeletedGoodTransitions.toArray(new TransitionCustoDescription[listofDeletedGoodTransitions.size()]);
				iTransitionDeployMgnt.removeDeployTransitionNLSforPolicy(deletedGoodTransi);
			}
		}
		
		if (nbofTransitionstoAdd > 0){
			debug("deployTransitions::Adding ..., nbofTransitionstoAdd = " + nbofTransitionstoAdd);
			debug("deployTransitions::generating NLS Transitions");
			// Labels are deployed for every not-deployed transition of the policy, including those
			// handled as renames above.
			iTransitionDeployMgnt.deployTransitionNLSforPolicy(getlistofTransitionsofPolicy(iPolicy, iNotDeployedParams));
			
			for (int i = 0 ; i < nbofNotYetParams; i++) {

				if (iNotDeployedParams[i].getClass().getName().indexOf(iParamTransitionClass)>=0){


					TransitionCustoDescription tempTransitionadd = (TransitionCustoDescription)iNotDeployedParams[i];

					if (iPolicy.equalsIgnoreCase(tempTransitionadd.getPolicy())){
						debug("tempTransition.getTransitionName()::Checking " + tempTransitionadd.getTransitionName());

						if (!isTransitioninRenameMode(tempTransitionadd, iDetectedRenamedTransitions)){

							debug("deployTransitions::Adding " + tempTransitionadd.getTransitionName() + " from : " + tempTransitionadd.getSourceStateName() + "for roles : "
									+ tempTransitionadd.getApproveRoles());
							
							String iCurFinalRoles = "";
							
							// For CBP, a named transition with empty approve roles takes the
							// policy's approvalRolesForNewTransitions value.
							if (iAppType.equalsIgnoreCase("CBP") && !"".equals(tempTransitionadd.getTransitionName()) && "".equalsIgnoreCase(tempTransitionadd.getApproveRoles())) {
								
								debug("::deployTransitions::approve Roles retrievedFromPolicyDescription :: "+ curPolicylist[0].getApprovalRoles());
								iCurFinalRoles = curPolicylist[0].getApprovalRoles();
								tempTransitionadd.setApproveRoles(iCurFinalRoles);
							} else if (TOUpgrade && iPolicy.contains("VPLM_SMB")) {
								
								String iApproveRolesFromDefault = getApproveRolesFromDefault(context, iPolicy, tempTransitionadd.getSourceStateName(), tempTransitionadd.getTargetStateName());
																
								debug("::deployTransitions::approve Roles retrieved using source and target state :: "+ iApproveRolesFromDefault);
								
								debug("::deployTransitions::approve Roles set for a transition :: "+ tempTransitionadd.getApproveRoles());
								
								iCurFinalRoles =  tempTransitionadd.getApproveRoles();
								
								if(!iApproveRolesFromDefault.equalsIgnoreCase(iCurFinalRoles) && !"".equalsIgnoreCase(iApproveRolesFromDefault)) tempTransitionadd.setApproveRoles(iApproveRolesFromDefault);
							}
							
							boolean iVPLMUpdateKey = false;
							
							// The flag passed to addTransitionbetweenStates is true only for CBP
							// transitions that have an internal name.
							if (iAppType.equalsIgnoreCase("CBP") && !"".equals(tempTransitionadd.getTransitionInternalName())) {
								iVPLMUpdateKey = true;
							}
							
							if (curPolicylist[0].areTransitionsEditable()){
								// Filters are looked up with the resolved approve roles, so they
								// must be final before this call.
								Hashtable<String, String> iTransFilters = getFilters(tempTransitionadd.getSourceStateName(), tempTransitionadd.getTargetStateName(), iPolicy, tempTransitionadd.getApproveRoles());
								iResult = iAddAndRemoveModupdate.addTransitionbetweenStates(context, tempTransitionadd.getSourceStateName(), tempTransitionadd.getTargetStateName(), tempTransitionadd.getTransitionInternalName(), tempTransitionadd.getApproveRoles(), iVPLMUpdateKey, iTransFilters);
							}
							else {
								debug("deployTransitions::Tranistion " + tempTransitionadd.getTransitionName() + " are not editable for policy " + curPolicylist[0].getPolicyID());
							}
							
							if (iResult != 0){
								iLocalResult = iResult;
							}
						}                           
						else
						{
							debug("deployTransitions::transition in rename mode::" + tempTransitionadd.getTransitionName());
						}
						
					// Each not-deployed transition of the policy is marked deployed even when the
					// policy was not editable or the transition was a rename.
					setIsDeployed(iNotDeployedParams[i],true);
					}
				}
			}
		}
		
		// Outside UI mode the policy's transitions are copied to its alter policies; the result of
		// that copy is not added to the return value.
		if (!iChangeName.equals("") && !iChangeName.isEmpty()){
			if(!UIMode){
				deployAlterPolicyTransitions(curPolicylist[0]);
			}
			
		}
		
		return iLocalResult;
	}
	
	/**
	 * Copies every stored transition of the source policy to each comma-separated alter policy
	 * through setTransitions. That call reruns integrity processing, resets the target's
	 * transitions and deploys them. The internal name becomes the transition name and the user
	 * name the NLS name. The same exchange objects are relabelled for each target. The method
	 * returns 0 regardless of setTransitions results.
	 */
	private int deployAlterPolicyTransitions(PolicyCustoDescription tempPolicyDescription) {
		
		String iPolicyName = tempPolicyDescription.getAlterPolicy();
		String iPolicy = tempPolicyDescription.getPolicyID();
		
		IXPParameter[] iParams = getParameters();
		int nbofParamObj = 0;
		
		 	
		for ( IXPParameter iParam : iParams) {
			if (iParam.getClass().getName().indexOf(iParamTransitionClass)>=0){
				TransitionCustoDescription tempTransi = (TransitionCustoDescription)iParam;
				if (tempTransi.getPolicy().equalsIgnoreCase(iPolicy)){
					nbofParamObj++;
				}
			}
		}
		
		TransitionCustoExchange[] iTransitionExchange = new TransitionCustoExchange[nbofParamObj];
		
		for (int i = 0 ; i < nbofParamObj; i++){
    		iTransitionExchange[i] = new TransitionCustoExchange(); 
    	}
		
		int j = 0;
		
		for (int i = 0 ; i < iParams.length; i++){
			if (iParams[i].getClass().getName().indexOf(iParamTransitionClass)>=0){
				TransitionCustoDescription tempTransi = (TransitionCustoDescription)iParams[i];
				if (tempTransi.getPolicy().equalsIgnoreCase(iPolicy)){
					iTransitionExchange[j].setTransitionName(tempTransi.getTransitionInternalName());
					iTransitionExchange[j].setTransitionNLSName(tempTransi.getTransitionUserName());
					iTransitionExchange[j].setSourceStateName(tempTransi.getSourceStateName());
					iTransitionExchange[j].setTargetStateName(tempTransi.getTargetStateName());
					iTransitionExchange[j].setCritical(tempTransi.isCritical());
					j++;
				}
    		}
    	}
		
		if (iTransitionExchange.length > 0){
			String[] iPolicyNameArray =  iPolicyName.split(",");
			
			for (String iName: iPolicyNameArray) {
				for (int i = 0 ; i < iTransitionExchange.length; i++){
					iTransitionExchange[i].setPolicy(iName);
				}
			setTransitions(getContext(), iTransitionExchange);
			}
		}
		
		return 0;
	}

	/**
	 * Returns the transitions of the named policy, ignoring case, from tempIXP as references to
	 * the stored objects, or null when none matches.
	 */
	private TransitionCustoDescription[] getlistofTransitionsofPolicy(String iPolicyName, IXPParameter[] tempIXP){
		
		TransitionCustoDescription[] iFinalListofTransitions = null;

		int nbofParams = tempIXP.length;
		int nbofTransi= 0;
		TransitionCustoDescription tempTransi = null ;
		
		for (int i =0; i < nbofParams; i++) {

			if (tempIXP[i].getClass().getName().indexOf(iParamTransitionClass)>=0){
			
				tempTransi = (TransitionCustoDescription)tempIXP[i];
				if (iPolicyName.equalsIgnoreCase(tempTransi.getPolicy())){
					nbofTransi++;
				}
			}
		}
		
		if (nbofTransi > 0){
			int nbofTransi2= 0;
			iFinalListofTransitions = new TransitionCustoDescription[nbofTransi];
			
			for (int i = 0 ; i < nbofTransi; i++){
				iFinalListofTransitions[i] = new TransitionCustoDescription();
			}
			
			for (int i =0; i < nbofParams; i++) {
	
				if (tempIXP[i].getClass().getName().indexOf(iParamTransitionClass)>=0){
					tempTransi = (TransitionCustoDescription)tempIXP[i];
					if (iPolicyName.equalsIgnoreCase(tempTransi.getPolicy())){
						iFinalListofTransitions[nbofTransi2++] = tempTransi;
					}
				}
			}
		}
		
		return iFinalListofTransitions;
	}
	
	/**
	 * A transition is in rename mode when the rename list holds one with the same source and
	 * target, ignoring case; a null list means no renames.
	 */
	private boolean isTransitioninRenameMode(TransitionCustoDescription iTrans, TransitionCustoDescription[] iListofRenamedTransitions){
		
		debug("isTransitioninRenameMode::?? " + iTrans.getTransitionName());
		if (null != iListofRenamedTransitions){
			int iNumberofRenamedTransitions = iListofRenamedTransitions.length;
			for (int i = 0; i < iNumberofRenamedTransitions; i++){
				if (iListofRenamedTransitions[i].getSourceStateName().equalsIgnoreCase(iTrans.getSourceStateName()) && iListofRenamedTransitions[i].getTargetStateName().equalsIgnoreCase(iTrans.getTargetStateName()) ){
					return true;
				}
			}
		}

		debug("isTransitioninRenameMode::no rename mode for " + iTrans.getTransitionName());
		return false;		
	}

	private int  deployStatesInPolicy(String iPolicy, String[] statesinPolicy, String iOp){
		
		debug("Inside deployStatesInPolicy::" + iPolicy);
		
        return 0;
	}
	
	/**
	 * Redeploys states, transitions and checks for every handled policy, in that order per policy,
	 * and returns the last nonzero code, else 0. TOUpgrade is set for the whole run so that
	 * deployTransitions reconciles approve roles, and it is cleared after the loop.
	 */
	public int deploy(){
		
		debug("Inside deploy");
		TOUpgrade = true;
		Context context = getContext();
		context.getTenant();
		int iResult = 0;
		
		
		// Each policy's states and transitions are deployed by ID, so UIMode still controls
		// propagation to alter policies during this run.
		PolicyCustoDescription[] iPolicies = getAllHandledPolicies();
		debug("deploy::OnPremise");
		for(int i=0; i<iPolicies.length; i++){
			int iLocalResult = deployStates(iPolicies[i].getPolicyID());
			if (iLocalResult != 0){
				iResult = iLocalResult;
			}
			
			iLocalResult = deployTransitions(iPolicies[i].getPolicyID());
			if (iLocalResult != 0){
				iResult = iLocalResult;
			}
			
			iLocalResult = deployLifecycleChecks(iPolicies[i].getPolicyID());
			if (iLocalResult != 0){
				iResult = iLocalResult;
			}
			
		}
		TOUpgrade = false;
		debug("Deploy returning::"+iResult);
		return iResult;
	}
	
	
	public int getData(){
		
		return 0;
	}

	/**
	 * Delegates to the base class reset with this handler.
	 */
	public int reset(){

		return super.reset(this);
	}
	

	
	//Start PolicyCustoDescription Related
	public PolicyCustoDescription getPolicyDescription(String iPolicy){
		
		debug("::getPolicyDescriptions for : " + iPolicy );
		
		String modifyTransitions = "modifyTopology";
		String modifyStatesNames = "renameStates";
		String NLSStateFile = "NLSStateFileName";
		String NLSLangs ="lang";
		String NLSAdditionalFiles = "complementaryPropFiles"; 
		String appType = "appType";
		String approvalForNewTransitionsKey= "approvalRolesForNewTransitions";
		String alterPolicy = "alterPolicy";
		
		String[] iListofExpectedParameters = new String[8];
		
		
		iListofExpectedParameters[0] = modifyTransitions;
		iListofExpectedParameters[1] = modifyStatesNames;
		iListofExpectedParameters[2] = NLSStateFile;
		iListofExpectedParameters[3] = NLSLangs;
		iListofExpectedParameters[4] = NLSAdditionalFiles;
		iListofExpectedParameters[5] = appType;
		iListofExpectedParameters[6] = approvalForNewTransitionsKey;
		iListofExpectedParameters[7]= alterPolicy;
		
		ParameterizationDefinition iLifecycleDef = ParameterizationDefinition.getFirstDefinition(getContext(), -2, "LifecycleTopology");
		ParameterizationDefinition[] iFamilyDef = iLifecycleDef.getDefinitions(getContext(), "Family");
		int iXMLFamilyIterator = -1;
     
		for(int i =0; i < iFamilyDef.length; i++)
		{
			 
		     // The family is located by its policyID constant, not by its definition ID.
		     if(iPolicy.equalsIgnoreCase(iFamilyDef[i].getConstantValue(getContext(),"policyID"))){
		     
		    	 debug("getPolicyDescription::" + iFamilyDef[i].getID());
		         
		    	 debug("getPolicyDescription::Policy Family found :" + iFamilyDef[i].getID());
		         iXMLFamilyIterator =  i;
		         break;
		     }
		}
		
		if (iXMLFamilyIterator == -1){
			 
			 debug("::getPolicyDescriptions:: Serious Problem, no PolicyCustoDescription found !!");
			 return null;
		 }
		
		Hashtable<String, String> iOptionalTableForDefaults = getOptionalTableForPolicies();
		
		String finalValue = "";
		String[] retValuesOfParams = new String[iListofExpectedParameters.length];
	
		boolean isApprovableFromXML = true;
			
		for (int i = 0; i < iListofExpectedParameters.length; i++){
			
			finalValue = "";
			String iValue = iFamilyDef[iXMLFamilyIterator].getConstantValue(getContext(),iListofExpectedParameters[i]); //found the correct family ID
			
			debug("::getPolicyDescriptions::value from XML " + iValue + " for " + iListofExpectedParameters[i] );

			if (iValue == null){
			 
			 debug("::getPolicyDescriptions::null, for " + iListofExpectedParameters[i] + " getitfromdefault");
			 
			 // ApprovalFromXML is false exactly when approvalRolesForNewTransitions is absent from
			 // this family, even when a default value fills it below.
			 if(approvalForNewTransitionsKey.equals(iListofExpectedParameters[i])){
				 
				 isApprovableFromXML = false;
			 }
			 
			 if (iOptionalTableForDefaults.containsKey(iListofExpectedParameters[i])){
				 finalValue = iOptionalTableForDefaults.get(iListofExpectedParameters[i]);
				 debug("::getPolicyDescriptions:: " + iListofExpectedParameters[i] + " is an optional arg with value " + finalValue);
			}else{
				 debug("::getPolicyDescriptions::serious problem for " + iListofExpectedParameters[i] + "mandatory, and not in XML !");
				 finalValue = "";
			 }
			}else{
				finalValue = iValue;
			}
			
			retValuesOfParams[i] = finalValue;
		}
		
		PolicyCustoDescription tmpPolicyDescr = new PolicyCustoDescription();
		tmpPolicyDescr.setPolicyID(iPolicy);
		// Boolean.valueOf gives true only for "true", ignoring case, so an absent non-optional
		// modifyTopology or renameStates reads as false. getPolicyEditabilityStatus treats an
		// absent value as true instead.
		tmpPolicyDescr.setTransitionsEditable(Boolean.valueOf(retValuesOfParams[0]));
		tmpPolicyDescr.setStatesRenamable(Boolean.valueOf(retValuesOfParams[1]));
		tmpPolicyDescr.setStateNLSFileName(retValuesOfParams[2]);
		tmpPolicyDescr.setLangs(retValuesOfParams[3]);
		tmpPolicyDescr.setComplementaryNLSFiles(retValuesOfParams[4]);
		tmpPolicyDescr.setAppType(retValuesOfParams[5]);
		tmpPolicyDescr.setApprovalRoles(retValuesOfParams[6]);
		tmpPolicyDescr.setAlterPolicy(retValuesOfParams[7]);
		
		//Retrieve defaultPolicy NLS
		tmpPolicyDescr.setPolicyNLSKey(iFamilyDef[iXMLFamilyIterator].getNlsKey());
		tmpPolicyDescr.setPolicyTooltip(iFamilyDef[iXMLFamilyIterator].getTooltipNlsKey());
		tmpPolicyDescr.setPolicyNLSFileName(iFamilyDef[iXMLFamilyIterator].getNlsFileName());
		// The handled types are joined into a comma-separated string of the policy's governed type
		// IDs.
		tmpPolicyDescr.setHandledObjTypeChecks(getAllTypesListString(iPolicy));
		tmpPolicyDescr.setApprovalFromXML(isApprovableFromXML);
		
		debug("getPolicyDescriptions    > policyID = " + tmpPolicyDescr.getPolicyID());
        debug("getPolicyDescriptions    > modifyTopology = " + tmpPolicyDescr.areTransitionsEditable());
        debug("getPolicyDescriptions    > renameStates = " + tmpPolicyDescr.areStatesRenamable());
        debug("getPolicyDescriptions    > NLSStateFileName = " + tmpPolicyDescr.getNLSStateFileName());
        debug("getPolicyDescriptions    > lang = " + tmpPolicyDescr.getLangs());
        debug("getPolicyDescriptions    > listOfGovernedTypes = "+ tmpPolicyDescr.getHandledObjTypeChecks());
        debug("getPolicyDescriptions    > ComplementaryList = " + tmpPolicyDescr.getComplementaryNLSFiles());
        debug("getPolicyDescriptions    > NLSKey = " + tmpPolicyDescr.getPolicyNLSKey());
        debug("getPolicyDescriptions    > NLSFileName = " + tmpPolicyDescr.getPolicyNLSFileName());
        debug("getPolicyDescriptions    > getAppovableFromXML = " + tmpPolicyDescr.getApprovalFromXML());
        debug("getPolicyDescriptions    > AppType = " + tmpPolicyDescr.getAppType());
        debug("getPolicyDescriptions    > AppovableForNew = " + tmpPolicyDescr.getApprovalRoles());
	
     return tmpPolicyDescr;
		
	}
	
	/**
	 * Finds new transitions of the policy that replace a to-be-deleted one with the same source
	 * and target, ignoring case. For VPM any such pair counts. For other app types the internal
	 * name must match and the user name differ. Example: old A to B "t1"/"Go" and new A to B
	 * "t1"/"Send" is a rename. Equal user names are not, so that transition is removed and added
	 * again. It returns the new transitions, or null when none.
	 */
	private TransitionCustoDescription[] detectRenamedTransitions(String iPolicy, String iAppType, IXPParameter[] iListofReferencedParams, IXPParameter[] iListoFDelParams){
		
		TransitionCustoDescription[] iFinalListofDetectedRenamedTransi = null;
		int nbofReferencedParams  = iListofReferencedParams.length;
		int nbofDeletedParams = iListoFDelParams.length;
		int nbofiDetectedRenamedTransi = 0;
		TransitionCustoDescription tempTransiRef = null;
		TransitionCustoDescription tempTransiDel = null;
		
		for (int i = 0; i < nbofReferencedParams; i++){
			if (iListofReferencedParams[i].getClass().getName().indexOf(iParamTransitionClass)>=0){
				tempTransiRef = (TransitionCustoDescription)iListofReferencedParams[i];
				if (tempTransiRef.getPolicy().equalsIgnoreCase(iPolicy)) {
					
					for (int j = 0; j < nbofDeletedParams; j ++){
					
						if (iListoFDelParams[j].getClass().getName().indexOf(iParamTransitionClass)>=0){
							
							tempTransiDel = (TransitionCustoDescription)iListoFDelParams[j];
							
							if (iPolicy.equalsIgnoreCase(tempTransiDel.getPolicy())){
								
								if (tempTransiRef.getSourceStateName().equalsIgnoreCase(tempTransiDel.getSourceStateName()) && tempTransiRef.getTargetStateName().equalsIgnoreCase(tempTransiDel.getTargetStateName())){
									// only the first deleted transition with the same source and target is considered
									if("VPM".equalsIgnoreCase(iAppType)){
										nbofiDetectedRenamedTransi++;
										debug("detectRenamedTransitions::Renamed TransitionDetected::" + tempTransiDel.getTransitionInternalName());
									}  else{									
										if (!tempTransiDel.getTransitionUserName().equals(tempTransiRef.getTransitionUserName()) && tempTransiDel.getTransitionInternalName().equals(tempTransiRef.getTransitionInternalName())){
											nbofiDetectedRenamedTransi++;
											debug("detectRenamedTransitions::Renamed TransitionDetected::" + tempTransiDel.getTransitionInternalName());
											debug("detectRenamedTransitions:: tempTransitiondel.getTransitionUserName():: " +  tempTransiDel.getTransitionUserName() + " -> tempTransition.getTransitionUserName():: " +  tempTransiRef.getTransitionUserName());
										}else{
											debug("detectRenamedTransitions:: CBP Use Case::" + tempTransiDel.getSourceStateName() + " ->" + tempTransiDel.getTargetStateName() + " blank, no renaming");
											debug("detectRenamedTransitions:: tempTransitiondel.getTransitionUserName():: " +  tempTransiDel.getTransitionUserName() + " -> tempTransition.getTransitionUserName():: " +  tempTransiRef.getTransitionUserName());
										}
									}
									break;
								}
							}
						}
					}
				}
			}
		}
		
		if (nbofiDetectedRenamedTransi > 0){
			
			debug("detectRenamedTransitions::nb of renamed transitions = " + nbofiDetectedRenamedTransi);
			
			int nbofiDetectedRenamedTransi1 = 0;
			
			// The fill pass repeats the count pass test and break pattern, so exactly
			// nbofiDetectedRenamedTransi slots are written.
			iFinalListofDetectedRenamedTransi = new TransitionCustoDescription[nbofiDetectedRenamedTransi];
			
			for (int i = 0; i < nbofiDetectedRenamedTransi; i++){
				iFinalListofDetectedRenamedTransi[i] = new TransitionCustoDescription();
			}
			
			for (int i = 0; i < nbofReferencedParams; i++){
				if (iListofReferencedParams[i].getClass().getName().indexOf(iParamTransitionClass)>=0){
					tempTransiRef = (TransitionCustoDescription)iListofReferencedParams[i];
					if (tempTransiRef.getPolicy().equalsIgnoreCase(iPolicy)) {
						
						for (int j = 0; j < nbofDeletedParams; j ++){
						
							if (iListoFDelParams[j].getClass().getName().indexOf(iParamTransitionClass)>=0){
								
								tempTransiDel = (TransitionCustoDescription)iListoFDelParams[j];
								
								if (iPolicy.equalsIgnoreCase(tempTransiDel.getPolicy())){
									
									if (tempTransiRef.getSourceStateName().equalsIgnoreCase(tempTransiDel.getSourceStateName()) && tempTransiRef.getTargetStateName().equalsIgnoreCase(tempTransiDel.getTargetStateName())){
										
										if("VPM".equalsIgnoreCase(iAppType)){
											debug("detectRenamedTransitions::adding" + tempTransiDel.getTransitionInternalName());
											iFinalListofDetectedRenamedTransi[nbofiDetectedRenamedTransi1++] = tempTransiRef;
											break;
										}else{										
											if (!tempTransiDel.getTransitionUserName().equals(tempTransiRef.getTransitionUserName()) && tempTransiDel.getTransitionInternalName().equals(tempTransiRef.getTransitionInternalName())){
												debug("detectRenamedTransitions::Renamed TransitionDetected::" + tempTransiDel.getTransitionInternalName());
												iFinalListofDetectedRenamedTransi[nbofiDetectedRenamedTransi1++] = tempTransiRef;
												break;
											}else{
												debug("detectRenamedTransitions:: CBP Use Case::" + tempTransiDel.getSourceStateName() + " ->" + tempTransiDel.getTargetStateName() + " blank, no renaming");
												break;
											}
										}
									}
								}
							}
						}
					}
				}
			}
			
		}
		else{
			
			debug("detectRenamedTransitions::no renaming detected");
			
		}
		
		return iFinalListofDetectedRenamedTransi;
	
	}
	
	/**
	 * Encodes the policy's modifyTopology and renameStates constants, each true when absent, as 0
	 * both editable, 1 states only, 2 transitions only, 3 neither, or -1 when no family has this
	 * policyID. Example: modifyTopology "false" with renameStates absent gives 1.
	 */
	private int getPolicyEditabilityStatus(String iPolicy){
		//read the info about the policy
		
		String modifyTransitions = "modifyTopology";
		String modifyStatesNames = "renameStates";
		
		boolean iModifiableTransitions = true; //allowed by default
		boolean iModifiableStates = true; //allowed by default
		
		ParameterizationDefinition iLifecycleDef = ParameterizationDefinition.getFirstDefinition(getContext(), -2, "LifecycleTopology");
		ParameterizationDefinition[] iFamilyDef = iLifecycleDef.getDefinitions(getContext(), "Family");
		int iXMLFamilyIterator = -1;
     
		for(int i =0; i < iFamilyDef.length; i++)
		{
			 
		     if(iPolicy.equalsIgnoreCase(iFamilyDef[i].getConstantValue(getContext(),"policyID"))){
		     
		    	 debug("getPolicyEditabilityStatus::" + iFamilyDef[i].getID());
		         
		    	 debug("getPolicyEditabilityStatus::Policy Family found :" + iFamilyDef[i].getID());
		         iXMLFamilyIterator =  i;
		         break;
		     }
		}
		
		if (iXMLFamilyIterator == -1){
			 
			 debug("::getPolicyEditabilityStatus:: Serious Problem, no Policy found !!");
			 return -1;
		 }
	
		String iValue = iFamilyDef[iXMLFamilyIterator].getConstantValue(getContext(),modifyTransitions); //found the correct family ID
			
		debug("::getPolicyEditabilityStatus::value from XML " + iValue + " for " + modifyTransitions );

		if (iValue == null){
			 
			 debug("::getPolicyEditabilityStatus::null, for " + modifyTransitions + " keep default = true");
			 
		}
		else
		{
			// Boolean.parseBoolean gives true only for "true", ignoring case; any other present
			// value makes the setting false.
			iModifiableTransitions = Boolean.parseBoolean(iValue);
		}
		
		
		iValue = iFamilyDef[iXMLFamilyIterator].getConstantValue(getContext(),modifyStatesNames); //found the correct family ID
		
		debug("::getPolicyEditabilityStatus::value from XML " + iValue + " for " + modifyStatesNames );

		if (iValue == null){
			 
			 debug("::getPolicyEditabilityStatus::null, for " + modifyStatesNames + " keep default = true");
			 
		}
		else
		{
			iModifiableStates = Boolean.parseBoolean(iValue);
		}
		
		int iResult = -1;
		
		if (iModifiableStates && iModifiableTransitions) {
			iResult = 0;
		}else if (iModifiableStates && !iModifiableTransitions){
			iResult = 1;
		}else if (!iModifiableStates && iModifiableTransitions){
			iResult = 2;
		}else {
			iResult = 3;
		}
		
		debug("getPolicyEditabilityStatus::Returning " + iResult);
		
		return iResult;
	}
	
	/**
	 * Returns {appType, NLSStateFileName, complementaryPropFiles} for the policy, with absent
	 * constants as "" and no Default_Policy fallback, or null when no family matches.
	 */
	private String[] getPolicyNLSElements(String iPolicy){
		
		
		String appType = "appType";
		String NLSStateFile = "NLSStateFileName";
		String NLSAdditionalFiles = "complementaryPropFiles";
		
		String iValue ="";
		String iNLSelement = "";
		
		String[] iListofExpectedParameters = new String[3];
		
		iListofExpectedParameters[0] = appType;
		iListofExpectedParameters[1] = NLSStateFile;
		iListofExpectedParameters[2] = NLSAdditionalFiles;
		
		ParameterizationDefinition iLifecycleDef = ParameterizationDefinition.getFirstDefinition(getContext(), -2, "LifecycleTopology");
		ParameterizationDefinition[] iFamilyDef = iLifecycleDef.getDefinitions(getContext(), "Family");
		int iXMLFamilyIterator = -1;
     
		for(int i =0; i < iFamilyDef.length; i++)
		{
			 
		     if(iPolicy.equalsIgnoreCase(iFamilyDef[i].getConstantValue(getContext(),"policyID"))){
		     
		    	 debug("getPolicyNLSElements::" + iFamilyDef[i].getID());
		         
		    	 debug("getPolicyNLSElements::Policy Family found :" + iFamilyDef[i].getID());
		         iXMLFamilyIterator =  i;
		         break;
		     }
		}
		
		if (iXMLFamilyIterator == -1){
			 
			 debug("::getPolicyNLSElements:: Serious Problem, no Policy found !!");
			 return null;
		 }
		
		String retValuesOfParams[] = new String[iListofExpectedParameters.length];
	
		for (int i = 0; i < iListofExpectedParameters.length; i++){
			
			 iValue = iFamilyDef[iXMLFamilyIterator].getConstantValue(getContext(),iListofExpectedParameters[i]); //found the correct family ID
			
			 debug("::getPolicyNLSElements::value from XML " + iValue + " for " + iListofExpectedParameters[i] );
			 
			 if (iValue == null){
				 
				 debug("::getPolicyNLSElements::null, for " + iListofExpectedParameters[i]);
				 
				 iNLSelement = "";
				 
			 }else {
				 
				 iNLSelement = iValue;
			 }
	  
			 retValuesOfParams[i] = iNLSelement;
		}
	
		return retValuesOfParams;
		
	}
	
	/**
	 * Builds a description for each Family other than Default_Policy that has a non-empty
	 * policyID. A first pass counts them so the array can be sized, and a second pass fills the
	 * entries in family order with the nine settings, defaults and handled types. Unlike
	 * getPolicyDescription, approval roles, tooltip and the approval-from-XML flag are not set
	 * here.
	 */
	public PolicyCustoDescription[] getAllHandledPolicies(){
		
		debug("::getAllHandledPolicies");
		
		PolicyCustoDescription[] iPolicies = null;
	
		String iFamilyID = "policyID";
		
		String modifyTransitions = "modifyTopology";
		String modifyStatesNames = "renameStates";
		String NLSStateFile = "NLSStateFileName";
		String NLSLangs ="lang";
		String NLSAdditionalFiles = "complementaryPropFiles"; 
		String appType = "appType";
		String alterPolicy = "alterPolicy";
		String hiddenPolicy = "hiddenPolicy";
		
		String[] iListofExpectedParameters = new String[9];
		
		iListofExpectedParameters[0] = modifyTransitions;
		iListofExpectedParameters[1] = modifyStatesNames;
		iListofExpectedParameters[2] = NLSStateFile;
		iListofExpectedParameters[3] = NLSLangs;
		iListofExpectedParameters[4] = NLSAdditionalFiles;
		iListofExpectedParameters[5] = appType;
		iListofExpectedParameters[6] = iFamilyID;
		iListofExpectedParameters[7] = alterPolicy;
		iListofExpectedParameters[8] = hiddenPolicy;
		
		ParameterizationDefinition iLifecycleDef = ParameterizationDefinition.getFirstDefinition(getContext(), -2, "LifecycleTopology");
		ParameterizationDefinition[] iFamilyDef = iLifecycleDef.getDefinitions(getContext(), "Family");
		int iXMLFamilyIterator = iFamilyDef.length;
		int iKeyCounter = 0;
		
		for(int i =0; i < iXMLFamilyIterator; i++){
			// The Default_Policy family is compared by definition ID, ignoring case; it only
			// provides defaults and is never returned as a policy.
			if(!"Default_Policy".equalsIgnoreCase(iFamilyDef[i].getID())){
		     
		    	String iPolicyID = iFamilyDef[i].getConstantValue(getContext(),iFamilyID);
		    	if (null == iPolicyID || "".equals(iPolicyID)){
		    		
		    	}else{
		    		iKeyCounter++;
		    	}
		    }
		}
		
		debug("::getAllHandledPolicies::Nb of Policies to Handle " + iKeyCounter);
		
		iPolicies = new PolicyCustoDescription[iKeyCounter];
		
		for (int i =0; i < iPolicies.length; i++){

			iPolicies[i] = new PolicyCustoDescription();
		}
		
		Hashtable<String, String> iOptionalTableForDefaults = getOptionalTableForPolicies();
		
		//start the 2nd loop
		iKeyCounter = 0;
		
		// The second pass must skip exactly the families the first pass skipped, or iKeyCounter
		// would leave the array.
		for(int i =0; i < iFamilyDef.length; i++)
		{
			if(!"Default_Policy".equalsIgnoreCase(iFamilyDef[i].getID())){
		     
		    	String iPolicy = iFamilyDef[i].getConstantValue(getContext(),iFamilyID);
		    	
		    	if (null == iPolicy || "".equals(iPolicy)){
		    	
		    		
		    		debug("::getAllHandledPolicies:: " + iFamilyDef[i].getID() + " is not defined in XML file, Skipping");
		    		
		    	}else{
		    		
		    		debug("::getAllHandledPolicies::Handling " + iFamilyDef[i].getID());
		    		
		    		String finalValue = "";
		    		
            		String[] retValuesOfParams = new String[iListofExpectedParameters.length];
		    	
            		for (int iloc = 0; iloc < iListofExpectedParameters.length; iloc++){
            			
            			 finalValue = "";
            			 String iValue = iFamilyDef[i].getConstantValue(getContext(),iListofExpectedParameters[iloc]); //found the correct family ID
            			
            			 debug("::getAllHandledPolicies::value from XML " + iValue + " for " + iListofExpectedParameters[iloc] );
            			 
            			 if (iValue == null){
            				 
            				 debug("::getAllHandledPolicies::null, for " + iListofExpectedParameters[iloc] + " getitfromdefault");
            				 
            				 if (iOptionalTableForDefaults.containsKey(iListofExpectedParameters[iloc])){
            					 finalValue = iOptionalTableForDefaults.get(iListofExpectedParameters[iloc]);
            					 debug("::getAllHandledPolicies:: " + iListofExpectedParameters[iloc] + " is an optional arg with value " + finalValue);
            				}else{
            					 debug("::getAllHandledPolicies::serious problem for " + iListofExpectedParameters[iloc] + "mandatory, and not in XML !");
            					 finalValue = "";
            				 }            				 
            			
            			 }else{
            				 
            				 finalValue = iValue;
            			 }
                  
            			 retValuesOfParams[iloc] = finalValue;
            		}
            		
            		iPolicies[iKeyCounter].setTransitionsEditable(Boolean.valueOf(retValuesOfParams[0]));
            		iPolicies[iKeyCounter].setStatesRenamable(Boolean.valueOf(retValuesOfParams[1]));
            		iPolicies[iKeyCounter].setStateNLSFileName(retValuesOfParams[2]);
            		iPolicies[iKeyCounter].setLangs(retValuesOfParams[3]);
            		iPolicies[iKeyCounter].setComplementaryNLSFiles(retValuesOfParams[4]);
            		iPolicies[iKeyCounter].setAppType(retValuesOfParams[5]);
            		// The policy ID comes from the same settings loop as the other values, through
            		// the policyID entry at index 6.
            		iPolicies[iKeyCounter].setPolicyID(retValuesOfParams[6]);
            		iPolicies[iKeyCounter].setAlterPolicy(retValuesOfParams[7]);  
            		iPolicies[iKeyCounter].setHiddenPolicy(retValuesOfParams[8]);
            		//Retrieve defaultPolicy NLS
            		iPolicies[iKeyCounter].setPolicyNLSKey(iFamilyDef[i].getNlsKey());
            		iPolicies[iKeyCounter].setPolicyNLSFileName(iFamilyDef[i].getNlsFileName());
            		String tempListofTypes = "";
            		
            		//Get the list
            		tempListofTypes = getAllTypesListString(iPolicies[iKeyCounter].getPolicyID());
            		iPolicies[iKeyCounter].setHandledObjTypeChecks(tempListofTypes);
            		
            		debug("getAllHandledPolicies    > policyID = " + iPolicies[iKeyCounter].getPolicyID());
            		debug("getAllHandledPolicies    > modifyTopology = " + iPolicies[iKeyCounter].areTransitionsEditable());
            		debug("getAllHandledPolicies    > renameStates = " + iPolicies[iKeyCounter].areStatesRenamable());
            		debug("getAllHandledPolicies    > NLSFileName = " + iPolicies[iKeyCounter].getNLSStateFileName());
            		debug("getAllHandledPolicies    > lang = " + iPolicies[iKeyCounter].getLangs());
            		debug("getAllHandledPolicies    > listOfGovernedTypes = "+iPolicies[iKeyCounter].getHandledObjTypeChecks());
            		debug("getAllHandledPolicies    > ComplementaryList = " + iPolicies[iKeyCounter].getComplementaryNLSFiles());
            		debug("getAllHandledPolicies    > NLSKey = " + iPolicies[iKeyCounter].getPolicyNLSKey());
            		debug("getAllHandledPolicies    > NLSFileName = " + iPolicies[iKeyCounter].getPolicyNLSFileName());
            		debug("getAllHandledPolicies    > AppType = " + iPolicies[iKeyCounter].getAppType());
            		
            		iKeyCounter++;
		    	}
		    }
		}
     
     debug("getAllHandledPolicies::Returning");
     return iPolicies;
	}
	
	/**
	 * Reads the comma-separated listofOptionalAttributes property of the Default_Policy family and
	 * maps each listed name to its property value. Example: "lang,appType" yields two keys. The
	 * family and that property must exist, and each listed value must be non-null, since
	 * Hashtable.put rejects null.
	 */
	private Hashtable<String, String> getOptionalTableForPolicies(){
		
		debug("getOptionalFieldsForPolicy");
		
		ParameterizationDefinition iDefaultDef = ParameterizationDefinition.getFirstDefinition(getContext(), -2, "LifecycleTopology").getDefinition(getContext(), "Family", "Default_Policy");
        
        String iListofOptionalAttributes = iDefaultDef.getPropertiesItemValue(getContext(),"listofOptionalAttributes");
        
        debug("getOptionalFieldsForPolicy::listofDefaultAttributes::" + iListofOptionalAttributes);
        
        String[] iListofDefaultAttributes = iListofOptionalAttributes.split(",");
        
        Hashtable<String, String> iOptionalFields = new Hashtable<String, String>(iListofDefaultAttributes.length);
        
        for (String curprop:iListofDefaultAttributes){
        	
        	String iValue = iDefaultDef.getPropertiesItemValue(getContext(), curprop);
        	
        	debug("getOptionalFieldsForPolicy::key = " + curprop + " value = " + iValue);
        	
        	iOptionalFields.put(curprop, iValue);
        }
        
        return iOptionalFields;
	}
	

	/**
	 * Lists rule descriptions from the parameterization properties of this handler's category.
	 * Rule IDs come from the query "Domain=<category>|RULECOLLECTION=<?>". For each rule, ruleID,
	 * ruleNLSKey and ruleNLSTooltipKey are then queried by appending "=<rule>|<key>=<?>".
	 */
	public RuleDescription[] getRulesList(){
		
		debug ("Inside getRulesList");
		
		String domainRuleType = "RULECOLLECTION";
		String  iRuleKey = "ruleID";
		String  iNLSKey = "ruleNLSKey";
		String  iNLSTooltipKey = "ruleNLSTooltipKey";
	
		String category = getParameterizationProperties().getCategory(this.getClass().getName());
    
		String[] iRuleList = getParameterizationProperties().get("Domain=" + category + "|" + domainRuleType + "=<?>");
		String[] iListofelttoHandle = {iRuleKey, iNLSKey, iNLSTooltipKey};
	
		RuleDescription[] tempRuleDescriptionS = new RuleDescription[iRuleList.length];
	
		for(int i = 0; i < tempRuleDescriptionS.length; i++){
    	
			tempRuleDescriptionS[i] = new RuleDescription();
		}
	
		for(int i = 0; i < iRuleList.length; i++){
    	
			String[] tempProperties = new String[iListofelttoHandle.length];
    	
			for(int j = 0; j < iListofelttoHandle.length; j++){
        		
				String[] tempPropertiesName = getParameterizationProperties().get("Domain=" + category + "|" + domainRuleType + "=" + iRuleList[i] + "|" + iListofelttoHandle[j]+ "=<?>");
        
				// A property answered by anything other than exactly one value is stored as "".
				if(tempPropertiesName.length == 1) tempProperties[j] = tempPropertiesName[0];
				else tempProperties[j] = "";
			}
        
			debug("getRulesList    > RULEID = " + tempProperties[0]);
			debug("getRulesList    > NLSKEY = " + tempProperties[1]);
			debug("getRulesList    > NLSTooltipKey = " + tempProperties[2]);
			tempRuleDescriptionS[i].setRuleID(tempProperties[0]);
			tempRuleDescriptionS[i].setRuleNLSKey(tempProperties[1]);
			tempRuleDescriptionS[i].setRuleNLSTooltipKey(tempProperties[2]);
		}
	
		return tempRuleDescriptionS;
	}
	
	/**
	 * Returns the type's supportedRules split on commas; getTypeDescription returns null for an
	 * unknown type, so the type must be governed by the given policy or by some family.
	 */
	public String[] getUserDefinedRulesListForType(String iTypeID, String... iPolicy){
		
		debug("getUserDefinedRulesListForType  For :: " + iTypeID);
		
		TypeCustoDescription iCU = getTypeDescription(iTypeID, iPolicy);
		
		debug("getUserDefinedRulesListForType  List of Rules is :: " + iCU.getListofSupportedRules());
		
		return iCU.getListofSupportedRules().split(",");
	}
	
	/**
	 * Finds a governed type by typeId, ignoring case. With a policy only that family's
	 * GovernedType definitions are searched; without one, every family except Default_Policy is
	 * searched in order and the first match wins. DeploymentTypeID defaults to the typeId and
	 * typeCategory to "". It returns null when no definition matches.
	 */
	public TypeCustoDescription getTypeDescription(String iTypeId, String... iPolicy){
		
		debug("::getTypeDescription for " + iTypeId);
		
		String iDefType = "GovernedType";
		String iIdentifierType = "typeId";
		String iMArgs = "DeploymentTypeID";
		String iSupportedRules = "supportedRules";
		String iVPLMUpdateKey = "typeCategory";
	
		ParameterizationDefinition iLifecycleDef = ParameterizationDefinition.getFirstDefinition(getContext(), -2, "LifecycleTopology");
		ParameterizationDefinition[] iPolicyDefinition;
	
		if (iPolicy.length > 0){
			
			debug("::getTypeDescription::Policy Input defined :: " + iPolicy[0]);
			String iPolicyFamilyID = getFamilyIDFromPolicy(iPolicy[0]);
			iPolicyDefinition = iLifecycleDef.getDefinition(getContext(), "Family", iPolicyFamilyID).getDefinitions(getContext(), iDefType);
		
			Hashtable<String, String> tempObjArgs;
		
			for (ParameterizationDefinition curType : iPolicyDefinition){
			
				debug("getTypeDescription::Reading :: " + curType.getID());
			
				tempObjArgs = getObjArguments(curType);

				// Definitions without a typeId argument are skipped in the policy case; in the
				// scan case the null value simply fails the comparison.
				if (tempObjArgs.containsKey(iIdentifierType)){

					String iTypeIdValue = tempObjArgs.get(iIdentifierType);
				
					if (iTypeIdValue.equalsIgnoreCase(iTypeId)){
					
						debug("getTypeDescription::found :: " + iTypeIdValue);
					
						TypeCustoDescription temTypeDesc = new TypeCustoDescription();
						temTypeDesc.setTypeENOID(iTypeIdValue);
					
						//Update NLS
						temTypeDesc.setTypeNLSKey(curType.getNlsKey());
					
						temTypeDesc.setListofSupportedRules(tempObjArgs.get(iSupportedRules));
						temTypeDesc.setNLSFileName(curType.getNlsFileName());
					
						if (tempObjArgs.get(iMArgs) == null){
							temTypeDesc.setDeploymentTypeID(iTypeIdValue);
						}else{
							temTypeDesc.setDeploymentTypeID(tempObjArgs.get(iMArgs));
						}
					
						if (tempObjArgs.get(iVPLMUpdateKey) == null){
							temTypeDesc.setTypeCategory("");
						}else{
							temTypeDesc.setTypeCategory(tempObjArgs.get(iVPLMUpdateKey));
						}
						debug("getTypeDescription  > typeId = " + temTypeDesc.getTypeENOID());
						debug("getTypeDescription  > typeNLSKey = " + temTypeDesc.getTypeNLSKey());
						debug("getTypeDescription  > NLSFileName = " + temTypeDesc.getNLSFileName());
						debug("getTypeDescription  > DeploymentTypeID = " + temTypeDesc.getDeploymentTypeID());
						debug("getTypeDescription  > SupportedRules = " + temTypeDesc.getListofSupportedRules());
						debug("getTypeDescription  > typeCategory = " + temTypeDesc.getTypeCategory());
					
						return temTypeDesc;
					}
				}
			}
		}else{
		
			debug("::getTypeDescription::No Policy Input defined, scanning all policies");
		
			ParameterizationDefinition[] iFamilyDef = iLifecycleDef.getDefinitions(getContext(), "Family");
			
			for (int j=0; j < iFamilyDef.length; j++){
			
				debug("getTypeDescription::Reading::" + iFamilyDef[j].getID());
				if(!"Default_Policy".equalsIgnoreCase(iFamilyDef[j].getID())){
	        		
					iPolicyDefinition = iFamilyDef[j].getDefinitions(getContext(), iDefType);
					
					for (int i=0; i<iPolicyDefinition.length; i++){
					
						Hashtable<String, String> tempObjArgs = getObjArguments(iPolicyDefinition[i]);
					
						String iTypeIdValue = tempObjArgs.get(iIdentifierType);
					
						debug("getTypeDescription::Scanning ::" + tempObjArgs.get(iIdentifierType));
					
						if(iTypeId.equalsIgnoreCase(iTypeIdValue)){
						
							debug("getTypeDescription::Type " + iTypeId + " Found");
							TypeCustoDescription temTypeDesc = new TypeCustoDescription();
						
							if (tempObjArgs.get(iVPLMUpdateKey) == null){
								temTypeDesc.setTypeCategory("");
							}else{
								temTypeDesc.setTypeCategory(tempObjArgs.get(iVPLMUpdateKey));
							}
						
							temTypeDesc.setTypeENOID(iTypeIdValue);
							//Update NLS
							temTypeDesc.setTypeNLSKey(iPolicyDefinition[i].getNlsKey());
						
							temTypeDesc.setListofSupportedRules(tempObjArgs.get(iSupportedRules));
							temTypeDesc.setNLSFileName(iPolicyDefinition[i].getNlsFileName());
						
							if (tempObjArgs.get(iMArgs) == null){
								temTypeDesc.setDeploymentTypeID(iTypeIdValue);
							}else{
								temTypeDesc.setDeploymentTypeID(tempObjArgs.get(iMArgs));
							}
						
							debug("getTypeDescription  > typeId = " + temTypeDesc.getTypeENOID());
							debug("getTypeDescription  > typeNLSKey = " + temTypeDesc.getTypeNLSKey());
							debug("getTypeDescription  > NLSFileName = " + temTypeDesc.getNLSFileName());
							debug("getTypeDescription  > DeploymentTypeID = " + temTypeDesc.getDeploymentTypeID());
							debug("getTypeDescription  > SupportedRules = " + temTypeDesc.getListofSupportedRules());
							debug("getTypeDescription  > typeCategory = " + temTypeDesc.getTypeCategory());
						
							return temTypeDesc;
						}
					}
				}
			}
		}
		
		debug("::getTypeDescription:: Serious Problem !! Type Description not found for " + iTypeId);

		return null;
	}
	
	/**
	 * With a policy, returns one entry per GovernedType definition of that family, in order, so
	 * repeated type IDs stay repeated. Without one, it returns each distinct typeId across all
	 * families except Default_Policy, taking details from its first occurrence. Example: F1 with
	 * T1,T2 and F2 with T2,T3 give T1, T2 (from F1), T3.
	 */
	public TypeCustoDescription[] getAllSupportedTypes(String... iPolicy){
		
		debug("Inside getAllSupportedTypes");
		TypeCustoDescription[] iTypes = null;
		String iDefType = "GovernedType";
		String iMArgs = "DeploymentTypeID";
		String iVPLMUpdateKey = "typeCategory";
		String iIdentifierType = "typeId";
		Hashtable<String, String> tempObjArgs = null;
		
		ParameterizationDefinition iLifecycleDef = ParameterizationDefinition.getFirstDefinition(getContext(), -2, "LifecycleTopology");
		
		if (iPolicy.length > 0){
			
			debug("getAllSupportedTypes::handling " + iPolicy[0]);

		
			String iPolicyFamilyID = getFamilyIDFromPolicy(iPolicy[0]);
			ParameterizationDefinition[] iPolicyDefinition = iLifecycleDef.getDefinition(getContext(), "Family", iPolicyFamilyID).getDefinitions(getContext(), iDefType);
		
			int nbOfRecs = iPolicyDefinition.length;
			iTypes = new TypeCustoDescription[nbOfRecs];
			
			for (int i = 0; i < nbOfRecs; i++){
        
				iTypes[i] = new TypeCustoDescription();
			}
			
			for (int i = 0; i < iPolicyDefinition.length; i++){
		
				debug("getAllSupportedTypes::Reading :: " + iPolicyDefinition[i].getID());
			
				tempObjArgs = getObjArguments(iPolicyDefinition[i]);
			
				iTypes[i].setTypeENOID(tempObjArgs.get(iIdentifierType));
			
				//Update the nls
				iTypes[i].setTypeNLSKey(iPolicyDefinition[i].getNlsKey());
				iTypes[i].setNLSFileName(iPolicyDefinition[i].getNlsFileName());
			
				// DeploymentTypeID falls back to the typeId and typeCategory to "" when the
				// definition lacks them, as in getTypeDescription.
				if (tempObjArgs.get(iMArgs) == null){
					iTypes[i].setDeploymentTypeID(tempObjArgs.get(iIdentifierType));
				}else{
					iTypes[i].setDeploymentTypeID(tempObjArgs.get(iMArgs));
				}
				
			
				if (tempObjArgs.get(iVPLMUpdateKey) == null){
					iTypes[i].setTypeCategory("");
				}else{
					iTypes[i].setTypeCategory(tempObjArgs.get(iVPLMUpdateKey));
				}
				
				debug("getAllSupportedTypes  > typeId = " + iTypes[i].getTypeENOID());
				debug("getAllSupportedTypes  > typeNLSKey = " + iTypes[i].getTypeNLSKey());
				debug("getAllSupportedTypes  > typeNLSFileName = " + iTypes[i].getNLSFileName());
				debug("getAllSupportedTypes  > DeploymentTypeID = " + iTypes[i].getDeploymentTypeID());
				debug("getAllSupportedTypes  > typeCategory = " + iTypes[i].getTypeCategory());
			}
		}
		
		else{
			
			ParameterizationDefinition[] iFamilyDefinition = iLifecycleDef.getDefinitions(getContext(), "Family");
			ParameterizationDefinition[] iPolicyDefinition;
		
			int iTotalNbofTypes = 0;
			
			// The distinct list only sizes the array; iTotalNbofTypes counts duplicates and is
			// only traced.
			StringList iUniqueStringList = new StringList();
		
			for (int j =0; j<iFamilyDefinition.length; j++){
		
				debug("getAllSupportedTypes::Reading::" + iFamilyDefinition[j].getID());
				if(!"Default_Policy".equalsIgnoreCase(iFamilyDefinition[j].getID())){ 
					iPolicyDefinition = iFamilyDefinition[j].getDefinitions(getContext(), iDefType);
					iTotalNbofTypes+=iPolicyDefinition.length;
		    	
					for (int i =0; i < iPolicyDefinition.length; i++){
		        
						String tempTypeId = getObjArguments(iPolicyDefinition[i]).get(iIdentifierType);
		        
						if (!iUniqueStringList.contains(tempTypeId)){
		        		
							debug("getAllSupportedTypes::adding::" + tempTypeId);
			        		iUniqueStringList.addElement(tempTypeId);
						}
					}
				}
			}
			
			debug("getAllSupportedTypes::totalNbOfTypes \t =" + iTotalNbofTypes);
			debug("getAllSupportedTypes::listofUniqueIDsList =" + iUniqueStringList.size());
		
		
			int iTotalNbofTypes1 = iUniqueStringList.size();
			
			iTypes = new TypeCustoDescription[iTotalNbofTypes1];
			
			for(int i=0; i < iTotalNbofTypes1; i++){
				
				iTypes[i] = new TypeCustoDescription();
			}
			
			int iCurCounter = 0;
			
			for (int i =0; i<iFamilyDefinition.length; i++){
		
				debug("getAllSupportedTypes::Reading::" + iFamilyDefinition[i].getID());
				if(!"Default_Policy".equalsIgnoreCase(iFamilyDefinition[i].getID())){
					iPolicyDefinition = iFamilyDefinition[i].getDefinitions(getContext(), iDefType);
		    	
					for (int j=0; j<iPolicyDefinition.length; j++){
		        	
						debug("getAllSupportedTypes::Reading :: " + iPolicyDefinition[j].getID());
						tempObjArgs = getObjArguments(iPolicyDefinition[j]);
						
						boolean notFoundTheSameType = true;
						
						// Only entries already filled (below iCurCounter) are compared, ignoring
						// case.
						for (int k =0; k < iCurCounter; k++){

							if (tempObjArgs.get(iIdentifierType).equalsIgnoreCase(iTypes[k].getTypeENOID())){
								
								debug("getAllSupportedTypes:: TypeAlreadyinlist :: " + tempObjArgs.get(iIdentifierType));
								
								notFoundTheSameType = false;
								
								break;
							}
							
						}
						
						if (notFoundTheSameType){
				
							debug("getAllSupportedTypes  > Adding");
						
							iTypes[iCurCounter].setTypeENOID(tempObjArgs.get(iIdentifierType));
						
							//Update the nls
							iTypes[iCurCounter].setTypeNLSKey(iPolicyDefinition[j].getNlsKey());
							iTypes[iCurCounter].setNLSFileName(iPolicyDefinition[j].getNlsFileName());
						
							if (tempObjArgs.get(iMArgs) == null){
								iTypes[iCurCounter].setDeploymentTypeID(tempObjArgs.get(iIdentifierType));
							}else{
								iTypes[iCurCounter].setDeploymentTypeID(tempObjArgs.get(iMArgs));
							}
				
							if (tempObjArgs.get(iVPLMUpdateKey) == null){
								iTypes[iCurCounter].setTypeCategory("");
							}else{
								iTypes[iCurCounter].setTypeCategory(tempObjArgs.get(iVPLMUpdateKey));
							}
			
							debug("getAllSupportedTypes  > typeId = " + iTypes[iCurCounter].getTypeENOID());
							debug("getAllSupportedTypes  > typeNLSKey = " + iTypes[iCurCounter].getTypeNLSKey());
							debug("getAllSupportedTypes  > typeNLSFileName = " + iTypes[iCurCounter].getNLSFileName());
							debug("getAllSupportedTypes  > DeploymentTypeID = " + iTypes[iCurCounter].getDeploymentTypeID());
							debug("getAllSupportedTypes  > typeCategory = " + iTypes[iCurCounter].getTypeCategory());
			
							iCurCounter++;
						}
					}
				}
			}
		}
	
		return iTypes;
	}


	/**
	 * Returns the definition ID of the first family whose policyID equals iPolicy, ignoring case,
	 * or "" when none matches; the many callers pass that ID to getDefinition to reach the
	 * family's children.
	 */
	public String getFamilyIDFromPolicy(String iPolicy){

		ParameterizationDefinition iLifecycleDef = ParameterizationDefinition.getFirstDefinition(getContext(), -2, "LifecycleTopology");
		ParameterizationDefinition[] iFamilyDef = iLifecycleDef.getDefinitions(getContext(), "Family");

		for(int i =0; i < iFamilyDef.length; i++){

			if(iPolicy.equalsIgnoreCase(iFamilyDef[i].getConstantValue(getContext(),"policyID"))){

				debug("getFamilyIDFromPolicy::For policy " + iPolicy + ", FamilyID is " + iFamilyDef[i].getID());
				return iFamilyDef[i].getID();
			}
		}

		//If this case, means no family has been found
		debug("getFamilyIDFromPolicy::Serious Problem, no Family found for policy " + iPolicy);
		return "";
	}

	/**
	 * Inverse of getFamilyIDFromPolicy: reads the policyID constant of the family with this
	 * definition ID.
	 */
	public String getPolicyofFamily(String iFamilyID){
		
		debug("::getPolicyofFamily::for " + iFamilyID);
		
		ParameterizationDefinition iLifecycleDef = ParameterizationDefinition.getFirstDefinition(getContext(), -2, "LifecycleTopology");
		ParameterizationDefinition iFamilyDef = iLifecycleDef.getDefinition(getContext(), "Family", iFamilyID);
		
		String iPolicy = iFamilyDef.getConstantValue(getContext(), "policyID");
		
		debug("::getPolicyofFamily::returning " + iPolicy);
		
		return iPolicy;
	}

	/**
	 * Passes the optional policy straight through, so no argument lists the distinct types of
	 * every family, and one argument lists the policy's types in definition order.
	 */
	public String[] getAllTypesList(String... iPolicy){

		debug("Inside getAllTypesList");

		TypeCustoDescription[] iHCDs = getAllSupportedTypes(iPolicy);
		
		String[] iListofSupportedTypes = new String[iHCDs.length];
		
		for (int i = 0; i < iListofSupportedTypes.length; i++){
			
			iListofSupportedTypes[i] = iHCDs[i].getTypeENOID();
		}

		debug("getAllTypesList::Returning " + iListofSupportedTypes.length + " Types ...");

		return iListofSupportedTypes;
	}
	
	/**
	 * Joins the policy's type IDs with commas. Example: {T1,T2} gives "T1,T2", and no types gives
	 * "".
	 */
	public String getAllTypesListString(String iPolicy){
		
		
		debug("::Inside getAllTypesListString ... ");
		
		String iCurList = "";
		
		String[] finalList = getAllTypesList(iPolicy);
		
		if (finalList.length > 0){
			
			iCurList = finalList[0];
			
			for ( int i =1; i < finalList.length; i++){
				
				iCurList+= "," + finalList[i];
			}    		
			
			debug("::getAllTypesListString::returning " + iCurList);
			
			return iCurList;
		}
		
		return "";
	}

	/**
	 * Asks PolicyDeploymentHandler which of the given states of the policy hold business objects,
	 * and splits the answer on ";". An empty answer yields one empty element.
	 */
	public String[] checkDBforBOinStates (Context context, String iPolicy, String[] OfindividualState){
		
		debug("Inside checkDBforBOinStates");
		setContext(context);
		// The given states are assumed to belong to the given policy

		String lsofAssignedPOSStates = "";
		PolicyDeploymentHandler stateHandler = new PolicyDeploymentHandler(iPolicy);

		lsofAssignedPOSStates = stateHandler.retrieveStateofPolicyContBO(context, iPolicy, OfindividualState);

		debug("checkDBforBOinStates::returning listofPOSStates : " +  lsofAssignedPOSStates + "whose length is : " + lsofAssignedPOSStates.length());

		return lsofAssignedPOSStates.split(";");
	}
	
	/**
	 * Names of the handler classes this handler lists as prerequisites.
	 */
	public String[] getHandlerPrereqImpl(){
				
		return new String[] {AppIntHandler.class.getName(), TeamAttributeCustomize.class.getName()};
	}

	
	/**
	 * Method invoked in case of an upgrade or an onpremise import. When no parameter is stored yet,
	 * the promotion rules are read from the previous installation, stored and deployed; otherwise
	 * the stored parameters are redeployed.
     * 
	 * @param iPrevInstallPath the path to the previous installation if this is an upgrade
	 * @return 0 if upgrade was successful, non-zero otherwise
	 */
	public int upgrade(String iPrevInstallPath)
	{
	    int           rc = 0;
	    IXPParameter[] ps = null;
	    
	    IXPParameter[] ts = null;
	    IXPParameter[] tsdel = null;
	    
	    IXPParameter[] cs = null;
	    
	    
	    // The four sets together cover every stored parameter of this handler: deployed, not
	    // deployed, and flagged for deletion whether deployed or not.
	    ps  = this.getDeployedParameters();
	    ts  = this.getNotDeployedParameters();
	    cs  = this.getToBeDeletedDeployedParameters();
	    
	    tsdel  = this.getToBeDeletedNotDeployedParameters();
	    

	    // Only when every set is empty are the promotion rules imported from the previous
	    // installation; otherwise the existing parameters are redeployed.
	    if ((ps.length == 0) && (ts.length == 0) && (cs.length == 0) && ((tsdel.length == 0))){

	        PromotionRulesUpgrade translator = new PromotionRulesUpgrade();
	        translator.setPreviousInstallPath(iPrevInstallPath);
	        // The cast requires the translator to return an array whose runtime type is
	        // LifecycleCheckBase[] or a subtype; any other array type throws ClassCastException.
	        LifecycleCheckBase[] params = (LifecycleCheckBase[])translator.getParametersFromFiles();

	        if (params.length > 0) {
	        	debug("upgrade - storing and deploying");
	        	
	            // store is used rather than storeInHandler, so any transition touching a disabled
	            // imported state would be flagged; with checks only, nothing is flagged.
	            if (store(params) != 0)
	                return 1;

	            // After storing, deploy redeploys every handled policy, which also publishes the
	            // imported checks.
	            return this.deploy();
	        } else {
	            return 0; // bail out, prevent further processing since there is nothing imported
	        }
	    }
	    
	    debug("Calling redeployLifcycles()");
	    
	    rc = this.redeployLifcycles(ps, ts, cs, tsdel);

	    return rc;
	}


	/**
	 * Deletes the given lifecycle parameters, stores the deployed and not deployed ones again
	 * and deploys them.
	 * @param iDeployedLifcycle 
	 * @param iNotDeployedLifcycle 
	 * @param iDeletedLifcycle 
	 * @param iDeletedNotDeployedLifcycle 
	 * @return 0 if successful, 1 otherwise
	 */
	protected int redeployLifcycles(IXPParameter[] iDeployedLifcycle, IXPParameter[] iNotDeployedLifcycle, IXPParameter[] iDeletedLifcycle, IXPParameter[] iDeletedNotDeployedLifcycle)
	{
	    int nbofValue = 0;
	  
		nbofValue = deleteParameters(iDeployedLifcycle);
	    nbofValue = deleteParameters(iNotDeployedLifcycle);
	    nbofValue = deleteParameters(iDeletedLifcycle);
	    nbofValue = deleteParameters(iDeletedNotDeployedLifcycle);


	    if (store(iDeployedLifcycle) != 0)
	        return 1;
	    if (store(iNotDeployedLifcycle) != 0)
	        return 1;
	    if (deploy() != 0)
	        return 1;

	    return 0;
	}

	/**
	 * Deletes every stored state, transition and check belonging to the policy in all four
	 * parameter sets and returns 0. Later getStates or getTransitions calls for the policy then
	 * reach their default branch if nothing of the policy remains stored.
	 */
	public int restoreLifecycleOOTBState(Context currentPageContext, String iPolicy){
		
		int rc = 0;
		deleteParamModelForPolicy(currentPageContext, iPolicy);

		if (MatrixUtilities.isOnPremise(currentPageContext))
		{
		}
		
		return rc;
	}
	
    /**
     * Collects the four parameter sets and removes the policy's entries from each; deletion
     * results are not checked.
     */
    private int deleteParamModelForPolicy(Context context, String iPolicy)    {
    	
    	debug("deleteParamModelForPolicy::" + iPolicy);
    	int rc = 0;
    	
        IXPParameter[] deployedMQLColLocks         = this.getDeployedParameters();
        IXPParameter[] unDeployedMQLColLocks       = this.getNotDeployedParameters();
        IXPParameter[] deletedMQLColLocks          = this.getToBeDeletedDeployedParameters();
        IXPParameter[] deletedUnDeployedMQLColLocks= this.getToBeDeletedNotDeployedParameters();

        deleteXP_ParametersForPolicy(context, deployedMQLColLocks, iPolicy);
        deleteXP_ParametersForPolicy(context, unDeployedMQLColLocks, iPolicy);
        deleteXP_ParametersForPolicy(context, deletedMQLColLocks, iPolicy);
        deleteXP_ParametersForPolicy(context, deletedUnDeployedMQLColLocks, iPolicy);
        
        return rc;
    }
    
    /**
     * Deletes states and transitions whose policy matches, ignoring case. Checks are deleted when
     * their object type is governed by the policy, ignoring case, so checks of a type shared with
     * another policy go too. The break deletes each check once. The method returns 0.
     */
    private int deleteXP_ParametersForPolicy(Context context, IXPParameter[] params, String iPolicy)
    {
    	debug("deleteXP_ParametersForPolicy");
    	
         int rc = 0;
         
         StateCustoDescription tempStateCustoDesc = null;
         TransitionCustoDescription tempTransCustoDesc = null;
         LifecycleCheckBase tempLifeCheckCustoDes = null;
         
         TypeCustoDescription[] iHCDs = getAllSupportedTypes(iPolicy);
         
		 for (int j =0; j < params.length; j++) {

			String curClassName = params[j].getClass().getName();
			
			if (curClassName.indexOf(iParamStateClass)>=0){
				tempStateCustoDesc = (StateCustoDescription)params[j];
				
				if (iPolicy.equalsIgnoreCase(tempStateCustoDesc.getPolicy())){
					
					debug("deleteXP_ParametersForPolicy::deleting XP Object state::" + tempStateCustoDesc.getStateSysName());
					
					deleteParameter(params[j]);
					
				}
			} else if(curClassName.indexOf(iParamTransitionClass)>=0)	{
				
				tempTransCustoDesc = (TransitionCustoDescription)params[j];
				
				if (tempTransCustoDesc.getPolicy().equalsIgnoreCase(iPolicy)){
					debug("deleteXP_ParametersForPolicy::deleting XP Object transition::" + tempTransCustoDesc.getSourceStateName() +"-->" + tempTransCustoDesc.getTargetStateName());
					deleteParameter(params[j]);
				}
				
			} else if (curClassName.indexOf(iParamCheckClass)>=0){
				
				tempLifeCheckCustoDes = (LifecycleCheckBase)params[j];
				
				for (int i =0; i < iHCDs.length; i++){
					if (iHCDs[i].getTypeENOID().equalsIgnoreCase(tempLifeCheckCustoDes.getObjNameId())){
						//need to delete this Object Type Parameter
						
						debug("deleteXP_ParametersForPolicy::deleting XP Object LC Check::" + tempLifeCheckCustoDes.getSourceState() +"-->" + tempLifeCheckCustoDes.getDestState() + "::" + tempLifeCheckCustoDes.getTransitionCheck());
						deleteParameter(params[j]);
						break;
					}
				}
			}
		}
       return rc;
    }
    
    /**
     * Looks up "emxFramework.Lifecycle." + iName in the "emxFrameworkStringResource" catalog for
     * the context's locale. Example: "Promote" looks up "emxFramework.Lifecycle.Promote". A null
     * or empty result, or one still starting with the prefix, is treated as not found and iName is
     * returned.
     */
    public String getTransitionNLSFromSuites(String iName){
    	
    	String iDefaultPrefix = "emxFramework.Lifecycle.";
    	String iDefaultEnumap = "emxFrameworkStringResource";
    	
    	Context currentContext = getContext();
    	Locale iLocale = currentContext.getLocale();
    	
    	NLSUtilities.ParameterizationNLSCatalog iNLSCatalog= new NLSUtilities.ParameterizationNLSCatalog(currentContext, iLocale, iDefaultEnumap);
    	
    	String iTransitionName = iNLSCatalog.getMessage(iDefaultPrefix + iName);
    	
    	if (null == iTransitionName|| "".equals(iTransitionName) || iTransitionName.startsWith(iDefaultPrefix)){
    		
    		iTransitionName = iName;
    	}
    	
    	return iTransitionName;
    }
    
    /**
     * Builds role-specific filters for a transition. It returns an empty table when no approve
     * roles are given. Otherwise it takes the first Transition definition of the policy with the
     * same source and target, ignoring case, and for each comma-separated role copies the
     * definition argument named after that role. Example: roles "R1,R2" with only R1="x" defined
     * give {R1=x}.
     */
    public Hashtable<String, String> getFilters(String sourceState, String targetState, String iPolicy, String iApprovableRoles){
		
		
		Hashtable<String, String> filters = new Hashtable<String, String>();
		
		if(iApprovableRoles!=null && !"".equalsIgnoreCase(iApprovableRoles)){
			
			String iDefType = "Transition";
			String iFil = "";
			Hashtable<String, String> tempObjArgs = new Hashtable<String, String>();
			String iSourceState = "sourceState";
			String iTargetState = "targetState";

			ParameterizationDefinition iLifecycleDef = ParameterizationDefinition.getFirstDefinition(getContext(), -2, "LifecycleTopology");

			String iPolicyFamilyID = getFamilyIDFromPolicy(iPolicy);
			ParameterizationDefinition[] iPolicyDefinition = iLifecycleDef.getDefinition(getContext(), "Family", iPolicyFamilyID).getDefinitions(getContext(), iDefType);
			
			for (ParameterizationDefinition curTransi : iPolicyDefinition){
	
				tempObjArgs =getObjArguments(curTransi);
				
				String iSourceStateValue = tempObjArgs.get(iSourceState);
				String iTargetStateValue = tempObjArgs.get(iTargetState);
	
				// Each Transition definition examined before the match must have sourceState and
				// targetState arguments, since the lookups return null otherwise.
				if(iSourceStateValue.equalsIgnoreCase(sourceState) && iTargetStateValue.equalsIgnoreCase(targetState)){
					
					String[] iApprovalRoleList = iApprovableRoles.split(",");
				
					for (int i=0; i<iApprovalRoleList.length; i++){
					
						iFil = tempObjArgs.get(iApprovalRoleList[i]);
						
						if (iFil!=null){
							filters.put(iApprovalRoleList[i], iFil);
						}
					}

					break;
				}
			}
		}
		
		return filters;
	}
	
	public boolean isODTMode() {
		return ODTMode;
	}

	/**
	 * Sets ODT mode, which getStates checks before deploying defaults; enabling it also writes a
	 * trace line.
	 */
	public void setODTMode(boolean oDTMode) {
		ODTMode = oDTMode;
		if(oDTMode){
			debug("SINKRATE !!! ODT Mode is Activated !!!");
		}
	}
}
