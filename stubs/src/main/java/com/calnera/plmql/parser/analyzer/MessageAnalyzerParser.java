// Stand-in for the query engine's analyze parser: the request goes to the kernel stand-in as "plmql analyze", its answer to the output.
package com.calnera.plmql.parser.analyzer;

import com.calnera.plmql.parser.QLParsers;

import java.io.InputStream;
import java.io.OutputStream;

import matrix.db.Context;

public class MessageAnalyzerParser {

    public static void parse(Context ctx, InputStream in, OutputStream out) throws Exception {
        QLParsers.parse(ctx, "analyze", in, out);
    }
}
