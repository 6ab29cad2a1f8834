// Stand-in for the platform's trace logger: hands each trace on to slf4j.
package com.lanvebex.plmsecurity.util;

import java.util.Arrays;

import org.slf4j.LoggerFactory;

public class Logger {

    private final org.slf4j.Logger _log;

    private Logger(String name) {
        _log = LoggerFactory.getLogger(name);
    }

    public static Logger getLogger(String name) {
        return new Logger(name);
    }

    public static Logger getLogger(Class<?> type) {
        return new Logger(type.getName());
    }

    /** Trace levels: 1 and above are traces. */
    public boolean isTracing(int level) {
        return _log.isTraceEnabled();
    }

    public boolean isTraceEnabled() {
        return _log.isTraceEnabled();
    }

    public boolean isDebugEnabled() {
        return _log.isDebugEnabled();
    }

    public boolean isErrorEnabled() {
        return _log.isErrorEnabled();
    }

    public void trace(String message) {
        _log.trace(message);
    }

    public void debug(String message) {
        _log.debug(message);
    }

    public void debug(String format, Object[] arguments) {
        _log.debug(format, arguments);
    }

    public void error(String message) {
        _log.error(message);
    }

    public void error(String message, Throwable error) {
        _log.error(message, error);
    }

    public void traceEntry(String method, Object[] arguments) {
        _log.trace("> {} {}", method, arguments == null ? "" : Arrays.toString(arguments));
    }

    public void traceExit(String method, Object result) {
        _log.trace("< {} {}", method, result == null ? "" : result);
    }

    public void traceText(String text) {
        _log.trace(text);
    }

    public void traceException(String method, Throwable error) {
        _log.trace(method, error);
    }

    public void traceIndent() {
    }

    public void traceUnindent() {
    }

    public void traceObject(String name, Object object) {
        _log.trace("{} {}", name, object);
    }
}
