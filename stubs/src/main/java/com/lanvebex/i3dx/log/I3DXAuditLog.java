// Stand-in for the platform's audit log: writes each event to the "audit" slf4j logger.
package com.lanvebex.i3dx.log;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class I3DXAuditLog {

    private static final Logger AUDIT = LoggerFactory.getLogger("audit");

    public static void logEvent(String event, Map<String, ?> properties) {
        AUDIT.info("{} {}", event, properties);
    }

    public static void logEvent(String event, Map<String, ?> properties, int status, String message) {
        AUDIT.info("{} {} status={} {}", event, properties, status, message);
    }
}
