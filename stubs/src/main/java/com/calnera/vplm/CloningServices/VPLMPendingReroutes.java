// Stand-in for the platform's pending reroutes of a clone: the connections rerouted once their ends are cloned (done by the clone/revise engine here).
package com.calnera.vplm.CloningServices;

import com.calnera.plmql.cmd.CEStamp;

public class VPLMPendingReroutes {

    public VPLMPendingReroutes(CEStamp stamp, VPLMCloningFactory factory, VPLMOptionsForPLMCopy options, Object unused) {
    }
}
