// Stand-in for the IPML parser: the request goes to the kernel stand-in as "plmql ipml", its answer to the output.
package com.calnera.ipml.parser.ipml;

import com.calnera.plmql.parser.QLParsers;

import java.io.InputStream;
import java.io.OutputStream;

import matrix.db.Context;

public class IPMLParser {

    public static void parse(Context ctx, InputStream in, OutputStream out) throws Exception {
        QLParsers.parse(ctx, "ipml", in, out);
    }
}
