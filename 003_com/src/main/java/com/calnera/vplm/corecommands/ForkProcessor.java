/*
 * Gives the shared edit processing a fork parser, built from the request stream and encoding, and
 * names the command Fork.
 */
package com.calnera.vplm.corecommands;

import com.calnera.plmql.parser.fork.ForkQLParser;
import com.calnera.plmql.parser.origin.EditParser;

import java.io.InputStream;

public class ForkProcessor extends BaseEditProcessor {
	@Override
	protected EditParser newEditParser(InputStream stream, String encoding) {
		return new ForkQLParser(stream, encoding);
	}

    @Override
    public String getName() {
        return "Fork";
    }
}
