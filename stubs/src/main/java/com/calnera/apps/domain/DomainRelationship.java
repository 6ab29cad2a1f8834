// Stand-in for the apps framework's connection: connects, disconnects and reads connections through the kernel stand-in as MQL commands.
package com.calnera.apps.domain;

import java.util.HashMap;
import java.util.Map;

import com.calnera.apps.domain.util.FrameworkException;
import com.calnera.apps.domain.util.MqlUtil;

import matrix.db.Context;
import matrix.db.Relationship;

public class DomainRelationship extends Relationship {

    public DomainRelationship() {
        super(null);
    }

    public DomainRelationship(String id) {
        super(id);
    }

    public DomainRelationship(Relationship relationship) {
        super(relationship.getName());
    }

    /**
     * The application argument is ignored in this stub, which always returns a plain
     * DomainRelationship; the framework's newInstance can return a registered subclass.
     */
    public static DomainRelationship newInstance(Context context, String id, String application) {
        return new DomainRelationship(id);
    }

    /** The connection id. */
    public String getId() {
        return getName();
    }

    /** add connection <rel> from <id> to <id> select id dump: the answer is the connection id. */
    public static DomainRelationship connect(Context context, String fromId, String relationship, String toId)
            throws FrameworkException {
        return new DomainRelationship(MqlUtil.mqlCommand(context, "add connection $1 from $2 to $3 select $4 dump",
                relationship, fromId, toId, "id").trim());
    }

    /** Connects the object to each id (from it when forward, else to it): object id to connection id. */
    public static Map connect(Context context, DomainObject object, String relationship, boolean forward, String[] ids)
            throws FrameworkException {
        Map connections = new HashMap();
        for (String id : ids) {
            DomainRelationship connection = forward ? connect(context, object.getObjectId(), relationship, id)
                    : connect(context, id, relationship, object.getObjectId());
            connections.put(id, connection.getId());
        }
        return connections;
    }

    public static void disconnect(Context context, String[] ids) throws FrameworkException {
        for (String id : ids) {
            MqlUtil.mqlCommand(context, "delete connection $1", id);
        }
    }

    public String getAttributeValue(Context context, String attribute) throws FrameworkException {
        return MqlUtil.mqlCommand(context, "print connection $1 select $2 dump", getId(),
                "attribute[" + attribute + "]").trim();
    }

    public void setAttributeValue(Context context, String attribute, String value) throws FrameworkException {
        MqlUtil.mqlCommand(context, "modify connection $1 $2 $3", getId(), attribute, value);
    }
}
