package com.calnera.vplm.parameterizationUpgrade;

import com.lanvebex.ootbConfiguration.deployment.impl.OneClickObjectSeparator;
import com.calnera.vplm.parameterizationUtilities.ParameterizationTrace;

import matrix.db.Context;

/**
 * Parameterization Compatibility Class - To deal with parameters to be
 * renamed, modified, moved ...
 * <p>
 *
 * When a parameter changes (domain, id, argument(s), description) one must
 * implement its change here.
 * <p>
 * One instance of this class handle only one parameter before and one after.
 *
 */
class ParameterizationCompatibility {

    /* Current Context for DB access */
    private final Context _context;
    /* Domain ID after migration if any */
    private       String  _domainID      = ("");
    /* Parameter ID after migration if any */
    private       String  _parameterID   = ("");
    /* Array of arguments after migration if any */
    private       String[] _arguments    = ( new String[0] );
    /* Array of labels after migration if any */
    private       String[] _argumentLabels    = ( new String[0] );
    /* Parameter's  Description after migration if any */
    private       String  _description   = ("");
    /* True if the parameter has actually been somehow transformed */
    private final boolean  _hasBeenMigrated;

    /* Tracing Parameterization */
    private static final ParameterizationTrace _trace =
            ParameterizationTrace.get("ParameterizationUpgrade");

    /**
     * Debug stuff...
     * @param trace Trace message to be displayed
     */
    private void debug(final String trace) {
        _trace.traceText("ParameterizationCompatibility::" + trace);
    }

	/** <CODE>ParameterizationCompatibility</CODE> constructor.
	 *
	 *  @param context    the current working context
	 *  @param domainID   the domain ID before any transformation
	 *  @param id         the ID      before any transformation
	 *  @param arguments  the original argument(s)
	 *  @param labels     the original argument(s) label(s)
	 *  @param description  the description   before any transformation
	 */
	ParameterizationCompatibility(final Context context,
								  final String  domainID,
								  final String  id,
								  final String[] arguments,
								  final String[] labels,
								  final String  description) {

		// Initialization of private transient variables
		_context        = context;
		_domainID       = domainID;
		_parameterID    = id;
		// The caller's array is copied because the migrations below overwrite elements in place,
		// such as _arguments[0] or _arguments[2].
		_arguments      = ((arguments       == null) ? new String[0] : arguments.clone());
		_argumentLabels = ((labels          == null) ? new String[0] : labels.clone());
		// A null description becomes "" so that the replaceAll calls in migrateAttributeDef never
		// run on null.
		_description    = ((description     == null) ? ""            : description);

		// Individual migration methods are tried in turn until one of them applies
		boolean migration = false;
		// The order matters: the first method that returns true stops the chain, so a parameter
		// gets at most one of these migrations. The later methods still see whatever fields an
		// earlier one changed before it returned false.
		if (!migration) { // Attribute definition changes
			migration = migrateAttributeDef();
        }
		if (!migration) { // Identifier affix changes
			// migrateAffix always empties _argumentLabels before checking anything, so once this
			// step runs, any labels given to the constructor are lost even when no migration
			// applies.
			migration = migrateAffix();
        }
		if (!migration) { // Version Naming changes
			migration = migrateVersionNaming();
        }
		if (!migration) { // Graph Maturity changes
			migration = migrateGraphMaturityElements();
        }
        // Now we know whether or not it has been migrated
        _hasBeenMigrated = migration;
	}

    /**
     * Return the domain ID to be used (eventually changed)
     * @return Domain ID
     */
    String getDomainID() {
		return _domainID;
	}

    /**
     * Return the parameter ID to be used (eventually changed)
     * @return Parameter ID
     */
    String getParameterID() {
		return _parameterID;
	}

    /**
     * Return the argument(s) to be used if all went fine (eventually changed)
     * @return Array of argument(s) or empty array
     */
    String[] getArguments() {
				// A copy is returned so callers cannot change the stored arguments.
				return _arguments.clone();
	}

    /**
     * Return the argument(s) labels to be used if all went fine (eventually changed)
     * @return Array of argument(s) or empty array
     */
    String[] getArgumentLabels() {
				return _argumentLabels.clone();
	}

    /**
     * Return the description to be used (eventually changed)
     * @return Description
     */
    String getDescription() {
		return _description;
	}

    /**
     * Method which informs if  migration has been done
     * @return <CODE>true</CODE> if migration has been done, <CODE>false</CODE> otherwise
     */
    boolean getHasBeenMigrated() {
		return _hasBeenMigrated;
	}
	//===========================================================================
    // Changes by parameter
	//===========================================================================

    /**
     * Method which migrates attribute definition changes in parameterization
     * @return <CODE>true</CODE> if migration has been done, <CODE>false</CODE> otherwise
     */
    private boolean migrateAttributeDef() {
		// Only the AttributeDef domain is handled here; every other domain falls through to the
		// next migration.
		if (! "AttributeDef"        .equals(_domainID))     return false;

		if (     "AddAttributeOrder".equals(_parameterID)) {
			// AddAttributeOrder needs at least the object type in argument 0; with no arguments,
			// nothing is migrated.
			if (_arguments == null || _arguments.length == 0)  {
				return false;
			}
			// 1st argument : object type
			final String makingItem = _arguments[0];
			if (     "ENOSTProductReference"     .equals(makingItem)) {
				_arguments[0] = "VPMReference";
				// replaceAll treats its first argument as a regular expression. These type names
				// have no special characters, so they are matched literally.
				_description = _description.replaceAll("ENOSTProductReference", "VPMReference");
			 } else if ("ENOSTRepresentation"     .equals(makingItem)) {
				_arguments[0] = "VPMRepReference";
				_description = _description.replaceAll("ENOSTRepresentation", "VPMRepReference");
			 }
		} else if (      "AddAttribute"        .equals(_parameterID)) {
			// AddAttribute needs at least four arguments, because index 2 is read and rewritten
			// below.
			if (_arguments == null || _arguments.length <= 3)  {
				return false;
			}
			// 1st argument : object type
			final String makingItem = _arguments[0];
			if (     "ENOSTProductReference"     .equals(makingItem)) {
				_arguments[0] = "VPMReference";
				_description = _description.replaceAll("ENOSTProductReference", "VPMReference");
			 } else if ("ENOSTRepresentation"     .equals(makingItem)) {
				_arguments[0] = "VPMRepReference";
				_description = _description.replaceAll("ENOSTRepresentation", "VPMRepReference");
			 } else {
				// The expression rewrite applies only to these MCAD and Part types. For example,
				// with makingItem "Part", "E_XParamStr" becomes "E_XParamPartStr".
				if (_arguments[2] != null && ("Part"           .equals(makingItem) ||
											  "MCADDrawing"    .equals(makingItem) ||
											  "MCADAssembly"   .equals(makingItem) ||
											  "MCADComponent"  .equals(makingItem) ||
											  "MCADRepresentation".equals(makingItem) ))
                {
					// 3rd argument : expression(s)
					_arguments[2] = _arguments[2].replaceAll("E_XParamStr" , "E_XParam" + makingItem + "Str");
					_arguments[2] = _arguments[2].replaceAll("E_XParamBool", "E_XParam" + makingItem + "Bool");
					_arguments[2] = _arguments[2].replaceAll("E_XParamInt" , "E_XParam" + makingItem + "Int");
					_arguments[2] = _arguments[2].replaceAll("E_XParamReal", "E_XParam" + makingItem + "Real");
					_arguments[2] = _arguments[2].replaceAll("E_XParamDate", "E_XParam" + makingItem + "Date");
				}
			 }
		} else {
			// Any other parameter in AttributeDef is not migrated. A recognised parameter returns
			// true even when no argument actually changed.
			return false;
		}
		return true;
	}

    /**
     * Method which migrates identifier affix changes in parameterization
     * @return <CODE>true</CODE> if migration has been done, <CODE>false</CODE> otherwise
     */
    private boolean migrateAffix() {
		debug("migrateAffix::Checking for Data...");
		boolean migration = false;

		// Clear the labels array
		_argumentLabels = new String[0];

		// Domain ID has changed !!!
		if ("ObjectIdentifier".equals(_domainID) && "IdentifierAffix".equals(_parameterID)) {
			// Old ObjectIdentifier/IdentifierAffix entries are renamed first, so the next block
			// also handles them in the same call.
			_domainID      = "ObjectIdentification";
			_parameterID   = "IdentifierAffix";
			migration      = true;
		}
		// Only entries with fewer than two arguments get a separator added. An entry with zero
		// arguments reaches _arguments[0] below and throws ArrayIndexOutOfBoundsException.
		if ("ObjectIdentification".equals(_domainID) && "IdentifierAffix".equals(_parameterID) && (_arguments.length < 2) ) {
			debug("migrateAffix::_arguments.length <2::migrate; handling separator");
			String[] newArguments = new String[2];
			String[] newLabels    = new String[2];
			newLabels[0]          = "AffixArg";
			newArguments[0]       = _arguments[0];
			final String _separatorV4R4      = "-";
			final OneClickObjectSeparator ocs = new OneClickObjectSeparator();
			// The separator comes from the deployed value, falling back to "-" when none is
			// returned.
			String _separatorDeployedValue   = ocs.getValue(_context, "OneClickParameter_NamingSeparator");
			debug("migrateAffix::_separatorDeployedValue = " + _separatorDeployedValue);
			if (_separatorDeployedValue ==null) {
				_separatorDeployedValue = _separatorV4R4;
            }
			newLabels[1]          = "SeparatorArg";
			newArguments[1]       = _separatorDeployedValue;

			_arguments      = new String[2];
			// This assignment replaces the array created on the line above, so only newArguments
			// is kept.
			_arguments      = newArguments;
			_argumentLabels = new String[2];
			_argumentLabels = newLabels;
			migration       = true;
		}

		debug("migrateAffix::returning" + migration);
		return migration;
	}

    /**
     * Method which migrates version naming changes in parameterization
     * @return <CODE>true</CODE> if migration has been done, <CODE>false</CODE> otherwise
     */
    private boolean migrateVersionNaming() {
		// Clear the labels array
		_argumentLabels = new String[0];

		// Do we have anything to migrate ?
		if ("VersionNaming".equals(_domainID) && "VersionSequence".equals(_parameterID)) {
			// Exactly two arguments are expected: the role and the sequence.
			if (_arguments.length != 2)  return false;
			// Domain ID has changed !!!
			_domainID = "ObjectIdentification";
			// Parameter ID will be changed depending on the role
			if      ("VPLM_SMB_Evaluation"   .equals(_arguments[0])) {
				_parameterID = "VNaming_VPLM_SMB_Evaluation";
            } else if ("VPLM_SMB_Definition"    .equals(_arguments[0])) {
				_parameterID = "VNaming_VPLM_SMB_Definition";
            } else if ("DEC_Definition"         .equals(_arguments[0])) {
				_parameterID = "VNaming_DEC_Definition";
            } else if ("DevelopmentPart"        .equals(_arguments[0])) {
				_parameterID = "VNaming_DevelopmentPart";
            } else if ("ProductionPart"         .equals(_arguments[0])) {
				_parameterID = "VNaming_ProductionPart";
			} else {
				return false;
			}
			// First argument will be removed
			_arguments = new String[]{_arguments[1]};
			// Ok it has been done
			return true;
		}
		return false;
	}

    /**
     * Method which migrates Graph Maturity changes in parameterization
     * @return <CODE>true</CODE> if migration has been done, <CODE>false</CODE> otherwise
     */
    private boolean migrateGraphMaturityElements() {
		return migrateReqPolicyElements();
	}

    /**
     * Method which migrates requirement policy states in parameterization
     * @return <CODE>true</CODE> if migration has been done, <CODE>false</CODE> otherwise
     */
    private boolean migrateReqPolicyElements() {
		debug("migrateReqPolicyElements::");

		String newStateID = "";

		// Checking Promotion of Policies
		if ("LifecycleTopology".equals(_domainID)) {
			// The length is checked before any argument is read, so a short or empty argument
			// array is left as it is. The length decides the layout: with 9 arguments, the policy is at 0 and
			// the state at 1.
			if (_arguments.length == 9 && isARequirementPolicy(_arguments[0])) {
				newStateID = getNewStateIDforPolicy(_arguments[0], _arguments[1]);
				_arguments[1] = newStateID;

				return true;
			} else if (_arguments.length == 8 && isARequirementPolicy(_arguments[3])) {
				newStateID = getNewStateIDforPolicy(_arguments[3], _arguments[1]);
				_arguments[1] = newStateID;

				newStateID = getNewStateIDforPolicy(_arguments[3], _arguments[2]);
				_arguments[2] = newStateID;

				return true;
			} else if (_arguments.length == 5 && isARequirementType(_arguments[0])) {
				newStateID = getNewStateIDforType(_arguments[0], _arguments[1]);
				_arguments[1] = newStateID;

				newStateID = getNewStateIDforType(_arguments[0], _arguments[2]);
				_arguments[2] = newStateID;

				return true;
			}
		}

		return false;
	}

    /**
     * Method which help to know whether or not the type is requirement
     * @param  type requirement Type
     * @return <CODE>true</CODE> if the type is a Requirement type, <CODE>false</CODE> otherwise.
     */
    private boolean isARequirementType(final String type) { // same names as the policies
		// Requirement types share their names with the policies, so the same list is used.
		return isARequirementPolicy(type);
	}

    /**
     * Method which help to know whether or not the policy is requirement
     * @param  policy requirement Policy
     * @return <CODE>true</CODE> if the policy is a Requirement policy, <CODE>false</CODE> otherwise.
     */
    private boolean isARequirementPolicy(final String policy) {
		final String[] reqPolicies = { "Requirement", "Requirement Specification", "Chapter",
							"Use Case", "Test Case" };

		for (final String rechPol : reqPolicies) {
			if (rechPol.equals(policy)) {
				debug("isARequirementPolicy:: " + policy + " is a Req policy");
				return true;
			}
        }
		return false;
	}

    /**
     * Method which gets the new state ID for a Certain Requirement Policy
     * @param  policy requirement Policy
     * @param  state  Old state ID
     * @return <CODE>String</CODE> of the New State.
     */
    private String getNewStateIDforPolicy(final String policy, final String state) {
		String newState = "";

		// States not listed keep their name, and so do unknown policies. For example, Test Case
		// "Validate" becomes "Review", while Requirement "Validate" becomes "InWork".
		switch (policy) {
		// New State Mapping for Requirement policy
            case "Requirement" :
                switch (state) {
                    case "Propose":
                        newState = "Private";
                        break;
                    case "Validate":
                        newState = "InWork";
                        break;
                    default:
                        newState = state;
                }
                break;
            // New State Mapping for Requirement Specification policy
            case "Requirement Specification" :
                switch (state) {
                    case "Preliminary":
                        newState = "Private";
                        break;
                    case "Draft":
                        newState = "InWork";
                        break;
                    default:
                        newState = state;
                }
                break;
            // "Comment" is mapped here, but isARequirementPolicy does not list it, so
            // migrateReqPolicyElements never passes it in.
            case "Comment":
            case "Chapter":
                switch (state) {
                    case "Active":
                        newState = "InWork";
                        break;
                    default:
                        newState = state;
                }
                break;
            // New State Mapping for Use Case policy
            case "Use Case" :
                switch (state) {
                    case "Plan":
                        newState = "Private";
                        break;
                    case "Draft":
                        newState = "InWork";
                        break;
                    case "Complete":
                        newState = "Release";
                        break;
                    default:
                        newState = state;
                }
                break;
            // New State Mapping for Test Case policy
            case "Test Case" :
                switch (state) {
                    case "Propose":
                        newState = "Private";
                        break;
                    case "Approve":
                        newState = "InWork";
                        break;
                    case "Validate":
                        newState = "Review";
                        break;
                    case "Complete":
                        newState = "Release";
                        break;
                    default:
                        newState = state;
                }
                break;
            default:
                // Do nothing
                newState = state;
		}

		return newState;
	}

    /**
     * Method which gets the new state ID for a Certain Requirement Type
     * @param  type requirement Type
     * @param  state  Old state ID
     * @return <CODE>String</CODE> of the New State.
     */
    private String getNewStateIDforType(final String type, final String state) {
		return getNewStateIDforPolicy(type, state);
	}

}
