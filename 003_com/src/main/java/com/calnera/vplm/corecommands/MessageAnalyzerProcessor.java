/*
 * Stream processor for the MessageAnalyzer command. execute passes the context and both streams to
 * MessageAnalyzerParser.parse, which reads the request from one stream and writes the reply to the
 * other.
 */
package com.calnera.vplm.corecommands;

import com.lanvebex.m1sidlserver.m1sidlservlet.itf.CATISidlSession;
import com.lanvebex.m1sidlserver.m1sidlservlet.itf.CATISidlStreamProcessor;
import com.calnera.plmql.parser.analyzer.MessageAnalyzerParser;

import java.io.InputStream;
import java.io.OutputStream;

import matrix.db.Context;

public class MessageAnalyzerProcessor extends BaseProcessor implements CATISidlStreamProcessor {

	
	@Override
    public void execute(Context context, CATISidlSession session, InputStream inputStream, OutputStream outputStream) throws Exception {
		// The session argument is not passed on to the parser.
		MessageAnalyzerParser.parse(context, inputStream, outputStream);
	}

	@Override
    public String getName() {
		return "MessageAnalyzer";
	}

}
