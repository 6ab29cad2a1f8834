// Stand-in for the knowledge engine's implemented item family: keeps the change's operation and the members before and after it that the parts give it.
package com.lanvebex.EKLEngine.openings.lib;

import com.lanvebex.knowledge_itfs.IKweType;
import com.lanvebex.knowledge_itfs.IKweValue;

public class VPMChgEKLImplementedItemFamily implements IKweValue {

    private String _mainOperation;
    private VPMChgEKLImplementedItemFamilyMember _before;
    private VPMChgEKLImplementedItemFamilyMember _after;

    public VPMChgEKLImplementedItemFamily(IKweType type) {
    }

    public String getMainOperation() { return _mainOperation; }
    public void setMainOperation(String operation) { _mainOperation = operation; }
    public VPMChgEKLImplementedItemFamilyMember getBeforeECA() { return _before; }
    public void setBeforeECA(VPMChgEKLImplementedItemFamilyMember before) { _before = before; }
    public VPMChgEKLImplementedItemFamilyMember getAfterECA() { return _after; }
    public void setAfterECA(VPMChgEKLImplementedItemFamilyMember after) { _after = after; }

    public Object instanceValue() {
        return this;
    }
}
