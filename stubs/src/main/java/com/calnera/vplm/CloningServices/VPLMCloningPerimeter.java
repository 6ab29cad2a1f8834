// Stand-in for the platform's cloning perimeter: what was cloned into what, by physical id.
package com.calnera.vplm.CloningServices;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.calnera.plmql.cmd.PLMID;
import com.calnera.plmql.cmd.SimpleAttribute;

import matrix.db.Context;
import matrix.db.ErrorObject;

public class VPLMCloningPerimeter {

    private final Map<String, String> _originToClone = new LinkedHashMap<>();
    private final Map<String, List<SimpleAttribute>> _resetAttributes = new HashMap<>();
    final VPLMOptionsForPLMCopy _options;

    public VPLMCloningPerimeter(Context context, Object unused1, Object unused2, VPLMOptionsForPLMCopy options, int size) {
        _options = options;
    }

    public void Add(PLMID origin, ErrorObject originObject, PLMID clone, ErrorObject cloneObject) {
        if (origin != null && clone != null)
            _originToClone.put(origin.getPid(), clone.getPid());
    }

    /** A connection rerouted: its origin and clone, with its ends. */
    public void Add(PLMID origin, ErrorObject originObject, PLMID clone, ErrorObject cloneObject, PLMID from, PLMID to) {
        Add(origin, originObject, clone, cloneObject);
    }

    /** A source whose clone was removed: it leaves the map. */
    public void addNonClonedPLMID(String pid) {
        _originToClone.remove(pid);
    }

    public void setResetAttrs(PLMID plmid, List<SimpleAttribute> attributes) {
        _resetAttributes.put(plmid.getPid(), attributes);
    }

    /** The stamp is written by the kernel with the clone; nothing kept here. */
    public void updateCEStampStatus(PLMID plmid, boolean status) {
    }

    public Map<String, String> getMapPidOriginToClone() {
        return _originToClone;
    }
}
