// Stand-in for the platform's batch report: one run's dates, status, volumetry and data, as BatchReportManager stores them.
package com.calnera.vplm.batchReport;

import java.time.Instant;

public class BatchReport {

    final String _id, _batch, _version, _user;
    final Instant _startDate;
    Instant _endDate;
    final int _volumetry;
    int _status;
    String _message = "";
    String _data = "";

    public BatchReport(String id, String batch, String version, Instant startDate, int volumetry, String user) {
        _id = id;
        _batch = batch;
        _version = version;
        _startDate = startDate;
        _volumetry = volumetry;
        _user = user;
    }

    /** 0 running, 1 succeeded, 2 failed. */
    public void executionStatus(int status, String message) {
        _status = status;
        _message = message;
    }

    public void writeData(String data) {
        _data = data;
    }

    public void setEndDate(Instant endDate) {
        _endDate = endDate;
    }

    public int getVolumetry() {
        return _volumetry;
    }
}
