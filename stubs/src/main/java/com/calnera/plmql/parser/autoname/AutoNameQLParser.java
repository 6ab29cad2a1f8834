// Stand-in for the query engine's autoname edit parser: sends its request as "plmql autoname".
package com.calnera.plmql.parser.autoname;

import com.calnera.plmql.parser.origin.EditParser;

import java.io.InputStream;

public class AutoNameQLParser extends EditParser {

    public AutoNameQLParser(InputStream in, String encoding) {
        super(in, encoding, "autoname");
    }
}
