// Stand-in for the file server's ticket service: one ticket and URL per file, as the kernel stand-in answers "ticket|url".
package com.calnera.vplm.fcs.vvs;

import java.util.List;

import matrix.db.Context;
import matrix.db.MQLCommand;
import matrix.util.MatrixException;

public class VVSFCSTicketServices {

    public static void getCheckoutTickets(List files, Context context, String mcsUrl, List tickets, List urls,
            boolean light) throws MatrixException {
        for (Object file : files)
            ask(context, "checkout ticket $1 store $2", file.toString(), mcsUrl, tickets, urls);
    }

    public static void getPreCheckinTickets(Context context, String mcsUrl, List files, List tickets, List urls,
            List plmIds) throws MatrixException {
        for (Object file : files) {
            ask(context, "checkin ticket $1 store $2", file.toString(), mcsUrl, tickets, urls);
            plmIds.add(file);
        }
    }

    private static void ask(Context context, String command, String file, String mcsUrl, List tickets, List urls)
            throws MatrixException {
        MQLCommand mql = new MQLCommand();
        if (!mql.executeCommand(context, command, file, mcsUrl))
            throw new MatrixException(mql.getError());
        String[] answer = (mql.getResult().trim() + "|").split("\\|", -1);
        tickets.add(answer[0]);
        urls.add(answer[1]);
    }
}
