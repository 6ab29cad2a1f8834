// Stand-in for the query engine's refresh edit parser: sends its request as "plmql refresh".
package com.calnera.plmql.parser.refresh;

import com.calnera.plmql.parser.origin.EditParser;

import java.io.InputStream;

public class RefreshQLParser extends EditParser {

    public RefreshQLParser(InputStream in, String encoding) {
        super(in, encoding, "refresh");
    }
}
