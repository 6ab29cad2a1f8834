// Stand-in for the platform's profiler markers: each step's time and data go to the slf4j debug log.
package com.lanvebex.enoperformanceprobes.pcsprofilermarker;

import java.util.LinkedHashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PCSProfilerMarker {

    private static final Logger _log = LoggerFactory.getLogger(PCSProfilerMarker.class);
    private static final ThreadLocal<Map<String, Long>> _starts = ThreadLocal.withInitial(LinkedHashMap::new);

    public static class StepData {
        private final Map<String, String> _attributes = new LinkedHashMap<>();

        public StepData addStrStepAttribute(String name, String value) {
            _attributes.put(name, value);
            return this;
        }
    }

    public static StepData createStepData() {
        return new StepData();
    }

    public static void start(String step) {
        _starts.get().put(step, System.nanoTime());
    }

    public static void addStepData(String step, StepData data) {
        _log.debug("{} {}", step, data._attributes);
    }

    public static void stop(String step) {
        Long start = _starts.get().remove(step);
        if (start != null)
            _log.debug("{} {} ms", step, (System.nanoTime() - start) / 1000000);
    }
}
