// Stand-in for the platform's cloning processor: holds the input, perimeter and options of one clone for the factory.
package com.calnera.vplm.CloningServices;

public class VPLMCloningProcessor {

    final VPLMCloningFactory _factory;

    public VPLMCloningProcessor(VPLMCloningFactory factory, VPLMCloningInput input, VPLMCloningPerimeter perimeter,
            VPLMPendingReroutes reroutes, VPLMOptionsForPLMCopy options) {
        _factory = factory;
    }
}
