// Stand-in for the query engine's check edit parser: sends its request as "plmql check".
package com.calnera.plmql.parser.check;

import com.calnera.plmql.parser.origin.EditParser;

import java.io.InputStream;

public class PLMQLCheckParser extends EditParser {

    public PLMQLCheckParser(InputStream in, String encoding) {
        super(in, encoding, "check");
    }
}
