// Stand-in for the platform's cloning processor: clones or versions the input by running the clone/revise engine (004) on it.
package com.calnera.vplm.CloningServices;

import java.io.IOException;
import java.util.HashMap;

import com.calnera.plmql.cmd.ErrorManager;
import com.calnera.plmql.cmd.stream.PLMDataSetWriter;
import com.calnera.vplm.clonerevise.vplm.VPLMCloneReviseEngine;

import matrix.db.Context;
import matrix.util.MatrixException;

public class VPLMCloningFactory {

    private final VPLMCloningInput _input;
    private final ErrorManager _errorManager;

    public VPLMCloningFactory(VPLMCloningInput input, ErrorManager errorManager, PLMDataSetWriter writer, Object unused1,
            Object unused2, VPLMOptionsForPLMCopy options, Object unused3, Object unused4) {
        _input = input;
        _errorManager = errorManager;
    }

    /** Runs the engine on the input; the perimeter gets what was cloned into what. */
    public boolean CloneWithPerimeter(Context context, VPLMCloningPerimeter perimeter, VPLMPendingReroutes reroutes,
            VPLMCompositionVisitor visitor) throws MatrixException, IOException {
        new VPLMCloneReviseEngine(_errorManager, null, new HashMap<>(), null)
                .executeCloneReviseOperations(context, _input, _input._options, perimeter, _errorManager);
        return true;
    }
}
