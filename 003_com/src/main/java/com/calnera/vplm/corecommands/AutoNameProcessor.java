/*
 * Runs the AutoName edit command: BaseEditProcessor handles the whole transaction flow, and this
 * class supplies only the AutoNameQLParser and its name.
 */
package com.calnera.vplm.corecommands;

import com.calnera.plmql.parser.autoname.AutoNameQLParser;
import com.calnera.plmql.parser.origin.EditParser;

import java.io.InputStream;

public class AutoNameProcessor extends BaseEditProcessor {

	@Override
	protected EditParser newEditParser(InputStream inputStream, String sDeclaredInputEncoding) {
		return new AutoNameQLParser(inputStream, sDeclaredInputEncoding);
	}

	@Override
	public String getName() {
		return "AutoName";
	}
}
