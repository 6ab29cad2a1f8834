/*
 * Stream processor for the Navigate command. execute hands the context, input stream and output
 * stream straight to NavigateQLParser.parse, which produces the whole reply.
 */
package com.calnera.vplm.corecommands;

import com.lanvebex.m1sidlserver.m1sidlservlet.itf.CATISidlSession;
import com.lanvebex.m1sidlserver.m1sidlservlet.itf.CATISidlStreamProcessor;
import com.calnera.plmql.parser.navigate.NavigateQLParser;

import java.io.InputStream;
import java.io.OutputStream;

import matrix.db.Context;

public class NavigateProcessor extends BaseProcessor implements CATISidlStreamProcessor {

	@Override
    public String getName() {
		return "Navigate";
	}

	@Override
    public void execute(Context context, CATISidlSession session, InputStream inputStream, OutputStream outputStream) throws Exception {
		// The session argument is not passed on to the parser.
		NavigateQLParser.parse(context, inputStream, outputStream);
	}

}
