// Stand-in for the platform's cloning services: copies the files of a cloned object through the kernel stand-in.
package com.calnera.vplm.CloningServices;

import matrix.db.BusinessObject;
import matrix.db.BusinessObjectWithSelect;
import matrix.db.Context;
import matrix.db.MQLCommand;
import matrix.util.MatrixException;

public class VPLMCloningServices {

    /** modify bus <target> copyfiles <source> type <type>. */
    public static void processCloneFilesWithSelect(Context context, BusinessObjectWithSelect source, BusinessObject target,
            String targetPid, String sourceType) throws MatrixException {
        MQLCommand.exec(context, "modify bus $1 copyfiles $2 type $3", new String[] { targetPid, source.getObjectId(), sourceType });
    }
}
