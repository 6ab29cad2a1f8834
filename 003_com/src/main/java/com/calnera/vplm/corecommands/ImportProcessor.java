/*
 * Save processor named Import that parses the request with a PLMQLImportParser built from the
 * input stream and version, and reports IMPORT as its authoring mode.
 */
package com.calnera.vplm.corecommands;

import com.calnera.plmql.parser.origin.EditParser;
import com.calnera.plmql.parser.srm.PLMQLImportParser;

import java.io.InputStream;

public class ImportProcessor extends StatelessSaveProcessor {    
	@Override
	protected EditParser newEditParser(InputStream is, String version) {
		return new PLMQLImportParser(is, version);
	}
	
	public String getName() {
		return "Import";
	}
	
	@Override
	protected String getAuthoringMode() {		
		return AutoringMode.IMPORT.toString();
	}
}
