/*
 * Registers and deregisters parameterization XML definition files with
 * CentralConfigurationManager, and builds an attributes XML from live attribute definitions before
 * registering it. addAttributeConfigurationResource checks each definition, writes default values
 * back into the caller's objects, copies them into FamilyXMLAttrDefinition entries, has
 * ParameterizationPageXML create the content, and then calls addContentResource. The remove
 * methods either drop the whole file or, when types are given, strip only those definitions from
 * the XML. The only shared state is the static trace.
 */
package com.calnera.vplm.ParamInterfaces;

import com.calnera.vplm.TeamAttributeCustomize.TeamAttributeCustomize;
import com.calnera.vplm.parameterizationDefinition.centralConfiguration.CentralConfigurationManager;
import com.calnera.vplm.parameterizationUtilities.ParameterizationPageXML;
import com.calnera.vplm.parameterizationUtilities.ParameterizationPageXMLUtilities.FamilyXMLAttrDefinition;
import com.calnera.vplm.parameterizationUtilities.ParameterizationTrace;

import matrix.db.Context;

public class ParamResourceInterfaces {
	
    /**
     * A single trace under the "ParamInterfaces" category, shared by every instance and used by
     * the static debug helper.
     */
    private static final ParameterizationTrace _trace = ParameterizationTrace.get("ParamInterfaces");

    protected static void debug(String iMsg)
    {
        _trace.traceText(iMsg);
    }

    public ParamResourceInterfaces() { debug("ParamResourceInterfaces"); }

    /**
     * register XML file in central configuration
     * 
     * @param Input  Context and ResourceIdName
     * @return int ( 0 if success and -1 otherwise)
     */

    public int addContentResource(Context iContext, String iResourceID)
    {
        debug("addContentResource::Call with iResourceID = "+iResourceID);
        int  anErrorCode=0;
        // The manager takes an array of file names, so the one resource ID is wrapped in a
        // single-element array.
        String filenames[] = {iResourceID};
        try
        {
            // Direct call mode is switched on before each manager call and is not reset here.
            CentralConfigurationManager.setDirectCallMode(true);
            CentralConfigurationManager.addDefinitionFile(iContext,filenames);
          } catch (Exception excep){
              debug("addContentResource::Exception Caught");
        	  excep.printStackTrace();
        	  // Any exception from registration is printed and reported to the caller as -1.
        	  anErrorCode=-1;
          }
          return anErrorCode;
    }

    /**
     * deregister XML file in central configuration
     * 
     * @param Input  Context and ResourceIdName
     * @return int (always 0)
     */
    public int removeContentResource(Context iContext, String iResourceID)
    {
        debug("removeContentResource::Call with iResourceID = "+iResourceID);
        int  anErrorCode=0;
        String filenames[] = {iResourceID};
        try
        {
            CentralConfigurationManager.setDirectCallMode(true);
            CentralConfigurationManager.removeDefinitionFile(iContext,filenames);
          } catch (Exception excep){
              debug("removeContentResource::Exception Caught");
        	  // The exception is only logged; anErrorCode stays 0, so the return value never shows
        	  // a failed removal.
        	  excep.printStackTrace();
          }
          return anErrorCode;
    }
    
    /**
     * deregister XML file in central configuration
     * 
     * @param Input  Context, ResourceIdName and types
     * @return int (always 0)
     */
    public int removeContentResource(Context iContext, String iResourceID, String [] iMessage)
    {
        debug("removeContentResource::Call with iResourceID = "+iResourceID);
        String filenames[] = {iResourceID};
        // A null or empty type array removes the whole definition file; otherwise only the listed
        // definitions are stripped from the XML.
        if (iMessage==null || iMessage.length==0){	        	
        	   try
        	   {
        	       CentralConfigurationManager.setDirectCallMode(true);
        	       CentralConfigurationManager.removeDefinitionFile(iContext,filenames);
        	     } catch (Exception excep){
        	    	 debug("removeContentResource::Exception Caught");
        	    	 excep.printStackTrace();
        	     }
        } else { // Only remove certain types of definitions	        	
        	 debug("removeContentResource::Calling updateAttributesXMLContent");
        	 // Anything thrown by ParameterizationPageXML in this branch is not caught here.
        	 ParameterizationPageXML pageXML = new ParameterizationPageXML(iContext, iResourceID);
        	 pageXML.updateAttributesXMLContent(iResourceID, iMessage);
        }
        return 0;
	}    
    /**
     * update XML file in central configuration
     * 
     * @param Input  Context ,ResourceIdName and
     *               List of ParamLiveAttributeDefinition
     * @return int ( 0 if success and -1 otherwise)
     */
    public int addAttributeConfigurationResource(Context iContext, String iResourceID,
			ParamLiveAttributeDefinition [] iLiveAttributeDefinitions)
    {
        debug("addContentResource::Call with iResourceID = "+iResourceID);
    	int  anErrorCode=0;
    	int i = 0;
    
    	// A null or empty input returns -1 before any XML is built or registered.
    	if(null==iLiveAttributeDefinitions || 0==iLiveAttributeDefinitions.length){
    		 debug(" ParamLiveAttributeDefinition[] is null or empty");
			 return -1;
		 }
    	
    	// One output entry is pre-allocated per input; index i advances in step with the for-each
    	// loop below.
    	FamilyXMLAttrDefinition[] attrDef = new FamilyXMLAttrDefinition[iLiveAttributeDefinitions.length];
    	
    	for(int k=0; k<iLiveAttributeDefinitions.length; k++){
    		attrDef[k] = new FamilyXMLAttrDefinition();
		}
    	
    	// Checks stop at the first bad element, so a missing interface or type ID returns -1 after
    	// earlier elements may already have had defaults written back.
    	for(ParamLiveAttributeDefinition liveAttrDef: iLiveAttributeDefinitions){
    		// mandatory parameters
    		if(null == liveAttrDef.getInterfaceID() || "".equals(liveAttrDef.getInterfaceID())){
    			debug("interfaceID is not defined");
    			return -1;
    		}
    		attrDef[i].setInterfaceID(liveAttrDef.getInterfaceID());
    		
    		String tempItfParamIdentifier = liveAttrDef.getItfParamIdentifier();
    		// An empty identifier falls back to the interface ID; spaces always become underscores
    		// in the family ID, so "My Itf" gives "My_Itf".
    		if (null == tempItfParamIdentifier || "".equals(tempItfParamIdentifier)) {
    			tempItfParamIdentifier = liveAttrDef.getInterfaceID();
    			liveAttrDef.setItfParamIdentifier(tempItfParamIdentifier.replaceAll(" ", "_"));
    		}
    		attrDef[i].setFamilyID(tempItfParamIdentifier.replaceAll(" ", "_"));
    		
    		if(null == liveAttrDef.getTypeID() || "".equals(liveAttrDef.getTypeID())){
    			debug("typeID is not defined");
    			return -1;
    		}
    		attrDef[i].setTypeID(liveAttrDef.getTypeID());

    		if(null == liveAttrDef.getAppType() || "".equals(liveAttrDef.getAppType())){
    			debug("appType is null or empty");
    			liveAttrDef.setAppType("VPM"); //by default the type is VPM
    		}
    		// Any value other than "VPM" in any case becomes "CBP", so "Other" gives "CBP" while
    		// "vpm" is kept as written.
    		if(!"VPM".equalsIgnoreCase(liveAttrDef.getAppType())){
    			liveAttrDef.setAppType("CBP"); // any type other than VPM is treated as CBP
    		}
    		attrDef[i].setAppType(liveAttrDef.getAppType());
    		
    		if(null == liveAttrDef.getPackageID() || "".equals(liveAttrDef.getPackageID())){
    			liveAttrDef.setPackageID("PRODUCTCFG");
    		}
    		attrDef[i].setPackageID(liveAttrDef.getPackageID());
    		
    		if(null == liveAttrDef.getRegSuite() || "".equals(liveAttrDef.getRegSuite())){
    			liveAttrDef.setRegSuite("Framework");
    		} 
    		attrDef[i].setRegSuite(liveAttrDef.getRegSuite());
    		
    		// The key is derived after the suite default is applied, so with no suite and type
    		// "MyType" it becomes "emxFramework.Type.MyType".
    		if(null == liveAttrDef.getNlsKey() || "".equals(liveAttrDef.getNlsKey())){
    			liveAttrDef.setNlsKey("emx"+ liveAttrDef.getRegSuite()+".Type."+liveAttrDef.getTypeID());
    		}
    		attrDef[i].setNlsKey(liveAttrDef.getNlsKey());
    		
    		if(null == liveAttrDef.getCollabApps() || "".equals(liveAttrDef.getCollabApps())){
    			liveAttrDef.setCollabApps("GlobalDesign");
    		}
    		attrDef[i].setCollabApps(liveAttrDef.getCollabApps());
    		i++;
    	} 
    	try
        { 		

    		ParameterizationPageXML pageXML = new ParameterizationPageXML(iContext,iResourceID);
    		pageXML.createAttributesXMLContent(attrDef);
    		// Registration runs only after the XML content is created; its failure gives -1.
    		anErrorCode = addContentResource(iContext, iResourceID);
    		
      } catch (Exception excep){
    	  debug("addContentResource::Exception Caught");
    	  excep.printStackTrace();
    	  // A failure while creating the XML or registering it returns -1.
    	  return -1;
      }
      return anErrorCode;
    }

    /**
     * remove XML file in central configuration
     * 
     * @param Input  Context and ResourceIdName
     * @return int (always 0)
     */
    public int removeAttributeConfigurationResource(Context iContext,
			String iResourceID)
    {
    	// Removes the whole file through the two-argument overload, so the result is always 0.
    	return removeContentResource(iContext, iResourceID);
    }
public String getItfParamIDFromItfName (Context ctx,
		String itfName) {
		// The lookup is delegated to a new TeamAttributeCustomize built with the same context.
		TeamAttributeCustomize attributeCustomize = new TeamAttributeCustomize( ctx);
		return attributeCustomize.getItfParamIDFromItfName(ctx,itfName );
	}
}
