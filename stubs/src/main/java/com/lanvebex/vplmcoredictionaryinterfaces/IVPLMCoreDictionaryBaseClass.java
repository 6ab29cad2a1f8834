// Stand-in for the platform's dictionary class: a type, relation type, path type or extension with its attributes, read by the metadata dictionary stand-in.
package com.lanvebex.vplmcoredictionaryinterfaces;

import java.util.List;
import matrix.db.Context;

public interface IVPLMCoreDictionaryBaseClass extends IVPLMCoreDictionaryBaseObject {
    IVPLMCoreDictionaryBaseClass getSuperType(Context ctx);

    <T extends IVPLMCoreDictionaryBaseClass> List<T> getSubTypes(Context ctx, boolean recursive);

    boolean isKindOf(Context ctx, String name);

    boolean isKindOf(Context ctx, IVPLMCoreDictionaryBaseClass other);

    String getCoreType(Context ctx);

    String getCustomerExposition(Context ctx);

    String getInstName(Context ctx);

    boolean isAbstract(Context ctx);

    boolean is3DXMLExposed(Context ctx);

    boolean isCAADerivable(Context ctx);

    boolean isCustomerExtensible(Context ctx);

    boolean isDiscipline(Context ctx);

    boolean isExtensible(Context ctx);

    boolean isSpecializable(Context ctx);

    List<IVPLMCoreDictionaryAttribute> getAttributes(Context ctx, boolean inherited);

    IVPLMCoreDictionaryAttribute getAttribute(Context ctx, String name);

    List<IVPLMCoreDictionaryVolatile> getVolatiles(Context ctx, boolean inherited);

    IVPLMCoreDictionaryVolatile getVolatile(Context ctx, String name);

    List<IVPLMCoreDictionaryPathType> getPathTypes(Context ctx, boolean inherited);

    IVPLMCoreDictionaryPathType getPathType(Context ctx, String name, boolean inherited);

    List<IVPLMCoreDictionaryDefinedRelation> getDefinedRelations(Context ctx, boolean inherited);

    IVPLMCoreDictionaryDefinedRelation getDefinedRelation(Context ctx, String name);

    IVPLMCoreDictionaryIdentifierSet getIdentifierSet(Context ctx);

    IVPLMCoreDictionaryIdentifierSet getIdentifierSet(Context ctx, boolean inherited);

    List<IVPLMCoreDictionaryUnique> getUniques(Context ctx);

    List<IVPLMCoreDictionaryUnique> getPerfosIndexes(Context ctx);

    /** The attributes of the class, inherited ones included. */
    default List<IVPLMCoreDictionaryAttribute> getAttributes(Context ctx) {
        return getAttributes(ctx, true);
    }
}
