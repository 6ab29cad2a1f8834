/*
 * Gives the shared edit processing a clone-version parser, built from the request stream and
 * encoding, and names the command Clone.
 */
package com.calnera.vplm.corecommands;

import com.calnera.plmql.parser.cloneversion.CloneVersionParser;
import com.calnera.plmql.parser.origin.EditParser;

import java.io.InputStream;

public class CloneProcessor extends BaseEditProcessor {
	@Override
	protected EditParser newEditParser(InputStream stream, String encoding) {
		return new CloneVersionParser(stream, encoding);
	}

    @Override
    public String getName() {
        return "Clone";
    }
}
