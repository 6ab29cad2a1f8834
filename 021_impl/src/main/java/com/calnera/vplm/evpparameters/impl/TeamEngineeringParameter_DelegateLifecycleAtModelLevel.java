/*
 * Exposes a two-state setting stored as true or false in a schema expression, whose real name is
 * resolved from a symbolic name on each call. _PossibleValues and _PossibleExprValues are parallel
 * arrays: index 0 pairs the Enable setting with true, and index 1 pairs Disable with false.
 * ApplyParam uses that index to turn a setting into its stored string, and GetValue turns it back
 * the same way. SetValue and RestoreFactoryDefault share ApplyParam, and getValue puts a name
 * check in front of GetValue.
 */
package com.calnera.vplm.evpparameters.impl;

import com.lanvebex.plmparam.itf.IParamAccessor;
import com.calnera.apps.domain.util.MqlUtil;
import com.calnera.apps.domain.util.PropertyUtil;
import com.calnera.vplm.teamengineeringparameter.itf.ITeamEngineeringParameter;

import matrix.db.Context;
import matrix.db.JPO;
import matrix.util.MatrixException;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class TeamEngineeringParameter_DelegateLifecycleAtModelLevel implements ITeamEngineeringParameter, IParamAccessor {

	private static final XLogger _log = XLoggerFactory.getXLogger(TeamEngineeringParameter_DelegateLifecycleAtModelLevel.class);
	
	private static final String EXPR = "expression_DelegateLifecycleAtModelLevel";
	private static final String DEFAULT_VALUE = "EnableDelegateLifecycleAtModelLevel";
	private static final String UPDATE_CMD = "modify expression $1 value $2";
	private static final String PRINT_CMD = "print expression $1 select $2 dump";
	private static final String VALUE = "value";
	
	private String _Name             = "TeamEngineeringParameter_DelegateLifecycleAtModelLevel";
	private String[] _PossibleValues = new String[] {"EnableDelegateLifecycleAtModelLevel","DisableDelegateLifecycleAtModelLevel"};
	/**
	 * Keep the same length and order as _PossibleValues, because each lookup indexes one array by
	 * a position found in the other.
	 */
	private String[] _PossibleExprValues = new String[] {"true", "false"};
	
	/**
	 * Returns null, after logging, when the name differs from _Name, when the name is null, or
	 * when GetValue throws.
	 */
	public String getValue (Context context, String name) {
		try {
			if (!name.equals(this._Name)){
				throw new MatrixException("Parameter value "+name+" is not valid");
			}
			else {
				return this.GetValue(context);
			}
		} catch (Exception e) {
			_log.catching(e);
			e.printStackTrace();
			return null;
		}    	
	}

    @Override
	public String GetName() throws Exception{
		return this._Name;
	}

    @Override
	public String[] GetPossibleValues () throws Exception{
		return this._PossibleValues;
	}

    @Override
	public int SetValue (Context context, String value) throws Exception {
		return ApplyParam(context,value);
	}

    @Override
	public String GetValue (Context context) throws Exception{
		try {
			if (context == null){
				throw new MatrixException ("Context is null");
			}
			
			// The symbolic name is resolved to the actual expression name before printing its
			// value.
			String expr = PropertyUtil.getSchemaProperty(context, EXPR);
			String result = MqlUtil.mqlCommand(context, PRINT_CMD, new String[] {expr, VALUE}).trim();
			// For example, a stored false gives index 1 and returns
			// DisableDelegateLifecycleAtModelLevel. Any other text, including empty output, is
			// logged and yields null.
			int index  = isValidPossibleExprValue (result);
			if (index == -1) {
				throw new MatrixException ("Parameter value "+result+" is not valid");
			}
			else {
				return this._PossibleValues[index];
			}
		} catch (MatrixException e) {
			_log.catching(e);
			e.printStackTrace();
			return null;
		}        
        	
	}

    @Override
	public int RestoreFactoryDefault (Context context) throws Exception{
		// The default is the Enable setting, which writes true.
		return ApplyParam(context,DEFAULT_VALUE);
	}  


	private int isValidPossibleValue (String value) {
		
		//If the value matches a possible value return the index of it in the possible values			
		int result = -1;
		for(int i=0; i < this._PossibleValues.length; i++) {
			if (value.equals(this._PossibleValues[i])) {
				result = i;
			}
		}
		return result;
	}

	private int isValidPossibleExprValue (String value) {

		//If the value matches a possible value for expr return the index of it in the possible values			
		int result = -1;
		for(int i=0; i < this._PossibleExprValues.length; i++) {
			if (value.equals(this._PossibleExprValues[i])) {
				result = i;
			}
		}
		return result;
	}

	/**
	 * Returns 0 after a successful write and 4 on any Throwable, including a null or unknown
	 * value. It writes even when the stored value already matches.
	 */
	private int ApplyParam (Context context, String value) {
		
		try { 
			if (context == null){
				throw new MatrixException ("ERROR: Context is null");
			}
			
			int result = isValidPossibleValue(value);
			if (result == -1) {
				throw new MatrixException ("Parameter value "+value+" is not valid");
			}
			
			String expr = PropertyUtil.getSchemaProperty(context, EXPR);
			// The update runs through the mqlCommand method of TeamSecuritySetup_mxJPO. A nonzero
			// result becomes an exception and therefore return code 4.
			if (0 != JPO.invokeLocal(context, "TeamSecuritySetup_mxJPO", null, "mqlCommand", new String[] {UPDATE_CMD, expr, this._PossibleExprValues[result]})){
				throw new Exception("ERROR: Unable to update expression "+expr+" with value "+this._PossibleExprValues[result]);
			}

			return 0;
		} catch (Throwable e) {
			_log.catching(e);
			e.printStackTrace();
			return 4;			
		}      
	}
}
