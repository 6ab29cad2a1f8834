// Stand-in for the file server's ticket service: one ticket per file, its export string and action URL as the kernel stand-in answers "ticket|url".
package com.calnera.vplm.fcs.vvs;

import java.util.ArrayList;
import java.util.List;

import com.calnera.plmql.cmd.FCSURLServices;

import matrix.db.Context;
import matrix.db.MQLCommand;
import matrix.db.TicketWrapper;
import matrix.util.MatrixException;

public class VVSFCSTicketServices {

    /** Per file: its ticket, and the file's VVS URL. */
    public static void getCheckoutTickets(List files, Context context, String mcsUrl, List tickets, List urls,
            boolean light) throws MatrixException {
        for (Object file : files) {
            tickets.add(ask(context, "checkout ticket $1 store $2", file.toString(), mcsUrl));
            urls.add(file.toString());
        }
    }

    /** Per file: its ticket, its PLM id and the list of its VVS URLs. */
    public static void getPreCheckinTickets(Context context, String mcsUrl, List files, List tickets, List plmIds,
            List urls) throws MatrixException {
        for (Object file : files) {
            tickets.add(ask(context, "checkin ticket $1 store $2", file.toString(), mcsUrl));
            plmIds.add(FCSURLServices.computePLMID(file.toString()));
            urls.add(new ArrayList<>(List.of(file.toString())));
        }
    }

    private static TicketWrapper ask(Context context, String command, String file, String mcsUrl)
            throws MatrixException {
        MQLCommand mql = new MQLCommand();
        if (!mql.executeCommand(context, command, file, mcsUrl))
            throw new MatrixException(mql.getError());
        String[] answer = (mql.getResult().trim() + "|").split("\\|", -1);
        return new TicketWrapper(answer[0], answer[1]);
    }
}
