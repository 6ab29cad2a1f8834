// Stand-in for the query engine's object identifier: type, physical, logical and major ids.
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

    public String getTypeName() {
        return _type;
    }

    public String getPid() {
        return _pid;
    }

    public String getLid() {
        return _lid;
    }

    public String getMajorId() {
        return _majorId;
    }

    /** type/pid/lid/majorid. */
    public String toPLMQLFormat() {
        return _type + "/" + _pid + "/" + _lid + "/" + _majorId;
    }

    @Override
    public String toString() {
        return toPLMQLFormat();
    }

    /** From its type/pid/lid/majorid form. */
    public PLMID(String plmid) {
        this(plmid.split("/", -1)[0], plmid.split("/", -1)[1], plmid.split("/", -1)[2], plmid.split("/", -1)[3]);
    }
}
