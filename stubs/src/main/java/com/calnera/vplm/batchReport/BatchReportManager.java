// Stand-in for the platform's batch report store: writes and reads the report record through the kernel stand-in.
package com.calnera.vplm.batchReport;

import java.time.Duration;
import java.util.Date;

import jakarta.json.Json;
import jakarta.json.JsonObjectBuilder;

import matrix.db.Context;
import matrix.db.Kernel;
import matrix.util.DateFormatUtil;
import matrix.util.MatrixException;

public class BatchReportManager {

    public static boolean isExisting(Context context, String id) throws MatrixException {
        return "TRUE".equalsIgnoreCase(Kernel.execute("print batchreport " + id + " select exists dump").trim());
    }

    public static void create(Context context, BatchReport report) throws MatrixException {
        Kernel.execute("add batchreport " + report._id + columns(context, report));
    }

    public static void update(Context context, BatchReport report) throws MatrixException {
        Kernel.execute("modify batchreport " + report._id + columns(context, report));
    }

    /** The record as {"selectdata":{"column[name]":"value",...}}, from the kernel's "column[name] = value" lines. */
    public static String checkReport(Context context, String id) throws MatrixException {
        String answer = Kernel.execute("print batchreport " + id
                + " select column[startDate] column[executionStatus] column[duration] column[data]");
        JsonObjectBuilder selectData = Json.createObjectBuilder();
        for (String row : answer.split("\n")) {
            int eq = row.indexOf(" = ");
            if (eq > 0) {
                selectData.add(row.substring(0, eq).trim(), row.substring(eq + 3));
            }
        }
        return Json.createObjectBuilder().add("selectdata", selectData).build().toString();
    }

    private static String columns(Context context, BatchReport r) {
        long duration = r._endDate == null ? 0 : Duration.between(r._startDate, r._endDate).getSeconds();
        return " batch " + r._batch + " version " + r._version + " user " + r._user
                + " startDate " + DateFormatUtil.formatDate(context, Date.from(r._startDate))
                + " executionStatus " + r._status + " message " + r._message + " duration " + duration
                + " volumetry " + r._volumetry + " data " + r._data;
    }
}
