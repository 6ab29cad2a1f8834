// Stand-in for the knowledge engine's implemented item family: the value the parts fill with a change's operation and members; nothing here reads them back.
package com.lanvebex.EKLEngine.openings.lib;

import com.lanvebex.knowledge_itfs.IKweType;
import com.lanvebex.knowledge_itfs.IKweValue;

public class VPMChgEKLImplementedItemFamily implements IKweValue {

    public VPMChgEKLImplementedItemFamily(IKweType type) {
    }

    public void setMainOperation(String operation) { }
    public void setBeforeECA(VPMChgEKLImplementedItemFamilyMember before) { }
    public void setAfterECA(VPMChgEKLImplementedItemFamilyMember after) { }

    public Object instanceValue() {
        return this;
    }
}
