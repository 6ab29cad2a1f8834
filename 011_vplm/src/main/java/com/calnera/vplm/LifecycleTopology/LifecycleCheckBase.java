/*
 * Holds one lifecycle check (object type id, source and destination states, check name and
 * free-text additional info) plus a promote/demote flag, and converts it to and from a five-slot
 * string array. getArguments and setArguments are inverses. The demote flag has no slot of its
 * own, so it travels in the fifth slot as a "::demote" suffix that setArguments strips off again.
 * copytoLifecycleCheckExchange passes the decoded values to the plain exchange object. isUsedBy
 * reports whether an attribute is named by an attribute-valuation check.
 */
package com.calnera.vplm.LifecycleTopology;

import com.calnera.vplm.ParameterizationInfrastructure.IXPParameter;
import com.calnera.vplm.ParameterizationInfrastructure.XPParameterBase;
import com.calnera.vplm.parameterizationUtilities.StringUtilities;

public class LifecycleCheckBase extends XPParameterBase {
	private String objNameId;
	private String SourceState;
	private String DestState;
	private String TransitionCheck;
	private String AdditionalInfo;
	/**
	 * True means the check runs on promotion and false means demotion; only getArguments and
	 * setArguments turn it into text.
	 */
	private boolean promote ;


	public LifecycleCheckBase(){
		// Defaults to promotion, so a new check writes no suffix in getArguments.
		promote = true;
	}
	public void setObjNameId(String pObjNameId){
		this.objNameId = pObjNameId;
	}

	public String getObjNameId(){
		return this.objNameId;
	}

	public void setSourceState( String pSourceState){
		this.SourceState = pSourceState;
	}

	public String getSourceState(){
		return this.SourceState;
	}


	public void setDestState(String pDestState ){
		this.DestState = pDestState;
	}

	public String getDestState(){
		return this.DestState;
	}

	public void setTransitionCheck( String pTransitionCheck ){
		this.TransitionCheck = pTransitionCheck;

	}
	public String getTransitionCheck(){
		return this.TransitionCheck;

	}

	public void setAdditionalInfo(String pAdditionalInfo){
		this.AdditionalInfo = pAdditionalInfo;
	}

	/**
	 * After setArguments the demote suffix is already stripped, so it never appears among the
	 * split items.
	 */
	public String[] getAdditionalInfoList(){
		String[] sList = null;

		sList =StringUtilities.splitString(this.AdditionalInfo,",");

		return sList;

	}

	public String getAdditionalInfo(){
		return this.AdditionalInfo;

	}

	/**
	 * The labels match getArguments and setArguments index by index; reordering one means
	 * reordering all three.
	 */
	public String[] getArgumentsLabels(){
		String [] args =  new String[5];

		args[0] = "ID";
		args[1] = "SourceState";
		args[2] = "DestState";
		args[3] = "TransitionCheck";
		args[4] = "AdditionalInfo";
		return args;
	}

	public String[] getArguments(){
		// N°ID, SourceState, DestState, TransitionCheck, AdditionalInfo
		String [] args =  new String[5];

		args[0] = this.objNameId;
		args[1] = this.SourceState;
		args[2] = this.DestState;
		args[3] = this.TransitionCheck;
		args[4] = this.AdditionalInfo;
		//Encode promote parameter 
		if(promote == false){
			// For example, info "Att1" with promote false is written as "Att1::demote".
			args[4] = args[4] + "::demote";
		}
		
		return args;
	}


	/**
	 * Needs at least five items and a non-null fifth one, because indexOf is called on it; always
	 * returns 0.
	 */
	public int setArguments(String[] aArg){
		this.objNameId = aArg[0];
		this.SourceState = aArg[1];
		this.DestState = aArg[2];
		this.TransitionCheck = aArg[3];
		this.AdditionalInfo = aArg[4];
		//Decode promote parameter
		if (aArg[4].indexOf("::demote") >= 0)
		{
			promote = false;
			// For example, "Att1,Att2 ::demote" becomes "Att1,Att2 " after replace and "Att1,Att2"
			// after trim; replace removes every occurrence of the suffix.
			this.AdditionalInfo =  aArg[4].replace("::demote", "");
			this.AdditionalInfo = this.AdditionalInfo.trim();

		}else{
			promote = true;
			this.AdditionalInfo = aArg[4];
		}


		return 0;
	}

	void display(){
		//    N°ID, SourceState, DestState, TransitionCheck, AdditionalInfo
		System.out.println("objNameId: "+this.objNameId+" SourceState: "+this.SourceState+" DestState: "+this.DestState);
		System.out.println("TransitionCheck: "+this.TransitionCheck+" AdditionalInfo: "+this.AdditionalInfo + " Promote: " + this.promote);
	}


	/**
	 * A null previous parameter is never a conflict; otherwise both must be the same concrete
	 * class before the base comparison that skips the description is applied.
	 */
	public boolean isConflictual(IXPParameter previousXPParameter) {
		if (previousXPParameter == null){
			return false;
		}

		// Compares runtime class names, so a subclass instance never conflicts with a base
		// instance.
		if  (this.getClass().getName().equals(previousXPParameter.getClass().getName()) == false){
			return false;
		}
		return super.equalsExceptDescription(previousXPParameter);
	}

	public LifecycleCheckExchange copytoLifecycleCheckExchange(){
		LifecycleCheckExchange oLCCE = new LifecycleCheckExchange();
		oLCCE.setObjNameId(this.getObjNameId());
		oLCCE.setSourceState(this.getSourceState());
		oLCCE.setDestState(this.getDestState());
		oLCCE.setTransitionCheck(this.getTransitionCheck());
		oLCCE.setAdditionalInfo(this.getAdditionalInfo());
		// The exchange receives the stripped info string plus the boolean, not the encoded
		// "::demote" form.
		oLCCE.setPromote(this.getPromote());
		return oLCCE;
	}
	/**
	 * Tells whether the given attribute of the given object type is used by this lifecycle check.
	 */
	@Override
	public String isUsedBy(String objType, String sAttrInternName){
		// The attribute test is a substring search, so any additional info that contains the name
		// counts; a match returns the tag "LifeCycle", and no match returns "".
		if ("RejectIfAttributeNotValuated".equals(getTransitionCheck()) 
				&& objType.equals(getObjNameId()) 
				&& getAdditionalInfo().indexOf(sAttrInternName) >= 0 ) {
			return "LifeCycle";
		} 
		return "";
	}

	public boolean getPromote(){
		return this.promote;
	}

	public void setPromote(boolean p_value){
		this.promote = p_value;  
	}
} // class LifecycleCheckBase.java;
