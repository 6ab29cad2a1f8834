// Stand-in for the query engine's clone edit parser: sends its request as "plmql clone".
package com.calnera.plmql.parser.cloneversion;

import com.calnera.plmql.parser.origin.EditParser;

import java.io.InputStream;

public class CloneVersionParser extends EditParser {

    public CloneVersionParser(InputStream in, String encoding) {
        super(in, encoding, "clone");
    }
}
