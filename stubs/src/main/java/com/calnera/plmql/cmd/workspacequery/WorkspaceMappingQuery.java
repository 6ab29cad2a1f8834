// Stand-in for the query engine's workspace mapping query: reads the mapping table rows (VPLMrel/WorkspaceMappingEntry connections) through the kernel stand-in.
package com.calnera.plmql.cmd.workspacequery;

import matrix.db.Context;
import matrix.db.Relationship;
import matrix.db.RelationshipWithSelectList;
import matrix.util.MatrixException;
import matrix.util.StringList;

public class WorkspaceMappingQuery {

    public RelationshipWithSelectList getMappingRelationships(Context context, CharSequence where, StringList selects)
            throws MatrixException {
        return Relationship.query(context, "VPLMrel/WorkspaceMappingEntry", "*", where.toString(), (short) 0, selects,
                new StringList());
    }
}
