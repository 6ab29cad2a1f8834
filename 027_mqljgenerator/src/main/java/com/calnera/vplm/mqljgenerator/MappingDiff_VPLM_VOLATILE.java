/*
 * Holds one volatile-attribute mapping per environment and exposes its M1 native attribute, its
 * VPLM volatile object and the m1Attribute field to the generator, with accept dispatching to a
 * visitor. getM1NativeAttributeOwner works out which M1 admin object owns a local attribute from
 * the attribute's name and the parent mapping's pattern.
 */
package com.calnera.vplm.mqljgenerator;

import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryVolatile;
import com.calnera.vplm.m1mapping.Mapping_VPLM_VOLATILE;

import matrix.db.AttributeType;
import matrix.db.ErrorObject;

class MappingDiff_VPLM_VOLATILE
    extends MappingDiff
{
    private final Mapping_VPLM_VOLATILE[] map = new Mapping_VPLM_VOLATILE[2];

    M1Attribute m1Attribute;

    MappingDiff_VPLM_VOLATILE(MQLGenerator gen,
                              Mapping_VPLM_VOLATILE first,
                              Mapping_VPLM_VOLATILE second)
    {
        super(gen);
        map[0] = first;
        map[1] = second;
        // getOwnedM1AdminObjects returns a one-element array holding null until this field is
        // assigned.
        this.m1Attribute = null;
    }

    @Override
    void accept(MappingDiffVisitor visitor) {
        visitor.visit_MappingDiff_VPLM_VOLATILE(this);
    }

    @Override
    Mapping_VPLM_VOLATILE getMapping(int envId) { return map[envId]; }

    @Override
    ErrorObject<?>[] getOwnedM1NativeObjects(int envId) {
        return new ErrorObject<?>[] { map[envId].getM1Attribute(NCTX) };
    }

    @Override
    IVPLMCoreDictionaryVolatile getOwnedVplmObject(int envId) {
        return map[envId].getVplmVolatile(NCTX);
    }

    @Override
    M1AdminObject[] getOwnedM1AdminObjects() {
        return new M1AdminObject[] { m1Attribute };
    }

    protected AttributeType getM1NativeAttribute(final int envId) {
        return map[envId].getM1Attribute(NCTX);
    }

    protected boolean _isM1NativeAttributeLocal(final int envId) {
        return map[envId].isM1AttributeLocal(NCTX);
    }

    protected IVPLMCoreDictionaryVolatile getVplmVolatile(final int envId) {
        return map[envId].getVplmVolatile(NCTX);
    }

    protected M1Id getM1NativeAttributeOwner(final int envId) {
        // Non-local attributes have no owner and return null.
        M1Id owner = null;
        if(_isM1NativeAttributeLocal(envId)) {
            String attrName  = getM1NativeAttribute(envId).getName();
            // The owner is everything before the last dot, so "A.b.c" gives pos 3 and owner "A.b";
            // pos 0 (leading dot) or -1 (no dot) is rejected.
            int pos          = attrName.lastIndexOf('.');
            if(pos <= 0)
                throw new MQLGeneratorException(this + " : wrong local attribute format, \'.\' character expected");

            String ownerName = attrName.substring(0, pos);
            // The parent mapping's pattern picks the admin kind: 0 type, 1 interface, 2 and 18
            // relationship, 19 path type; any other pattern throws with its pattern name.
            switch( getMapping(envId).getParent(NCTX).getPattern(NCTX) ) {
                case 0 : owner = gen.getM1Id(M1Id.AdminType.TYPE, ownerName); break;
                case 1 : owner = gen.getM1Id(M1Id.AdminType.INTERFACE, ownerName); break;
                case 18:
                case 2 : owner = gen.getM1Id(M1Id.AdminType.RELATIONSHIP, ownerName); break;
                case 19: owner = gen.getM1Id(M1Id.AdminType.PATHTYPE, ownerName); break;
                default:
                    throw new MQLGeneratorException(this + " : unsupported local attribute owner mapping pattern " +
                                                    getMapping(envId).getParent(NCTX).getPatternName(NCTX));
            }
        }
        return owner;
    }
}
