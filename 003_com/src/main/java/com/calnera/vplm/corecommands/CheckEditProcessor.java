/*
 * Runs the CheckEdit edit command: BaseEditProcessor handles the transaction flow, and this class
 * supplies only the CheckEditQLParser and its name.
 */
package com.calnera.vplm.corecommands;

import com.calnera.plmql.parser.checkedit.CheckEditQLParser;
import com.calnera.plmql.parser.origin.EditParser;

import java.io.InputStream;

public class CheckEditProcessor extends BaseEditProcessor {

	@Override
	protected EditParser newEditParser(InputStream inputStream, String sDeclaredInputEncoding) {
		return new CheckEditQLParser(inputStream, sDeclaredInputEncoding);
	}

	@Override
	public String getName() {
		return "CheckEdit";
	}
}
