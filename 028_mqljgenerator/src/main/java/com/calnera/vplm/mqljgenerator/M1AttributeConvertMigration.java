/*
 * Holds the inputs of an attribute conversion migration: source and target attribute ids, their
 * type codes and a string-to-string mapping table. It is built with Command.TRANSITION, and accept
 * routes it to visit_M1AttributeConvertMigration.
 */
package com.calnera.vplm.mqljgenerator;

import java.util.Map;

class M1AttributeConvertMigration extends M1DataMigration
{
    private final M1Id sourceAtt;
    private final M1Id targetAtt;
    private final int  sourceAttType;
    private final int  targetAttType;
    /**
     * Stored as given, with no copy or null check, so later changes by the caller show through
     * getMappingTable.
     */
    private final Map<String,String> mappingTable;

    M1AttributeConvertMigration(MQLGenerator _gen, M1Id sourceAtt, M1Id targetAtt, int sourceAttType, int targetAttType, Map<String,String> mappingTable)
    {
        super(_gen, Command.TRANSITION);
        this.sourceAtt = sourceAtt;
        this.targetAtt = targetAtt;
        this.sourceAttType = sourceAttType;
        this.targetAttType = targetAttType;
        this.mappingTable = mappingTable;
    }
    M1Id getSourceAttribute() { return sourceAtt; }
    M1Id getTargetAttribute() { return targetAtt; }
    int getSourceAttributeType() { return sourceAttType; }
    int getTargetAttributeType() { return targetAttType; }
    Map<String,String> getMappingTable() { return mappingTable; }

    void accept(M1ElementVisitor visitor) { visitor.visit_M1AttributeConvertMigration(this); }
}
