/*
 * An edit processor that supplies BaseEditProcessor with a PLMQLSaveParser over the request stream
 * and reports its name as "StatelessSave".
 */
package com.calnera.vplm.corecommands;

import com.calnera.plmql.parser.origin.EditParser;
import com.calnera.plmql.parser.save.PLMQLSaveParser;

import java.io.InputStream;

public class StatelessSaveProcessor extends BaseEditProcessor {
    public StatelessSaveProcessor() {
    }

    @Override
    protected EditParser newEditParser(InputStream inputstream, String s) {
        return new PLMQLSaveParser(inputstream, s);
    }

    @Override
    public String getName() {
        return "StatelessSave";
    }
}
