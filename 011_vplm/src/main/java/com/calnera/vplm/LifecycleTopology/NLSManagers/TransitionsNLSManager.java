/*
 * Maintains the transition translations of one policy in the CATNls file
 * PLMPolicy_<policyID>.CATNls. The constructor reads the existing lines.
 * deployTransitionNLSforPolicy adds or replaces one line per transition, and
 * removeDeployTransitionNLSforPolicy blanks the matching lines. Both end with storeCATNls, which
 * writes the whole array back with the UTF-8 header taken from StatesCATNLSManager. Key matching,
 * dropping of blank lines and the refusal to write after a failed read work as in
 * StatesCATNLSManager.
 */
package com.calnera.vplm.LifecycleTopology.NLSManagers;

import com.calnera.vplm.LifecycleTopology.TransitionCustoDescription;
import com.calnera.vplm.parameterizationUtilities.ParameterizationTrace;
import com.calnera.vplm.parameterizationUtilities.StringUtilities;
import com.calnera.vplm.parameterizationUtilities.UIStreamUtilities;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

import matrix.db.Context;

/**
 * @exclude
 * Class used to Manage CATNLS File for Transitions translation
 */

public class TransitionsNLSManager {

	private Context                  context;
	private static final ParameterizationTrace _trace            = ParameterizationTrace.get("ParamsTrace");
	private static final String      className                   = "TransitionNLSManager";
	private static final String 	 PLMPolicyPrefix = "PLMPolicy_";				
	/**
	 * Prefix of every key written here, giving keys of the form Lifecycle.<internal name>.
	 */
	private static final String 	 LifecyclePrefix = "Lifecycle";			
	private static final 	char      LINE_SEPARATOR = '\n';
	public static final String CATNLS_FILE_SUFFIX =".CATNls";
 String _catNlsLines[]=new String[0];
	/**
	 * Set when reading the existing file throws; storeCATNls then returns E_ERROR without opening
	 * any output.
	 */
	private boolean _loadFailed = false;
	private String policyID;
	public static final int    E_INTERNAL_ERROR = 11;
	public static final int    E_ERROR = -1;
	public static final int    S_OK = 0;
    
    /**
	 * Display Traces for debugging purpose
	 * @param msg
	 */
	private static void debug(String msg) {
		
		_trace.traceText(className + "::" + msg);
	    	

	}
	
	
	public TransitionsNLSManager(Context ctx,String policyID) {
		debug("TransitionsNLSManager for::"+policyID);
		this.context=ctx;
		this.policyID=policyID;
		try{
			// storeCATNls builds this file name again from policyID, so read and write use the
			// same name only while policyID is unchanged.
			InputStream is = UIStreamUtilities.getInputStream(this.context,PLMPolicyPrefix+this.policyID+CATNLS_FILE_SUFFIX);
			if(is!=null){
			InputStreamReader isr = new InputStreamReader(is,"UTF-8");
			BufferedReader br = new BufferedReader(isr); 
			String fileLine=null;
			while((fileLine=br.readLine())!=null){
				_catNlsLines=StringUtilities.addString(_catNlsLines,fileLine);
			}
			br.close();
			}
			
		}
		catch(Exception e){
			debug("TransitionNLSManager :: Exception Caught");
			_loadFailed = true;
		e.printStackTrace();
		}

	}
	
	public String getPolicyID() {
		return policyID;
	}


	/**
	 * Changes the file that storeCATNls writes, but _catNlsLines still holds the lines read for
	 * the policy given to the constructor.
	 */
	public void setPolicyID(String policyID) {
		this.policyID = policyID;
	}


/**
 * Returns S_OK without writing when the array is null or empty. Otherwise it merges every
 * transition with a non-empty internal name and returns the result of storeCATNls.
 */
public int deployTransitionNLSforPolicy(TransitionCustoDescription[] trnCusDesc){
	String nlsLine="";
	int result=S_OK;
	debug("deployTransitionNLSforPolicy");
	String[] keyAndValue = null;
	int indexToReplace=-1;
	if(null!=trnCusDesc&&trnCusDesc.length>0){
		// process each transition description for the policy
		for(TransitionCustoDescription trnCD:trnCusDesc){
			
			if("".equals(trnCD.getTransitionInternalName())){
				continue;
			}
			nlsLine=getTransitionLine(trnCD);
			debug("deployTransitionNLSforPolicy::nlsLine = "+nlsLine);
			// check if the key is existent or not
			keyAndValue=getKeyAndValueFromCATNLSLine(nlsLine);
			// Only the key part is searched for, so a line for the same transition is replaced
			// whatever user name it held.
			indexToReplace=StringUtilities.stringIsContainedIn(keyAndValue[0],_catNlsLines);
			if(indexToReplace>=0){
				// replace this line
				debug("deployTransitionNLSforPolicy::Replacing nlsLine "+nlsLine);
				_catNlsLines=StringUtilities.replaceString(_catNlsLines,nlsLine,indexToReplace);
			}
			else{
				// add this line
				debug("deployTransitionNLSforPolicy::Adding "+nlsLine);
				_catNlsLines=StringUtilities.addString(_catNlsLines,nlsLine);	
			}

		}
		
result=storeCATNls();	
	}
	else{
		debug("deployTransitionNLSforPolicy::null or empty transition list");
	}
	
	return result;
}

/**
 * Uses the same key lookup as deploy, but replaces the found line with "", which storeCATNls
 * leaves out of the written file. Transitions with no matching line are ignored, and the file is
 * rewritten even when nothing was removed.
 */
public int removeDeployTransitionNLSforPolicy(TransitionCustoDescription[] trnCusDesc){
	String nlsLine="";
	int result=S_OK;
	debug("deployTransitionNLSforPolicy");
	String[] keyAndValue = null;
	int indexToReplace=-1;
	if(null!=trnCusDesc&&trnCusDesc.length>0){
		// process each transition description for the policy
		for(TransitionCustoDescription trnCD:trnCusDesc){
			
			if("".equals(trnCD.getTransitionInternalName())){
				continue;
			}
			nlsLine=getTransitionLine(trnCD);
			debug("deployTransitionNLSforPolicy::nlsLine = "+nlsLine);
			// check if the key is existent or not
			keyAndValue=getKeyAndValueFromCATNLSLine(nlsLine);
			indexToReplace=StringUtilities.stringIsContainedIn(keyAndValue[0],_catNlsLines);
			if(indexToReplace>=0){
				// replace this line
				debug("deployTransitionNLSforPolicy::remove nlsLine "+nlsLine);
				// The array keeps its length; only the stored file loses the line.
				_catNlsLines=StringUtilities.replaceString(_catNlsLines,"",indexToReplace);
			}

		}
		
result=storeCATNls();	
	}
	else{
		debug("deployTransitionNLSforPolicy::null or empty transition list");
	}
	
	return result;
}
	private  int storeCATNls() {
		debug("storeCATNLSLine");
		printcatNlsLines();
		if(_loadFailed){
			debug("storeCATNLSLine::existing file was not fully read, not writing");
			return E_ERROR;
		}
		OutputStream os;
		try {
			os = UIStreamUtilities.getOutputStream(this.context, PLMPolicyPrefix+this.policyID+CATNLS_FILE_SUFFIX,"ParameterizationCATNls.zip");			
		if(!StringUtilities.stringIsIn(StatesCATNLSManager.UTF8_HEADER, _catNlsLines)){			
			os.write(StatesCATNLSManager.UTF8_HEADER.getBytes("UTF-8"));
			os.write(LINE_SEPARATOR);	}
			
	
		for(String line: _catNlsLines){
			// Skipping blank lines is how lines emptied by removeDeployTransitionNLSforPolicy
			// leave the file.
			if(!"".equals(line.trim())){
				os.write(line.getBytes("UTF-8"));

				os.write(LINE_SEPARATOR);
			}
			
		}
		
		
		os.close();
		}
		catch (Exception e) {
			debug("storeCATNLSLine::Exception Caught!");
			e.printStackTrace();
			return E_ERROR;
			
		}
		
		return S_OK;
		
	}

	
	/**
	 * For internal name Review and user name In Review, the line is Lifecycle.Review = "In
	 * Review";
	 */
	private String getTransitionLine(TransitionCustoDescription trnCD) {
		StringBuffer sb=new StringBuffer();
		sb.append(this.getTransitionKeyAndEquals(trnCD));
	sb.append("\"");	
	sb.append(trnCD.getTransitionUserName());
	sb.append("\";");
	
	return sb.toString();
	}

	private String getTransitionKeyAndEquals(TransitionCustoDescription trnCD) {
		StringBuffer sb=new StringBuffer();	
		sb.append(LifecyclePrefix);
		sb.append(".");	
		sb.append(trnCD.getTransitionInternalName());
	sb.append(" = ");		
	
	return sb.toString();


	}

	public void printcatNlsLines(){
		debug("printcatNlsLines::"+this.policyID);
		
		for(String line:_catNlsLines){
			debug("catNlsLine --> "+line);
		}
		}


	/**
	 * Returns the trimmed text before the first '=' and between the first and second '='. It
	 * returns null when the line has no '=' past position 0.
	 */
	public String[] getKeyAndValueFromCATNLSLine(String catNLSLine){
		String[] keyAndValue = new String[2];
		if(catNLSLine.indexOf("=")>0){
		String[] kv = catNLSLine.split("=");
		kv[0]=kv[0].trim();
		kv[1]=kv[1].trim();	
		return kv;
		}
		else{
			return null;
		}
	
	
		
	}


}
