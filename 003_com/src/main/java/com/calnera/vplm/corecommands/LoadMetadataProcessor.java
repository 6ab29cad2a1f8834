/*
 * Stream processor named LoadMetadata that passes the context and both raw streams to
 * LoadMetadataQLParser.parse, which reads the request and writes the response; isScrambling always
 * returns false for this processor.
 */
package com.calnera.vplm.corecommands;

import com.lanvebex.m1sidlserver.m1sidlservlet.itf.CATISidlSession;
import com.lanvebex.m1sidlserver.m1sidlservlet.itf.CATISidlStreamProcessor;
import com.calnera.plmql.parser.loadmetadata.LoadMetadataQLParser;

import java.io.InputStream;
import java.io.OutputStream;

import matrix.db.Context;

public class LoadMetadataProcessor extends BaseProcessor implements CATISidlStreamProcessor{
	
	@Override
	public boolean isScrambling() throws Exception {
		return false;
	}

	@Override
	public void execute(Context ctx, CATISidlSession session, InputStream is,
			OutputStream os) throws Exception {
		LoadMetadataQLParser.parse(ctx, is, os);	
	}

	@Override
	public String getName() {
		return "LoadMetadata";
	}
}
