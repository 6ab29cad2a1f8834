/*
 * Wraps the SIDL execute hook in a profiling step named after the simple class name, and runs the
 * subclass's appExecute inside it. In finally it attaches the session's "user" to the step and
 * stops it, whether appExecute returned or threw.
 */
package com.calnera.vplm.corecommands;

import com.lanvebex.enoperformanceprobes.pcsprofilermarker.PCSProfilerMarker;
import com.lanvebex.m1sidlserver.m1sidlservlet.itf.CATISidlRequest;
import com.lanvebex.m1sidlserver.m1sidlservlet.itf.CATISidlResponse;
import com.calnera.vplm.session.VPLMContext;

public abstract class SpecificProcessor extends SidlProcessor {
    public SpecificProcessor() {
    }

    /**
     * Empty default that subclasses may override.
     */
    public void OnBrokenPipe(CATISidlRequest request) throws Exception {
    }

    @Override
    public void execute(VPLMContext vplmCtx, CATISidlRequest request, CATISidlResponse response) throws Exception {
        final String className       = this.getClass().getName();
        final String stepName        = className.substring(className.lastIndexOf(".") + 1);
        try {
            PCSProfilerMarker.start(stepName);
            appExecute(vplmCtx, request, response);
        } finally {
            String userName     = null;
            if (null != vplmCtx) {
                // The user stays null when there is no context or no parsed session, and is
                // recorded that way in the step data.
                if (null != vplmCtx._VPLMSession)  userName = vplmCtx._VPLMSession.get("user");
            }
            PCSProfilerMarker.addStepData(stepName, PCSProfilerMarker.createStepData().addStrStepAttribute("User", userName));
            PCSProfilerMarker.stop(stepName);
        }
    }

    public abstract void appExecute(VPLMContext vplmCtx, CATISidlRequest request, CATISidlResponse response) throws Exception;
}
