// Stand-in for the query engine's loadmetadata parser: the request goes to the kernel stand-in as "plmql loadmetadata", its answer to the output.
package com.calnera.plmql.parser.loadmetadata;

import com.calnera.plmql.parser.QLParsers;

import java.io.InputStream;
import java.io.OutputStream;

import matrix.db.Context;

public class LoadMetadataQLParser {

    public static void parse(Context ctx, InputStream in, OutputStream out) throws Exception {
        QLParsers.parse(ctx, "loadmetadata", in, out);
    }
}
