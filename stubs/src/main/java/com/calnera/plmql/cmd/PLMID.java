// Stand-in for the query engine's object identifier: type, physical, logical and major ids, written and read as PLMIDv2(<pid>,<lid>,<majorid>,<modeler>/<type>,).
package com.calnera.plmql.cmd;

public class PLMID {

    private final String _type;
    private final String _pid;
    private final String _lid;
    private final String _majorId;

    public PLMID(String type, String pid, String lid, String majorId) {
        _type = type;
        _pid = pid;
        _lid = lid;
        _majorId = majorId;
    }

    /** Reads the form toPLMQLFormat writes. */
    public PLMID(String plmid) {
        String[] parts = plmid.substring(plmid.indexOf('(') + 1).split(",", -1);
        _pid = parts[0];
        _lid = parts.length > 1 ? parts[1] : "";
        _majorId = parts.length > 2 ? parts[2] : "";
        String type = parts.length > 3 ? parts[3] : "";
        _type = type.startsWith("/") ? type.substring(1) : type;
    }

    public String getTypeName() {
        return _type;
    }

    public String getPid() {
        return _pid;
    }

    public String getLid() {
        return _lid;
    }

    /** PLMIDv2(pid,lid,majorid,modeler/type,): a type without modeler is written /type. */
    public String toPLMQLFormat() {
        return "PLMIDv2(" + _pid + "," + _lid + "," + _majorId + "," + (_type.contains("/") ? "" : "/") + _type + ",)";
    }

    @Override
    public String toString() {
        return toPLMQLFormat();
    }

    /** Equal when type and the three ids are: callers key maps by PLMID. */
    @Override
    public boolean equals(Object other) {
        return other instanceof PLMID && value().equals(((PLMID) other).value());
    }

    @Override
    public int hashCode() {
        return value().hashCode();
    }

    private java.util.List<String> value() {
        return java.util.Arrays.asList(_type, _pid, _lid, _majorId);
    }
}
