/*
 * An edit processor named Refresh. Its only difference from the base edit processor is that it
 * parses the input with a RefreshQLParser.
 */
package com.calnera.vplm.corecommands;

import com.calnera.plmql.parser.origin.EditParser;
import com.calnera.plmql.parser.refresh.RefreshQLParser;

import java.io.InputStream;

public class RefreshProcessor extends BaseEditProcessor {

	public RefreshProcessor() {
		super();
	}

	@Override
	public String getName() {
		return "Refresh";
	}
	
	@Override
	protected EditParser newEditParser(InputStream in, String fName) {
		return new RefreshQLParser(in, fName);
	}
}
