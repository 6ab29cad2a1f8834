// Stand-in for the query engine's changecontrol edit parser: sends its request as "plmql changecontrol".
package com.calnera.plmql.parser.changecontrol;

import com.calnera.plmql.parser.origin.EditParser;

import java.io.InputStream;

public class ChangeControlQLParser extends EditParser {

    public ChangeControlQLParser(InputStream in, String encoding) {
        super(in, encoding, "changecontrol");
    }
}
