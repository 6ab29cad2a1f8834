// Stand-in for the query engine's change log access: sets the change log parameters of the session's triggers through the kernel stand-in.
package com.calnera.plmql.cmd.save;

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

    public void cleanChangeLog() throws MatrixException {
        MQLCommand.exec(_context, "unset env CHANGELOG_OPERATION", new String[0]);
    }

    public void cleanChangeLogIndex() throws MatrixException {
        MQLCommand.exec(_context, "unset env CHANGELOG_INDEX", new String[0]);
    }
}
