// Stand-in for the query engine's validate parser: the request goes to the kernel stand-in as "plmql validate", its answer to the output.
package com.calnera.plmql.parser.validate;

import com.calnera.plmql.parser.QLParsers;

import java.io.InputStream;
import java.io.OutputStream;

import matrix.db.Context;

public class ValidateQLParser {

    public static void parse(Context ctx, InputStream in, OutputStream out) throws Exception {
        QLParsers.parse(ctx, "validate", in, out);
    }
}
