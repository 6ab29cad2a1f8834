package com.calnera.vplm.dataChecker;

import java.io.BufferedWriter;
import java.util.Hashtable;

import matrix.db.Context;

/**
 *  The <code> DCRuleJAVA</code> class represents a specific DataChecker Rule implementing an "IDCRule" or "IDCRule2" Interface
 */

public class DCRuleJAVA extends DCRule  
{

	/**
	 * Name of the Class of the Rule 
	 */
    private final String _ruleClassName;    
    
    /**
	 * Instance of the Class of the Rule (IDCRule)
	 */
    private IDCRule		 _ruleClass;

	
	 
    /**
     * Constructor: Creates a DCRuleJAVA and attach it to a DataChecker Java Object.
     *
     * @param  name			The name of the DataChecker Rule
     * @param  description	The description of the DataChecker Rule
     * @param  ruleClassName	The name of the Java Object that implements this Rule 
     * @param  hashRuleValues	The values of the Rule
	 * See IDCRule interface
     */    

    @SuppressWarnings("unchecked")
	public DCRuleJAVA(String name, String description, String ruleClassName, Hashtable<String, String> hashRuleValues)
    {

		// The instance is tested for IDCRule2 first, so a class implementing both interfaces is
		// always used through IDCRule2.
		super(name, description,hashRuleValues);
		_ruleClassName = ruleClassName;
		_ruleClass     = null;
		_ruleClass2    = null;
		 

		try
		{
			Class ruleObjectClass = Class.forName(ruleClassName);

			// A missing class, a missing no-argument constructor or a failed init is caught below,
			// leaving both delegates null without setting a return code.
			Object ruleObject  = ruleObjectClass.newInstance(); 	                         
			if(null != ruleObject && ruleObject instanceof IDCRule2 )
			{
				_ruleClass2 = (IDCRule2) ruleObject;
				// IDCRule2 receives the rule values through init; IDCRule needs them set first and
				// then init with the flag true.
				_ruleClass2.init(name, description, hashRuleValues);
				if(true == VPMDataChecker.getVerboseMode())
				{
					System.err.println("DCRuleJAVA constructor: _ruleClass2="+_ruleClass2);

				}
			}
			else if(null != ruleObject && ruleObject instanceof IDCRule ) 
			{
				_ruleClass = (IDCRule) ruleObject;
				_ruleClass.setHashRuleValues(hashRuleValues);
				_ruleClass.init(name, description, true);
				if(true == VPMDataChecker.getVerboseMode())
				{
					System.err.println("DCRuleJAVA constructor: _ruleClass="+_ruleClass);

				}
			}
			else{
				// This throw is caught by the catch below, so an unsupported class only logs a
				// message here and fails later on use.
				throw new VPMDataCheckerException("Class " + _ruleClassName + " has not been instanciated");
			}	 
			if(true == VPMDataChecker.getVerboseMode())
			{
				System.err.println("DCRuleJAVA constructor: ruleClassName="+ruleClassName);
			}
		}
		catch(Exception e)
		{
		    System.err.println (e.getMessage());
		    e.printStackTrace ();
		    _ruleClass     = null;
		    _ruleClass2    = null;
		}
    }
    
    public String getRuleClassName(){
        return _ruleClassName;
    }
   
    
    /**
     * This method runs the check of the Rule class.
     *
     * @param ctx
     * @param p_writer
     * @param dcwriter
     * @throws VPMDataCheckerException
     */
    public void check(Context ctx,BufferedWriter p_writer, IDCWriter dcwriter) throws VPMDataCheckerException 
	{
    	// The IDCRule2 delegate writes through the XML writer; the IDCRule delegate writes to the
    	// raw buffered writer.
    	if(_ruleClass2 != null)
    	{
    		_ruleClass2.check(ctx,dcwriter);
    	}
    	else if(_ruleClass != null)
    	{
    		_ruleClass.check(ctx,p_writer);

        }
		else
		{
			// Reached when the constructor could not load the class; the missing delegate is
			// reported on use with return code 14.
			if (0 == VPMDataChecker.getGlobalRc()) 	      
				VPMDataChecker.setGlobalRc   (14);
			throw new VPMDataCheckerException("Class " + _ruleClassName + " has not been instanciated");
		}
	}
    
    /**
     * This method runs the fix of the Rule class for an error
     *
     * @param ctx
     * @param DCError
     * @throws VPMDataCheckerException
     */
	@Override
	public void fix(Context ctx, DCError error) throws VPMDataCheckerException 
	{
    	if(_ruleClass2 != null)
    	{
    		_ruleClass2.fix(ctx, error);
    	}
    	else if(_ruleClass != null)
    	{
    		_ruleClass.fix(ctx, error);
        }
		else
		{
			if (0 == VPMDataChecker.getGlobalRc()) 	      
				VPMDataChecker.setGlobalRc   (14);
			throw new VPMDataCheckerException("Class " + _ruleClassName + " has not been instanciated");
		}
    }

    /**
     * This method is called when a group starts.
     *
     * @param ctx
     * @param DCGroup
     * @throws VPMDataCheckerException
     */
    @Override
    public void startGroup( Context ctx, DCGroup group )throws VPMDataCheckerException 
    {
    	if(_ruleClass2 != null)
    	{
    		_ruleClass2.startGroup(ctx, group);
    	}
    	else if(_ruleClass != null)
    	{
    		_ruleClass.startGroup(ctx, group);
        }
		else
		{
			if (0 == VPMDataChecker.getGlobalRc()) 	      
				VPMDataChecker.setGlobalRc   (14);
			throw new VPMDataCheckerException("Class " + _ruleClassName + " has not been instanciated");
		}
   }

    /**
     * This method is called when a group ends.
     * 
     * @param ctx
     * @param DCGroup
     * @throws VPMDataCheckerException
     */
    @Override
    public void endGroup(Context ctx, DCGroup group) throws VPMDataCheckerException 
    {
    	if(_ruleClass2 != null)
    	{
    		_ruleClass2.endGroup(ctx, group);
    	}
    	else if(_ruleClass != null)
    	{
    		_ruleClass.endGroup(ctx, group);
        }
		else
		{
			if (0 == VPMDataChecker.getGlobalRc()) 	      
				VPMDataChecker.setGlobalRc   (14);
			throw new VPMDataCheckerException("Class " + _ruleClassName + " has not been instanciated");
        }
	}

	/**
         * This method closes the Rule class.
	 *
	 * @param ctx
         * @throws VPMDataCheckerException
	 */
	@Override
	public void close(Context ctx) throws VPMDataCheckerException
    {
    	if(_ruleClass2 != null)
    	{
    		_ruleClass2.close(ctx);
    	}
    	else if(_ruleClass != null)
    	{

    		_ruleClass.close(ctx);
    		
        }
		else
		{
			if (0 == VPMDataChecker.getGlobalRc()) 	      
				VPMDataChecker.setGlobalRc   (14);
			throw new VPMDataCheckerException("Class " + _ruleClassName + " has not been instanciated");
        }

    }
    // Instance of the Class of the Rule (IDCRule2)
    private IDCRule2	_ruleClass2;
    
}
