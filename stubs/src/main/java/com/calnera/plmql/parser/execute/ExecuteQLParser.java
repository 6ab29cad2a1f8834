// Stand-in for the query engine's execute parser: the request goes to the kernel stand-in as "plmql execute", its answer to the output.
package com.calnera.plmql.parser.execute;

import com.calnera.plmql.parser.QLParsers;

import java.io.InputStream;
import java.io.OutputStream;

import matrix.db.Context;

public class ExecuteQLParser {

    public static void parse(Context ctx, InputStream in, OutputStream out) throws Exception {
        QLParsers.parse(ctx, "execute", in, out);
    }
}
