/*
 * Presents a stored revision mode code as one of three named policy values, reading and writing
 * that code through TeamEngineeringParameter_VersionNamingBehavior. Reads map each known code to a
 * value. Writes check the requested value, compute a target code from the current code and the
 * request, and store it inside a transaction or savepoint, then clear the secured command cache.
 * SetValue and RestoreFactoryDefault both go through ApplyParam. Failures caught as
 * MatrixException end as null on reads and S_ERROR on writes.
 */
package com.calnera.vplm.evpparameters.impl;

import com.lanvebex.plmparam.itf.IParamAccessor;
import com.lanvebex.vplmsecurity.PLMSecurityManager;
import com.calnera.apps.domain.util.ContextUtil;
import com.calnera.vplm.teamengineeringparameter.itf.ITeamEngineeringParameter;

import matrix.db.Context;
import matrix.util.MatrixException;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class TeamEngineeringParameter_MinorRevisionPolicyMode implements ITeamEngineeringParameter, IParamAccessor {

	private static final XLogger _log                       = XLoggerFactory.getXLogger(TeamEngineeringParameter_MinorRevisionPolicyMode.class);

	/**
	 * Accepts only this parameter's own name. A null name throws NullPointerException at equals,
	 * which the catch below turns into null, as it does any exception from GetValue.
	 */
	public String getValue(Context context, String inParameterName) {
		try {
			if (!inParameterName.equals(_Name)) {
				throw new MatrixException("Parameter value " + inParameterName + " is not valid");
			}

			return GetValue(context);

		} catch (Exception e) {
			_log.catching(e);
			e.printStackTrace();

			return null;
		}
	}
	
    /* (non-Javadoc)
     * @see com.lanvebex.plmparam.itf.IParamAccessor#GetName()
     */
    @Override
    public String GetName() throws Exception {
        return _Name;
    }

    /* (non-Javadoc)
     * @see com.lanvebex.plmparam.itf.IParamAccessor#GetPossibleValues()
     */
    @Override
    public String[] GetPossibleValues() throws Exception {
        return _PossibleValues;
    }

    /* (non-Javadoc)
     * @see com.lanvebex.plmparam.itf.IParamAccessor#SetValue(matrix.db.Context, String)
     */
    @Override
    public int SetValue(Context context, String _Value) throws Exception {
        return ApplyParam(context, _Value);
    }

    /* (non-Javadoc)
     * @see com.lanvebex.plmparam.itf.IParamAccessor#GetValue(matrix.db.Context)
     */
    @Override
    public String GetValue(Context context) throws Exception {
    	
		try {
			// A null context throws a MatrixException that the catch at the end of this method
			// turns into a null return.
			if (context==null)
				throw new MatrixException("Context is null");
			
			final String revision_mode = TeamEngineeringParameter_VersionNamingBehavior.GetRevisionModeJPO(context);
			
			String result = null;
			
			// Several codes share a value: "1" and "3" read as MajorRevisionOnlyPolicies; "5", "4"
			// and "SW_WithoutMinorCmd" read as MinorRevisionPoliciesWithoutCommands; "2" and
			// "SW_WithMinorCmd" read as MinorRevisionPoliciesWithCommands.
			if (revision_mode.equals("1") || revision_mode.equals("3")) {
				result = _PossibleValues[0];
			}
			else if (revision_mode.equals("5")) {
				result =_PossibleValues[1];
			}
			else if (revision_mode.equals("2")) {
				result =_PossibleValues[2];
			}
			else if (revision_mode.equals("4")) {
				_log.info("mode 4 is active");			
				result =_PossibleValues[1];
			}else if (revision_mode.equals("SW_WithoutMinorCmd")) {
				_log.info("mode 4 for SOLIDWORKS is active");			
				result =_PossibleValues[1];
			}else if (revision_mode.equals("SW_WithMinorCmd")) {
				_log.info("mode 4 for SOLIDWORKS with commands is active");			
				result =_PossibleValues[2];				
			}
			else {
				// An unknown code is only logged, so result stays null and the caller gets null.
				_log.error("unknown revision mode " + revision_mode);	
			}
			
			return result;
			
		} catch (MatrixException e) {
			_log.catching(e);
			e.printStackTrace();
		}
		
		return null;
    }

    /* (non-Javadoc)
     * @see com.lanvebex.plmparam.itf.IParamAccessor#RestoreFactoryDefault(matrix.db.Context)
     */
    @Override
    public int RestoreFactoryDefault(Context context) throws Exception {
    	// Applies MajorRevisionOnlyPolicies through the same transition table, so from code "4"
    	// this moves to "3", and from either SW code it is refused and returns S_ERROR.
    	return ApplyParam(context, DEFAULT_VALUE);
    }

    /**
     * Check if the parameter value is valid.
     * 
     * @param value parameter value to be checked
     * @return index of value if valid, -1 otherwise
     */
    private int isValidPossibleValue(String value) {

        int result = -1;

        // The loop does not stop at a match; because the three values differ, the index found is
        // the only match. A null value throws NullPointerException at equals.
        for (int i = 0; i < _PossibleValues.length; i++) {
            if (value.equals(_PossibleValues[i])) {
                result = i;
            }
        }

        return result;
    }
    
    /**
     * <BR>Description : set the new value of the parameter in database. </BR>
     * 
     * @param newParamString the new value of the parameter to be applied
     * 
     **/
    private int ApplyParam(Context context, String newParamString) throws Exception {
    	try {
    		if (context == null) {
    			throw new MatrixException("ERROR: Context is null");
    		}
    		
    		// The index only serves as a validity check; the transitions below compare the string
    		// itself.
    		final int index_mode_newVal = isValidPossibleValue(newParamString);
    		
    		if (index_mode_newVal==-1) {
    			throw new MatrixException("Parameter value " + newParamString + " is not valid");
    		}

    		final String current_mode = TeamEngineeringParameter_VersionNamingBehavior.GetRevisionModeJPO(context);
    		

			// This block only logs which special mode is active. It does not reject unknown codes;
			// they match no transition below and keep the target "invalid".
			if (!current_mode.equals("1") && !current_mode.equals("2") && !current_mode.equals("3") && !current_mode.equals("5")) {
    			if (current_mode.equals("4")) {
    				_log.info("mode 4 is active");			
    			}else if (current_mode.equals("SW_WithoutMinorCmd")) {
    				_log.info("mode 4 for SOLIDWORKS is active");			
    			}else if (current_mode.equals("SW_WithMinorCmd")) {
    				_log.info("mode 4 for SOLIDWORKS with commands is active");			
    			}    				
    			else {
    				_log.error("unknown revision mode " + current_mode);	    			
    			}
    		}
    		
	    	_log.info("ApplyParam " + newParamString);
	    	_log.info("current mode is " + current_mode);
	    	// "invalid" stays the target for any pairing of current code and request that no
	    	// branch covers, and then leads to S_ERROR.
	    	String target_mode = "invalid";    	
    		
	    	// Each branch pairs a current code with a requested value. For example, current "2"
	    	// with MajorRevisionOnlyPolicies gives "1", and current "1" with
	    	// MinorRevisionPoliciesWithCommands gives "2".
	    	if (current_mode.equals("1")  && newParamString.equals(_PossibleValues[0])) {
	    		target_mode = "1";
	    	}
	    	else if (current_mode.equals("3") && newParamString.equals(_PossibleValues[0])) {
	    		//keep mode 3
	    		target_mode = "3";
	    	}
	    	else if (current_mode.equals("2") && newParamString.equals(_PossibleValues[0])) {
	    		target_mode = "1";
	    	}
	    	else if (current_mode.equals("5") && newParamString.equals(_PossibleValues[0])) {
	    		target_mode = "1";
	    	}
	    	else if (current_mode.equals("4") && newParamString.equals(_PossibleValues[0])) {
	    		// Code "4" with a major-only request moves to "3". From "3", both minor values are
	    		// refused below, so that step cannot be undone through this parameter.
	    		target_mode = "3";
	    	}
	    	else if (current_mode.equals("SW_WithoutMinorCmd")  && newParamString.equals(_PossibleValues[0])) {
	    		// The SW codes refuse the major-only value; they can only switch between their own
	    		// two variants.
	    		target_mode = "refused";
	    	}
	    	else if (current_mode.equals("SW_WithMinorCmd")  && newParamString.equals(_PossibleValues[0])) {
	    		target_mode = "refused";
	    	}	    	
	    	else if (current_mode.equals("1")  && newParamString.equals(_PossibleValues[1])) {
	    		target_mode = "5";
	    	}
	    	else if (current_mode.equals("1")  && newParamString.equals(_PossibleValues[2])) {
	    		target_mode = "2";
	    	}
	    	else if (current_mode.equals("3")  && newParamString.equals(_PossibleValues[1])) {
	    		//mode 3 cannot be left
	    		target_mode = "refused";
	    	}	    	
	    	else if (current_mode.equals("3")  && newParamString.equals(_PossibleValues[2])) {
	    		//mode 3 cannot be left
	    		target_mode = "refused";
	    	}	    	
	    	else if (current_mode.equals("2")  && newParamString.equals(_PossibleValues[1])) {
	    		target_mode = "5";
	    	}
	    	else if (current_mode.equals("2")  && newParamString.equals(_PossibleValues[2])) {
	    		//already in right mode
	    		target_mode = "2";
	    	}	    	
	    	else if (current_mode.equals("5")  && newParamString.equals(_PossibleValues[1])) {
	    		//already in right mode
	    		target_mode = "5";
	    	}
	    	else if (current_mode.equals("5")  && newParamString.equals(_PossibleValues[2])) {
	    		target_mode = "2";
	    	}	    	
	    	else if (current_mode.equals("4")  && newParamString.equals(_PossibleValues[1])) {
	    		//already in right mode
	    		target_mode = "ignore";
	    	}
	    	else if (current_mode.equals("SW_WithoutMinorCmd")  && newParamString.equals(_PossibleValues[1])) {
	    		//already in right mode
	    		target_mode = "ignore";
	    	}
	    	else if (current_mode.equals("SW_WithoutMinorCmd")  && newParamString.equals(_PossibleValues[2])) {
	    		target_mode = "SW_WithMinorCmd";
	    	}	    	
	    	else if (current_mode.equals("SW_WithMinorCmd")  && newParamString.equals(_PossibleValues[1])) {
	    		target_mode = "SW_WithoutMinorCmd";
	    	}
	    	else if (current_mode.equals("SW_WithMinorCmd")  && newParamString.equals(_PossibleValues[2])) {
	    		//already in right mode
	    		target_mode = "ignore";
	    	}
	    	
	    	_log.info("computed new mode : " + target_mode);	    	
	    	
	    	// "ignore" covers cases where the current code already reads as the requested value
	    	// but differs from any code the table would write. It returns success without touching
	    	// the database.
	    	if (target_mode.equals("ignore")) {
	    		_log.info("target mode is ignored");	    		
	    		return S_OK;
	    	}
	    	
	    	if (target_mode.isEmpty() || target_mode.equals("refused") || target_mode.equals("error") || target_mode.equals("invalid")) {
				_log.error("invalid computing target mode (" + target_mode + ") from current mode: " + current_mode + " with selected val: " + newParamString);    			
				return S_ERROR;
	    	}
	    	
	    	// For example, current "5" with MinorRevisionPoliciesWithoutCommands gives target "5",
	    	// so nothing is written.
	    	if (target_mode.equals(current_mode)) {
				_log.info("target mode is already applied");    			
		    		return S_OK; 		
	    	}
	    				
    		// Without an active transaction, this method starts, commits and aborts its own.
    		// Inside a caller's transaction it sets a savepoint and leaves the commit to the
    		// caller.
    		boolean transactionActive = context.isTransactionActive();
    		if (!transactionActive) {
    			context.start(true);
    		}else{
				// already inside a transaction: use a save point instead
				ContextUtil.setSavePoint(context, "SetRevisionModeJPO");
    		}
			
			try {
				
			    // The upgrade flag is set only when leaving an SW code. It is written before the
			    // new code so that both changes commit or roll back together.
			    if (current_mode.equals("SW_WithoutMinorCmd") || current_mode.equals("SW_WithMinorCmd")) {
			    	TeamEngineeringParameter_VersionNamingBehavior.setUpgradedFromPrimarySequenceSW(context);
			    }   				
			    
				TeamEngineeringParameter_VersionNamingBehavior.SetRevisionModeJPO(context, target_mode);
				// The command cache is cleared inside the same transaction, after the new code is
				// written.
				PLMSecurityManager securityManager = new PLMSecurityManager( context );
		        securityManager.invalidateSecuredCommandCache( context );						
				if (!transactionActive) {
					context.commit();
				}    			
			} catch (Exception e) {
				if (!transactionActive) {
					context.abort();
				}else{
					ContextUtil.abortSavePoint(context, "SetRevisionModeJPO");
				}
				// A rethrown MatrixException reaches the outer catch and becomes S_ERROR. Any
				// other exception type leaves ApplyParam, so SetValue and RestoreFactoryDefault
				// callers must handle it.
				throw e;
			}			
			
			_log.info( "changed mode " + current_mode + " to " + target_mode );
	    	return S_OK;   		
			
		} catch (MatrixException e) {
			_log.catching(e);
			e.printStackTrace();
		}
    	
        return S_ERROR;
    }    
    
    /**
     * The name getValue compares against and GetName returns.
     */
    private static final String _Name = "TeamEngineeringParameter_MinorRevisionPolicyMode";

    //S_ERROR=1 
	private static int S_OK    = 0;   
	/**
	 * These are the write results: 0 for success, including "ignore" and unchanged cases, and 1
	 * for every refused, invalid or MatrixException path.
	 */
	private static int S_ERROR = 1;
    /*
     * Possible values.
     */
    private static final String[] _PossibleValues = {
    	"MajorRevisionOnlyPolicies",	//  = no more minor revision command
    	"MinorRevisionPoliciesWithoutCommands",	//  = minor revision policies are displayed without command
    	"MinorRevisionPoliciesWithCommands",		//  = minor revision policies and commands are displayed
    };

    /*
     * Default value.
     */
    private static final String DEFAULT_VALUE = _PossibleValues[0];
}
