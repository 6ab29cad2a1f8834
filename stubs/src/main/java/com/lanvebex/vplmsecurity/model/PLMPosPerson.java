// Stand-in for the platform's P&O person: reads the admin person's system-admin flag and preferred security context through the kernel stand-in.
package com.lanvebex.vplmsecurity.model;

import matrix.db.Context;
import matrix.db.MQLCommand;
import matrix.util.MatrixException;

public class PLMPosPerson {

    private final Context _context;
    private final String _name;

    public PLMPosPerson(Context context, String name) throws MatrixException {
        _context = context;
        _name = name;
    }

    /** print person <name> select system dump: TRUE for a system administrator. */
    public boolean isSystemAdmin() throws MatrixException {
        return "TRUE".equalsIgnoreCase(MQLCommand.exec(_context, "print person $1 select $2 dump", new String[] { _name, "system" }).trim());
    }

    /** The preference property, without the "ctx::" prefix. */
    public String getPreferredSecurityContext() throws MatrixException {
        return MQLCommand.exec(_context, "print person $1 select $2 dump",
                new String[] { _name, "property[preference_VPLMIntegVPLMContext].value" }).trim();
    }
}
