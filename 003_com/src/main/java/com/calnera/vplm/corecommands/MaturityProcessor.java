/*
 * Processor for the Maturity command: BaseEditProcessor drives the edit, and this class supplies a
 * MaturityQLParser built from the input stream and command line.
 */
package com.calnera.vplm.corecommands;

import com.calnera.plmql.parser.maturity.MaturityQLParser;
import com.calnera.plmql.parser.origin.EditParser;

import java.io.InputStream;

public class MaturityProcessor extends BaseEditProcessor {

	@Override
	protected EditParser newEditParser(InputStream in, String commandLine) {
		return new MaturityQLParser(in, commandLine);
	}

	@Override
    public String getName() {
		return "Maturity";
	}
}
