/*
 * Collects the units to add, modify and remove for one dimension in three separate lists. Each
 * list is filled in call order by its matching method and is returned as the live list. accept
 * sends the dimension to visit_M1Dimension.
 */
package com.calnera.vplm.mqljgenerator;

import java.util.ArrayList;
import java.util.List;

/**
 * Class representing a M1 Dimension.
 */
class M1Dimension extends M1AdminObject
{
    private final List<M1Unit> addedUnits    = new ArrayList<M1Unit>();
    private final List<M1Unit> modifiedUnits = new ArrayList<M1Unit>();
    private final List<M1Unit> removedUnits  = new ArrayList<M1Unit>();

    M1Dimension(MQLGenerator _gen, M1Id id, Command version)
    {
        super(_gen, id, version);
    }

    void addUnit(M1Unit unit) { addedUnits.add(unit); }
    void modifyUnit(M1Unit unit) { modifiedUnits.add(unit); }
    void removeUnit(M1Unit unit) { removedUnits.add(unit); }

    List<M1Unit> getAddedUnits() { return addedUnits; }
    List<M1Unit> getModifiedUnits() { return modifiedUnits; }
    /**
     * Returns the list filled by removeUnit.
     */
    List<M1Unit> getDeletedUnits() { return removedUnits; }

    void accept(M1ElementVisitor visitor) { visitor.visit_M1Dimension(this); }
}
