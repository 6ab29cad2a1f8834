// Stand-in for the login ticket service: tickets are created and invalidated through the kernel stand-in.
package com.lanvebex.plmsecurity.ticket;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Set;

import matrix.db.Context;
import matrix.db.MQLCommand;
import matrix.util.MatrixException;

public class LoginTicketServices {

    public static class LoginTicket {
        private final String _token;

        LoginTicket(String token) {
            _token = token;
        }

        public String getToken() {
            return _token;
        }
    }

    /** The date of a parameter written yyyy/MM/dd-HH:mm:ss; null when absent. */
    public static Date getDateFromParameter(String value, String name) throws ParseException {
        return value == null ? null : new SimpleDateFormat("yyyy/MM/dd-HH:mm:ss").parse(value);
    }

    public static LoginTicket requireLoginTicket(Context context, String user, String userContext, Date start,
            Date expiration, int counter, Set<String> clients) throws MatrixException {
        MQLCommand mql = new MQLCommand();
        if (!mql.executeCommand(context, "add login ticket user $1 context $2 start $3 expiration $4 counter $5 clients $6",
                user, userContext, String.valueOf(start), String.valueOf(expiration), String.valueOf(counter), String.join(",", clients)))
            throw new MatrixException(mql.getError());
        return new LoginTicket(mql.getResult().trim());
    }

    public static void invalidateLoginTicket(Context context, String token) throws MatrixException {
        new MQLCommand().executeCommand(context, "delete login ticket $1", token);
    }
}
