// Stand-in for the query engine's navigate parser: the request goes to the kernel stand-in as "plmql navigate", its answer to the output.
package com.calnera.plmql.parser.navigate;

import com.calnera.plmql.parser.QLParsers;

import java.io.InputStream;
import java.io.OutputStream;

import matrix.db.Context;

public class NavigateQLParser {

    public static void parse(Context ctx, InputStream in, OutputStream out) throws Exception {
        QLParsers.parse(ctx, "navigate", in, out);
    }
}
