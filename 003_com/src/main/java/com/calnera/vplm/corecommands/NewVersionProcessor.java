/*
 * Processor for the NewVersion command: BaseEditProcessor runs the edit flow, and this class
 * supplies a CloneVersionQLParser built from the input stream and command line.
 */
package com.calnera.vplm.corecommands;

import com.calnera.plmql.parser.cloneversion.CloneVersionQLParser;
import com.calnera.plmql.parser.origin.EditParser;

import java.io.InputStream;

public class NewVersionProcessor extends BaseEditProcessor {

	@Override
	protected EditParser newEditParser(InputStream in, String commandLine) {
		return new CloneVersionQLParser(in, commandLine);
	}

	@Override
    public String getName() {
		return "NewVersion";
	}

}
