package com.calnera.vplm.parameterizationUpgrade;

import com.calnera.vplm.parameterizationUtilities.ParameterizationTrace;
import com.calnera.vplm.parameterizationUtilities.StringUtilities;

import matrix.db.Context;

/**
 * Parameterization Multiple Compatibility Class - To deal with parameters to be
 * renamed, modified, moved ...
 * <p>
 * One of the instance of this class handle only one parameter before and maybe
 * many after.
 * <p>
 *
 */
public class ParameterizationMultipleCompatibility {

    /* Current Context for DB access */
    private final Context _context;
    /* Domain ID before migration if any */
    private final String  _originalDomainID    ;
    /* Parameter ID before migration if any */
    private final String  _originalParameterID ;
    /* Array of arguments before migration if any */
    private final String[] _originalArguments   ;
    /* Array of labels before migration if any */
    private final String[] _originalArgumentLabels   ;
    /* Parameter's Description before migration if any */
    private final String  _originalDescription ;

    /* True if the parameter has actually been somehow transformed */
    private       boolean  _hasBeenMigrated = false;

    /* Number of Effective Parameters (Maybe different from 1 in some case) */
    private       int _nbOfParameters = 0;
    /* Domain ID after migration if any */
    private       String[]  _domainID       = new String[0];
    /* Parameter ID after migration if any */
    private       String[]  _parameterID    = new String[0];
    /* Array of argument(s) after migration if any */
    private       String[][] _arguments     = new String[0][];
    /* Array of argument(s) label(s) after migration if any */
    private       String[][] _labels        = new String[0][];
    /* Parameter's Description after migration if any */
    private       String[]  _description    = new String[0];

    /*Class Name Stuff */
    private static final String _ClassName = "ParameterizationMultipleCompatibility";

    /* Tracing Parameterization */
    private static final ParameterizationTrace _trace =
            ParameterizationTrace.get("ParameterizationUpgrade");
    
    /**
     * Debug stuff...
     * @param trace Trace message to be displayed
     */
    private static void debug(final String trace) {
        _trace.traceText("ParameterizationMultipleCompatibility::" + trace);
    }

	/** <CODE>ParameterizationMultipleCompatibility</CODE> constructor.
	 *
	 *  @param context    the current working context
	 *  @param domainID   the domain ID before any transformation
	 *  @param id         the ID    before any transformation
	 *  @param arguments  the original argument(s)
	 *  @param labels     the original argument(s) labels
	 *  @param description  the description   before any transformation
     */
    public ParameterizationMultipleCompatibility(final Context context,
                                                 final String  domainID,
                                                 final String  id,
                                                 final String[] arguments,
                                                 final String[] labels,
                                                 final String  description) {
		// Initialization of private variables
		_context            = context;
		_originalDomainID    = domainID;
		_originalParameterID = id;
		// The original arguments and labels are copied once. instanciateTabs later shares these
		// same arrays across every output slot.
		_originalArguments   = ((arguments == null) ? new String[0] : arguments.clone());
		_originalArgumentLabels   = ((labels == null) ? new String[0] : labels.clone());
		_originalDescription = description;
		// First the migrations where one parameter is replaced by exactly one parameter
		final ParameterizationCompatibility pc = new ParameterizationCompatibility(context, domainID, id, arguments, labels, description);
        // One-to-one migrations are tried first, and their result fills slot 0.
        _hasBeenMigrated = pc.getHasBeenMigrated();
		if (_hasBeenMigrated) { // We come from ParameterizationCompatibility Migration
			instanciateTabs(1);
			_domainID      [0] = pc.getDomainID     ();
			_parameterID   [0] = pc.getParameterID  ();
			_arguments     [0] = pc.getArguments    ();
			_labels        [0] = pc.getArgumentLabels    ();
			_description   [0] = pc.getDescription  ();
		}
		// Should we handle this parameter ?
		if (parameterMustBeDeleted()) {
			_hasBeenMigrated = true;
			instanciateTabs(0);
		}
		// Then the individual migration methods which may produce several parameters
		if (!_hasBeenMigrated) {
			_hasBeenMigrated = migrateLifeCycleChecks();
        }
        // Check for mapping changes
        if (!_hasBeenMigrated &&
                   "VpmCbpMapping".equals(_originalDomainID) &&
                   "ProdPartAttrMapping".equals(_originalParameterID)) {
			_hasBeenMigrated = migrateMappingAttrChecks();
		}
	}

    /**
     * Method which informs if  migration has been done
     * @return <CODE>true</CODE> if migration has been done, <CODE>false</CODE> otherwise
     */
    public boolean getHasBeenMigrated() {
		return _hasBeenMigrated;
	}

    /**
     * Method which informs on the number of parameters we should deploy for one to be migrated.
     * @return parameters' count
     */
    public int getNbOfParameters() {
		return _nbOfParameters;
	}

    /**
     * Return the domain ID to be used (eventually changed) for a given index.
     * @param index : Index of the parameter
     * @return the domain identifier or empty string if the index is too big.
     */
    public String getDomainID(final int index) {
		// An index out of range gives "" rather than an exception. The same holds for the other
		// indexed getters.
		return ((_domainID.length>index) ? _domainID[index] : "");
	}

    /**
     * Return the parameter ID to be used (eventually changed) for a given index.
     * @param index : Index of the parameter
     * @return the parameter identifier or empty string if the index is too big.
     */
    public String getParameterID(final int index) {
		return ((_parameterID.length>index) ? _parameterID[index] : "");
	}

    /**
     * Return the argument(s) to be   used (eventually changed) for a given index.
     * @param index : Index of the parameter
     * @return an array containing the arguments if the index is ok (still an array with no element otherwise).
     */
    public String[] getArguments(final int index) {
				return ((_arguments.length>index) ? _arguments[index] : new String[0] );
	}

    /**
     * Return the argument(s) labels to be used (eventually changed) for a given index.
     * @param index : Index of the parameter
     * @return an array containing the labels if the index is ok (still an array with no element otherwise).
     */
    public String[] getArgumentLabels(final int index) {
				return ((_labels.length>index) ? _labels[index] : new String[0] );
	}
    
    /**
     * Return the description to be used (eventually changed) for a given index.
     * @param index : Index of the parameter
     * @return the description value or empty string if the index is too big.
     */
    public String getDescription(final int index) {
		return ((_description.length>index) ? _description[index] : "");
	}

	//===========================================================================
    // Utility Method
	//===========================================================================

    /**
     * Method used to instantiate arrays as big as nb of parameters
     * <p>
     * Previous values are lost with this method
     * @param nb Size of the fields, 0 means no parameter
     */
    private void instanciateTabs(final int nb) {
		_nbOfParameters = nb;

		_domainID     = new String[nb];
		_parameterID  = new String[nb];
		// Each slot starts as a copy of the original values. All slots point to the same original
		// argument and label arrays, so writing into an element of one slot changes the originals.
		_arguments    = new String[nb][];
		_labels			= new String[nb][];
		_description  = new String[nb];

        for (int k = 0; k < nb; k++) {
            _domainID     [k] = _originalDomainID;
            _parameterID  [k] = _originalParameterID;
            _arguments    [k] = _originalArguments;
			_labels			[k] = _originalArgumentLabels;
            _description  [k] = _originalDescription;
		}
	}

    /**
     * Method which tells whether the parameter must be deleted
     * @return <CODE>true</CODE> if the parameter must be deleted, <CODE>false</CODE> otherwise
     */
    private boolean parameterMustBeDeleted() {
    	// Nothing to do here
		return false;
	}

	//===========================================================================
    // Changes by parameter
	//===========================================================================

    /**
     * Method which migrates lifecycle transition checks
     * @return <CODE>true</CODE> if migration has been done, <CODE>false</CODE> otherwise
     */
    private boolean migrateLifeCycleChecks() {
		debug("migrateLifecycleCheck::");
		boolean migration = false;
		// The domain is set to "LifecycleTopology" below when an old LifecycleMgnt check is found.
		// This lets the V1 type step that follows apply in the same call.
		String domainID = _originalDomainID;// migrated or not domainID

		// copying the table of argument
		final String[] args = new String[_originalArguments.length];
		debug("_originalArguments.length = " + _originalArguments.length);

        for (int i = 0; i < _originalArguments.length; i++) {
			args[i] = new String();
			args[i] = _originalArguments[i];
			debug("Copied _originalArguments[i]::" + _originalArguments[i]);

        }

		if  ("LifecycleMgnt".equals(_originalDomainID) &&
			"LCTransitionCheck".equals(_originalParameterID) ) {
			debug("migrateLifecycleCheck::a LifecycleMgnt Found, migrating");
			domainID = "LifecycleTopology";

			// handles RejectIfAnyOfTheCommonlyGovernedChildNotOnTargetState
			if ("RejectIfAnyOfTheCommonlyGovernedChildNotOnTargetState".equalsIgnoreCase(_originalArguments[3]) && _originalArguments[5].indexOf('/') > 0) {
				debug("migrateLifecycleCheck::processing " + _originalArguments[5]);
				final String[] splitedArg = _originalArguments[5].split("/", 2);
				final String newType =  processCommonlyGovernedType(splitedArg[0]);
				debug("migrateLifecycleCheck::storing " + newType + "/" + splitedArg[1]);
				args[5] = newType + "/" + splitedArg[1];
			}
			migration = true;
        }
		if (     "LifecycleTopology".equals(domainID)   &&
				"LCTransitionCheck".equals(_originalParameterID) &&
				(isV1Type(args[0]) || "Part".equals(args[0])&& args.length==6 ))
        {
			debug(args[0] + " is a V1 Type, migrating");
			final String  type    = args[0];
			final String  state   = args[4];
			// The type is mapped using the state in args[4]. For example, ENOSTRepresentation with
			// "Design" gives "3DShape". An unmatched pair leaves the type unchanged.
			final String v2Type = computeV2Type(type, state);
			if ("".equals(v2Type)){
				debug("migrateLifeCycleChecks::Warning ! Serious Problem, Type migration has not been made for " + type + ":" + state);
            } else {
				args[0] = v2Type; // migrated type is set
            }
			// Removing element 4
			final String[] ret = new String[5];

            for(int i =0; i<ret.length; i++)
				ret[i]= new String();

            for(int i=0; i<4;i++)
				ret[i]=args[i];
			ret[4]= args[5];

			String[] protoParams = new String[5];

            for(int ii=0; ii<5; ii++)
				protoParams[ii]= new String();

            for(int ii=0; ii<5; ii++)
				protoParams[ii]= ret[ii];

			boolean createOneParameter = true;
			if ("RejectIfAnyOfTheCommonlyGovernedChildNotOnTargetState".equalsIgnoreCase(_originalArguments[3])) {
				final String endState = protoParams[4];
				// The end state is a '/' or ',' separated list. "X/ALL" maps the single type X,
				// while "X/A/B" produces one parameter per list entry.
				final String[] tab = endState.replace('/',',').split(",");
				if (!"ALL".equalsIgnoreCase(tab[0])) {
					// if ALL is in second place, only one type is concerned
					if ("ALL".equalsIgnoreCase(tab[1])) {
						final String previousType = tab[0];
						final String newType = computeV2Type(previousType,"");
						if (!"".equals(newType)){
							protoParams[4] = newType;
                        } else {
							debug("migrateLifeCycleChecks::Warning Type v2 was not found for " + previousType + " , Keeping it");
                        }
					} else {
						// In case of several Downcasting
						// we must mapped with each type
						// So we have to duplicate as many parameters as necessary
						// First instanciate the tab of argument lists
	                    createOneParameter = false;
	                    final int nbOfTypes = tab.length;
	                    debug("RejectIfAnyOfTheCommonlyGovernedChildNotOnTargetState::nbofTypes=" + nbOfTypes);
	                    // instanciateTabs creates one output parameter per list entry. Each slot
	                    // then gets its own new argument array, so the shared originals are not
	                    // changed.
	                    instanciateTabs(nbOfTypes);
	                    for (int i = 0; i < nbOfTypes; i++)        {
	                        _domainID     [i] = _originalDomainID;
	                        _parameterID  [i] = _originalParameterID;
	                        _description  [i] = _originalDescription;
	                        final int nbOfArgs = protoParams.length;
	                        _arguments [i] = new String[nbOfArgs];
	                        for (int j = 0; j < nbOfArgs; j++) {
	                            if (j < 4) {
	                                // stays the same : model, start state, policy, rule
	                                debug("Copying " + protoParams[j]);
	                                _arguments [i][j] = protoParams[j];

	                            } else {
	                                // Slot 0 takes the V2 type for tab[0] with an empty state. The
	                                // other slots map tab[0] with that slot's entry used as the
	                                // state.
	                                if (i == 0) {
	                                    // first is type codhc = VPM
	                                    _arguments [i][j] = computeV2Type(tab[0],"");
	                                } else {
	                                    // remaining are codhc = MX
		                                _arguments [i][j] = computeV2Type(tab[0],tab[i]);
	                                }
	                                debug("_arguments[" + i + "][" + j + "] = " + _arguments [i][j]);
	                            }
	                        }
	                    }
					}
				}
			}
			if (createOneParameter) {
				debug("Normal Migration of the LCCheck");
				// instanciateTabs makes _arguments[0] the original argument array itself, so a
				// new array of the migrated size is given to slot 0 before filling it.
				instanciateTabs(1);
				_domainID     [0] = _originalDomainID;
				_parameterID  [0] = _originalParameterID;
				_description  [0] = _originalDescription;
				final int nbOfArgs = protoParams.length;
				_arguments [0] = new String[nbOfArgs];
				for (int i = 0; i < nbOfArgs; i++) {
					_arguments [0][i] = protoParams[i];
				}
			}
			migration = true;
		}
		return migration;
	}
    /**
     * Method which migrates mapping changes
     * @return <CODE>true</CODE> if migration has been done, <CODE>false</CODE> otherwise
     */
    private boolean migrateMappingAttrChecks() {
    	instanciateTabs(1);
    	_domainID     [0] = "ManagementMapping";
    	_parameterID  [0] = "ProdPartAttrMapping";

    	final String vpmSide= _originalArguments[0];
    	String mngSide= _originalArguments[1];
    	// built-in attributes keep their name, the others get the extension prefix
    	final String[] builtInAttributes =  {"Part Classification","Estimated Cost",
    			"Production Make Buy Code","Unit of Measure","Target Cost",
    			"Service Make Buy Code","Weight","Material Category"};
    	// Built-in Part attributes keep their name; all other attributes are prefixed with
    	// "XP_Part_Ext.". For example, "Color" becomes "XP_Part_Ext.Color".
    	final boolean isBuiltInAttribute = StringUtilities.stringIsIn(mngSide,builtInAttributes);
    	if (!isBuiltInAttribute) {
    		mngSide = "XP_Part_Ext." + mngSide;
    	}
    	final String vpmSubType = "VPMReference";
    	
    	int nbOfArgs =  12  ;
		// last index is 12, so one more slot
    	nbOfArgs += 1;
    	// The mapping always has 13 arguments, at indices 0 to 12.
    	_arguments = new String [_nbOfParameters][nbOfArgs];
    	_arguments[0][0] = "TYPE";
    	_arguments[0][1] = "BOTH";
    	_arguments[0][2] = vpmSubType;
    	
    	_arguments[0][3] = "XP_" + vpmSubType + "_Ext." + vpmSide;
    	_arguments[0][4] = "";
    	_arguments[0][5] = String.valueOf(false);
    	_arguments[0][6] = "XP_VPMReference_Ext";
    	_arguments[0][7] = "Part";
    	_arguments[0][8] = mngSide;
    	_arguments[0][9] = "";
    	_arguments[0][10] = String.valueOf(false);
    	if (!isBuiltInAttribute) {
    		// The extension name is given only for non-built-in attributes; built-in ones get "".
    		_arguments[0][11] = "XP_Part_Ext";
    	} else {
    		_arguments[0][11] = "";
    	}
    	_arguments[0][12] = String.valueOf(false);
    	_description[0] = "Attribute mapping between MX type Part[" + mngSide + "] and VPM type VPMReference[" + "XP_"  + vpmSubType + "_Ext." + vpmSide + "] in BOTH direction(s).";

    	return true;
	}
    /**
     * Method which get the V2 type
     * @param type
     * @param state
     * @return the V2 corresponding type or empty string.
     */
    private String computeV2Type(final String type, final String state){
		// The table is made of triples: old type, state, then new type. An empty state entry is
		// the default for that type.
		final String[] nameMapping = {"ENOSTRepresentation"  ,"Design"                      , "3DShape" ,
									  "ENOSTRepresentation"  ,"Drafting"                    , "Drawing" ,
									  "ENOSTRepresentation"  ,"Review"                      , "Review"  ,
									  "ENOSTRepresentation"  ,""                            , "VPMRepReference" ,
									  "ENOSTProductReference",""                            , "VPMReference" ,
									  "ENOSTLogicalReference",""                            , "RFLVPMLogicalReference",
									  "ENOSTLogicalReference","EleLogicalConnectorComp"     , "EleLogicalConnectorComp",
									  "ENOSTLogicalReference","EleLogicalHarness"           , "EleLogicalHarness", 
									  "ENOSTLogicalReference","EleLogicalNet"               , "EleLogicalNet"  ,
									  "ENOSTLogicalReference","EleLogicalNetGroup"          , "EleLogicalNetGroup"  ,
									  "ENOSTLogicalReference","EleLogicalWire"              , "EleLogicalWire" ,
									  "ENOSTLogicalReference","EleLogicalCable"             , "EleLogicalCable" ,
									  "ENOSTLogicalReference","EnsLogicalEquipment"         , "EnsLogicalEquipment" ,
									  "ENOSTLogicalReference","Piping_Line"                 , "Piping_Line" ,
									  "ENOSTLogicalReference","Piping_Logical_Part"         , "Piping_Logical_Part" ,
									  "ENOSTLogicalReference","Piping_Logical_Pipe"         , "Piping_Logical_Pipe" ,
									  "ENOSTLogicalRepReference",""                         , "RFLVPMLogicalRepReference",
									  "ENOSTLogicalRepReference","Schema"                   , "Schema_Log"  ,
									  "ENOSTLogicalRepReference","Picture"                  , "Picture_Log",
									  "ENOSTLogicalRepReference","Schema_Snapshot"          , "Schema_Snapshot_Log",
									  "ENOSTLogical3DRepReference",""                       , "RFLVPMLogical3DRepReference",
									  "ENOSTFunctionalRepReference",""                      , "RFLPLMFunctionalRepReference",
									  "ENOSTFunctionalRepReference","Schema"                , "Schema",
									  "ENOSTFunctionalRepReference","Picture"               , "Picture",
									  "ENOSTFunctionalRepReference","Schema_Snapshot"       , "Schema_Snapshot",
									  "ENOSTFunctionalReference",""                         , "RFLPLMFunctionalReference",
									  "Part",""                                             , "Part",
		};

		String V2Type = "";
		for (int i=0;i<nameMapping.length;i++) {
			// A null state or type throws here. The exact equals check means the state "" matches
			// only the default rows.
			if( type.equals(nameMapping[i]) && state.equals(nameMapping[i+1]) ) {
				V2Type = nameMapping[i+2];
				debug("computeV2Type::Type V2 = " + V2Type + " For " + type + ":" + state);
				break;
			}
			// This together with the loop's i++ moves forward three places to the start of the
			// next triple.
			i= i+2;
		}
		if ("".equals(V2Type)) {
			debug("computeV2Type::V2Type was not found for " + type + ":" + state);
        }
		return V2Type;
	}
    /**
     * Method which get know whether or not the type is a VPLM V1Type
     * @param type
     * @return true if the type is V1Type, false otherwise
     */
    private boolean isV1Type(final String type){

		final String[] tab = {"ENOSTRepresentation", "ENOSTProductReference", "ENOSTLogicalReference",
						 "ENOSTLogicalRepReference", "ENOSTLogical3DRepReference", "ENOSTFunctionalRepReference",
						 "ENOSTFunctionalReference"};
		for (final String v1Type : tab) {
			// The comparison ignores case, unlike the exact matching used in computeV2Type.
			if (v1Type.equalsIgnoreCase(type))
				return true;
        }
		debug("isV1Type:: " + type + " is a V2 Type");
		return false;
	}
    /**
     * Method which process the commonly governed list to apply a previous migration rule :
     * "Functional Representation" ---> "ENOSTFunctionalRepReference"
     * "Logical Representation" ---> "ENOSTLogicalRepReference"
     * @param type
     * @return the previous type name, or the given type if no matching is found
     */
    private String processCommonlyGovernedType(final String type) {
		debug("processCommonlyGovernedType:: " + type);
		if ("Functional Product".equalsIgnoreCase(type))
			return "ENOSTFunctionalReference";
		else if ("Functional Representation".equalsIgnoreCase(type))
			return "ENOSTFunctionalRepReference";
		else if ("Logical 3D Representation".equalsIgnoreCase(type))
			return "ENOSTLogical3DRepReference";
		else if ("Logical Product".equalsIgnoreCase(type))
			return "ENOSTLogicalReference";
		else if ("Logical Representation".equalsIgnoreCase(type))
			return "ENOSTLogicalRepReference";
		else if ("Part".equalsIgnoreCase(type))
			return "Part";
		else if ("Physical Product".equalsIgnoreCase(type))
			return "ENOSTProductReference";
		else if ("Physical Representation".equalsIgnoreCase(type))
			return "ENOSTRepresentation";
		else {
			debug("processCommonlyGovernedType::Problem, Previous Type Matching not found:: " + type);
			// Unknown names are returned unchanged so that the check can still be migrated.
			return type;
		}
	}

}
