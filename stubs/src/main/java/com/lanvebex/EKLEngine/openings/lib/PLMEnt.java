// Stand-in for the knowledge engine's PLM entity: an object as knowledge functions receive it, with its context.
package com.lanvebex.EKLEngine.openings.lib;

import com.calnera.plmql.cmd.PLMID;

import matrix.db.Context;

public class PLMEnt {

    private final Context _context;
    private final PLMID _plmid;

    public PLMEnt(Context context, PLMID plmid) {
        _context = context;
        _plmid = plmid;
    }

    public Context getContext() {
        return _context;
    }

    public PLMID getPLMID() {
        return _plmid;
    }
}
