/*
 * Maps a two-valued parameter onto the revision mode of a configurable list of policies, reading
 * and setting that mode through the getRevMode and setRevMode methods of TeamSecuritySetup_mxJPO.
 * The constructor parses the applyOn argument into the policy list and rejects an empty result.
 * Reading and writing both first require every policy to report the same mode as the first one;
 * mode "1" corresponds to Default and "3" to PrimarySequence. A write computes the target mode and
 * skips the write when it is already applied. Otherwise it sets each policy inside a transaction
 * or savepoint and invalidates the secured command cache before committing.
 */
package com.calnera.vplm.evpparameters.impl;

import com.lanvebex.plmparam.itf.IParamAccessor;
import com.lanvebex.vplmsecurity.PLMSecurityManager;
import com.calnera.apps.domain.util.ContextUtil;
import com.calnera.vplm.teamengineeringparameter.itf.ITeamEngineeringParameter;

import java.util.HashMap;
import java.util.Iterator;

import matrix.db.Context;
import matrix.db.JPO;
import matrix.util.MatrixException;
import matrix.util.StringList;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class TeamEngineeringParameter_VersionNamingBehaviorForER implements ITeamEngineeringParameter, IParamAccessor {
    
	private static final XLogger _log = XLoggerFactory.getXLogger(TeamEngineeringParameter_VersionNamingBehavior.class);
	
	private static final String             _Name = "TeamEngineeringParameter_VersionNamingBehaviorForER";
	private static final String[]           _PossibleValues = new String[] { "Default","PrimarySequence" };
	private static final String             DEFAULT_VALUE = _PossibleValues[0];

	/**
	 * These are the return codes of ApplyParam, which also returns 4 when a MatrixException is
	 * caught.
	 */
	private static int S_OK    = 0;
    private static int S_ERROR = 1;
	
	/**
	 * Filled only by the constructor, and order matters because the first entry is the reference
	 * for the mode comparison.
	 */
	private StringList _policies = new StringList();
	
	/**
	 * A missing applyOn key is handled like an empty value and ends in the exception below.
	 */
	public TeamEngineeringParameter_VersionNamingBehaviorForER(HashMap<String, String> args) throws MatrixException
	{
		String applyOn = "";
		if(args.containsKey("applyOn")) {
			applyOn = args.get("applyOn"); 
		}
		// For example, ["PolA","PolB"] loses its brackets, is split on commas and has its quotes
		// stripped, giving [PolA, PolB]; spaces after commas are not trimmed, so in ["A", "B"] the
		// second element stays as space-quote-B-quote.
		if(applyOn.startsWith("[") && applyOn.endsWith("]")) {
			applyOn = applyOn.substring(1, applyOn.length()-1);
		}
		
		if(applyOn.contains(",")) {
			for(String poly:applyOn.split(",")) {
				if(poly.startsWith("\"") && poly.endsWith("\"")) {
					poly = poly.substring(1, poly.length()-1);
				}
				if(!poly.isEmpty()) {
					_policies.add(poly);
				}
			}
		}
		else {
			// A single value gets the same quote stripping, and a value that is only "" yields
			// nothing.
			if(!applyOn.isEmpty()) {
				String poly = applyOn;
				if(poly.startsWith("\"") && poly.endsWith("\"")) {
					poly = poly.substring(1, poly.length()-1);
				}
				if(!poly.isEmpty()) {
					_policies.add(poly);
				}				
			}
		}
		
		System.out.println("TeamEngineeringParameter_VersionNamingBehaviorForER applyOn: " + _policies);
		if( _policies.size() < 1)
		{
			throw new MatrixException("invalid Constant 'applyOn' on parameter declaration");
		}
		   
	}
	
	/**
	 * Returns the field itself, so changes made by a caller alter the policies this instance uses.
	 */
	public StringList getApplyOnPolicies()
	{
		return  _policies;
	}
	
	public String getValue(Context ctx, String name) {
        String value = null;
        try {
            if(!name.equals(_Name)) {
                throw new MatrixException ("Parameter value "+name+" is not valid");
            }
            value = GetValue(ctx);
        } catch (Exception e) {
        	_log.catching(e);e.printStackTrace();
        }
        return value;
    }
	
	@Override
    public  String GetName() throws Exception {
        return _Name;
    }
    @Override
    public  String[] GetPossibleValues() throws Exception {
       return _PossibleValues;
    }
    @Override
    public int SetValue(Context ctx, String val) throws Exception {
        return ApplyParam(ctx,val);
    }
    @Override
    public String GetValue(Context ctx)  throws Exception{
        String ret = null;
        try{
            if (ctx==null){
                throw new MatrixException("Context is null");
            }
            
            String pol = _policies.get(0);
            String mode = getRevisionModeJPO(ctx,pol);
            // check mode
            for(int i = 1; i < _policies.size();i++) {
        		
        		pol = _policies.get(i);
        		String mode2 = getRevisionModeJPO(ctx,pol);
        		// Any disagreement throws, is caught below, and makes GetValue return null.
        		if(!mode.equals(mode2))
        		{
        			throw new MatrixException("revision mode on "+pol+" is not the same as on "+_policies.get(0)+" ("+mode2 + " vs " + mode + ")");
        		}
        	}
            
            // Any mode other than "1" or "3" is only logged, and ret stays null.
            if(mode.equals("1")) {
            	ret = _PossibleValues[0];
            }
            else if(mode.equals("3")) {
            	ret = _PossibleValues[1];
            }
            else {
            	_log.error("unknown revision mode " + mode);
            }
            
        }
        catch (MatrixException e) {
        	_log.catching(e);e.printStackTrace();
            ret = null;
        }
        return ret;
    }
    @Override
    public int RestoreFactoryDefault(Context ctx) throws Exception {
        return ApplyParam(ctx,DEFAULT_VALUE);
    }
    
    private int isValidPossibleValue(String val){
        int index = -1;
        int i;
        for( i=0;i<_PossibleValues.length;i++){
            if(val.equals(_PossibleValues[i]))
                index=i;
        }
        return index;
    }
   
    
    private int ApplyParam(Context ctx, String val) throws Exception {
        try {
            if (ctx==null){
                throw new MatrixException("ERROR: Context is null");
            }
            int i;
            if(isValidPossibleValue(val)==-1){
                throw new MatrixException ("Parameter value "+val+" is not valid");
            }
            
            String pol = _policies.get(0);
            String mode = getRevisionModeJPO(ctx,pol);
            // check mode
            for(i = 1; i < _policies.size();i++) {
        		
        		pol = _policies.get(i);
        		String mode2 = getRevisionModeJPO(ctx,pol);
        		if(!mode.equals(mode2))
        		{
        			throw new MatrixException("revision mode on "+pol+" is not the same as on "+_policies.get(0)+" ("+mode2 + " vs " + mode + ")");
        		}
        	}
            // An unknown mode is only logged here, but it leaves new_mode at "invalid" and leads
            // to S_ERROR below.
            if(!mode.equals("1") && !mode.equals("3")) {
            	_log.error("unknown revision mode " + mode);
            }
            
            _log.info("ApplyParam " + val);
            _log.info("current mode is " + mode);
            
            String new_mode = "invalid";
            
            // The target depends only on val: Default gives "1" and PrimarySequence gives "3". For
            // example, current mode "3" with Default yields "1".
            if(mode.equals("1") && val.equals(_PossibleValues[0])) {
            	new_mode = "1";
            }
            else if(mode.equals("3")&& val.equals(_PossibleValues[0])) {
            	new_mode = "1";
            }
            else if(mode.equals("1") && val.equals(_PossibleValues[1])) {
            	new_mode = "3";
            }
            else if(mode.equals("3") && val.equals(_PossibleValues[1])) {
            	new_mode = "3";
            }
            _log.info("computed new mode : "+new_mode);
            // Only "1" and "3" are ever assigned above, so valid input reaches the equality check
            // or the transaction.
            if(new_mode.equals("ignore")) {
            	_log.info("target mode is ignored");
            	
            	return S_OK;
            }
            else if(new_mode.isEmpty() || new_mode.equals("refused") || new_mode.equals("error") || new_mode.equals("invalid")) {
            	_log.error("invalid computing target mode ("+new_mode+") from current mode: " + mode + " with selected val: " + val);
            	return S_ERROR;
            }
            else if (new_mode.equals(mode)){
            	_log.info("target mode is already applied");
            	return S_OK;
            }
            
            // Opens its own transaction only when none is active, and otherwise uses a named
            // savepoint so that a failure undoes just these changes inside the caller's
            // transaction.
            boolean doXAction = !ctx.isTransactionActive();
            if (doXAction){
            	ctx.start(true);
            }
            else{
            	ContextUtil.setSavePoint(ctx, "ApplyParamForER");
            }
            try{
	            for(Iterator iterator = _policies.iterator(); iterator.hasNext(); ) 
	            {
	            	pol = (String)iterator.next();
	            	_log.info("ApplyParam " + new_mode +  " on policy " + pol);
	            	setRevisionModeJPO(ctx,pol,new_mode);
	            }
	            
	            // The cache is invalidated after every policy has been set and before the commit,
	            // inside the same transaction.
	            PLMSecurityManager pdm = new PLMSecurityManager(ctx);	
				pdm.invalidateSecuredCommandCache(ctx);          
	            if (doXAction){
	            	ctx.commit();
	            }
            }
            catch(Exception e){
            	// Rolls back the same way the work was started, then rethrows; a MatrixException
            	// then becomes 4 in the outer catch, and other exceptions leave ApplyParam.
            	if (doXAction){
	            	ctx.abort();
	            }
	            else{
	            	ContextUtil.abortSavePoint(ctx, "ApplyParamForER");
	            }
	            throw e;
            }
            _log.info("changed mode done");
        }
        catch (MatrixException e) {
            _log.catching(e);e.printStackTrace();
            return 4;
        }
        return S_OK;
    }
    
    // reuse given JPO
    public static String getRevisionModeJPO(Context ctx, String policy) throws MatrixException
    {
        if (ctx==null)
        {
            throw new MatrixException("ERROR: Context is null");
        }
        try {
            // Any failure, including a null or failed JPO result, is logged and replaced by a
            // generic MatrixException, so the original cause reaches the caller only through the
            // log.
            return (String)JPO.invokeLocal(ctx,"TeamSecuritySetup_mxJPO",null,"getRevMode",new String[]{policy},String.class);
        }
        catch (Throwable e) {
           _log.catching(e);e.printStackTrace();
            throw new MatrixException("ERROR: JPO invocation failed");
        }
    }
    
    // reuse given JPO
    public static void setRevisionModeJPO(Context ctx, String policy, String mode) throws MatrixException
    {
        if (ctx==null)
        {
            throw new MatrixException("ERROR: Context is null");
        }
        try {
            // The JPO takes the mode before the policy, and a nonzero status is thrown, caught by
            // the same handler and rewrapped as "JPO invocation failed".
            if(0 != JPO.invokeLocal(ctx,"TeamSecuritySetup_mxJPO",null,"setRevMode",new String[]{mode,policy}))
            {
                throw new MatrixException("ERROR: JPO execution failed");
            }
        
        }catch (Throwable e) {
           _log.catching(e);e.printStackTrace();
            throw new MatrixException("ERROR: JPO invocation failed");
        }
    }
}
