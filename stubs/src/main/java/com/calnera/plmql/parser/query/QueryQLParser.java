// Stand-in for the query engine's query parser: the request goes to the kernel stand-in as "plmql query", its answer to the output.
package com.calnera.plmql.parser.query;

import com.calnera.plmql.parser.QLParsers;

import java.io.InputStream;
import java.io.OutputStream;

import matrix.db.Context;

public class QueryQLParser {

    public static void parse(Context ctx, InputStream in, OutputStream out) throws Exception {
        QLParsers.parse(ctx, "query", in, out);
    }
}
