/*
 * Handles the Execute command by passing the database context and the raw request and response
 * streams straight to the execute parser, which reads the request and writes the reply; the
 * session is not used.
 */
package com.calnera.vplm.corecommands;

import com.lanvebex.m1sidlserver.m1sidlservlet.itf.CATISidlSession;
import com.lanvebex.m1sidlserver.m1sidlservlet.itf.CATISidlStreamProcessor;
import com.calnera.plmql.parser.execute.ExecuteQLParser;

import java.io.InputStream;
import java.io.OutputStream;

import matrix.db.Context;

public class ExecuteProcessor extends BaseProcessor implements CATISidlStreamProcessor {
    @Override
    public void execute(Context context,
                        CATISidlSession session,
                        InputStream in,
                        OutputStream out) throws Exception {
        ExecuteQLParser.parse(context, in, out);
    }

    @Override
    public String getName() {
        return "Execute";
    }
}
