// Stand-in for the query engine's deletereference edit parser: sends its request as "plmql deletereference".
package com.calnera.plmql.parser.deletereference;

import com.calnera.plmql.parser.origin.EditParser;

import java.io.InputStream;

public class DeleteReferenceQLParser extends EditParser {

    public DeleteReferenceQLParser(InputStream in, String encoding) {
        super(in, encoding, "deletereference");
    }
}
