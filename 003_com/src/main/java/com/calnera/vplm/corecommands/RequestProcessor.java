/*
 * An edit processor named Request. It supplies a PLMQLRequestParser as its parser over the
 * incoming stream and file name.
 */
package com.calnera.vplm.corecommands;

import com.calnera.plmql.parser.origin.EditParser;
import com.calnera.plmql.parser.request.PLMQLRequestParser;

import java.io.InputStream;

public class RequestProcessor extends BaseEditProcessor {

	public RequestProcessor() {
		super();
	}
	
	@Override
	protected EditParser newEditParser(InputStream in, String fname) {
		return new PLMQLRequestParser(in, fname);
	}

	@Override
	public String getName() {
		return "Request";
	}
}
