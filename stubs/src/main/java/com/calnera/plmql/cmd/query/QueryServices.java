// Stand-in for the query engine's query plug-in interface: the engine creates the class a mapping file names and calls select.
package com.calnera.plmql.cmd.query;

import com.calnera.plmql.cmd.ExpNode;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Map;

import matrix.db.Context;
import matrix.util.StringList;

public interface QueryServices {

    int selectCount(Context context, ExpNode node, QueryParsedData pdata, Map options) throws IOException, Exception;

    void select(Context context, OutputStream os, ExpNode node, QueryParsedData pdata, ArrayList orderList,
            StringList sortList, Map options) throws IOException, Exception;
}
