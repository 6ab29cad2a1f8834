// Stand-in for the query engine's where-clause node: the base of the parsed expression tree.
package com.calnera.plmql.cmd;

public abstract class ExpNode {
}
