// Stand-in for the query engine's fork edit parser: sends its request as "plmql fork".
package com.calnera.plmql.parser.fork;

import com.calnera.plmql.parser.origin.EditParser;

import java.io.InputStream;

public class ForkQLParser extends EditParser {

    public ForkQLParser(InputStream in, String encoding) {
        super(in, encoding, "fork");
    }
}
