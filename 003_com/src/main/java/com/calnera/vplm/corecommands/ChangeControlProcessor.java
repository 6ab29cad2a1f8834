/*
 * Runs the ChangeControl edit command: BaseEditProcessor handles the transaction flow, and this
 * class supplies only the ChangeControlQLParser and its name.
 */
package com.calnera.vplm.corecommands;

import com.calnera.plmql.parser.changecontrol.ChangeControlQLParser;
import com.calnera.plmql.parser.origin.EditParser;

import java.io.InputStream;

public class ChangeControlProcessor extends BaseEditProcessor {

	@Override
	protected EditParser newEditParser(InputStream inputStream, String sDeclaredInputEncoding) {
		return new ChangeControlQLParser(inputStream, sDeclaredInputEncoding);
	}

	@Override
	public String getName() {
		return "ChangeControl";
	}
}
