/*
 * Builds a status message for one object via ReportBase.getMessage, then sends the same text both
 * to standard output and to the export engine's report method.
 */
package com.calnera.vplm.posexport.util;

import com.calnera.vplm.posexport.ExportEngine;
import com.calnera.vplm.posimpexp.util.ReportBase;
import com.calnera.vplm.posimpexp.util.Status;

public abstract class Report extends ReportBase
{
	public static final String MESSAGEKEY_ERROR_SETFILE = "Could not set export file";	
	public static final String MESSAGEKEY_ERROR_GETOBJECT = "Could not get definition or hierarchy of object /P01.";	
	
	public static void report(ExportEngine exportengine, String objectidentifier, String objecttype, Status status, String message) {
		message = getMessage(objectidentifier, objecttype, status, message);

		System.out.println(message);

		exportengine.report(message);
	}
}
