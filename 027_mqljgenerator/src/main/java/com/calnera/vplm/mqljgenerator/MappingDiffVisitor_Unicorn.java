/*
 * Computes, for each mapping diff, which dictionary-driven properties must be added, removed or
 * changed on the generated M1 admin object. The visitor runs every getter in the getters array
 * over the same diff, in array order. Each getter resets its two-slot old/new buffer and lets the
 * diff dispatch back into whichever visit method it overrides. That method fills the slots from
 * the old and new mapping sides, where the getter's feature test passes, and then turns the pair
 * into one add, remove or modify call. Values read from the dictionary pass through the
 * generator's hardcoding table before being compared.
 */
package com.calnera.vplm.mqljgenerator;

import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryBaseClass;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryRelationType;
import com.calnera.vplm.m1mapping.IMappingHoldingVPLMRelationType;

import matrix.db.Context;

class MappingDiffVisitor_Unicorn extends MappingDiffVisitor{
    
    /**
     * Null Context handed to every dictionary read and UUID lookup in this visitor.
     */
    final static Context NCTX = null;
    
    /**
     * Side indexes into the two-slot value buffers; they match the i = 0..1 loops, where 0 is the
     * old mapping and 1 the new one.
     */
    final static int OLD = 0;
    final static int NEW = 1;

    /**
     * Supplies the hardcoding table consulted in setValue and is passed to every M1Property built
     * here.
     */
    protected final MQLGenerator gen;
    
    /**
     * Every diff passes through each of these getters in this order. A getter only contributes for
     * the diff kinds whose visit method it overrides. Several getters may share a feature number,
     * and two pairs share a property name while differing in feature or diff kind.
     */
    PropertyGetter[] getters= {
            new CAADerivableGetter(),
            new CustomerExpositionGetter(),
            new ExtensibleGetter(),
            new MandatoryGetter(),
            new PLMImpactingGetter(),
            new ProtectionGetter(),
            new _3DXMLExposedGetter(),
            new SpecializationGetter(),
            new DeploymentGetter(),
            new SpecializableGetter(),
            new CustomerExtensibleGetter(),
            new CreateInstNameGetter(),
            new DisciplineGetter(),
            new FacetedGetter(),
            new ExtendedEnterpriseGetter(),
            new ArchitectureGetter(),
            new TNRRemovableGetter(),
            new AdaptativeToMinorGetter(),
            new RerouteOnEffectivityChangeGetter(),
            new OrientationGetter(),
            new SynchroSensitivityGetter(),
            new SemanticsGetter(),
            new PublicResourceURIGetter(),
            new PublicResourceURIGetter2(),
            new ManipulationUnitGetter(),
            new ManipulationUnitGetter2(),
    };

    MappingDiffVisitor_Unicorn(MQLGenerator gen){
        this.gen = gen;
    }

    /**
     * Says whether a getter reads its property when its feature is active on a side (DIRECT) or
     * when it is inactive (REVERSED).
     */
    enum ActivationMode {
        DIRECT,
        REVERSED;
    }

    /**
     * One property of one kind of dictionary object. Its visit overrides fill val for each side,
     * then call processProperty. The instance is reused for every diff, so process must run before
     * each visit.
     */
    abstract class PropertyGetter extends MappingDiffVisitor{
        /**
         * Slot OLD holds the old side's value and slot NEW the new side's; null means the side has
         * no value for this property.
         */
        private String[] val = {null,null};
        final String propertyName;
        /**
         * Feature number tested on each side of the diff by active before the property is read.
         */
        final int unicornFeature;
        /**
         * True for DIRECT, false for REVERSED.
         */
        final boolean directActivationTest;
        PropertyGetter(String propertyName, int unicornFeature) {
            this(propertyName, unicornFeature, ActivationMode.DIRECT);
        }
        PropertyGetter(String propertyName, int unicornFeature, ActivationMode activationMode) {
            this.propertyName = propertyName;
            this.unicornFeature = unicornFeature;
            this.directActivationTest = (activationMode==ActivationMode.DIRECT);
        }
        /**
         * Reads the feature flag for one side and inverts it for REVERSED getters. For example,
         * with feature 38 active on the new side, ManipulationUnitGetter reads that side while
         * ManipulationUnitGetter2 skips it.
         */
        boolean active(MappingDiff diff, int side) {
            boolean unicornFeatureActive = diff.isUnicornFeatureActive(side, unicornFeature);
            return directActivationTest ? unicornFeatureActive : !unicornFeatureActive;
        }
        /**
         * Clears both slots, then double-dispatches through diff.accept into this getter's
         * matching visit override.
         */
        void process(MappingDiff diff){
            // Needed because a side may be skipped (null mapping, inactive feature, skipped
            // pattern); without the reset, that slot would keep the previous diff's value and
            // produce a false add, remove or modify.
            val[0]= val[1]= null;
            diff.accept(this);
        }
        /**
         * Stores one side's value after normalising it and applying any hardcoded override
         * registered for that side's owned dictionary object.
         */
        protected void setValue(MappingDiff diff, int i, String valString) {
            // An empty string is stored as null, so an empty value and a missing value compare the
            // same in processProperty.
            val[i]= (valString==null || valString.length()<=0) ? null : valString;
            String mappingToDictionaryObjectUID = diff.getOwnedVplmObject(i).getUuid(NCTX);
            // The hardcoding lookup is keyed by the object's UUID, the UNICORN kind, the side
            // index and the property name; its result replaces the value read, so it can supply,
            // change or clear it.
            val[i] = gen.getHardcoding().applyHardcodedProperty(mappingToDictionaryObjectUID,Hardcoding.PropKind.UNICORN,i,propertyName,val[i]);
        }
        /**
         * Turns the old/new pair into at most one property operation on the M1 object.
         */
        protected void processProperty(M1AdminObject m1AdminObjectProvider) {
            // No M1 object, or one scheduled for deletion, gets no property edits.
            if(m1AdminObjectProvider==null || m1AdminObjectProvider.getCommand()==M1Object.Command.DELETE) return;
            // Old null and new set gives an add; old set and new null gives a remove; both set and
            // unequal gives a modify carrying the new value (old "TRUE", new "FALSE" modifies to
            // "FALSE"). Equal values, or both null, give nothing.
            if (val[OLD]==null && val[NEW]!=null)
            	m1AdminObjectProvider.addProperty(new M1Property(gen,propertyName,val[NEW]));
            else if (val[OLD]!=null && val[NEW]==null)
                m1AdminObjectProvider.removeProperty(new M1Property(gen,propertyName,val[NEW]));
            else if (val[OLD]!=null && val[NEW]!=null && !val[OLD].equals(val[NEW]))
                m1AdminObjectProvider.modifyProperty(new M1Property(gen,propertyName,val[NEW]));
        }
    }
    
    /**
     * Entry point for a diff: every getter examines it, so one diff can yield several property
     * operations on its M1 objects.
     */
    @Override
    void visit_MappingDiff(MappingDiff diff) {
        for(int i=0; i<getters.length; i++) getters[i].process(diff);
    }
    
    /**
     * Reads Protection for both attributes and path types, so it targets m1Attribute or the M1
     * path type depending on which visit the diff dispatches to.
     */
    class ProtectionGetter extends PropertyGetter{
        ProtectionGetter() { super("Protection", 14); }
        @Override
        void visit_MappingDiff_VPLM_ATTRIBUTE(MappingDiff_VPLM_ATTRIBUTE diff){
            // Same shape as the other visits: for each side that has a mapping and passes the
            // feature test, read the value; then compare the two sides once.
            for(int i=0; i<2; i++) if(diff.getMapping(i)!=null) if(active(diff,i)) setValue(diff, i, diff.getVplmSimple(i).getProtection(NCTX));
            processProperty(diff.m1Attribute);
        }
        @Override
        void visit_MappingDiff_VPLM_PATHTYPE(MappingDiff_VPLM_PATHTYPE diff) {
            for(int i=0; i<2; i++) if(diff.getMapping(i)!=null) if(active(diff,i)) setValue(diff, i, diff.getOwnedVplmObject(i).getProtection(NCTX));
            processProperty(diff.getM1PathType());
        }
    }
    class MandatoryGetter extends PropertyGetter{
        MandatoryGetter() { super("Mandatory", 12); }
        @Override
        void visit_MappingDiff_VPLM_ATTRIBUTE(MappingDiff_VPLM_ATTRIBUTE diff){
            // Booleans become "TRUE"/"FALSE", so a side that is read always yields a value, unless
            // the hardcoding table clears it.
            for(int i=0; i<2; i++) if(diff.getMapping(i)!=null) if(active(diff,i)) setValue(diff, i, (diff.getVplmSimple(i).isMandatory(NCTX) ? "TRUE" : "FALSE"));
            processProperty(diff.m1Attribute);
        }
    }
    class PLMImpactingGetter extends PropertyGetter{
        PLMImpactingGetter() { super("PLMImpacting", 13); }
        @Override
        void visit_MappingDiff_VPLM_ATTRIBUTE(MappingDiff_VPLM_ATTRIBUTE diff){
            for(int i=0; i<2; i++) if(diff.getMapping(i)!=null) if(active(diff,i)) setValue(diff, i, (diff.getVplmSimple(i).isPLMImpacting(NCTX) ? "TRUE" : "FALSE"));
            processProperty(diff.m1Attribute);
        }
    }
    class CAADerivableGetter extends PropertyGetter{
        CAADerivableGetter() { super("CAADerivable", 9); }
        @Override
        void visit_MappingDiff_VPLM_ENTITY(MappingDiff_VPLM_ENTITY diff){
            // Entities whose mapping pattern is 1, 10 or 19 leave their slot null. If the old side
            // is pattern 10 and the new side has another pattern with CAADerivable true, old is
            // null and new is "TRUE", so the property is added.
            for(int i=0; i<2; i++) if(diff.getMapping(i)!=null) if(active(diff,i)) switch(diff.getMapping(i).getPattern(NCTX)) {
                case 1 :
                case 10 : 
                case 19 : // these patterns are skipped
                    break;
            default : setValue(diff, i, (((IVPLMCoreDictionaryBaseClass)diff.getOwnedVplmObject(i)).isCAADerivable(NCTX) ? "TRUE" : "FALSE"));
            }
            processProperty(diff.getM1Entity());
        }
    }
    class CustomerExpositionGetter extends PropertyGetter{
        CustomerExpositionGetter() { super("CustomerExposition", 10); }
        @Override
        void visit_MappingDiff_VPLM_ATTRIBUTE(MappingDiff_VPLM_ATTRIBUTE diff){
            for(int i=0; i<2; i++) if(diff.getMapping(i)!=null) if(active(diff,i)) setValue(diff, i, diff.getVplmSimple(i).getCustomerExposition(NCTX));
            processProperty(diff.m1Attribute);
        }
        @Override
        void visit_MappingDiff_VPLM_PACKAGE(MappingDiff_VPLM_PACKAGE diff){
            for(int i=0; i<2; i++) if(diff.getMapping(i)!=null) if(active(diff,i)) setValue(diff, i, diff.getOwnedVplmObject(i).getCustomerExposition(NCTX));
            processProperty(diff.m1Package);
        }
        @Override
        void visit_MappingDiff_VPLM_ENTITY(MappingDiff_VPLM_ENTITY diff){
            // Unlike CAADerivableGetter, pattern 1 is not in this skip list, so those entities do
            // get CustomerExposition.
            for(int i=0; i<2; i++) if(diff.getMapping(i)!=null) if(active(diff,i)) switch(diff.getMapping(i).getPattern(NCTX)) {
                case 10 :
                case 19 : // these patterns are skipped
                break;
                default : setValue(diff, i, (((IVPLMCoreDictionaryBaseClass)diff.getOwnedVplmObject(i)).getCustomerExposition(NCTX)));
            }
            processProperty(diff.getM1Entity());
        }
    }
    class ExtensibleGetter extends PropertyGetter{
        ExtensibleGetter() { super("Extensible", 11); }
        @Override
        void visit_MappingDiff_VPLM_ENTITY(MappingDiff_VPLM_ENTITY diff){
            for(int i=0; i<2; i++) if(diff.getMapping(i)!=null) if(active(diff,i)) switch(diff.getMapping(i).getPattern(NCTX)) {
            case 1 : 
            case 10 : 
            case 19 : // these patterns are skipped
                break;
            default : setValue(diff, i, (((IVPLMCoreDictionaryBaseClass)diff.getOwnedVplmObject(i)).isExtensible(NCTX) ? "TRUE" : "FALSE"));
            }
            processProperty(diff.getM1Entity());
        }
    }
    class _3DXMLExposedGetter extends PropertyGetter{
        _3DXMLExposedGetter() { super("3DXMLExposed", 8); }
        @Override
        void visit_MappingDiff_VPLM_ATTRIBUTE(MappingDiff_VPLM_ATTRIBUTE diff){
            for(int i=0; i<2; i++) if(diff.getMapping(i)!=null) if(active(diff,i)) setValue(diff, i, (diff.getVplmSimple(i).is3DXMLExposed(NCTX) ? "TRUE" : "FALSE"));
            processProperty(diff.m1Attribute);
        }
        @Override
        void visit_MappingDiff_VPLM_ENTITY(MappingDiff_VPLM_ENTITY diff){
            for(int i=0; i<2; i++) if(diff.getMapping(i)!=null) if(active(diff,i)) switch(diff.getMapping(i).getPattern(NCTX)) {
                case 10 :
                case 19 : // these patterns are skipped
                    break;
            default : setValue(diff, i, (((IVPLMCoreDictionaryBaseClass)diff.getOwnedVplmObject(i)).is3DXMLExposed(NCTX) ? "TRUE" : "FALSE"));
            }
            processProperty(diff.getM1Entity());
        }
    }
    class SpecializationGetter extends PropertyGetter{
        SpecializationGetter() { super("Specialization", 15); }
        @Override
        void visit_MappingDiff_VPLM_PACKAGE(MappingDiff_VPLM_PACKAGE diff){
            for(int i=0; i<2; i++) if(diff.getMapping(i)!=null) if(active(diff,i)) setValue(diff, i, (diff.getOwnedVplmObject(i).isSpecialization(NCTX) ? "TRUE" : "FALSE"));
            processProperty(diff.m1Package);
        }
    }
    
    class DeploymentGetter extends PropertyGetter{
        DeploymentGetter() { super("Deployment", 16); }
        @Override
        void visit_MappingDiff_VPLM_PACKAGE(MappingDiff_VPLM_PACKAGE diff){
            for(int i=0; i<2; i++) if(diff.getMapping(i)!=null) if(active(diff,i)) setValue(diff, i, (diff.getOwnedVplmObject(i).isDeployment(NCTX) ? "TRUE" : "FALSE"));
            processProperty(diff.m1Package);
        }
    }
    
    class SpecializableGetter extends PropertyGetter{
        SpecializableGetter() { super("Specializable", 17); }
        @Override
        void visit_MappingDiff_VPLM_ENTITY(MappingDiff_VPLM_ENTITY diff){
            for(int i=0; i<2; i++) if(diff.getMapping(i)!=null) if(active(diff,i)) switch(diff.getMapping(i).getPattern(NCTX)) {
                case 10 :
                case 19 : // these patterns are skipped
                    break;
            default : setValue(diff, i, (((IVPLMCoreDictionaryBaseClass)diff.getOwnedVplmObject(i)).isSpecializable(NCTX) ? "TRUE" : "FALSE"));
            }
            processProperty(diff.getM1Entity());
        }
    }
    class CustomerExtensibleGetter extends PropertyGetter{
        CustomerExtensibleGetter() { super("CustomerExtensible", 18); }
        @Override
        void visit_MappingDiff_VPLM_ENTITY(MappingDiff_VPLM_ENTITY diff){
            for(int i=0; i<2; i++) if(diff.getMapping(i)!=null) if(active(diff,i)) switch(diff.getMapping(i).getPattern(NCTX)) {
            case 1 : 
            case 10 : 
            case 19 : // these patterns are skipped
                break;
            default : setValue(diff, i, (((IVPLMCoreDictionaryBaseClass)diff.getOwnedVplmObject(i)).isCustomerExtensible(NCTX) ? "TRUE" : "FALSE"));
            }
            processProperty(diff.getM1Entity());
        }
    }
    
    class CreateInstNameGetter extends PropertyGetter{
        CreateInstNameGetter() { super("CreateInstName", 19); }
        @Override
        void visit_MappingDiff_VPLM_ENTITY(MappingDiff_VPLM_ENTITY diff){
            // The skip list here is 1 and 10 only; pattern 19 entities get CreateInstName, taken
            // from getInstName as returned.
            for(int i=0; i<2; i++) if(diff.getMapping(i)!=null) if(active(diff,i)) switch(diff.getMapping(i).getPattern(NCTX)) {
            case 1 : 
            case 10 : // these patterns are skipped
                break;
            default : setValue(diff, i, (((IVPLMCoreDictionaryBaseClass)diff.getOwnedVplmObject(i)).getInstName(NCTX)));
            }
            processProperty(diff.getM1Entity());
        }
    }
    
    class DisciplineGetter extends PropertyGetter{
        DisciplineGetter() { super("Discipline", 20); }
        @Override
        void visit_MappingDiff_VPLM_ENTITY(MappingDiff_VPLM_ENTITY diff){
            for(int i=0; i<2; i++) if(diff.getMapping(i)!=null) if(active(diff,i)) switch(diff.getMapping(i).getPattern(NCTX)) {
                case 10 :
                case 19 : // these patterns are skipped
                    break;
            default : setValue(diff, i, (((IVPLMCoreDictionaryBaseClass)diff.getOwnedVplmObject(i)).isDiscipline(NCTX) ? "TRUE" : "FALSE"));
            }
            processProperty(diff.getM1Entity());
        }
    }
    class FacetedGetter extends PropertyGetter{
        FacetedGetter() { super("Faceted", 21); }
        @Override
        void visit_MappingDiff_VPLM_ATTRIBUTE(MappingDiff_VPLM_ATTRIBUTE diff){
            // The Faceted property is filled from isParametric.
            for(int i=0; i<2; i++) if(diff.getMapping(i)!=null) if(active(diff,i)) setValue(diff, i, (diff.getVplmSimple(i).isParametric(NCTX) ? "TRUE" : "FALSE"));
            processProperty(diff.m1Attribute);
        }
    }
    
    class ExtendedEnterpriseGetter extends PropertyGetter{
        ExtendedEnterpriseGetter() { super("ExtendedEnterprise", 22); }
        @Override
        void visit_MappingDiff_VPLM_ATTRIBUTE(MappingDiff_VPLM_ATTRIBUTE diff){
            for(int i=0; i<2; i++) if(diff.getMapping(i)!=null) if(active(diff,i)) setValue(diff, i, (diff.getVplmSimple(i).isExtendedEnterprise(NCTX) ? "TRUE" : "FALSE"));
            processProperty(diff.m1Attribute);
        }
    }
    class ArchitectureGetter extends PropertyGetter{
        ArchitectureGetter() { super("Architecture", 23); }
        @Override
        void visit_MappingDiff_VPLM_PACKAGE(MappingDiff_VPLM_PACKAGE diff){
            for(int i=0; i<2; i++) if(diff.getMapping(i)!=null) if(active(diff,i)) setValue(diff, i, diff.getOwnedVplmObject(i).getArchitecture(NCTX));
            processProperty(diff.m1Package);
        }
    }
    
    class TNRRemovableGetter extends PropertyGetter{
        TNRRemovableGetter() { super("TNRRemovable", 25); }
        @Override
        void visit_MappingDiff_VPLM_CLASS(MappingDiff_VPLM_CLASS diff){
            // Only an explicit Boolean.FALSE yields "FALSE"; true or null leaves the slot null, so
            // this property is only ever written with the value "FALSE".
            for(int i=0; i<2; i++) if(diff.getMapping(i)!=null) if(active(diff,i)) setValue(diff, i, (diff.isOrdinaryIDSet(i)==Boolean.FALSE ? "FALSE" : null));
            processProperty(diff.m1Type);
        }
    }
    class AdaptativeToMinorGetter extends PropertyGetter{
        /**
         * Feature 33 also gates the RerouteOnEffectivityChange, Orientation, SynchroSensitivity
         * and Semantics getters.
         */
        AdaptativeToMinorGetter() { super("AdaptativeToMinor", 33); }
        @Override
        void visit_MappingDiff_VPLM_PATHTYPE(MappingDiff_VPLM_PATHTYPE diff){
            for(int i=0; i<2; i++) if(diff.getMapping(i)!=null) if(active(diff,i)) {
                final String flag;
                // Tri-state mapping: YES gives "TRUE", NO gives "FALSE", UNDEFINED gives null, and
                // null counts as no property in processProperty.
                switch (diff.getOwnedVplmObject(i).getAdaptativeToMinor(NCTX)){
                case YES: flag = "TRUE";
                    break;
                case NO: flag = "FALSE";
                    break;
                case UNDEFINED: flag = null;
                    break;
                // Reached only for an enum constant this switch does not list.
                default : throw new IncompatibleClassChangeError();
                }
                setValue(diff, i, flag);
            }
            processProperty(diff.getM1PathType());
        }
    }
    class RerouteOnEffectivityChangeGetter extends PropertyGetter{
        RerouteOnEffectivityChangeGetter() { super("RerouteOnEffectivityChange", 33); }
        @Override
        void visit_MappingDiff_VPLM_PATHTYPE(MappingDiff_VPLM_PATHTYPE diff){
            for(int i=0; i<2; i++) if(diff.getMapping(i)!=null) if(active(diff,i)) {
                final String flag;
                // Same tri-state mapping as AdaptativeToMinorGetter, with the same error for an
                // unlisted constant.
                switch (diff.getOwnedVplmObject(i).getRerouteOnEffectivityChange(NCTX)){
                case YES: flag = "TRUE";
                    break;
                case NO: flag = "FALSE";
                    break;
                case UNDEFINED: flag = null;
                    break;
                default : throw new IncompatibleClassChangeError();
                }
                setValue(diff, i, flag);
            }
            processProperty(diff.getM1PathType());
        }
    }
    class OrientationGetter extends PropertyGetter{
        OrientationGetter() { super("Orientation", 33); }
        @Override
        void visit_MappingDiff_VPLM_PATHTYPE(MappingDiff_VPLM_PATHTYPE diff){
            // The orientation string is stored as returned, subject only to empty-to-null
            // normalisation and hardcoding.
            for(int i=0; i<2; i++) if(diff.getMapping(i)!=null) if(active(diff,i)) setValue(diff, i, diff.getOwnedVplmObject(i).getOrientation(NCTX));
            processProperty(diff.getM1PathType());
        }
    }
    class SynchroSensitivityGetter extends PropertyGetter{
        SynchroSensitivityGetter() { super("SynchroSensitivity", 33); }
        @Override
        void visit_MappingDiff_VPLM_PATHTYPE(MappingDiff_VPLM_PATHTYPE diff){
            for(int i=0; i<2; i++) if(diff.getMapping(i)!=null) if(active(diff,i)) setValue(diff, i, diff.getOwnedVplmObject(i).getSynchroSensitivity(NCTX));
            processProperty(diff.getM1PathType());
        }
    }
    class SemanticsGetter extends PropertyGetter{
        SemanticsGetter() { super("Semantics", 33); }
        @Override
        void visit_MappingDiff_VPLM_PATHTYPE(MappingDiff_VPLM_PATHTYPE diff){
            // Semantics is copied through in the same way as Orientation.
            for(int i=0; i<2; i++) if(diff.getMapping(i)!=null) if(active(diff,i)) setValue(diff, i, diff.getOwnedVplmObject(i).getSemantics(NCTX));
            processProperty(diff.getM1PathType());
        }
    }
    class PublicResourceURIGetter extends PropertyGetter{
        PublicResourceURIGetter() { super("PublicResourceURI", 35); }
        @Override
        void visit_MappingDiff_VPLM_CLASS(MappingDiff_VPLM_CLASS diff){
            // A failure reading the URI, or inside setValue, is rethrown as MQLGeneratorException
            // labelled with the diff and the getter name.
            for(int i=0; i<2; i++) if(diff.getMapping(i)!=null) if(active(diff,i)) try {
                setValue(diff, i, diff.getOwnedVplmObject(i).getPublicResourceURI(NCTX));
            } catch (Exception e) {
                throw new MQLGeneratorException(diff+" : getPublicResourceURI", e);
            }
            processProperty(diff.m1Type);
        }
    }
    class PublicResourceURIGetter2 extends PropertyGetter{
        /**
         * Same property name as PublicResourceURIGetter but under feature 36, and it applies to
         * relation-class diffs instead of class diffs.
         */
        PublicResourceURIGetter2() { super("PublicResourceURI", 36); }
        @Override
        void visit_MappingDiff_VPLM_RELATIONCLASS(MappingDiff_VPLM_RELATIONCLASS diff) {
            for(int i=0; i<2; i++) if(diff.getMapping(i)!=null) if(active(diff,i)) try {
                // Only mappings holding a relation type are read; for other mappings the slot
                // stays null. The cast to Object lets this instanceof compile whatever the static
                // return type of getMapping is.
                if((Object)diff.getMapping(i) instanceof IMappingHoldingVPLMRelationType){
                    setValue(diff, i, ((IVPLMCoreDictionaryRelationType)diff.getOwnedVplmObject(i)).getPublicResourceURI(NCTX));
                }
            } catch (Exception e) {
                throw new MQLGeneratorException(diff+" : getPublicResourceURI", e);
            }
            // Compared against the M1 relationship, not m1Type.
            processProperty(diff.m1Relationship);
        }
    }
    class ManipulationUnitGetter extends PropertyGetter{
        ManipulationUnitGetter() { super("ManipulationUnit", 38); }
        @Override
        void visit_MappingDiff_VPLM_ATTRIBUTE(MappingDiff_VPLM_ATTRIBUTE diff){
            for(int i=0; i<2; i++) if(diff.getMapping(i)!=null) if(active(diff,i)) try {
                // Failures are wrapped the same way as in the URI getters.
                setValue(diff, i, diff.getOwnedVplmObject(i).getManipulationUnit(NCTX));
            } catch (Exception e) {
                throw new MQLGeneratorException(diff+" : getManipulationUnit", e);
            }
            processProperty(diff.m1Attribute);
        }
    }
    class ManipulationUnitGetter2 extends PropertyGetter{
        /**
         * Reads the same value as ManipulationUnitGetter but under the property name
         * IPML.ManipulationUnit, and only on sides where feature 38 is inactive. For any one side,
         * at most one of the two getters therefore fills its slot.
         */
        ManipulationUnitGetter2() { super("IPML.ManipulationUnit", 38, ActivationMode.REVERSED); }
        @Override
        void visit_MappingDiff_VPLM_ATTRIBUTE(MappingDiff_VPLM_ATTRIBUTE diff){
            for(int i=0; i<2; i++) if(diff.getMapping(i)!=null) if(active(diff,i)) try {
                // Uses the same dictionary call as ManipulationUnitGetter, so only the property
                // name and the activation test differ.
                setValue(diff, i, diff.getOwnedVplmObject(i).getManipulationUnit(NCTX));
            } catch (Exception e) {
                throw new MQLGeneratorException(diff+" : getManipulationUnit", e);
            }
            processProperty(diff.m1Attribute);
        }
    }

}
