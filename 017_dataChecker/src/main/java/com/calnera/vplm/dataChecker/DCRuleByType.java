package com.calnera.vplm.dataChecker;

import java.io.BufferedWriter;
import java.util.Hashtable;

import matrix.db.Context;

/**
 *  The <code> DCRuleByType</code> class represents a specific DataChecker Rule specifically processing a type
 */

public class DCRuleByType extends DCRule 
{
    /** 
     * Name of the Class of the Rule 
     */
	private final String _ruleClassName;    
    /** 
     * Instance of the Class of the Rule 
     */
    private IDCRule		 _ruleClass;

    /**
     * Constructor: Creates a DCRuleByType and attach it to a DataChecker Java Class.
     * @param  name			The name of the DataChecker Rule
     * @param  description	The description of the DataChecker Rule
     * @param  ruleClassName	The name of the Java Class that implements this Rule
     * @param  hashRuleValues	The values of the Rule
	 * See IDCRule interface
     */    

	@SuppressWarnings("unchecked")
	public DCRuleByType(String name, String description, String ruleClassName, Hashtable<String, String> hashRuleValues)
    {
		// The rule class is loaded by name here; any failure is caught below, so construction
		// never throws and the rule is left with a null delegate.
		super(name, description, hashRuleValues);
		_ruleClassName = ruleClassName;
		_ruleClass     = null;

		try
		{
			Class ruleClassID = Class.forName(ruleClassName);

			if(ruleClassID != null)
			{
				// A class that does not implement IDCRule fails this cast with ClassCastException,
				// which the catch below turns into return code 10.
				_ruleClass = (IDCRule) ruleClassID.newInstance();

			}
			if(_ruleClass == null){
				if (0 == VPMDataChecker.getGlobalRc()) 	      
					VPMDataChecker.setGlobalRc   (14);
				// This throw is caught by the catch below, so the code 14 it sets stays the global
				// return code and code 10 is not applied.
				throw new VPMDataCheckerException("Class " + _ruleClassName + " has not been instanciated");
			}	                      
			// Rule values are set before init so the rule can read them during initialisation.
			_ruleClass.setHashRuleValues(hashRuleValues);

			_ruleClass.init(name, description , true);
		}
		catch(Exception e)
		{
			// Only the first error sets the return code; the exception is logged but not rethrown.
			if (0 == VPMDataChecker.getGlobalRc()) 	      
				VPMDataChecker.setGlobalRc   (10);
			System.err.println (e.getMessage());
			e.printStackTrace ();
		}
    }


	/**
	 * Runs the check of the Rule class
	 * @param  ctx MQL context
	 * @param  writer XML File writer
	 * @return  none
	 */
    @Override
    public void check(Context ctx, BufferedWriter writer) throws VPMDataCheckerException 
    {
		// Every call checks for a missing delegate because the constructor swallows loading
		// failures; the error is reported here with return code 14.
		if(_ruleClass == null)
		{
			if (0 == VPMDataChecker.getGlobalRc()) 	      
				VPMDataChecker.setGlobalRc   (14);
			throw new VPMDataCheckerException("Class " + _ruleClassName + " has not been instanciated");
		}
		
		_ruleClass.check(ctx, writer);		 
	}

	/**
	 * Runs the fix of the Rule class for an error
	 * @param  ctx MQL context
	 * @param  error The error to fix.
	 * @return  none
	 */
	@Override
	public void fix(Context ctx, DCError error) throws VPMDataCheckerException 
    {
		if(_ruleClass == null)
		{
			if (0 == VPMDataChecker.getGlobalRc()) 	      
				VPMDataChecker.setGlobalRc   (14);
			throw new VPMDataCheckerException("Class " + _ruleClassName + " has not been instanciated");
		}
		
		_ruleClass.fix(ctx, error);
    }

    /**
     * Passes the start of a group to the Rule class.
     * @return empty
     * @param ctx the Business Object context 
     * @param group The DCGroup object that defines the Group
     */
    @Override
    public void startGroup(Context ctx, DCGroup group) throws VPMDataCheckerException 
    {
		if(_ruleClass == null)
		{
			if (0 == VPMDataChecker.getGlobalRc()) 	      
				VPMDataChecker.setGlobalRc   (14);
			throw new VPMDataCheckerException("Class " + _ruleClassName + " has not been instanciated");
		}
		
		_ruleClass.startGroup(ctx, group);
    }
    
    /**
     * Passes the end of a group to the Rule class.
     * @param ctx the Business Object context
     * @param group The DCGroup object that defines the Group
     * @return None.
     */
    @Override
    public void endGroup(Context ctx, DCGroup group) throws VPMDataCheckerException 
    {

		if(_ruleClass == null)
        {
			if (0 == VPMDataChecker.getGlobalRc()) 	      
				VPMDataChecker.setGlobalRc   (14);
			throw new VPMDataCheckerException("Class " + _ruleClassName + " has not been instanciated");
        }
		
		_ruleClass.endGroup(ctx, group);
   }
	
	/**
	 * Closes the Rule class.
	 * @param ctx
	 * @throws VPMDataCheckerException
	 */
	@Override
	public void close(Context ctx)  throws VPMDataCheckerException
    {
		if(_ruleClass == null)
		{
			if (0 == VPMDataChecker.getGlobalRc()) 	      
				VPMDataChecker.setGlobalRc   (14);
			throw new VPMDataCheckerException("Class " + _ruleClassName + " has not been instanciated");
		}
		
		_ruleClass.close(ctx);
		
    }
}
