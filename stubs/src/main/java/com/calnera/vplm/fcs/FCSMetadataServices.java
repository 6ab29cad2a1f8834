// Stand-in for the file server's metadata service: stream sizes and paths as the kernel stand-in answers them.
package com.calnera.vplm.fcs;

import java.util.List;

import matrix.db.Context;
import matrix.db.MQLCommand;
import matrix.util.MatrixException;
import matrix.util.StringList;

public class FCSMetadataServices {

    public static StringList getStreamSize(Context context, StringList paths) throws FCSException {
        StringList sizes = new StringList();
        for (String path : paths)
            sizes.add(ask(context, "print stream $1 select size dump", path));
        return sizes;
    }

    /** For each path its host, its store path and whether it exists (answer "host|path|TRUE"). */
    public static void getStreamPath(Context context, StringList paths, StringList hosts, StringList storePaths,
            List exists) throws FCSException {
        for (String path : paths) {
            String[] answer = (ask(context, "print stream $1 select host path exists dump |", path) + "||").split("\\|", -1);
            hosts.add(answer[0]);
            storePaths.add(answer[1]);
            exists.add(Boolean.valueOf("TRUE".equalsIgnoreCase(answer[2])));
        }
    }

    private static String ask(Context context, String command, String path) throws FCSException {
        try {
            MQLCommand mql = new MQLCommand();
            if (!mql.executeCommand(context, command, path))
                throw new FCSException(mql.getError());
            return mql.getResult().trim();
        } catch (MatrixException e) {
            throw new FCSException(e.getMessage());
        }
    }
}
