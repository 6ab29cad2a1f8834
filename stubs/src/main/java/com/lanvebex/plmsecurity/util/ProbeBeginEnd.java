// Stand-in for the platform's audit probe: fields put between begin and end go to the begin and end trace loggers; the current probe is kept per thread.
package com.lanvebex.plmsecurity.util;

import jakarta.servlet.http.HttpServletRequest;

import java.util.LinkedHashMap;
import java.util.Map;

public class ProbeBeginEnd {

    private static final ThreadLocal<ProbeBeginEnd> _current = new ThreadLocal<>();

    private final String _description;
    private final Logger _begin;
    private final Logger _end;
    private final Map<String, String> _fields = new LinkedHashMap<>();
    private Throwable _failure;

    public ProbeBeginEnd(String description, Object object, Logger begin, Logger end) {
        _description = description;
        _begin = begin;
        _end = end;
    }

    public static ProbeBeginEnd get() {
        return _current.get();
    }

    public void beginEvent() {
        _current.set(this);
        _fields.put("hash", Integer.toHexString(System.identityHashCode(this)));
        _begin.trace("begin " + _description);
    }

    public void beginEvent(HttpServletRequest request) {
        beginEvent();
    }

    public void put(String key, String value) {
        _fields.put(key, value);
    }

    public void setSessionId(String sessionId) {
        put("#session", sessionId);
    }

    public void setContext(matrix.db.Context context) {
        put("#user", context.getUser());
        put("#role", context.getRole());
    }

    public void setFailure(Throwable failure) {
        _failure = failure;
    }

    /** The current probe's value for a diagnostic key: "hash" is its identity; null without a probe. */
    public static String getMDC(String key) {
        ProbeBeginEnd probe = _current.get();
        if (probe == null)
            return null;
        return "hash".equals(key) ? Integer.toHexString(System.identityHashCode(probe)) : probe._fields.get(key);
    }

    public void endEvent() {
        _end.trace("end " + _description + " " + _fields + (_failure == null ? "" : " failed: " + _failure));
        _current.remove();
    }
}
