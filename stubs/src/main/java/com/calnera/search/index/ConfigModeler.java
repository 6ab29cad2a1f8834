// Stand-in for the platform's search index configuration: each read and change is a command to the kernel stand-in.
package com.calnera.search.index;

import matrix.db.Context;
import matrix.db.MQLCommand;
import matrix.util.MatrixException;

public class ConfigModeler {

    private final Context _context;

    public ConfigModeler(Context context) throws MatrixException {
        _context = context;
    }

    private String run(String command, String... args) throws MatrixException {
        MQLCommand mql = new MQLCommand();
        if (!mql.executeCommand(_context, command, args)) {
            throw new MatrixException(mql.getError());
        }
        return mql.getResult().trim();
    }

    public String getExcludeAttributes() throws MatrixException {
        return run("print index config select excludeattributes dump");
    }

    public void setExcludeAttributes(String attributes) throws MatrixException {
        run("modify index config excludeattributes $1", attributes);
    }

    public boolean addBOTypeField(String vault, String fieldGroup, String label) throws MatrixException {
        run("modify index config vault $1 add botypefield $2", vault, fieldGroup);
        return true;
    }

    public boolean addBOType(String vault, String type, String fieldGroup, String label) throws MatrixException {
        run("modify index config vault $1 add botype $2 botypefield $3", vault, type, fieldGroup);
        return true;
    }

    public String getBOTYPEAttribute(String vault, String type, String attribute) throws MatrixException {
        return run("print index config vault $1 botype $2 select $3 dump", vault, type, attribute);
    }

    public void setBOTYPEAttribute(String vault, String type, String attribute, String value) throws MatrixException {
        run("modify index config vault $1 botype $2 $3 $4", vault, type, attribute, value);
    }

    public void addField(String vault, String fieldGroup, String field, String select, String type, boolean facet)
            throws MatrixException {
        run("modify index config vault $1 botypefield $2 add field $3 select $4 type $5 facet $6", vault, fieldGroup,
                field, select, type, String.valueOf(facet));
    }

    public void removeField(String vault, String fieldGroup, String field) throws MatrixException {
        run("modify index config vault $1 botypefield $2 remove field $3", vault, fieldGroup, field);
    }

    public void setFieldAttribute(String vault, String fieldGroup, String field, String attribute, String value)
            throws MatrixException {
        run("modify index config vault $1 botypefield $2 field $3 $4 $5", vault, fieldGroup, field, attribute, value);
    }

    public void commitCustomToDB(Context context, boolean reindex) throws MatrixException {
        run("commit index config custom reindex $1", String.valueOf(reindex));
    }

    public void commit(Context context) throws MatrixException {
        run("commit index config");
    }
}
