/*
 * Records the changes to one package: used packages and members to add and to remove, an optional
 * custom flag, and a dependency level. prepare runs the inherited preparation first, then computes
 * the level with a depth-first walk over both used-package lists, looking each id up through the
 * generator. A package's level is one more than the highest level among the packages it uses, so a
 * package with no resolvable dependencies gets level 1. A cycle in the use relation raises
 * MQLGeneratorException.
 */
package com.calnera.vplm.mqljgenerator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class M1Package extends M1AdminObject {

    //data
    private List<M1Id> addedUsedPackages = new ArrayList<M1Id>();
    private List<M1Id> removedUsedPackages = new ArrayList<M1Id>();
    private List<M1Id> addedMembers = new ArrayList<M1Id>();
    private List<M1Id> removedMembers = new ArrayList<M1Id>();
    /**
     * Null means the custom flag was never set, as distinct from an explicit true or false.
     */
    private Boolean isCustom = null;
    private int dependencyLevel = 0;  //0=undefined,-1=visiting,>0=level

    //constructor(s)
    M1Package (MQLGenerator gen, M1Id id, M1Object.Command command) {
        super(gen, id, command);
    }

    //package access
    void addUsedPackage (M1Id id) {
        this.addedUsedPackages.add(id);
    }

    void removeUsedPackage (M1Id id) {
        this.removedUsedPackages.add(id);
    }

    /**
     * Returns the live list, so changes a caller makes to it are seen here.
     */
    List<M1Id> getAddedUsedPackages () {
        return this.addedUsedPackages;
    }

    List<M1Id> getRemovedUsedPackages () {
        return this.removedUsedPackages;
    }

    void addMember (M1Id id) {
        this.addedMembers.add(id);
    }

    void removeMember (M1Id id) {
        this.removedMembers.add(id);
    }

    List<M1Id> getAddedMembers () {
        return this.addedMembers;
    }

    List<M1Id> getRemovedMembers () {
        return this.removedMembers;
    }

    void setCustom (boolean f) {
        this.isCustom = f ? Boolean.TRUE : Boolean.FALSE;
    }

    Boolean isCustom () {
        return this.isCustom;
    }

    private void prepareDependencies () {
        // A positive level is already final, so the method returns at once; this also stops
        // packages shared by several users from being walked again.
        if (this.dependencyLevel <= 0) {
            // Meeting -1 means this package was reached again from inside its own walk, i.e. a
            // cycle.
            if (this.dependencyLevel == -1) {
                throw new MQLGeneratorException(this + " : M1Package.prepareDependencies infite loop entered (check for cycles in <Package UseNames=\"...\"> dependencies)");        
            }
            this.dependencyLevel = -1;
            int level = 0;
            // Both added and removed used packages count as dependencies.
            List[] l = new List[] { getAddedUsedPackages(), getRemovedUsedPackages() };
            for (int i = 0;  i < l.length;  ++ i) {
                for (Iterator iter = l[i].iterator();  iter.hasNext();) {
                    M1Id id = (M1Id)iter.next();
                    M1Package package_ = (M1Package)this.gen.getM1AdminObject(id);
                    // Ids the generator does not resolve are skipped and add nothing to the level.
                    if (package_ != null) {
                        package_.prepareDependencies();
                        if (package_.dependencyLevel > level) {
                            level = package_.dependencyLevel;
                        }
                    }
                }
            }
            // Example: a package using A at level 1 and B at level 2 gets level 3.
            this.dependencyLevel = level + 1;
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
        prepareDependencies();
    }

    //override(s) M1Element
    @Override
    void accept (M1ElementVisitor visitor) {
        visitor.visit_M1Package(this);
    }
}
