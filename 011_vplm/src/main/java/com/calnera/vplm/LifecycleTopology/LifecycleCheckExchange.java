/*
 * Plain carrier for one lifecycle check with the same fields as LifecycleCheckBase, except that
 * promotion is held only as a boolean. The deployment handler reads, copies and regroups these
 * objects. debug writes every field to the shared "ParamsTrace" trace.
 */
package com.calnera.vplm.LifecycleTopology;

import com.calnera.vplm.parameterizationUtilities.ParameterizationTrace;

public class LifecycleCheckExchange {
	private String objNameId;
	private String SourceState;
	private String DestState;
	private String TransitionCheck;
	private String AdditionalInfo;
	private boolean promote;
	/**
	 * Static, so all instances write to one trace.
	 */
	private static final ParameterizationTrace _trace = ParameterizationTrace.get("ParamsTrace");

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

	public String[] getAdditionalInfoList(){
		// String.split treats "," as a regex, keeps surrounding spaces and drops trailing empty
		// items; for example "A, B," gives "A" and " B". AdditionalInfo must be non-null.
		String listOfAddInfo[] = this.AdditionalInfo.split(",");
		return listOfAddInfo;
	}

	public String getAdditionalInfo(){
		return this.AdditionalInfo;
	}
	public boolean getPromote(){
		return this.promote;
	}
	public void setPromote(boolean p_value){
		this.promote = p_value;  
	}	
	
	public void debug(){
		_trace.traceText("LifecycleCheckExchange debug :");
		_trace.traceText("object type = "+getObjNameId());
		_trace.traceText("SourceState = "+getSourceState());
		_trace.traceText("DestState = "+getDestState());
		_trace.traceText("Transition Check = "+getTransitionCheck());
		_trace.traceText("Additional Info = "+getAdditionalInfo());
		_trace.traceText("Promote Info = "+getPromote());
	}
}
