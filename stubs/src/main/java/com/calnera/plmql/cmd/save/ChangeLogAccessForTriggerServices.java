// Stand-in for the query engine's change log access: sets the change log parameters of the session's triggers through the kernel stand-in.
package com.calnera.plmql.cmd.save;

import com.calnera.plmql.cmd.PLMID;

import matrix.db.Context;
import matrix.db.MQLCommand;
import matrix.util.MatrixException;

public class ChangeLogAccessForTriggerServices {

    private final Context _context;

    public ChangeLogAccessForTriggerServices(Context context) {
        _context = context;
    }

    /** set env CHANGELOG_OPERATION <NewVersion|Clone> <source> <target>. */
    public void setChangeLogParamsForCloneOrNewversionOperation(boolean newVersion, String source, String target) throws MatrixException {
        MQLCommand.exec(_context, "set env CHANGELOG_OPERATION $1", new String[] { (newVersion ? "NewVersion " : "Clone ") + source + " " + target });
    }

    /** set env CHANGELOG_OPERATION ChangeManagement <pid>: the object's change control changes. */
    public void logChangeManagement(PLMID id, Object from, Object to) throws MatrixException {
        MQLCommand.exec(_context, "set env CHANGELOG_OPERATION $1", new String[] { "ChangeManagement " + id.getPid() });
    }

    /** The same, when the change log is kept for full-text search. */
    public void logChangeManagement(PLMID id, Object from, Object to, String comment, Object a, Object b, Object c, Object d) throws MatrixException {
        logChangeManagement(id, from, to);
    }

    public void cleanChangeLog() throws MatrixException {
        MQLCommand.exec(_context, "unset env CHANGELOG_OPERATION", new String[0]);
    }

    public void cleanChangeLogIndex() throws MatrixException {
        MQLCommand.exec(_context, "unset env CHANGELOG_INDEX", new String[0]);
    }
}
