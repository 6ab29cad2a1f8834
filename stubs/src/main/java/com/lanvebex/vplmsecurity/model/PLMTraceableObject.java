// Stand-in for the platform's traceable object: trace calls handed on to the subclass's trace logger.
package com.lanvebex.vplmsecurity.model;

import com.lanvebex.plmsecurity.util.Logger;

public abstract class PLMTraceableObject {

    protected abstract Logger trace();

    protected boolean isTraceOn() {
        return trace().isTraceEnabled();
    }

    protected void traceIn(String text) {
        trace().traceEntry(text, null);
    }

    protected void traceOut() {
        trace().traceExit("", null);
    }

    protected void traceOut(String text) {
        trace().traceExit(text, null);
    }

    protected void debug(String text) {
        trace().debug(text);
    }
}
