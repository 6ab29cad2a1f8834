// Stand-in for the platform's trace monitor: hands each trace on to slf4j.
package com.calnera.jsystem.traces;

import org.slf4j.Logger;

public class CATIMonitor {

    private final Logger _log;

    CATIMonitor(Logger log) {
        _log = log;
    }

    public boolean isTracing(int level) {
        return _log.isTraceEnabled();
    }

    public void traceText(String text) {
        _log.trace(text);
    }
}
