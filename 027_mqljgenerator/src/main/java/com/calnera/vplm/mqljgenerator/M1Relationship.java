/*
 * Describes one relationship, with its from and to ends and an optional compositional flag, and
 * computes its dependency level. prepare runs the inherited preparation, prepares both ends, then
 * walks the relationships named in the added and removed scopes of both ends, looking each one up
 * through the generator. The level is one more than the highest level among those relationships,
 * raised to the superclass level when that is higher. A cycle raises MQLGeneratorException.
 */
package com.calnera.vplm.mqljgenerator;

import java.util.Iterator;
import java.util.List;

class M1Relationship extends M1HierarchicalEntity {

    //constructor(s)
    M1Relationship (MQLGenerator gen, M1Id id, M1Object.Command command) {
        super(gen, id, command);
        // Both ends are created here, so getFrom and getTo return non-null ends unless these
        // package-visible fields are reassigned.
        this.from = new M1RelationshipEnd(gen);
        this.to = new M1RelationshipEnd(gen);
    }

    //data
    M1RelationshipEnd from;
    M1RelationshipEnd to;
    private Boolean isCompositional = null;
    /**
     * Uses the same encoding as M1Package: 0 not yet computed, -1 walk in progress, positive value
     * finished.
     */
    private int dependencyLevel = 0;  //0=undefined,-1=visiting,>0=level

    //package access
    void setCompositional (boolean f) {
        this.isCompositional = f ? Boolean.TRUE : Boolean.FALSE;
    }

    Boolean isCompositional () {
        return this.isCompositional;
    }

    M1RelationshipEnd getFrom () {
        return this.from;
    }

    M1RelationshipEnd getTo () {
        return this.to;
    }

    private void prepareDependencies () {
        if (this.dependencyLevel <= 0) {
            if (this.dependencyLevel == -1) {
                throw new MQLGeneratorException("M1Relationship.prepareDependencies infite loop entered");        
            }
            this.dependencyLevel = -1;
            int level = 0;
            // All four scope lists count as dependencies, whether their entries are added or
            // removed.
            List[] l = new List[] { this.from.getAddedRelScopes(), this.from.getRemovedRelScopes(), this.to.getAddedRelScopes(), this.to.getRemovedRelScopes() };
            for (int i = 0;  i < l.length;  ++ i) {
                for (Iterator iter = l[i].iterator();  iter.hasNext();) {
                    M1Id id = (M1Id)iter.next();
                    // Each scope id must resolve to a relationship known to the generator, because
                    // the result is dereferenced with no null check.
                    M1Relationship relationship = (M1Relationship)this.gen.getM1AdminObject(id);
                    relationship.prepareDependencies();
                    if (relationship.dependencyLevel > level) {
                        level = relationship.dependencyLevel;
                    }
                }
            }
            this.dependencyLevel = level + 1;
            // The inherited hierarchy is prepared after the scope walk, and the superclass level
            // wins if it is higher: scopes giving 2 with a superclass level of 4 leave 4.
            super.prepareHierarchy();
            int parentLevel = super.getDependencyLevel();
            if (parentLevel > this.dependencyLevel) {
                this.dependencyLevel = parentLevel;
            }
        }
    }

    //override(s) M1AdminObject
    @Override
    int getDependencyLevel () {
        return this.dependencyLevel;
    }

    //override(s) M1Element
    @Override
    void prepare () {
        super.prepare();
        // Both ends are prepared before prepareDependencies reads their scope lists.
        this.to.prepare();
        this.from.prepare();
        prepareDependencies();
    }

    //override(s) M1Element
    @Override
    void accept (M1ElementVisitor visitor) {
        visitor.visit_M1Relationship(this);
    }
}
