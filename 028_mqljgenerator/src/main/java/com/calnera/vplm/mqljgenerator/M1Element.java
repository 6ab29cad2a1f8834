package com.calnera.vplm.mqljgenerator;

import java.util.ArrayList;
import java.util.List;

/**
 * Super base class for M1 Elements like Type, Attribute,
 * Entity, Unit, ...
 */
abstract class M1Element
{
    protected final MQLGenerator gen;

    protected M1Element(MQLGenerator _gen) { this.gen = _gen; }

    /** Hook for element-specific preparation before generation.
        Override if some element-specific preparation is needed (typically for
        computing data that will be used for MQL generation).
    */
    void prepare() { }

    /**
     * Remove from the provided list all elements which have been deleted.
     * Note: The provided list is updated, it is *not* a copy.
     */
    protected void removeDeletes(List<M1Id> list)
    {
        // Does nothing unless the generator applies deletes.
        if (gen.applyDeletesByDefault())
        {
            int nbElements = list.size();
            if (nbElements>0)
            {
                // Filtering into a new list avoids removing from the list while iterating over it.
                List<M1Id> newList = new ArrayList<M1Id>(nbElements);
                for (M1Id candidate : list)
                {
                    if (!gen.isDeleted(candidate))
                    {
                        newList.add(candidate);
                    }
                }
                // The list is rewritten only when something was removed, so it is untouched when
                // no element is deleted.
                if (newList.size()!=nbElements)
                {
                    list.clear();
                    list.addAll(newList);
                }
            }
        }
    }
    
    private final List<M1Property> addedProperties = new ArrayList<M1Property>();
    private final List<M1Property> modifiedProperties = new ArrayList<M1Property>();
    private final List<M1Property> removedProperties = new ArrayList<M1Property>();

    /** Hook run before a property is recorded; elements override it to check their properties. */
    protected void checkPropertySupport()
    {
    }

    void addProperty(M1Property property) { checkPropertySupport(); addedProperties.add(property); }
    void modifyProperty(M1Property property) { checkPropertySupport(); modifiedProperties.add(property); }
    void removeProperty(M1Property property) { checkPropertySupport(); removedProperties.add(property); }
    List<M1Property> getAddedProperties() { return addedProperties; }
    List<M1Property> getModifiedProperties() { return modifiedProperties; }
    List<M1Property> getDeletedProperties() { return removedProperties; }

    void accept(M1ElementVisitor visitor) { visitor.visit_M1Element(this); }
}
