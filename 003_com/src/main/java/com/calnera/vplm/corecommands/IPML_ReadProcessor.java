/*
 * Stream processor named IPML_Read whose execute passes the context and both raw streams to
 * IPMLParser.parse, which writes the whole response.
 */
package com.calnera.vplm.corecommands;

import com.lanvebex.m1sidlserver.m1sidlservlet.itf.CATISidlSession;
import com.calnera.ipml.parser.ipml.IPMLParser;

import java.io.InputStream;
import java.io.OutputStream;

import matrix.db.Context;

public class IPML_ReadProcessor extends IPML_BaseProcessor{

	public void execute(Context ctx, CATISidlSession session, InputStream is, OutputStream os) throws Exception {
		IPMLParser.parse(ctx, is, os);
	}

	@Override
	public String getName() {
		return "IPML_Read";
	}

}
