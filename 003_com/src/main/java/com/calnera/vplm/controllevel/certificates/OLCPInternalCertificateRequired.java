package com.calnera.vplm.controllevel.certificates;

/**
 * Built-in certificate listing the keys required from the client, in the same XML form as the
 * certificate files.
 */
public class OLCPInternalCertificateRequired {
	
	// the client application OL-TP requires the following key like ruletemplate=exist 
	public static String certificate = 
		"<?xml version=\"1.0\" encoding=\"UTF-8\" ?><certificate>"

		+ "<!-- Key exist mode-->"
		
		+"<token key=\"DS.ClientSRV2.213FD0\" ruletemplate=\"exist\" >"
		+"   <parameters/>"
		+"   <comment>SR Version 2 must be activated on client side</comment>"
		+"</token>"

		+"</certificate>";

}
