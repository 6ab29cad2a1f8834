/*
 * Drives ViperRest and BatchReportRest directly with a fake servlet request carrying a JSON body,
 * against a scripted kernel. The CCM batch launch is checked through its response and its
 * journaled commands. The batch report is checked through the attributes it derives from a
 * batch-report record, and an unknown or missing batch name gives status 400.
 */
package com.calnera.vplm.viper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.calnera.vplm.restReport.BatchReportRest;

import jakarta.servlet.ReadListener;
import jakarta.servlet.ServletInputStream;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.core.Response;
import matrix.db.KernelScript;

/** Calls the REST resources as Jersey does, with the request the servlet container gives. */
class ViperRestTest {

    @TempDir
    Path dir;

    @Test
    void viperExecuteRunsCcm() throws Exception {
        KernelScript kernel = KernelScript.answers(dir, ViperTest.MERGE);
        // The host and user of the connect command in the journal come from the fake request's
        // getServerName and getRemoteUser.
        Response r = new ViperRest().launchBatch(post("{\"batch\":\"CCM\",\"parameters\":[\"-outputfile\",\"" + dir.resolve("r.json") + "\"]}"));
        assertEquals("200 {\"result\":[]}", r.getStatus() + " " + r.getEntity());
        assertTrue(kernel.journal().containsAll(java.util.List.of("connect localhost user U", ViperTest.LOCK, "resolve merge")));
    }

    @Test
    void batchReportAnswersTheRecordsAttributesAndAnUnknownOrMissingBatchIsABadRequest() throws Exception {
        KernelScript.answers(dir, """
                > print batchreport 780102030405060708090A0B0C0DEEFF select .*
                column[startDate] = 12/12/2026 10:00:00 AM
                column[executionStatus] = 2
                column[duration] = 3
                column[data] = {"CCMBatchReport":{"Scope":{"Userfacts":8},"Resolution":{"DONE_Userfacts":5,"MANUAL_HANDLING_Userfacts":2,"INVALID_Userfacts":1,"Created_PLMConnection":3,"Processed_Paths":4}}}
                """);
        // The response lists seven attributes in a fixed order, derived from the scripted record's
        // columns and its CCMBatchReport data; for instance the estimated date lies ten minutes
        // after the start date.
        Response r = new BatchReportRest().getBatchStatus(post("{\"batch\":\"CCM\"}"));
        assertEquals(200, r.getStatus());
        assertEquals("{\"result\":[{\"attributeName\":\"status\",\"value\":\"Execution failed\"},"
                + "{\"attributeName\":\"startDate\",\"value\":\"12/12/2026 10:00:00 AM\"},{\"attributeName\":\"estimatedDate\",\"value\":\"12/12/2026 10:10:00 AM\"},"
                + "{\"attributeName\":\"processedObjects\",\"value\":\"7\"},{\"attributeName\":\"processedoperations\",\"value\":\"8\"},"
                + "{\"attributeName\":\"totalOperation\",\"value\":\"8\"},{\"attributeName\":\"durationLastProcess\",\"value\":\"3 s\"}]}", r.getEntity().toString());
        assertEquals(400, new BatchReportRest().getBatchStatus(post("{\"batch\":\"XYZ\"}")).getStatus());
        assertEquals(400, new BatchReportRest().getBatchStatus(post("{}")).getStatus());
    }

    /**
     * Builds a request that answers only getInputStream, getServerName and getRemoteUser; every
     * other method returns null, so code reading any other header or parameter sees null, and a
     * method returning a primitive would fail on unboxing.
     */
    static HttpServletRequest post(String body) {
        ByteArrayInputStream bytes = new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8));
        // The stream is blocking: read returns -1 once the bytes are used up, isFinished turns
        // true at the same point, and isReady is always true, so no read listener is ever needed.
        ServletInputStream in = new ServletInputStream() {
            public int read() {
                return bytes.read();
            }

            public boolean isFinished() {
                return bytes.available() == 0;
            }

            public boolean isReady() {
                return true;
            }

            public void setReadListener(ReadListener listener) {
            }
        };
        return (HttpServletRequest) Proxy.newProxyInstance(ViperRestTest.class.getClassLoader(), new Class<?>[] { HttpServletRequest.class },
                (proxy, method, args) -> switch (method.getName()) {
                    case "getInputStream" -> in;
                    case "getServerName" -> "localhost";
                    case "getRemoteUser" -> "U";
                    default -> null;
                });
    }
}
