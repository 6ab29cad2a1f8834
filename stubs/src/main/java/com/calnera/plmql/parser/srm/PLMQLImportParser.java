// Stand-in for the query engine's import edit parser: sends its request as "plmql import".
package com.calnera.plmql.parser.srm;

import com.calnera.plmql.parser.origin.EditParser;

import java.io.InputStream;

public class PLMQLImportParser extends EditParser {

    public PLMQLImportParser(InputStream in, String encoding) {
        super(in, encoding, "import");
    }
}
