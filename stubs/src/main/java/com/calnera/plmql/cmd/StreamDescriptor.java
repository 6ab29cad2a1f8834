// Stand-in for the query engine's stream descriptor: file name, format, location, version, storage and role, written and read as SD(<file>,<format>,<location>,<version>,<storage>,<role>).
package com.calnera.plmql.cmd;

public class StreamDescriptor {

    private String _fileName = "";
    private String _format = "";
    private String _location = "";
    private int _version;
    private String _storage = "";
    private String _role = "";

    public StreamDescriptor() {
    }

    public StreamDescriptor(String fileName, String format, String location, int version) {
        this(fileName, format, location, version, "", "");
    }

    public StreamDescriptor(String fileName, String format, String location, int version, String storage, String role) {
        _fileName = fileName;
        _format = format;
        _location = location;
        _version = version;
        _storage = storage;
        _role = role;
    }

    /** Reads the form toString writes. */
    public static StreamDescriptor parse(String sd) {
        int open = sd.indexOf('(');
        int close = sd.lastIndexOf(')');
        String[] f = sd.substring(open + 1, close < open ? sd.length() : close).split(",", -1);
        int version = 0;
        try {
            version = f.length > 3 ? Integer.parseInt(f[3].trim()) : 0;
        } catch (NumberFormatException e) {
        }
        return new StreamDescriptor(f[0], f.length > 1 ? f[1] : "", f.length > 2 ? f[2] : "", version,
                f.length > 4 ? f[4] : "", f.length > 5 ? f[5] : "");
    }

    public String getFileName() {
        return _fileName;
    }

    public String getFormat() {
        return _format;
    }

    public String getRole() {
        return _role;
    }

    @Override
    public String toString() {
        return "SD(" + _fileName + "," + _format + "," + _location + "," + _version + "," + _storage + "," + _role + ")";
    }
}
