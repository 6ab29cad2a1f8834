// Stand-in for the query engine's save plug-in interface: the engine creates the class a mapping file names and hands it each save entry.
package com.calnera.plmql.cmd.save;

import com.calnera.plmql.cmd.CRUDEntry;
import com.calnera.plmql.cmd.stream.PLMDataSetSaveWriter;

import java.io.IOException;

import matrix.db.Context;
import matrix.util.MatrixException;

public interface SaveServices {

    void create(Context context, PLMDataSetSaveWriter iDsSaveWriter, CRUDEntry iEntry) throws MatrixException, IOException;

    void update(Context context, PLMDataSetSaveWriter iDsSaveWriter, CRUDEntry iEntry) throws MatrixException, IOException;

    void delete(Context context, PLMDataSetSaveWriter iDsSaveWriter, CRUDEntry iEntry) throws MatrixException, IOException;
}
