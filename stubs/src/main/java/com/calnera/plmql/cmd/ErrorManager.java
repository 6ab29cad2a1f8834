// Stand-in for the query engine's error manager: keeps the errors posted during an operation and writes them to the response.
package com.calnera.plmql.cmd;

import com.calnera.plmql.cmd.stream.PLMDataSetWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import matrix.db.ClientTaskList;

public class ErrorManager {

    private final PLMDataSetWriter _writer;
    private final List<String> _errors = new ArrayList<>();
    private boolean _aborted = false;

    public ErrorManager(PLMDataSetWriter writer) {
        _writer = writer;
    }

    /** The errors of an operation of the engine (a save core ...). */
    public ErrorManager(MatrixPLMQL operation, PLMDataSetWriter writer) {
        this(writer);
    }

    /** Kernel errors raised by a trigger program. */
    public static boolean isTriggerException(String message) {
        return message.contains("trigger");
    }

    public static boolean isCheckTriggerException(String message) {
        return message.contains("Check trigger");
    }

    public PLMDataSetWriter getWriter() {
        return _writer;
    }

    public boolean isTransactionAborted() {
        return _aborted;
    }

    public void PostGlobalError(Throwable e) {
        post(null, null, String.valueOf(e.getMessage()), true);
    }

    public void PostFatalGlobalError(String key, String catalog, List data, String message) {
        post(key, catalog, message, true);
    }

    public void PostFatalError(String key, String catalog, List params) {
        post(key, catalog, params == null ? "" : params.toString(), true);
    }

    public void PostFatalError(Exception e) {
        post(null, null, String.valueOf(e.getMessage()), true);
    }

    /** An error of one object: written, the operation goes on. */
    public void PostLimitedError(String key, String catalog, List params) {
        post(key, catalog, params == null ? "" : params.toString(), false);
    }

    private void post(String key, String catalog, String message, boolean fatal) {
        _aborted |= fatal;
        _errors.add("<error" + (key == null ? "" : " key=\"" + catalog + "." + key + "\"") + "><![CDATA[" + message + "]]></error>");
    }

    public void writeErrors() throws IOException {
        for (String error : _errors)
            _writer.write(error);
    }

    public void cleanUpData() {
        _errors.clear();
    }

    /** Adds the kernel's client tasks (notices, warnings) to the errors written. */
    public void flushErrorLog(ClientTaskList tasks) throws IOException {
        for (Object task : tasks)
            _writer.write("<notice><![CDATA[" + ((matrix.db.ClientTask) task).getTaskData() + "]]></notice>");
    }

    public boolean isRecordError() {
        return !_errors.isEmpty();
    }

    /** The first error posted, else null. */
    public String getGlobalError() {
        return _errors.isEmpty() ? null : _errors.get(0);
    }

    public void internalPostFatalError(String key, String catalog, List params, Object unused) {
        post(key, catalog, params == null ? "" : params.toString(), true);
    }

    /** False when an object of that type, name and revision exists already (print bus <t> <n> <r> select exists). */
    public boolean logObjectName(matrix.db.Context context, PLMID id, String type, String name, String revision, String command)
            throws matrix.util.MatrixException {
        return !new matrix.db.BusinessObject(type, name, revision, null).exists(context);
    }
}
