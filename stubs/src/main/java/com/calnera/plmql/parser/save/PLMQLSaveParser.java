// Stand-in for the query engine's save edit parser: sends its request as "plmql save".
package com.calnera.plmql.parser.save;

import com.calnera.plmql.parser.origin.EditParser;

import java.io.InputStream;

public class PLMQLSaveParser extends EditParser {

    public PLMQLSaveParser(InputStream in, String encoding) {
        super(in, encoding, "save");
    }
}
