// Stand-in for the query engine's newversion edit parser: sends its request as "plmql newversion".
package com.calnera.plmql.parser.cloneversion;

import com.calnera.plmql.parser.origin.EditParser;

import java.io.InputStream;

public class CloneVersionQLParser extends EditParser {

    public CloneVersionQLParser(InputStream in, String encoding) {
        super(in, encoding, "newversion");
    }
}
