// Stand-in for the query engine's lockunlock edit parser: sends its request as "plmql lockunlock".
package com.calnera.plmql.parser.lockunlock;

import com.calnera.plmql.parser.origin.EditParser;

import java.io.InputStream;

public class LockUnlockQLParser extends EditParser {

    public LockUnlockQLParser(InputStream in, String encoding) {
        super(in, encoding, "lockunlock");
    }
}
