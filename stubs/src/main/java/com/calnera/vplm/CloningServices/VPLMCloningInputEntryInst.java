// Stand-in for the platform's cloning input entry of a connection: the connection and its attributes.
package com.calnera.vplm.CloningServices;

import matrix.db.AttributeList;
import matrix.db.Relationship;

public class VPLMCloningInputEntryInst {

    private final Relationship _entity;
    private final AttributeList _attributes;

    VPLMCloningInputEntryInst(Relationship entity, AttributeList attributes) {
        _entity = entity;
        _attributes = attributes == null ? new AttributeList() : attributes;
    }

    public Relationship getEntity() { return _entity; }
    public AttributeList getAttributeList() { return _attributes; }
}
