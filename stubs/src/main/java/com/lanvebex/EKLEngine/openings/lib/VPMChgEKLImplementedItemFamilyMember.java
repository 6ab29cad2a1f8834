// Stand-in for the knowledge engine's implemented item family member: the PLMIDs before or after a change.
package com.lanvebex.EKLEngine.openings.lib;

import com.lanvebex.EKLEngine.common.lib.PLMIDSet;
import com.lanvebex.knowledge_itfs.IKweType;
import com.lanvebex.knowledge_itfs.IKweValue;

public class VPMChgEKLImplementedItemFamilyMember implements IKweValue {

    private PLMIDSet _plmid;

    public VPMChgEKLImplementedItemFamilyMember(IKweType type) {
    }

    public PLMIDSet getPLMID() { return _plmid; }
    public void setPLMID(PLMIDSet plmid) { _plmid = plmid; }
    public void setObjectExistedButHasBeenDeleted(boolean deleted) { }

    public Object instanceValue() {
        return this;
    }
}
