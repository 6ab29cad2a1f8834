// Stand-in for the platform's composition visitor of a clone: walks the composition for the processor (the clone/revise engine expands it here).
package com.calnera.vplm.CloningServices;

import com.calnera.plmql.cmd.ErrorManager;

public class VPLMCompositionVisitor {

    public VPLMCompositionVisitor(VPLMCloningProcessor processor, VPLMOptionsForPLMCopy options, ErrorManager errorManager) {
    }
}
