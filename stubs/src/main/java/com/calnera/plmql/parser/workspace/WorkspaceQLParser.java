// Stand-in for the query engine's workspace edit parser: sends its request as "plmql workspace".
package com.calnera.plmql.parser.workspace;

import com.calnera.plmql.parser.origin.EditParser;

import java.io.InputStream;

public class WorkspaceQLParser extends EditParser {

    public WorkspaceQLParser(InputStream in, String encoding) {
        super(in, encoding, "workspace");
    }
}
