/*
 * Models the difference between the old and the new version of one mapping element, where OLD and
 * NEW index both the subclass accessors and the generator's two dictionary environments in
 * gen.env. Subclasses supply the mapping and owned objects for each side, and getState classifies
 * the diff by which side has a mapping. The fillScopeRef overloads all narrow down to the list
 * form. That form computes the impacted types, relationships and paths in each environment, then
 * writes only the differences between the two sides into an M1ScopeRef. accept hands the diff to a
 * MappingDiffVisitor through its most general visit method.
 */
package com.calnera.vplm.mqljgenerator;

import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryBaseObject;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryModeler;
import com.calnera.vplm.m1mapping.Mapping;
import com.calnera.vplm.m1mapping.Mapping_VPLM_ENTITY;
import com.calnera.vplm.m1mapping.Mapping_VPLM_PACKAGE;

import java.util.ArrayList;
import java.util.List;

import matrix.db.Context;
import matrix.db.ErrorObject;

abstract class MappingDiff {
    /**
     * A null Context, passed as the context argument of every dictionary and mapping-manager call
     * in this class.
     */
    static final Context NCTX = null;
    /**
     * OLD and NEW index getMapping, the owned-object accessors and gen.env, and they also index
     * the two-element local arrays in fillScopeRef.
     */
    static final int OLD = 0;
    static final int NEW = 1;

    protected final MQLGenerator gen;

    MappingDiff(MQLGenerator gen) {
        this.gen = gen;
    }

    void accept(MappingDiffVisitor visitor) {
        visitor.visit_MappingDiff(this);
    }

    abstract Mapping getMapping(int index);

    abstract ErrorObject<?>[] getOwnedM1NativeObjects(int index);

    abstract IVPLMCoreDictionaryBaseObject getOwnedVplmObject(int index);

    abstract M1AdminObject[] getOwnedM1AdminObjects();

    @Override
    public String toString() {
        return getClass().getSimpleName() + " { old = " + getMapping(OLD) + ", new = " + getMapping(NEW) + " }";
    }

    /**
     * These are the state codes returned by getState, separate from OLD and NEW even though ADDED
     * and OLD share the value 0.
     */
    static final int ADDED = 0;
    static final int UPDATED = 1;
    static final int DELETED = 2;

    /**
     * The side that is null decides the state: an old mapping of null with a new one present gives
     * ADDED, and the reverse gives DELETED. When both mappings are null, the method throws instead
     * of returning a state.
     */
    int getState() {
        Mapping oldMapping = getMapping(OLD);
        Mapping newMapping = getMapping(NEW);
        if ((oldMapping == null) && (newMapping != null)) return ADDED;
        if ((oldMapping != null) && (newMapping == null)) return DELETED;
        if ((oldMapping != null) && (newMapping != null)) return UPDATED;
        else
            throw new MQLGeneratorException("at least "
                    + "one mapping must be not null");
    }

    /**
     * Calls the full single-mapping form with all six expression, reference and filter flags set
     * to false.
     */
    void fillScopeRef(Mapping_VPLM_ENTITY oldMapping,
            Mapping_VPLM_ENTITY newMapping, M1ScopeRef scopeRef,
            DicEnvironment.Filter typeFilter,
            DicEnvironment.PostProcess postTypeProcess) {
        fillScopeRef(oldMapping, newMapping, false, false, false, false, false,
                false, scopeRef, typeFilter, postTypeProcess);
    }

    /**
     * Each mapping becomes a list of size one, or an empty list when it is null, so a missing side
     * contributes no entries rather than a null element.
     */
    void fillScopeRef(Mapping_VPLM_ENTITY oldMapping,
            Mapping_VPLM_ENTITY newMapping, boolean oldIfExps,
            boolean newIfExps, boolean oldIfRefs, boolean newIfRefs,
            boolean oldIfFilters, boolean newIfFilters, M1ScopeRef scopeRef,
            DicEnvironment.Filter typeFilter,
            DicEnvironment.PostProcess postTypeProcess) {
        List<Mapping_VPLM_ENTITY> oldMappings = new ArrayList<Mapping_VPLM_ENTITY>(1);
        List<Mapping_VPLM_ENTITY> newMappings = new ArrayList<Mapping_VPLM_ENTITY>(1);
        if (oldMapping != null) oldMappings.add(oldMapping);
        if (newMapping != null) newMappings.add(newMapping);
        fillScopeRef(oldMappings, newMappings, oldIfExps, newIfExps, oldIfRefs,
                newIfRefs, oldIfFilters, newIfFilters, scopeRef, typeFilter,
                postTypeProcess);
    }

    void fillScopeRef(List<Mapping_VPLM_ENTITY> oldMappings,
            List<Mapping_VPLM_ENTITY> newMappings, boolean oldIfExps,
            boolean newIfExps, boolean oldIfRefs, boolean newIfRefs,
            boolean oldIfFilters, boolean newIfFilters, M1ScopeRef scopeRef,
            DicEnvironment.Filter typeFilter,
            DicEnvironment.PostProcess postTypeProcess) {
        // The per-side arguments are packed into parallel two-element arrays so that the loop
        // below can treat the old and new sides the same way by index.
        @SuppressWarnings("unchecked")
        List<Mapping_VPLM_ENTITY>[] mappings = new List[2];
        boolean[] ifExpsTab = new boolean[2];
        boolean[] ifRefsTab = new boolean[2];
        boolean[] ifFiltersTab = new boolean[2];
        mappings[OLD] = oldMappings;
        mappings[NEW] = newMappings;
        ifExpsTab[OLD] = oldIfExps;
        ifExpsTab[NEW] = newIfExps;
        ifRefsTab[OLD] = oldIfRefs;
        ifRefsTab[NEW] = newIfRefs;
        ifFiltersTab[OLD] = oldIfFilters;
        ifFiltersTab[NEW] = newIfFilters;
        // init
        DicEnvironment.ImpactedTypesAndRels[] impactedTypesAndRels = {
                new DicEnvironment.ImpactedTypesAndRels(),
                new DicEnvironment.ImpactedTypesAndRels() };
        // compute impacted types & rels
        for (int v : new int[] { OLD, NEW }) {
            // Each side is resolved against its own environment, so old mappings are looked up in
            // the old dictionary and new mappings in the new one.
            gen.env[v].getImpactedTypesAndRels(mappings[v], ifExpsTab[v],
                    ifRefsTab[v], ifFiltersTab[v], impactedTypesAndRels[v],
                    typeFilter, postTypeProcess);
        }
        // An all-scope flag is touched only when the two sides disagree, and it then takes the new
        // value. For example, old anyType false and new true calls setTypeAllScope(true), while
        // equal flags leave the scope unchanged.
        if (impactedTypesAndRels[OLD].anyType != impactedTypesAndRels[NEW].anyType) {
            scopeRef.setTypeAllScope(impactedTypesAndRels[NEW].anyType);
        }
        if (impactedTypesAndRels[OLD].anyRel != impactedTypesAndRels[NEW].anyRel) {
            scopeRef.setRelAllScope(impactedTypesAndRels[NEW].anyRel);
        }
        if (impactedTypesAndRels[OLD].anyPath != impactedTypesAndRels[NEW].anyPath) {
            scopeRef.setPathAllScope(impactedTypesAndRels[NEW].anyPath);
        }
        // When the new side already covers every type, the per-type adds and removes are skipped.
        // Otherwise a couple holding only an old id removes that type scope, a couple holding only
        // a new id adds it, and a couple holding both is left alone.
        if (!impactedTypesAndRels[NEW].anyType) {
            for (DoubleList<M1Id>.Couple couple : new DoubleList<M1Id>(impactedTypesAndRels[OLD].typeList,
                    impactedTypesAndRels[NEW].typeList)) {
                if ((couple.obj1 != null) && (couple.obj2 == null)) scopeRef.removeTypeScope(couple.obj1);
                if ((couple.obj1 == null) && (couple.obj2 != null)) scopeRef.addTypeScope(couple.obj2);
            }
        }
        // Relationships follow the same rule as types, skipping the per-item pass when the new
        // side covers every relationship.
        if (!impactedTypesAndRels[NEW].anyRel) {
            for (DoubleList<M1Id>.Couple couple : new DoubleList<M1Id>(impactedTypesAndRels[OLD].relList,
                    impactedTypesAndRels[NEW].relList)) {
                if ((couple.obj1 != null) && (couple.obj2 == null)) scopeRef.removeRelScope(couple.obj1);
                if ((couple.obj1 == null) && (couple.obj2 != null)) scopeRef.addRelScope(couple.obj2);
            }
        }
        // Paths follow the same rule as types and relationships.
        if (!impactedTypesAndRels[NEW].anyPath) {
            for (DoubleList<M1Id>.Couple couple : new DoubleList<M1Id>(impactedTypesAndRels[OLD].pathList,
                    impactedTypesAndRels[NEW].pathList)) {
                if ((couple.obj1 != null) && (couple.obj2 == null)) scopeRef.removePathScope(couple.obj1);
                if ((couple.obj1 == null) && (couple.obj2 != null)) scopeRef.addPathScope(couple.obj2);
            }
        }
    }

    /**
     * Looks up the modeler of the owned object on the given side and asks that side's mapping
     * manager about the flag. There is no null check here, so the side must have an owned object.
     */
    boolean isUnicornFeatureActive(int index, int flag) {
        IVPLMCoreDictionaryBaseObject baseObject = getOwnedVplmObject(index);
        IVPLMCoreDictionaryModeler modeler = gen.env[index].getModeler(baseObject);
        return gen.env[index].mappingManager.isUnicornFeatureActive(NCTX,
                modeler.getName(NCTX), flag);
    }

    /**
     * Returns null when the given side has no mapping, or when its modeler has no package mapping.
     * Otherwise it casts the modeler mapping to a package mapping and converts its package to an
     * M1Id through gen.
     */
    M1Id getM1Package(int index) {
        if (getMapping(index) != null) {
            IVPLMCoreDictionaryBaseObject baseObject = getOwnedVplmObject(index);
            IVPLMCoreDictionaryModeler modeler = gen.env[index].getModeler(baseObject);
            Mapping_VPLM_PACKAGE mapping = (Mapping_VPLM_PACKAGE) gen.env[index].mappingManager.getModelerMapping(
                    NCTX, modeler);
            if (mapping != null)
                return gen.getM1Id(mapping.getM1Package(NCTX));
        }
        return null;
    }

}
