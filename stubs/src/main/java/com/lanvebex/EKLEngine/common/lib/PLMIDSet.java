// Stand-in for the knowledge engine's PLMID set: the PLMIDs a knowledge function returns.
package com.lanvebex.EKLEngine.common.lib;

import java.util.ArrayList;
import java.util.List;

import com.calnera.plmql.cmd.PLMID;
import com.lanvebex.knowledge_itfs.IKweValue;

import matrix.db.Context;

public class PLMIDSet {

    private final List<PLMID> _plmids = new ArrayList<>();
    private Context _context;

    public PLMIDSet() {
    }

    public PLMIDSet(Context context) {
        _context = context;
    }

    public void setContext(Context context) {
        _context = context;
    }

    public void addPLMID(PLMID plmid) {
        _plmids.add(plmid);
    }

    /** The set as a value: its list of PLMIDs. */
    public IKweValue getPLMIDSetValue() {
        return () -> _plmids;
    }

    /** The first PLMID in its PLMQL form, empty when none. */
    public String getPLMIDSetAsInputFormat() {
        return _plmids.isEmpty() ? "" : _plmids.get(0).toPLMQLFormat();
    }
}
