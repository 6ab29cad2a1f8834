// Stand-in for the query engine's save core: buffers save entries and writes them through the kernel stand-in on purge, one record each.
package com.calnera.plmql.cmd.save;

import com.calnera.plmql.cmd.CEStamp;
import com.calnera.plmql.cmd.CRUDEntry;
import com.calnera.plmql.cmd.ErrorManager;
import com.calnera.plmql.cmd.MatrixPLMQL;
import com.calnera.plmql.cmd.PLMID;
import com.calnera.plmql.cmd.SemanticRelationshipList;
import com.calnera.plmql.cmd.stream.PLMDataSetSaveWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import matrix.db.Attribute;
import matrix.db.AttributeList;
import matrix.db.Context;
import matrix.db.MQLCommand;
import matrix.db.Relationship;
import matrix.util.MatrixException;

/**
 * Buffers: eight slots each, by kind of object: 0 references, 1 instances, 2 connections (the
 * others are kept for kinds not saved here). References are kernel objects "add bus <type>
 * <pid> -", instances and connections kernel connections "add connection <type> from <pid> to
 * <pid>".
 */
public class SaveCorePLMQL extends MatrixPLMQL {

    protected static final int REF = 0, INSTANCE = 1, CNX = 2;

    protected Context _context;
    protected PLMDataSetSaveWriter _writer;
    protected ErrorManager _ErrorManager;
    protected SecurityToken _Token;
    protected ChangeLogAccessForTriggerServices _ChangeLog;
    protected WorkspaceMappingServices _WorkspaceMapping = new WorkspaceMappingServices();

    protected ArrayList _CreateData = slots();
    protected ArrayList _UpdateData = slots();
    protected ArrayList _DeleteData = slots();

    protected HashMap _RefDataCache = new HashMap();
    protected HashMap _InstDataCache = new HashMap();
    protected HashMap _CnxDataCache = new HashMap();
    protected HashMap _PortDataCache = new HashMap();
    protected HashMap _ChildPLMIDToOwner = new HashMap();
    protected HashMap _OwnerPLMIDToChild = new HashMap();

    public SaveCorePLMQL(Context context, PLMDataSetSaveWriter writer) throws MatrixException {
        _context = context;
        _writer = writer;
        _ChangeLog = new ChangeLogAccessForTriggerServices(context);
    }

    /** The change-event stamp of the context's transaction. */
    public CEStamp getCEStamp() {
        return new CEStamp(_context.getCEStamp());
    }

    private static ArrayList slots() {
        ArrayList slots = new ArrayList(8);
        for (int i = 0; i < 8; i++)
            slots.add(new ArrayList());
        return slots;
    }

    /** Reads the session's organization and project from the context's security context. */
    public void start(Context context) throws MatrixException {
        _Token = new SecurityToken(context.getRole());
    }

    public void setErrorManager(ErrorManager errorManager) {
        _ErrorManager = errorManager;
    }

    public void create(Context context, PLMDataSetSaveWriter writer, CRUDEntry entry) throws MatrixException, IOException {
        buffer(_CreateData, entry);
    }

    public void update(Context context, PLMDataSetSaveWriter writer, CRUDEntry entry) throws MatrixException, IOException {
        buffer(_UpdateData, entry);
    }

    public void delete(Context context, PLMDataSetSaveWriter writer, CRUDEntry entry) throws MatrixException, IOException {
        buffer(_DeleteData, entry);
    }

    private void buffer(ArrayList buffers, CRUDEntry entry) {
        CreateData data = new CreateData();
        data._td = new TypeData(entry._plmid.getTypeName(), entry._matrixType);
        AttributeData values = data._AttrData;
        values._plmid = entry._plmid;
        values._fromid = entry._fromid;
        values._toid = entry._toid;
        int kind = entry._fromid == null ? REF : INSTANCE;
        for (Object value : entry._values) {
            if (value instanceof Attribute)
                values._mxattlist.add((Attribute) value);
            else
                values._valuelist.add(value);
            if (value instanceof SemanticRelationshipList && kind != REF)
                kind = CNX;
        }
        ((List) buffers.get(kind)).add(data);
    }

    /** Deletions, then updates, then creations. */
    protected void purge() throws MatrixException, IOException {
        loadDataForCheck();
        processDeleteAggregatedObject();
        processDeleteRef();
        processUpdateAggregatedObject();
        processUpdateRef();
        processCreateRef();
        processCreateAggregatedObject();
    }

    /** Indexes the buffered entries by PLMID, references and instances apart. */
    protected void loadDataForCheck() {
        for (ArrayList buffers : new ArrayList[] {_CreateData, _UpdateData, _DeleteData}) {
            for (Object o : (List) buffers.get(REF))
                _RefDataCache.put(((CreateData) o)._AttrData._plmid.toPLMQLFormat(), o);
            for (Object o : (List) buffers.get(INSTANCE))
                _InstDataCache.put(((CreateData) o)._AttrData._plmid.toPLMQLFormat(), o);
            for (Object o : (List) buffers.get(CNX))
                _CnxDataCache.put(((CreateData) o)._AttrData._plmid.toPLMQLFormat(), o);
        }
    }

    protected void processDeleteAggregatedObject() throws MatrixException, IOException {
        for (int kind : new int[] {INSTANCE, CNX})
            for (Object o : (List) _DeleteData.get(kind)) {
                MQLCommand.exec(_context, "delete connection $1", new String[] {((CreateData) o)._AttrData._plmid.getPid()});
                writeRecord((CreateData) o);
            }
    }

    protected void processDeleteRef() throws MatrixException, IOException {
        for (Object o : (List) _DeleteData.get(REF)) {
            CreateData data = (CreateData) o;
            MQLCommand.exec(_context, "delete bus $1 $2 -", new String[] {data._td._MatrixTypeName, data._AttrData._plmid.getPid()});
            writeRecord(data);
        }
    }

    protected void processUpdateAggregatedObject() throws MatrixException, IOException {
        for (int kind : new int[] {INSTANCE, CNX})
            for (Object o : (List) _UpdateData.get(kind)) {
                CreateData data = (CreateData) o;
                new Relationship(data._AttrData._plmid.getPid()).setAttributes(_context, data._AttrData._mxattlist);
                writeRecord(data);
            }
    }

    protected void processUpdateRef() throws MatrixException, IOException {
        for (Object o : (List) _UpdateData.get(REF)) {
            CreateData data = (CreateData) o;
            exec("modify bus $1 $2 -", data._AttrData._mxattlist, data._td._MatrixTypeName, data._AttrData._plmid.getPid());
            writeRecord(data);
        }
    }

    protected void processCreateRef() throws MatrixException, IOException {
        for (Object o : (List) _CreateData.get(REF))
            processRef((CreateData) o);
    }

    protected void processCreateAggregatedObject() throws MatrixException, IOException {
        for (Object o : (List) _CreateData.get(INSTANCE))
            processInstance((CreateData) o);
        for (Object o : (List) _CreateData.get(CNX))
            processCnx((CreateData) o);
    }

    protected void processRef(CreateData data) throws MatrixException, IOException {
        processBOCreation(data);
    }

    protected void processInstance(CreateData data) throws MatrixException, IOException {
        AttributeData values = data._AttrData;
        createInstanceForSave(data._td._PLMTypeName, values._plmid, values._fromid, values._toid, values._mxattlist,
                values._mxmultiattlist, new ArrayList<String>(), _context.getUser(), _Token.getOrganizationId(),
                _Token.getProjectId(), values._updatestamp, data._eventIDs, new ArrayList<String>()).fixup(_context);
    }

    protected void processCnx(CreateData data) throws MatrixException, IOException {
        processInstance(data);
    }

    /** add bus <type> <pid> - vault <vault> [<attribute> <value>]... and the record written. */
    protected void processBOCreation(CreateData data) throws MatrixException, IOException {
        exec("add bus $1 $2 - vault $3", data._AttrData._mxattlist, data._td._MatrixTypeName,
                data._AttrData._plmid.getPid(), _context.getVault().getName());
        writeRecord(data);
    }

    /**
     * add connection <type> from <pid> to <pid> physicalid <pid> owner <user> organization <org>
     * project <project> [interface <extension>]... [updatestamp <stamp>] [<attribute> <value>]...;
     * its record is written, and the connection is the one the kernel answers with (its id), else
     * the one of the physical id it was given.
     */
    protected Relationship createInstanceForSave(String plmType, PLMID plmid, PLMID fromid, PLMID toid,
            AttributeList attributes, AttributeList multiAttributes, ArrayList<String> extensions, String user,
            String organizationId, String projectId, String updatestamp, List eventIDs, ArrayList<String> events)
            throws MatrixException, IOException {
        List<String> args = new ArrayList<>(List.of(plmType, fromid.getPid(), toid.getPid(), plmid.getPid(), user, organizationId, projectId));
        StringBuilder command = new StringBuilder("add connection $1 from $2 to $3 physicalid $4 owner $5 organization $6 project $7");
        for (String extension : extensions) {
            args.add(extension);
            command.append(" interface $").append(args.size());
        }
        if (updatestamp != null && !updatestamp.isEmpty()) {
            args.add(updatestamp);
            command.append(" updatestamp $").append(args.size());
        }
        String id = exec(command.toString(), attributes, args.toArray(new String[0])).trim();
        _writer.openRecordUpdateForWrite(plmid);
        for (Attribute attribute : attributes)
            _writer.writeAttribute(attribute.getName(), attribute.getValue());
        _writer.closeRecordUpdate();
        return new Relationship(id.isEmpty() ? plmid.getPid() : id);
    }

    private String exec(String command, AttributeList attributes, String... args) throws MatrixException {
        List<String> all = new ArrayList<>(List.of(args));
        StringBuilder sb = new StringBuilder(command);
        for (Attribute attribute : attributes) {
            sb.append(" $").append(all.size() + 1).append(" $").append(all.size() + 2);
            all.add(attribute.getName());
            all.add(attribute.getValue());
        }
        return MQLCommand.exec(_context, sb.toString(), all.toArray(new String[0]));
    }

    private void writeRecord(CreateData data) throws IOException {
        _writer.openRecordUpdateForWrite(data._AttrData._plmid);
        for (Attribute attribute : data._AttrData._mxattlist)
            _writer.writeAttribute(attribute.getName(), attribute.getValue());
        _writer.closeRecordUpdate();
    }
}
