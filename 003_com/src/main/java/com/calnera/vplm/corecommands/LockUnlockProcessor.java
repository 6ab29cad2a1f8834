/*
 * Edit processor named LockUnlock whose request body is parsed by a LockUnlockQLParser created
 * from the input stream and version.
 */
package com.calnera.vplm.corecommands;

import com.calnera.plmql.parser.lockunlock.LockUnlockQLParser;
import com.calnera.plmql.parser.origin.EditParser;

import java.io.InputStream;

public class LockUnlockProcessor extends BaseEditProcessor {

	/**
	 * @return the edit parser
	 */
	@Override
	protected EditParser newEditParser(InputStream is, String version) {
		return new LockUnlockQLParser(is,version);
	}

	@Override
	public String getName() {
		return "LockUnlock";
	}

}
