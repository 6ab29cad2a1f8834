/*
 * Writes the lifecycle checks for supported object types into page objects named
 * "PromotionChecks_" followed by each type's deployment type id. UpdatePageObject first runs the
 * input through processRulesBeforeFWrite. That step splits each RejectIfAttributeNotValuated check
 * that lists several attributes into one check per attribute, each holding the internal name found
 * by getInternalAttributeName. UpdatePageObject then counts checks per supported type. It deletes
 * the page of any type that has none; for the others it writes numbered properties and saves the
 * page. The Context passed to the constructor is used both for page access and for attribute
 * lookup.
 */
package com.calnera.vplm.LifecycleTopology;

import com.calnera.vplm.TeamAttributeCustomize.AttributeProperties;
import com.calnera.vplm.TeamAttributeCustomize.TeamAttributeCustomize;
import com.calnera.vplm.parameterizationUtilities.ParameterizationPageProperties;
import com.calnera.vplm.parameterizationUtilities.ParameterizationTrace;

import java.util.Properties;

import matrix.db.Context;

public class LifecycleChecksDeploymentHandler {


	/**
	 * UpdatePageObject returns this value on every path shown.
	 */
	public static final int S_OK =0;
	public static final int E_INTERNAL_ERROR =11;

	private static final ParameterizationTrace _trace = ParameterizationTrace.get("ParamsTrace"); 
	private static final String _ClassName = "LifecycleChecksDeploymentHandler";
	/**
	 * For example, deployment type id "X" gives the page name "PromotionChecks_X".
	 */
	private static final String PromotionPrefix = "PromotionChecks_";




	private static void debug( String sMessage){

		_trace.traceText(_ClassName+"::"+sMessage);
	}


	private Context deploymentCtx;

	/**
	 * Per-type tally: checks are matched against objENOTypeId, while the page name comes from
	 * ENODeploymentType.
	 */
	protected class objRulesType{
		protected int nbofChecks;
		protected String objENOTypeId ;
		protected String ENODeploymentType;
		protected void setnbofChecks(int nbofChecks){
			this.nbofChecks = nbofChecks;
		}
		protected int getnbofChecks(){
			return this.nbofChecks;
		}
		protected void setENOTypeId(String ENOTypeId){
			this.objENOTypeId = ENOTypeId;
		}
		protected String getENOTypeId(){
			return this.objENOTypeId;
		}
		public String getENODeploymentType() {
			return ENODeploymentType;
		}
		public void setENODeploymentType(String eNODeploymentType) {
			ENODeploymentType = eNODeploymentType;
		}

	}


	private final static String ALLString = "ALL";


	public LifecycleChecksDeploymentHandler(Context context){
		this.deploymentCtx = context;
	}

	private Context getContext(){
		return this.deploymentCtx;
	}

	public int UpdatePageObject(String sPolicyName, LifecycleCheckExchange[] iInputPromoteList ,TypeCustoDescription[] supportedObject){ 
		debug("UpdatePageObject::");
		Context context =  getContext();
		int iReturn =S_OK;
		// Entry i always pairs with supportedObject[i].
		objRulesType[] arrObjRulesType  = new objRulesType[supportedObject.length];

		//Initialize instance in the array
		for (int i=0 ;i<arrObjRulesType.length; i++){
			arrObjRulesType[i]=new objRulesType();
		}

		for (int i=0 ;i<arrObjRulesType.length; i++ ){
			arrObjRulesType[i].setENOTypeId(supportedObject[i].getTypeENOID());
			arrObjRulesType[i].setENODeploymentType(supportedObject[i].getDeploymentTypeID()); 
			arrObjRulesType[i].setnbofChecks(0);
		}

		// Expansion must come before counting so that each attribute counts as its own check; one
		// check with info "A,B" counts as 2.
		LifecycleCheckExchange[] oProcessedCheckList = processRulesBeforeFWrite(iInputPromoteList);
		debug("UpdatePageObject::debugging oProcessedCheckList");
		for (int i=0; i< oProcessedCheckList.length; i++){
			oProcessedCheckList[i].debug();
		}
		int iInputPromoteListLength  = oProcessedCheckList.length;

		for (int i=0; i< iInputPromoteListLength; i++){
			for (int j=0 ;j<arrObjRulesType.length; j++){
				// Case-insensitive match; a check whose type matches no supported entry is never
				// counted or written, and one that matches several entries counts for each of
				// them.
				if ( oProcessedCheckList[i].getObjNameId().equalsIgnoreCase(arrObjRulesType[j].getENOTypeId())){
					arrObjRulesType[j].nbofChecks++;
				}
			}
		}

		for (int i=0 ;i<arrObjRulesType.length; i++){
			debug( "UpdatePageObject::"+arrObjRulesType[i].getENOTypeId() +" = "+ arrObjRulesType[i].getnbofChecks());
		}



		String sTransitionStr="";
		Properties cpProp2 = new Properties();

		String sPageName;

		int iNbofCheck=0;

		for (int i=0 ;i<arrObjRulesType.length; i++ ){
			sPageName = PromotionPrefix + arrObjRulesType[i].getENODeploymentType();
			ParameterizationPageProperties loadedProp = ParameterizationPageProperties.getNLSProperties(context, sPageName,"","");

			iNbofCheck = arrObjRulesType[i].getnbofChecks();
			// With no checks, any existing page is deleted so that previously deployed checks do
			// not remain.
			if(iNbofCheck == 0){
				if( loadedProp.pageExists() == true ){
					loadedProp.deletePage();
				}
				debug( "::UpdatePageObject nbofcheck=0, removing "+ sPageName);
				continue;
			}

			iReturn = S_OK;
			// cpProp2 is shared across types and cleared at the end of each written type, so keys
			// from one page do not carry into the next.
			cpProp2.setProperty("NbrOfChecks",String.valueOf(iNbofCheck));
			// Numbering starts at 1 and grows once per written check, so the last index equals
			// NbrOfChecks.
			int nbofCheckIdx =1;
			for (int i1=0; i1< iInputPromoteListLength;i1++){
				if(oProcessedCheckList[i1].getObjNameId().equalsIgnoreCase( arrObjRulesType[i].getENOTypeId())){
					// For example, states IN_WORK and FROZEN give the transition "IN_WORK+FROZEN".
					sTransitionStr = oProcessedCheckList[i1].getSourceState()+"+"+oProcessedCheckList[i1].getDestState();
					String sCheckName = oProcessedCheckList[i1].getTransitionCheck().trim();
					if("RejectIfAnyOfTheCommonlyGovernedChildNotOnTargetState".equals(sCheckName)) {
						String sChildTypeInfo = oProcessedCheckList[i1].getAdditionalInfo();
						// A specific child type switches to the structured child check
						if (! ALLString.equals(sChildTypeInfo) && !"".equals(sChildTypeInfo) ){
							sChildTypeInfo = oProcessedCheckList[i1].getAdditionalInfo();
							sCheckName = "RejectIfAnyOfTheCommonlyGovernedStructuredChildNotOnTargetState";
						}
						cpProp2.setProperty("Check"+nbofCheckIdx, sCheckName);
						cpProp2.setProperty("Transition"+nbofCheckIdx, sTransitionStr);
						if(!oProcessedCheckList[i1].getPromote()) {
							cpProp2.setProperty("Demote"+nbofCheckIdx, "true");
						}
						if (! ALLString.equals(sChildTypeInfo) && !"".equals(sChildTypeInfo) ){
							cpProp2.setProperty("ChildType"+nbofCheckIdx, sChildTypeInfo);
						}
					}else {
						cpProp2.setProperty("Check"+nbofCheckIdx, sCheckName);
						if(!oProcessedCheckList[i1].getPromote()) {
							cpProp2.setProperty("Demote"+nbofCheckIdx, "true");
						}
						cpProp2.setProperty("Transition"+nbofCheckIdx, sTransitionStr);
					}
					// Uses the attribute's internal name that processRulesBeforeFWrite stored in
					// the info, which is "" when the lookup failed.
					if ("RejectIfAttributeNotValuated".equals(sCheckName)) {
						String sAttrIntName = oProcessedCheckList[i1].getAdditionalInfo();
						cpProp2.setProperty("AttName"+nbofCheckIdx, sAttrIntName);

					}
					nbofCheckIdx++;

				}

			}
			// The collected properties are pushed into the page, saved, and the loaded page is
			// then cleared.
			loadedProp.setProperty(cpProp2);
			loadedProp.savePage();
			loadedProp.clear();

			cpProp2.clear();

		}



		debug( "UpdatePageObject::Returning :"+ iReturn );
		return iReturn;
	}

	/**
	 * Works in two passes: the first sizes the output, the second fills it. For example, inputs
	 * [attribute check "A,B", other check] give three entries: one new exchange for A, one for B,
	 * then the second input object itself.
	 */
	private  LifecycleCheckExchange[] processRulesBeforeFWrite(LifecycleCheckExchange[] iInputPromoteList  ){
		debug("Inside processRulesBeforeFWrite");
		int iInputPromoteList_nbelem = iInputPromoteList.length;
		String[] retCheckAttribute=null;
		int iCountinputParameterIdx=0;
		int iCountoutputParameterIdx=0;
		int iInputParameterIdx=0;
		//We count the number of times we want to write 
		//for each reCheckAttribute check, we have to accept diferent attribute and write the same information
		//so increase the number first
		//We compute first the numinstancetogenerate
		debug("processRulesBeforeFWrite::Scanning iInputPromoteList");
		for (iInputParameterIdx=0; iInputParameterIdx < iInputPromoteList_nbelem; iInputParameterIdx++){
			// Case-insensitive; getTransitionCheck must not be null here.
			if (iInputPromoteList[iInputParameterIdx].getTransitionCheck().equalsIgnoreCase("RejectIfAttributeNotValuated")){
				debug("processRulesBeforeFWrite::reCheckAttribute found");

				retCheckAttribute = decodeAttributeInfo(iInputPromoteList[iInputParameterIdx].getAdditionalInfo());
				iCountoutputParameterIdx= iCountoutputParameterIdx+retCheckAttribute.length;
			}else{
				iCountoutputParameterIdx++;
			}
		}

		debug( "processRulesBeforeFWrite::number of Files Check to Write = "+iCountoutputParameterIdx );

		//We will create an output Array

		LifecycleCheckExchange[] oOutputParam =  new LifecycleCheckExchange[iCountoutputParameterIdx];

		//Initialized each object
		for (iCountinputParameterIdx=0; iCountinputParameterIdx< iCountoutputParameterIdx;iCountinputParameterIdx++){
			oOutputParam[iCountinputParameterIdx]=new LifecycleCheckExchange();
		}


		// The output index restarts at 0 and must advance exactly as in the counting pass, or the
		// array bounds are exceeded.
		for (iInputParameterIdx=0 ,iCountoutputParameterIdx=0; iInputParameterIdx< iInputPromoteList_nbelem; iInputParameterIdx++){

			if (iInputPromoteList[iInputParameterIdx].getTransitionCheck().equalsIgnoreCase("RejectIfAttributeNotValuated")){
				retCheckAttribute = decodeAttributeInfo(iInputPromoteList[iInputParameterIdx].getAdditionalInfo());
				
				for (int iCountidx=0; iCountidx<retCheckAttribute.length; iCountidx++, iCountoutputParameterIdx++){
					debug("retCheckAttribute["+iCountidx+"] =" + retCheckAttribute[iCountidx]);

					oOutputParam[iCountoutputParameterIdx].setObjNameId(iInputPromoteList[iInputParameterIdx].getObjNameId());
					oOutputParam[iCountoutputParameterIdx].setSourceState(iInputPromoteList[iInputParameterIdx].getSourceState());
					oOutputParam[iCountoutputParameterIdx].setDestState(iInputPromoteList[iInputParameterIdx].getDestState());
					oOutputParam[iCountoutputParameterIdx].setTransitionCheck(iInputPromoteList[iInputParameterIdx].getTransitionCheck());

					//Get the internal name of the attribute
					String sObjTypeStory = oOutputParam[iCountoutputParameterIdx].getObjNameId();
					// Builds a new TeamAttributeCustomize for every attribute and looks the name
					// up among the attributes added to that object type.
					String sAttrIntName = getInternalAttributeName(retCheckAttribute[iCountidx],sObjTypeStory);

					oOutputParam[iCountoutputParameterIdx].setAdditionalInfo(sAttrIntName);
					oOutputParam[iCountoutputParameterIdx].setPromote(iInputPromoteList[iInputParameterIdx].getPromote());
				}
			}else{

				// Stores the caller's own object rather than a copy, so later changes through the
				// output are seen by the caller.
				oOutputParam[iCountoutputParameterIdx] = iInputPromoteList[iInputParameterIdx];
				iCountoutputParameterIdx++;
			}

		}

		return oOutputParam;
	}


	private String[] decodeAttributeInfo(String sInputString){
		debug("Inside decodeAttributeInfo");
		// The regex split keeps spaces, so " B" will not equal "B" in the exact name match of
		// getInternalAttributeName.
		return sInputString.split(",");
	}


	/**
	 * Returns the M1 name of the first deployed attribute whose user name equals sAttrUserName
	 * exactly, using the VPM name when the user name is empty, and returns "" when none matches.
	 */
	private String getInternalAttributeName(String sAttrUserName, String sObjTypeStory){
		debug("Inside getInternalAttributeName");
		//method to get Internal name of attribute depending on the UserName 
		/*
		 * access Context via getContext 
		 * Call getAddedAttributes
		 * Search through all the attribute to find the matching one
		 * return the found attribute or ""
		 * */


		Context context =  getContext();
		TeamAttributeCustomize oAttrCust = new TeamAttributeCustomize(context);
		AttributeProperties[] AttributePropertiesList = oAttrCust.getAddedAttributes(sObjTypeStory);

		System.out.println("Inside getInternalAttributeName");
		debug("getInternalAttributeName::"+ AttributePropertiesList.length);
		for (int idx =0; idx< AttributePropertiesList.length;idx++){
			debug("getInternalAttributeName:: i = "+ idx +"::"+AttributePropertiesList[idx].getUserName());
			AttributePropertiesList[idx].debug(_trace);
			String sAttributeUserName="";
			sAttributeUserName=AttributePropertiesList[idx].getUserName();
			debug("Attribute User name: "+AttributePropertiesList[idx].getUserName());
			debug("Attribute User name is empty: "+sAttributeUserName.isEmpty());
			// Attributes with an empty user name are matched by their VPM name instead.
			if (sAttributeUserName.isEmpty()){
				//for certain attributes the User name is empty
				sAttributeUserName=AttributePropertiesList[idx].getVPMName();
				debug("Attribute internal name: "+AttributePropertiesList[idx].getVPMName());
			}
			if (AttributePropertiesList[idx].isDeployed() == true && 
					sAttributeUserName.equals(sAttrUserName)
					){
				return  AttributePropertiesList[idx].getM1Name();
			}

		}


		//not found
		debug("getInternalAttributeName::Warning !! attribute Internal Name was not found !!");
		// This "" becomes the AttNameN value written to the page.
		return "";
	}


}
