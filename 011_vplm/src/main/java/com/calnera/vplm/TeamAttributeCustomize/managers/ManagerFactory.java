/*
 * Maps integer manager IDs to IManager instances, all built from one shared context, attribute
 * collection and release name. createManager switches on the ID. Any ID without a case, including
 * EMPTY and ERROR, yields an EmptyManager that does nothing. createManagerArray keeps the order of
 * the input IDs, and getManagerTypeName turns an instance back into a display label.
 */
package com.calnera.vplm.TeamAttributeCustomize.managers;

import com.calnera.vplm.TeamAttributeCustomize.AttributeCollection;
import com.calnera.vplm.TeamAttributeCustomize.AttributeCustomizeException;
import com.calnera.vplm.TeamAttributeCustomize.AttributeProperties;
import com.calnera.vplm.parameterizationUtilities.MatrixUtilities;
import com.calnera.vplm.parameterizationUtilities.ParameterizationTrace;

import matrix.db.Context;
import matrix.util.MatrixException;

public class ManagerFactory {

    /**
     * No-op manager: update, remove, deploy and rollback return 0. checkDone returns its input
     * unchanged, so every given attribute is reported back the way M1NlsManager reports attributes
     * that are not done.
     */
    public static class EmptyManager implements IManager {
        @Override
        public int update(AttributeProperties[] attributes) {
            return 0;
        }

        @Override
        public AttributeProperties[] checkDone(AttributeProperties[] attributes) {
            return attributes;
        }

        @Override
        public int deploy() {
            return 0;
        }

        @Override
        public int rollback() {
            return 0;
        }

        @Override
        public int remove(AttributeProperties[] attributes) {
            return 0;
        }
    }

    /**
     * These are the IDs createManager accepts. EMPTY and ERROR have no case there and fall back to
     * an EmptyManager, as does any other value such as 2 or 5.
     */
    public final static int EMPTY = 0;
    public final static int BACKUP = 1;
    public final static int M1NLS = 4;
    public final static int NEWTYPING = 9;
    public final static int NTCATNLS = 10;
    public final static int INDEXATION = 11;
    public final static int INDEXATIONMOD = 12;
    public final static int IDXTAG = 13;
    public final static int IDXTAGMOD = 14;

    public final static int ERROR = -1;

    private final Context _context;
    private final AttributeCollection _attributeCollection;
    private final String _releaseName;

    private static final ParameterizationTrace _trace = ParameterizationTrace.get("TeamAttributeCustomize");

	private static void debug(String toTrace) {
		_trace.traceText("ManagerFactory::" + toTrace);
    }
    
    /**
     * Both arguments are required. The release name is read once here and passed to every
     * BackupManager created later.
     */
    public ManagerFactory(Context context, AttributeCollection attributeCollection) throws AttributeCustomizeException {

        if (context == null || attributeCollection == null) {
            debug("initialize - one of the attributes is null");            
            throw new AttributeCustomizeException("ManagerFactory::initialize - one of the attributes is null");
        }
        _context = context;
        _attributeCollection = attributeCollection;
        _releaseName = MatrixUtilities.getReleaseName(context);
    }

    public IManager createManager(int managerTypeID) throws MatrixException, AttributeCustomizeException {
        switch (managerTypeID) {
            case BACKUP:
                return new BackupManager(_context, _attributeCollection, _releaseName);
            case M1NLS:
                return new M1NlsManager(_context, _attributeCollection);
            case NEWTYPING:
                return new NewTypingManager(_context, _attributeCollection);
            case NTCATNLS:
                return new NewTypingCATNlsManager(_context, _attributeCollection);
            case INDEXATION:
                // One class serves both INDEXATION and INDEXATIONMOD, told apart by the last
                // argument 1 or 2. IDXTAG and IDXTAGMOD are split the same way.
                return new IndexationManager(_context, _attributeCollection, 1);
            case INDEXATIONMOD:
                return new IndexationManager(_context, _attributeCollection, 2);
            case IDXTAG:
                return new IndexTagManager(_context, _attributeCollection, 1);
            case IDXTAGMOD:
                return new IndexTagManager(_context, _attributeCollection, 2);
        }

        return new EmptyManager();
    }

    public IManager[] createManagerArray(int[] managerlistTypeID) throws MatrixException, AttributeCustomizeException {
        // Null or empty input gives an empty array. Otherwise slot i holds the manager for ID i,
        // and an exception from any single creation aborts the whole call.
        if (managerlistTypeID == null || managerlistTypeID.length == 0) {
            return new IManager[0];
        }
        IManager[] managerList = new IManager[managerlistTypeID.length];
        for (int i = 0; i < managerlistTypeID.length; i++) {
            managerList[i] = createManager(managerlistTypeID[i]);
        }
        return managerList;

    }

    public static String getManagerTypeName(IManager manager) {

        // The checks run in this order and the first match wins. A null manager matches none of
        // them and gets the unknown label.
        if (EmptyManager.class.isInstance(manager)) {
            return "Empty Manager";
        }
        if (BackupManager.class.isInstance(manager)) {
            return "Backup Manager";
        }
        if (M1NlsManager.class.isInstance(manager)) {
            return "M1 Nls Manager";
        }
        if (NewTypingManager.class.isInstance(manager)) {
            return "New Typing Manager";
        }
        if (NewTypingCATNlsManager.class.isInstance(manager)) {
            return "New Typing CATNlsManager";
        }
        if (IndexationManager.class.isInstance(manager)) {
            return "Indexation Manager";
        }
        if (IndexTagManager.class.isInstance(manager)) {
            return "Tagging Manager";
        }

        return "<unknown manager type>";
    }

}
