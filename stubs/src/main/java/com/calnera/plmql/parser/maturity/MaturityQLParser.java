// Stand-in for the query engine's maturity edit parser: sends its request as "plmql maturity".
package com.calnera.plmql.parser.maturity;

import com.calnera.plmql.parser.origin.EditParser;

import java.io.InputStream;

public class MaturityQLParser extends EditParser {

    public MaturityQLParser(InputStream in, String encoding) {
        super(in, encoding, "maturity");
    }
}
