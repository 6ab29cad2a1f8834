// Stand-in for the query engine's checkedit edit parser: sends its request as "plmql checkedit".
package com.calnera.plmql.parser.checkedit;

import com.calnera.plmql.parser.origin.EditParser;

import java.io.InputStream;

public class CheckEditQLParser extends EditParser {

    public CheckEditQLParser(InputStream in, String encoding) {
        super(in, encoding, "checkedit");
    }
}
