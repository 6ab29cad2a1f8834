// Stand-in for the knowledge engine's implemented item family: a change's operation with its members before and after.
package com.lanvebex.EKLEngine.openings.lib;

import com.lanvebex.knowledge_itfs.IKweType;
import com.lanvebex.knowledge_itfs.IKweValue;

public class VPMChgEKLImplementedItemFamily implements IKweValue {

    private String _operation;
    private VPMChgEKLImplementedItemFamilyMember _before, _after;

    public VPMChgEKLImplementedItemFamily(IKweType type) {
    }

    public String getMainOperation() { return _operation; }
    public void setMainOperation(String operation) { _operation = operation; }
    public VPMChgEKLImplementedItemFamilyMember getBeforeECA() { return _before; }
    public void setBeforeECA(VPMChgEKLImplementedItemFamilyMember before) { _before = before; }
    public VPMChgEKLImplementedItemFamilyMember getAfterECA() { return _after; }
    public void setAfterECA(VPMChgEKLImplementedItemFamilyMember after) { _after = after; }

    public Object instanceValue() {
        return this;
    }
}
