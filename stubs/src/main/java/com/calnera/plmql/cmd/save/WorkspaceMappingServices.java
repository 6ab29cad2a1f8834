// Stand-in for the query engine's workspace mapping: parent workspaces read through the kernel stand-in.
package com.calnera.plmql.cmd.save;

import matrix.db.Context;
import matrix.db.MQLCommand;
import matrix.util.MatrixException;

public class WorkspaceMappingServices {

    /** print project <current> select parent dump: the expected workspace. */
    public static boolean isParentWorkspace(Context context, String current, String expected) throws MatrixException {
        return expected.equals(MQLCommand.exec(context, "print project $1 select parent dump", new String[] { current }).trim());
    }

    private final java.util.List<String> _updated = new java.util.ArrayList<>();
    private WorkspaceMappingServices _parent;

    /** The objects updated in the workspace, by physical id. */
    public void logUpdateOperation(com.calnera.plmql.cmd.PLMID id) {
        _updated.add(id.getPid());
    }

    public void addSytemUpdatedObjectForWorkspace(com.calnera.plmql.cmd.PLMID id) {
        _updated.add(id.getPid());
    }

    public WorkspaceMappingServices getParentWorkspaceMappingServices() {
        if (_parent == null)
            _parent = new WorkspaceMappingServices();
        return _parent;
    }
}
