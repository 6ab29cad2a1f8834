package com.calnera.vplm.strictownership.impl;

import com.lanvebex.plmparam.itf.IParamAccessor;
import com.calnera.apps.domain.util.MqlUtil;
import com.calnera.vplm.teamengineeringparameter.itf.ITeamEngineeringParameter;

import matrix.db.Context;
import matrix.util.MatrixException;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 *         This class implements the ITeamEngineeringParameter interface in order to
 *         expose whether the VPLM strict ownership on definition is enabled or not.
 * 
 * The value is stored in the MQL expression VPLMStrictOwnership_Definition.
 */
public class TeamEngineeringParameter_StrictOwnershipOnDefinition implements ITeamEngineeringParameter,IParamAccessor {
	private static final XLogger _log;
	static {
		_log = XLoggerFactory.getXLogger( TeamEngineeringParameter_StrictOwnershipOnDefinition.class);
	}
	
	private String _Name = "TeamEngineeringParameter_StrictOwnershipOnDefinition";
	private String[] _PossibleValues = {"EnableStrictOwnershipAbility", "DisableStrictOwnershipAbility"};

	/**
	 * Returns null instead of throwing when the name does not match this parameter or the lookup
	 * fails; the exception is only logged. A null iParamName throws NullPointerException, which is
	 * caught here too.
	 */
	@Override
    public String getValue(Context iCtx, String iParamName) 
    {
      String retour=null;
      try
      {
      if (iParamName.equals(_Name)==true)
      {
    	  retour = this.GetValue(iCtx);	  
      }	
      else
      {
          throw new MatrixException("Parameter value "+iParamName+" is not valid");
      }
      }
      catch (Exception e) 
      {
        _log.catching(e);
        e.printStackTrace();
      }
      return retour;
    }
	  
	/*
	 * Method to get the name of the parameter.
	 */
	@Override
	public String GetName() throws Exception {
		return _Name;
	}

	/*
	 * Method to get the list of theoretical values of the parameter.
	 */
	@Override
	public String[] GetPossibleValues() throws Exception {		
		return _PossibleValues;
	}

	/*
	 * Method to set a new value to the Parameter, here, the MQL expression VPLMStrictOwnership_Definition.
	 */
	@Override
	public int SetValue(Context iCtx, String iValue) throws Exception {
		int statut=1;
		statut = ApplyVPLMStrictOwnership(iCtx, iValue);
		return statut;
	}

	/*
	 * Method to get the current state of the parameter in the VPLM.
	 */
	@Override
	public String GetValue(Context iCtx) throws Exception {
		String retour=null;
		try 
		{
			if (iCtx == null) 
			{
				throw new MatrixException("Context is null");
			}
			else 
			{
				// Request to know the current value of the expression
				StringBuffer query = new StringBuffer();
				query.append("print expression $1 select value dump");							

				// The expression name is passed as the $1 argument, not concatenated into the
				// command. The output is trimmed because the dump may carry trailing whitespace;
				// only exactly "true" or "false" map to a value.
				String result = MqlUtil.mqlCommand(iCtx, query.toString(),new String[] {"VPLMStrictOwnership_Definition"}).trim();
				if (result.equals("true")) 
				{
					retour = "EnableStrictOwnershipAbility";
				}
				else
					if(result.equals("false")) 
					{
						retour = "DisableStrictOwnershipAbility";
					}
					else 
					{
						// Any other stored value, including an empty result, is reported as an
						// error, so GetValue returns null rather than guessing a state.
						throw new MatrixException("ERROR: Unsupported expression value");
					}
			}
		}
		catch(MatrixException e) 
		{
			_log.catching(e);
			e.printStackTrace();
			retour = null;
		}
		return retour;
	}
	
	/*
	 * Method to set back the default value for the Parameter, which disables the strict ownership.
	 */
	@Override
	public int RestoreFactoryDefault(Context iCtx) throws Exception {		
		// The factory default is the disabled state, written as the expression value false.
		return ApplyVPLMStrictOwnership(iCtx, "DisableStrictOwnershipAbility");
	}

	/*
	 * It should be a value given by the PossibleValues method.
	 */
	private boolean isValidPossibleValue(String value){
		boolean valid = false;
		for(int i=0;i<this._PossibleValues.length;i++){
			// The comparison is case-sensitive and a null value throws NullPointerException, which
			// ApplyVPLMStrictOwnership does not catch.
			if(value.equals(this._PossibleValues[i]))
				valid=true;
		}
		return valid;
	}
	
	/*
	 * Method to change the value in DataBase
	 * The value in DataBase corresponds to the MQL expression VPLMStrictOwnership_Definition
	 */
	private int ApplyVPLMStrictOwnership(Context iCtx, String iValue) {
		int statut=1;
		try{
			if (iCtx == null) 
			{
				throw new MatrixException("ERROR: Context is null");
			}
			else 
			{	
				// We check if the value given is one of expected value
				if(isValidPossibleValue(iValue)==false){
					throw new MatrixException("Parameter value "+iValue+" is not valid");
				}
				// We prepare to update the expression "VPLMStrictOwnership_Definition"
				StringBuffer query = new StringBuffer();
				String name = "VPLMStrictOwnership_Definition"; 
				// Command to change the expression
				query.append("modify expression $1 value ");
				if (iValue.equals("EnableStrictOwnershipAbility")) 
				{
					// Only "EnableStrictOwnershipAbility" writes true;
					// "DisableStrictOwnershipAbility" writes false.
					query.append("true");					
				}
				else
				{
					query.append("false");				
				}							
				// Apply the command
				MqlUtil.mqlCommand(iCtx, query.toString(),new String[] {name});
				// Status 0 means the command ran; 1 means a null context, an invalid value or an
				// MQL failure.
				statut=0;
			}
		}
		catch (MatrixException e) {
			_log.catching(e);
			e.printStackTrace();
			statut=1;
		}
		return statut;
	}
}
