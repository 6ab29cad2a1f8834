/*
 * Gives the shared edit processing a delete-reference parser, built from the request stream and
 * encoding, and names the command DeleteReference.
 */
package com.calnera.vplm.corecommands;

import com.calnera.plmql.parser.deletereference.DeleteReferenceQLParser;
import com.calnera.plmql.parser.origin.EditParser;

import java.io.InputStream;

public class DeleteReferenceProcessor extends BaseEditProcessor {
	@Override
	protected EditParser newEditParser(InputStream stream, String encoding) {
		return new DeleteReferenceQLParser(stream, encoding);
	}

    @Override
    public String getName() {
        return "DeleteReference";
    }
}
