// Stand-in for the query engine's expand parser: the request goes to the kernel stand-in as "plmql expand", its answer to the output.
package com.calnera.plmql.parser.expand;

import com.calnera.plmql.parser.QLParsers;

import java.io.InputStream;
import java.io.OutputStream;

import matrix.db.Context;

public class ExpandQLParser {

    public static void parse(Context ctx, InputStream in, OutputStream out) throws Exception {
        QLParsers.parse(ctx, "expand", in, out);
    }
}
