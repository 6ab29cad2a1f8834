// Stand-in for the query engine's values of a save entry: its ids, kernel attributes and other values.
package com.calnera.plmql.cmd.save;

import com.calnera.plmql.cmd.PLMID;

import java.util.ArrayList;
import java.util.List;

import matrix.db.AttributeList;

public class AttributeData {

    public PLMID _plmid;
    public PLMID _fromid;
    public PLMID _toid;
    public AttributeList _mxattlist = new AttributeList(0);
    public AttributeList _mxmultiattlist = new AttributeList(0);
    public List _valuelist = new ArrayList();
    public String _updatestamp = "";
}
