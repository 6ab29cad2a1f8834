// Stand-in for the query engine's expand plug-in base: the engine creates the plug-in named in a mapping file and calls doExpand.
package com.calnera.plmql.cmd;

import com.calnera.plmql.cmd.stream.PLMDataSetWriter;
import com.calnera.plmql.cmd.stream.PosPLMIDWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import matrix.db.Context;
import matrix.util.MatrixException;
import matrix.util.StringList;

public abstract class ExpandMethod {

    protected final PosPLMIDWriter _idWriter;
    protected final Map _options;

    protected ExpandMethod(PosPLMIDWriter idWriter, Map options) {
        _idWriter = idWriter;
        _options = options;
    }

    public abstract void doExpand(Context context, PLMDataSetWriter wr, ArrayList types, ArrayList rels, ArrayList dir,
            int fanout, Map pred, FilterHolder filter, StringList select) throws MatrixException, IOException;
}
