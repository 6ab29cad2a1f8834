// Stand-in for the query engine's comparison node of a where clause: attribute, operator and value (a String, a PLMID or a list of PLMIDs).
package com.calnera.plmql.cmd;

import com.calnera.plmql.cmd.query.QueryAttribute;

public class ExpCmpNode extends ExpNode {

    public QueryAttribute qLeft;
    public String op;
    public Object right;

    public ExpCmpNode(QueryAttribute qLeft, String op, Object right) {
        this.qLeft = qLeft;
        this.op = op;
        this.right = right;
    }
}
