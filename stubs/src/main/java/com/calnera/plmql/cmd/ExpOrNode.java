// Stand-in for the query engine's "or" node of a where clause: its two operands.
package com.calnera.plmql.cmd;

public class ExpOrNode extends ExpNode {

    public ExpNode left;
    public ExpNode right;

    public ExpOrNode(ExpNode left, ExpNode right) {
        this.left = left;
        this.right = right;
    }
}
