/*
 * Holds, as one XML string, the certificate of keys this server supplies, each under the exist
 * rule with an empty parameters element and a comment.
 */
package com.calnera.vplm.controllevel.certificates;

public class OLCPInternalCertificateSupplied {
	
	/**
	 * DS.ServerSRV2.213FD0, DS.ServerCCM and DS.ServerNewTyping are names that
	 * OLCPFilter.isValidated can reject depending on server state, while ServerMinorMajor.213
	 * matches none of its rules.
	 */
	public static String certificate = 
		"<?xml version=\"1.0\" encoding=\"UTF-8\" ?><certificate>"

		+ "<!-- Key exist mode-->"
		+"<token key=\"ServerMinorMajor.213\" ruletemplate=\"exist\" >"
		+"   <parameters/>"
		+"   <comment>Minor Major is activated on the server side</comment>"
		+"</token>"
		
		+"<token key=\"DS.ServerSRV2.213FD0\" ruletemplate=\"exist\" >"
		+"   <parameters/>"
		+"   <comment>SR Version 2 is activated on the server side</comment>"
		+"</token>"
		
		+"<token key=\"DS.ServerCCM\" ruletemplate=\"exist\" >"
		+"   <parameters/>"
		+"   <comment>CCM is activated on the server side</comment>"
		+"</token>"

        +"<token key=\"DS.ServerNewTyping\" ruletemplate=\"exist\" >"
        +"   <parameters/>"
        +"   <comment>New Typing is supported by the server</comment>"
        +"</token>"

		+"</certificate>";


}
