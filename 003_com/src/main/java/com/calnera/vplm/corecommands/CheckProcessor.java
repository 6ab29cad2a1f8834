/*
 * Runs the Check command with PLMQLCheckParser. Although it extends StatelessSaveProcessor,
 * BaseEditProcessor.run still opens a transaction for it, with triggers off and history on by
 * default.
 */
package com.calnera.vplm.corecommands;

import com.calnera.plmql.parser.check.PLMQLCheckParser;
import com.calnera.plmql.parser.origin.EditParser;

import java.io.InputStream;

public class CheckProcessor extends StatelessSaveProcessor {

	@Override
	protected EditParser newEditParser(InputStream inputStream, String sDeclaredInputEncoding) {
		return new PLMQLCheckParser(inputStream, sDeclaredInputEncoding);
	}

	@Override
	public String getName() {
		return "Check";
	}
}
