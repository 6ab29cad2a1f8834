// Stand-in for the platform's trace monitor registry: one slf4j logger per monitor name.
package com.calnera.jsystem.traces;

import org.slf4j.LoggerFactory;

public class CATMonitorManager {

    public static CATIMonitor get(String name) {
        return new CATIMonitor(LoggerFactory.getLogger(name));
    }
}
