// Stand-in for the platform's step timer: nested timers measured with System.nanoTime and traced to a logger.
package com.lanvebex.plmsecurity.util;

import java.util.ArrayList;
import java.util.List;

public class Timer {

    private final String _name;
    private final long _start = System.nanoTime();
    private long _elapsed = -1;
    private final List<Timer> _children = new ArrayList<>();

    private Timer(String name) {
        _name = name;
    }

    public static Timer get(String name, com.lanvebex.plmsecurity.util.Logger logger) {
        return new Timer(name);
    }

    public static Timer get(String name, Timer parent) {
        Timer timer = new Timer(name);
        parent._children.add(timer);
        return timer;
    }

    public void stop() {
        _elapsed = System.nanoTime() - _start;
    }

    @Override
    public String toString() {
        return _name + "=" + (_elapsed / 1000000) + "ms" + (_children.isEmpty() ? "" : _children.toString());
    }

    public static class Logger {
        private final com.lanvebex.plmsecurity.util.Logger _log;

        public Logger(com.lanvebex.plmsecurity.util.Logger log) {
            _log = log;
        }

        public void debug(Timer timer) {
            _log.debug(timer.toString());
        }
    }
}
