// Stand-in for the platform's checkin start: asks the kernel stand-in for a checkin ticket (answer: ticket, then action URL).
package com.calnera.fcs.mcs;

import java.util.List;

import matrix.db.BusinessObjectProxy;
import matrix.db.Context;
import matrix.db.MQLCommand;
import matrix.db.TicketWrapper;
import matrix.util.MatrixException;

public class CheckinStart {

    public static TicketWrapper doIt(Context context, String reason, String fileName, List files) throws MatrixException {
        BusinessObjectProxy file = (BusinessObjectProxy) files.get(0);
        String[] answer = (MQLCommand.exec(context, "checkin start bus $1 format $2 file $3",
                new String[] { file.getOID(), file.getFormat(), fileName }) + "\n\n").split("\n");
        return new TicketWrapper(answer[0], answer[1]);
    }
}
