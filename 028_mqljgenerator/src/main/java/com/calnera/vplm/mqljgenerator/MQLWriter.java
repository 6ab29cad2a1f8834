/*
 * Walks a set of schema definitions in a fixed order and streams their MQL orders to abstract
 * output hooks that subclasses implement. write(Collection, site) copies and sorts the definitions
 * with this object as comparator, then brackets them with start and end. Each definition that has
 * orders is bracketed by its own hooks. Each order may run inside nested comment or postpone
 * modes, which subclasses can read through commentMode() and postponeMode(). Elements are
 * dispatched by type to the string, id, notification or generic write hooks.
 */
package com.calnera.vplm.mqljgenerator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Base class to write into a MQL File
 */
abstract class MQLWriter implements Comparator<SchemaDefinition> {
    protected final MQLGenerator gen;
    
    protected abstract void start(MQLText site) throws IOException;
    protected abstract void end() throws IOException;
    
    protected abstract void startSchemaDefinition(SchemaDefinition def) throws IOException;
    protected abstract void endSchemaDefinition(SchemaDefinition def) throws IOException;
    
    protected abstract void startMqlOrder(MQLOrder order) throws IOException;
    protected abstract void endMqlOrder(MQLOrder order) throws IOException;
    
    protected abstract void write(String string) throws IOException;
    protected abstract void write(M1Id m1Id, int flags) throws IOException;
    protected abstract void write(int type) throws IOException;
    protected abstract void processNotification(int infoType, M1Id m1Id, Object infoParam) throws IOException;
    
    MQLWriter(MQLGenerator gen) {
        this.gen = gen;
    }
    
    /**
     * The input is copied so that sorting leaves the caller's collection untouched. If two
     * definitions tie on every sort key, compare throws before start is called.
     */
    void write(Collection<SchemaDefinition> schemaDefinitionList, MQLText site) throws IOException {
        List<SchemaDefinition> schemaDefinitionSortedList = new ArrayList<SchemaDefinition>(schemaDefinitionList);
        Collections.sort(schemaDefinitionSortedList, this);
        start(site);
        for (SchemaDefinition def : schemaDefinitionSortedList) {
            write(def);
        }
        end();
    }
    void write(SchemaDefinition def) throws IOException {
        List<MQLOrder> mqlOrderList = def.getMQLOrders();
        // A definition with no orders produces no hook calls at all.
        if (mqlOrderList.size() > 0) {
            startSchemaDefinition(def);
            for (MQLOrder order : mqlOrderList) {
                write(order);
            }
            endSchemaDefinition(def);
        }
    }
    void write(MQLOrder order) throws IOException {
        boolean commentedOrder = order.isCommented();
        boolean postponedOrder = order.isPostponed();
        // The finally block restores both counters even if a hook throws IOException; without it,
        // later orders would stay commented or postponed.
        try {
            if (commentedOrder) {
                pushCommentMode();
            }
            if (postponedOrder) {
                pushPostponeMode();
            }
            
            startMqlOrder(order);
            
            // "escape " is written after startMqlOrder and before any element when a string
            // element of the order contains a backslash.
            if (order.needEscape()) {
                write("escape ");
            }
            
            for (MQLText.Elem elem : order.getElemList()) {
                write(elem);
            }
            
            endMqlOrder(order);
        }
        finally {
            if (commentedOrder) {
                popCommentMode();
            }
            if (postponedOrder) {
                popPostponeMode();
            }
        }
    }
    void write(MQLText text) throws IOException {
        for (MQLText.Elem elem : text.getElemList()) {
            write(elem);
        }
    }
    /**
     * Strings and ids go to their own hooks and both notification types go to processNotification.
     * Every other element type is passed to write(int).
     */
    void write(MQLText.Elem elem) throws IOException {
        switch (elem.type) {
            case MQLText.STRING:
                write(elem.string);
                break;
            case MQLText.M1ID:
                write(elem.m1Id, elem.flags);
                break;
            case MQLText.NAME_CHANGE_NOTIFICATION:
            case MQLText.OWNER_CHANGE_NOTIFICATION:
            	processNotification(elem.type, elem.m1Id, elem.infoParam);
            	break;
            default:
                write(elem.type);
                break;
        }
    }
    /**
     * The counter lets the modes nest: two pushes need two pops, and the mode stays active while
     * the count is above zero.
     */
    private int commentedNb = 0;
    void pushCommentMode() {
        commentedNb++;
    }
    void popCommentMode() {
        commentedNb--;
    }
    boolean commentMode() {
        return commentedNb > 0;
    }
    private int postponedNb = 0;
    void pushPostponeMode() {
        postponedNb++;
    }
    void popPostponeMode() {
        postponedNb--;
    }
    boolean postponeMode() {
        return postponedNb > 0;
    }   
    /**
     * Commands 0, 1 and 2 rank as themselves; any other value throws.
     */
    private int commandRank(int command) {
        int rank = 0;
        switch (command) {
        case 0: rank = 0; break;
        case 1: rank = 1; break;
        case 2: rank = 2; break;
        default:
            throw new MQLGeneratorException("Unexpected command "+command);
        }
        return rank;
    }
    /**
     * Admin types keep their own rank except that type 2 splits on ownership and types 6 to 8
     * shift up by one. For example, an owned attribute gets rank 6, after type 5 (rank 5) and
     * before type 6 (rank 7). Type 2 objects are cast to M1Attribute.
     */
    private int adminTypeRank(M1AdminObject m1Object) {
        int rank = 0;
        switch (m1Object.getM1Id().getAdminType()) {
        case 0: rank = 0; break;
        case 1: rank = 1; break;
        case 2: 
            // owned attributes are ranked after the admin types 3 to 5
            if (((M1Attribute)m1Object).getOwner() == null) {
                rank = 2;
            }
            else {
                rank = 6;
            }
            break;
        case 3: rank = 3; break;
        case 4: rank = 4; break;
        case 5: rank = 5; break;
        case 6: rank = 7; break;
        case 7: rank = 8; break;
        case 8: rank = 9; break;
        default:
            throw new MQLGeneratorException("Unexpected admin type "+m1Object.getM1Id().getAdminTypeName());
        }
        return rank;
    }
    /**
     * Sort keys in order are admin-type rank, command rank, dependency level and name, with lower
     * values sorting first.
     */
    @Override
    public int compare(SchemaDefinition def1, SchemaDefinition def2) {
        M1AdminObject m1Object1 = def1.getMainM1Object();
        M1AdminObject m1Object2 = def2.getMainM1Object();

        int rank1 = adminTypeRank(m1Object1);
        int rank2 = adminTypeRank(m1Object2);
        if (rank1 != rank2) {
            return (rank1 < rank2) ? -1 : 1;
        }

        int command1 = m1Object1.getCommand();
        int command2 = m1Object2.getCommand();
        if (command1 != command2) {
            return (commandRank(command1) < commandRank(command2)) ? -1 : 1;
        }

        // command 2 orders by decreasing dependency level
        int signrank = (command1 == 2) ? -1 : 1;
        int idepth1 = m1Object1.getDependencyLevel();
        int idepth2 = m1Object2.getDependencyLevel();
        if (idepth1 != idepth2) {
            return (idepth1 < idepth2) ? -signrank : signrank;
        }
        else {
            int name = m1Object1.getM1Id().getName(1).compareTo(m1Object2.getM1Id().getName(1));
            if (name != 0) {
                return name;
            }
            else {
                // Two definitions that match on every key make sorting throw instead of being
                // treated as equal.
                throw new MQLGeneratorException("MQLWriterFile.compare");
            }
        }
    }

}
