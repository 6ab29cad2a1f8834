/*
 * Routes a set of translated key/value pairs either into a CATNls file or into page objects that
 * hold properties, one page per locale. updateLCProperties splits the target name into base name
 * and extension, updates the base with an empty locale and, when the extension is not .CATNls,
 * repeats the update for each listed locale. handleLClangProperties sends CATNls targets to
 * StatesCATNLSManager and other targets to UpdatePageObject, which edits and saves the page
 * through ParameterizationPageProperties. For a name containing TeamCompassLegend,
 * getPropsFromCATNLSFile first reads the CATNls file from the server installation's STAGING tree,
 * and its entries are merged with the given pairs.
 */
package com.calnera.vplm.LifecycleTopology.NLSManagers;

import com.calnera.vplm.parameterizationUtilities.MatrixUtilities;
import com.calnera.vplm.parameterizationUtilities.ParameterizationPageProperties;
import com.calnera.vplm.parameterizationUtilities.ParameterizationTrace;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

import matrix.db.Context;

/**
 * @exclude
 * Class used to Manage Properties and Page objects NLS for translation
 */
public class StatesNLSManager {

    private Context ctx;
    private static final ParameterizationTrace _trace     = ParameterizationTrace
                                                                          .get("ParamsTrace");
    private static final String                className     = "StatesNLSManager";
   
   
    public static final int                    E_INTERNAL_ERROR = 11;
    public static final int                    S_OK          = 0;
   
    /**
     * Compared case-insensitively with the extension part, dot included, to choose between CATNls
     * handling and page object handling.
     */
    private static final String                CATNLSExt      = ".CATNls";
    
    
    /**
     * Display Traces for debugging purpose
     * 
     * @param msg
     */
    private static void debug(String msg) {
        _trace.traceText(className + "::" + msg);

    }

    public StatesNLSManager(Context ctx) {
        this.ctx = ctx;
      
    }

    private Context getContext() {
        return this.ctx;
    }

  
    
/**
 * Splits at the first '.', keeping the dot with the extension: emxLC.properties gives emxLC and
 * .properties, while a.b.CATNls gives a and .b.CATNls, which then does not count as a CATNls name.
 * The name must contain a '.', because indexOf returns -1 otherwise and substring(0,-1) throws.
 */
private String[] getPropertiesFileExtension(String propertiesFileName){
	String[] resultA= new String[2];
	
	// the extension starts at the first '.' in the name
	int sepPosition=propertiesFileName.indexOf('.');
resultA[0]=	propertiesFileName.substring(0,sepPosition);
resultA[1]=propertiesFileName.substring(sepPosition);
return resultA;
}
public int updateLCProperties(String keys[], String values[],
            String propertiesFileName, String langs[]) {
        debug("Inside updateLCProperties::");
        int result = 0;
        
        String [] fileNameAndLang=this.getPropertiesFileExtension(propertiesFileName);
   
        // The base target with no locale is always updated first.
        result=this.handleLClangProperties(keys, values, fileNameAndLang[0], fileNameAndLang[1], "");
        // we will now propagate this to other locales (CATNls files have no locale variants)
	        int langsL=0;
	        // A null langs array means no further locales are processed.
	        if(null!=langs)
		{
	        	langsL=langs.length;	        	
		}

	    if(!CATNLSExt.equalsIgnoreCase(fileNameAndLang[1])){
	        debug("Inside updateLCProperties::Properties/Pages Objects, dealing with other langs");
	    for(int i=0;i<langsL;i++){
	    	int tempResult=this.handleLClangProperties(keys, values, fileNameAndLang[0], fileNameAndLang[1], langs[i]);
	    	// A failure does not stop the loop; result ends as the code of the last failing call,
	    	// base update included, or stays S_OK.
	    	if(tempResult!=S_OK){
	    		// which isn't good
	    		result=tempResult;
	    	}
	    }
	    }
	    

		   
        return result;
    }

  
    /**
     * Updates one target: propertiesFileName is the base name without extension, fileExt chooses
     * the branch, and lang is the locale, with "" used for the base update.
     */
    private int handleLClangProperties(String keys[], String values[],
            String propertiesFileName,String fileExt, String lang){

    	
             int result=S_OK;
            
             String propertiesFileNAmeWithNoLang=propertiesFileName+fileExt;
             debug("Inside handleLClangProperties::propertiesFileName = "
                     + propertiesFileNAmeWithNoLang);
             if(fileExt.equalsIgnoreCase(CATNLSExt)){
 	            
 	            // CATNLS
 	            //  1. load this files into CATNlsManager
 	            //  2. get the nls for this state
 	            // store the catNLS file
 	            if(null!=keys&&keys.length>0){
 	            	
 	            	// A TeamCompassLegend match anywhere in the base name writes to
 	            	// TeamCompassLegend.CATNls rather than to the base name plus extension. It
 	            	// also merges the entries read from disk by getPropsFromCATNLSFile with the
 	            	// given pairs.
 	            	if(propertiesFileName.indexOf("TeamCompassLegend")>=0){
 	            		// we have a special use-case for the TC Legend
 	            		debug("handleLClangProperties:: handling the use-case of TeamCompassLegend :: "+propertiesFileName);
 	            		StatesCATNLSManager stCATNlsm=new StatesCATNLSManager(this.getContext(),"TeamCompassLegend.CATNls");
 	            		
 	            		// Auto Load the properties from the CATNLS and merge them, skipping '//' entries
 	            		 result=stCATNlsm.processAndDeployTeamCompassLegend(this.getPropsFromCATNLSFile( propertiesFileName,  fileExt),keys, values);
 	            	}
 	            	else{
 	            		debug("handleLClangProperties::Calling deployStatesCATNLSforType :: "+propertiesFileName);		
 	            		// Constructing the manager reads the current file, which must happen
 	            		// before the deploy call so that existing lines are kept.
 	            		StatesCATNLSManager stCATNlsm=new StatesCATNLSManager(this.getContext(),propertiesFileName+fileExt);	
 	  	            result=stCATNlsm.deployStatesCATNLSforType(keys,values);	
 	            	}
 	            	
	            	     	
	 	            
	 	         
 	            }
 	            else{
 	            	debug("handleLClangProperties::We have a problem");
 	            
 	            }
 	            debug("::handleLClangProperties ... returning S_OK");
 	            return S_OK;
 
             }
             else{
            	 // Page object properties
				        		debug("handleLClangProperties::Updating Page Object "+propertiesFileName+" with locale "+lang);
		            			// The base name without extension is used as the page name, and
		            			// lang selects the locale.
		            			int tempResult=this.UpdatePageObject(keys,values,propertiesFileName,lang);
		            			if(tempResult!=S_OK){
		            				result=E_INTERNAL_ERROR;
		            				debug("handleLClangProperties::UpdatePageObject Failed!");
		            				return E_INTERNAL_ERROR;
		            			}
             
             
             }
       
       
       
    	
    	return result;
	}
    
    /**
     * Looks for the base name plus extension under the server path in this order:
     * STAGING/ematrix/WEB-INF/msgcatalog, then STAGING/enovia/WEB-INF/msgcatalog, then a
     * subdirectory of STAGING that contains WEB-INF/msgcatalog. It returns the file's entries as
     * Properties, an empty Properties when no file is found, or null when closing the file fails.
     */
    private Properties  getPropsFromCATNLSFile(String propertiesFileName, String fileExt) {
    	// we need to explore each Server Path Segment
    	String serverPathSegs[]={"STAGING", "ematrix", "WEB-INF", "msgcatalog"};
    	String enoviaserverPathSegs[]={"STAGING", "enovia", "WEB-INF", "msgcatalog"};
    	String starServerPathSegs[]={"STAGING", "*", "WEB-INF", "msgcatalog"};
    	String installPath="";
    	String installSearchPathStem="";
    	String enoviainstallSearchPathStem="";
    	
    	InputStream fis =null;
    	 try{	
    		 // If the server path cannot be obtained, installPath stays "" and every search path
    		 // begins directly with the separator.
    		 installPath=MatrixUtilities.getServerPath(this.ctx);
    		 installSearchPathStem=installPath;
    		 enoviainstallSearchPathStem=installPath;
    	 }
    	 catch(Exception e){
    		 debug("getPropsFromCATNLSFile::Some issue herer with getServerPath");
    		 e.printStackTrace();
    	 }
    	 
    			// "STAGING", "ematrix", "WEB-INF", "msgcatalog"
    			for(String segment:serverPathSegs ){
    				installSearchPathStem=installSearchPathStem+(File.separator+segment);
    			}
    			
    			// add a / at the end ...
    			installSearchPathStem=installSearchPathStem+File.separator;
    			
    			// enovia
    			for(String segment:enoviaserverPathSegs ){
    				enoviainstallSearchPathStem=enoviainstallSearchPathStem+(File.separator+segment);
    			}
    			File fIS=null, enoviafIS=null;
    	 try{
			    	 
			    	 fIS=new File(installSearchPathStem+File.separator+propertiesFileName+fileExt);
			    	 enoviafIS=new File(enoviainstallSearchPathStem+File.separator+propertiesFileName+fileExt);
			    	 
				// The ematrix tree wins; the enovia file is tried only when the ematrix file does
				// not exist.
				if(fIS.exists()){
					fis=new FileInputStream( fIS);
					debug("getPropsFromCATNLSFile::CATNLS  "+propertiesFileName+" found using install path (ematrix): "+fIS.getAbsolutePath());
				}
				else{
					if(enoviafIS.exists()){
						fis=new FileInputStream( enoviafIS);
						debug("getPropsFromCATNLSFile::CATNLS  "+propertiesFileName+" found using install path (enovia): "+enoviafIS.getAbsolutePath());
					}
				}
			
			
		}
		catch (Exception ed) {
			ed.printStackTrace();
		}
		// didn't find the properties in the install path
		// start enquiring the rest of the directories
		if(fis==null){
			// need to change the search Stem to look in the other paths
			
			String searchPathStem=installPath;
			boolean foundWildCard=false;
			// Builds installPath/STAGING segment by segment. On reaching "*" it tries each entry
			// of that directory with WEB-INF/msgcatalog appended and keeps the first one that
			// exists. The outer loop always stops at "*", so the segments after it are added only
			// inside the subdirectory search.
			for(int i=0;i<starServerPathSegs.length;i++){
				if("*".equals(starServerPathSegs[i])){
					// for the moment, we assume we have got only one *
					File wfdir=new File(searchPathStem);
					if(wfdir.exists()){
						// File.listFiles guarantees no order, so when several subdirectories hold
						// WEB-INF/msgcatalog, the one chosen depends on the listing order.
						File [] wfs =wfdir.listFiles();
						for(File subDir:wfs){
							// for this directory, append the remaining folder names to obtain the search path
							String tempPath=	subDir.getPath();
							for(int j=i+1;j<starServerPathSegs.length;j++){
								tempPath=tempPath+File.separator+starServerPathSegs[j];
							}
							// check if this is correct, and break
							File testDir=new File(tempPath);
							if(testDir.exists()){
								searchPathStem=tempPath;
								foundWildCard=true;
								break;
							}
						}
					}
					break;
				}
				searchPathStem=searchPathStem+File.separator+starServerPathSegs[i];
			}
			// Without a matching subdirectory the search ends and no file is opened.
			if(foundWildCard){
				try{
					File fWS=new File(searchPathStem+File.separator+propertiesFileName+fileExt);
					
					if(fWS.exists()){
					fis=new FileInputStream( fWS);
					debug("getPropsFromCATNLSFile :: CATNLS "+propertiesFileName+" found using install path (all): "+fWS.getAbsolutePath());
					}
				}
				catch (Exception ed) {
					ed.printStackTrace();
				}
				
		}
		}
		Properties props=new Properties();
		if(null!=fis){
		try {	

     // Properties parsing turns a CATNls line such as State.Done = "Done"; into key State.Done and
     // value "Done"; with the quotes and semicolon kept; processAndDeployTeamCompassLegend strips
     // them later.
     props.load(new InputStreamReader(fis,"UTF-8"));
     debug("getPropsFromCATNLSFile::printing the result");
     props.list(System.out);
		
	
	}
	catch (FileNotFoundException fe) {
		debug("getPropsFromCATNLSFile::FileNotFoundException caught");
		fe.printStackTrace();
	}
	catch (IOException ioe) {
		debug("getPropsFromCATNLSFile::IOException caught");
		ioe.printStackTrace();
	}
	finally{
		if(null!=fis){
			try{
			fis.close();
			}
			catch(IOException ize){
				debug("getPropsFromCATNLSFile::Problem while closing file");
				// A return inside finally replaces the normal return, so a failed close yields
				// null instead of the loaded entries.
				return null;
			}
		}
	}
	}
		return props;
	}
    
  

    /**
     * Loads the Custom NLS page for objectID and lang, sets every key to the value at the same
     * index, and saves the page. It returns S_OK if savePage reports success and E_INTERNAL_ERROR
     * otherwise. values must be at least as long as keys.
     */
    private int UpdatePageObject(String keys[], String values[], String objectID,
            String lang) {
        ParameterizationPageProperties pageProp;
        debug("::UpdatePageObject, Page Name = " + objectID + " for lang ="
                + lang);
        int result = S_OK;

      

            pageProp = ParameterizationPageProperties.getNLSProperties(
                    this.getContext(), objectID,
                    "Custom", lang);
      

        // update the properties
        for (int i = 0; i < keys.length; i++) {

            debug("UpdatePageObject::Updating " + keys[i] + " with "
                    + values[i]);

            pageProp.setProperty(keys[i], values[i]);

        }

        // save the object

        if (pageProp.savePage()) {
            debug("UpdatePageObject::Page " + pageProp.getName()
                    + " was saved successfully!");
            // The page is cleared only after a successful save.
            pageProp.clear();
            debug("UpdatePageObject::returning S_OK");
            result = S_OK;

        }
        else {
            debug("UpdatePageObject::Problem while saving Page :"
                    + pageProp.getName() + "!");

            result = E_INTERNAL_ERROR;

        }

        return result;
}

}
