/*
 * Holds one policy's customization settings: ids, NLS file names, editability flags, languages,
 * handled object types, approval settings and a hidden flag stored as text. Each value is set
 * through its own setter. Defaults exist only for the editability flags (false), the tooltip ("")
 * and the hidden flag ("false"). getHandledListTypeChecks splits the handled-type list, and debug
 * traces most fields but leaves out alterPolicy, appType, the tooltip and the hidden flag.
 */
package com.calnera.vplm.LifecycleTopology;

import com.calnera.vplm.parameterizationUtilities.ParameterizationTrace;

public class PolicyCustoDescription{

	   
		private String policyID;
		private String alterPolicy;
		private String NLSStateFileName;
		private String complementaryNLSFiles;
		/**
		 * Both editability flags start as false, so a policy is neither transition-editable nor
		 * renamable unless a setter says otherwise.
		 */
		private boolean areTransitionsEditable = false;
		private boolean areStatesRenamable = false;
		private String langs;
		private String handledObjTypeChecks;
		private String policyNLSKey;
		/**
		 * Starts as "" rather than null, so getPolicyTooltip returns an empty string when nothing
		 * was set.
		 */
		private String policyTooltip = "";
		private String policyNLSFileName;
		/**
		 * Plain boolean defaulting to false; it shares its name with the getter
		 * getApprovalFromXML.
		 */
		private boolean getApprovalFromXML;
		private String appType;
		private String approvalRoles;
		/**
		 * Stored as the text "true" or "false" rather than a boolean; setHiddenPolicy accepts any
		 * string, and isHiddenPolicy returns it unchanged.
		 */
		private String isHiddenPolicy ="false";
		private static final String className = "PolicyCustoDescription";

		private static final ParameterizationTrace _trace = ParameterizationTrace.get("ParamsTrace");

		/**
		 * Package-private, so only code in this package can create descriptions.
		 */
		PolicyCustoDescription(){
			
		}
		public String  getPolicyID() {
			return policyID;
		}
		public void setPolicyID(String policyID) {
			this.policyID = policyID;
		}
		public String getAlterPolicy() {
			return alterPolicy;
		}
		public void setAlterPolicy(String alterPolicy) {
			this.alterPolicy = alterPolicy;
		}
		
		public void setHiddenPolicy(String isHiddenPolicy){
			this.isHiddenPolicy =isHiddenPolicy;
		}
		public String  isHiddenPolicy() {
			return isHiddenPolicy;
		}


		public void setStateNLSFileName(String NLSStateFileName) {
			this.NLSStateFileName = NLSStateFileName;
		}
		public String  getNLSStateFileName() {
			return NLSStateFileName;
		}
		public void setComplementaryNLSFiles(String complementaryNLSFiles) {
			this.complementaryNLSFiles = complementaryNLSFiles;
		}
		public String  getComplementaryNLSFiles() {
			return complementaryNLSFiles;
		}

		public void setTransitionsEditable(boolean areTransitionsEditable) {
			this.areTransitionsEditable = areTransitionsEditable;
		}
		public boolean  areTransitionsEditable() {
			return areTransitionsEditable;
		}
		public void setStatesRenamable(boolean areStatesRenamable) {
			this.areStatesRenamable = areStatesRenamable;
		}
		public boolean  areStatesRenamable() {
			return areStatesRenamable;
		}


		public String getLangs() {
			return langs;
		}

		public void setLangs(String langs) {
			this.langs = langs;
		}
		public void setHandledObjTypeChecks(String handledObjTypeChecks) {
			this.handledObjTypeChecks = handledObjTypeChecks;
		}
		public String  getHandledObjTypeChecks() {
			return handledObjTypeChecks;
		}
		public String[] getHandledListTypeChecks(){

			// Splits on "," as a regex and keeps spaces, so "A, B" gives "A" and " B";
			// handledObjTypeChecks must be set first, or split is called on null.
			String listOfObjHandled[] = handledObjTypeChecks.split(",");
			return listOfObjHandled;
		}
		public String getPolicyNLSKey(){
			return policyNLSKey;
		}
		public void setPolicyNLSKey(String policyNLSKey) {
			this.policyNLSKey = policyNLSKey;
		}
		public String getPolicyNLSFileName() {
			return policyNLSFileName;
		}
		public void setPolicyNLSFileName(String policyNLSFileName) {
			this.policyNLSFileName = policyNLSFileName;
		}
		public void setApprovalFromXML(boolean getApprovalFromXML){
			this.getApprovalFromXML = getApprovalFromXML;
		}
		public boolean getApprovalFromXML(){
			return getApprovalFromXML;
		}

		public void setAppType(String appType){
			this.appType = appType;
		}
		public String getAppType(){
			return this.appType;
		}

		public void setApprovalRoles(String approvalRoles){
			this.approvalRoles = approvalRoles;
		}
		public String getApprovalRoles(){
			return this.approvalRoles;
		}
		/**
		 * @return the policyTooltip
		 */
		public String getPolicyTooltip() {
			return this.policyTooltip;
		}
		/**
		 * @param policyTooltip the policyTooltip to set
		 */
		public void setPolicyTooltip(String policyTooltip) {
			this.policyTooltip = policyTooltip;
		}

		/**
		 * Every line is prefixed with the class name, so these entries can be told apart from
		 * others in the shared ParamsTrace output.
		 */
		public void debug()
		{
			_trace.traceText( className + "::policyID = " +getPolicyID());
			_trace.traceText( className + "::NLSStateFileName = " + getNLSStateFileName());
			_trace.traceText( className + "::complementaryNLSFiles = "+ getComplementaryNLSFiles());

			_trace.traceText( className + "::areTransitionsEditable = "+areTransitionsEditable());
			_trace.traceText( className + "::areStatesRenamable = "+areStatesRenamable());
			_trace.traceText( className + "::langs = "+getLangs());
			_trace.traceText( className + "::HandledObjType = "+getHandledObjTypeChecks());
			_trace.traceText( className + "::policyNLSFileName = "+getPolicyNLSFileName());
			_trace.traceText( className + "::policyNLSKey = "+getPolicyNLSKey());

			_trace.traceText( className + "::getApprovalFromXML = "+getApprovalFromXML());
			_trace.traceText( className + "::approval Roles for New = "+getApprovalRoles());

		}
	}
