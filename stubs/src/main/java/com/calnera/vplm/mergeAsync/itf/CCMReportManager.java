// Stand-in for the platform's CCM report: the run's times and userfact counts, written as JSON to the output file.
package com.calnera.vplm.mergeAsync.itf;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.HashMap;
import java.util.Map;

import jakarta.json.Json;
import jakarta.json.JsonObjectBuilder;

public class CCMReportManager {

    private static final String VERSION = "1.0";
    private static final String SCOPE = "Userfacts";
    private static final String[] RESOLUTION = { "DONE_Userfacts", "MANUAL_HANDLING_Userfacts", "INVALID_Userfacts",
            "Created_PLMConnection", "Processed_Paths" };

    private final Map<String, Integer> _counts = new HashMap<>();
    private Instant _start, _end;
    private String _outputfile;

    public String getBatchVersion() {
        return VERSION;
    }

    public void setBatchStartTime(Instant start) {
        _start = start;
    }

    public void setBatchEndTime(Instant end) {
        _end = end;
    }

    public String getOutputfile() {
        return _outputfile;
    }

    public void setOutputfile(String outputfile) {
        _outputfile = outputfile;
    }

    /** Sets one of the counts the merge reports. */
    public void count(String name, int value) {
        _counts.put(name, value);
    }

    public int get_Nb_Userfacts_DONE() {
        return _counts.getOrDefault("DONE_Userfacts", 0);
    }

    public int get_Nb_Userfacts_Invalid() {
        return _counts.getOrDefault("INVALID_Userfacts", 0);
    }

    public int get_Nb_Userfacts_ManualHandling() {
        return _counts.getOrDefault("MANUAL_HANDLING_Userfacts", 0);
    }

    /** {"CCMBatchReport":{"Version","StartTime","EndTime","Scope":{"Userfacts"},"Resolution":{...}}} */
    public String jsonReportBuilder() {
        JsonObjectBuilder resolution = Json.createObjectBuilder();
        for (String name : RESOLUTION) {
            resolution.add(name, _counts.getOrDefault(name, 0));
        }
        JsonObjectBuilder report = Json.createObjectBuilder().add("Version", VERSION).add("StartTime", String.valueOf(_start));
        if (_end != null) {
            report.add("EndTime", _end.toString());
        }
        return Json.createObjectBuilder().add("CCMBatchReport", report
                .add("Scope", Json.createObjectBuilder().add(SCOPE, _counts.getOrDefault(SCOPE, 0)))
                .add("Resolution", resolution)).build().toString();
    }

    /** Writes the report to the output file; none named, nothing is written. */
    public void dumpJSONReport() throws IOException {
        if (_outputfile != null) {
            Files.writeString(Path.of(_outputfile), jsonReportBuilder());
        }
    }
}
