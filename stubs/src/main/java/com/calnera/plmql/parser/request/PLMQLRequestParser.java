// Stand-in for the query engine's request edit parser: sends its request as "plmql request".
package com.calnera.plmql.parser.request;

import com.calnera.plmql.parser.origin.EditParser;

import java.io.InputStream;

public class PLMQLRequestParser extends EditParser {

    public PLMQLRequestParser(InputStream in, String encoding) {
        super(in, encoding, "request");
    }
}
