/*
 * Holds a TRANSITION data migration defined by three ids (source relationship, source interface,
 * target relationship) and hands itself to the visitor method written for this type.
 */
package com.calnera.vplm.mqljgenerator;

class M1ConnectionMigration extends M1DataMigration
{
    private final M1Id sourceRel;
    private final M1Id sourceItf;
    private final M1Id targetRel;

    M1ConnectionMigration(MQLGenerator gen, M1Id sRel, M1Id sItf, M1Id tRel)
    {
        // The command is fixed to TRANSITION, and the ids are stored as given without null checks.
        super(gen, Command.TRANSITION);
        sourceRel = sRel;
        sourceItf = sItf;
        targetRel = tRel;
    }

    M1Id getSourceRelationship()
    {
        return sourceRel;
    }

    M1Id getSourceInterface()
    {
        return sourceItf;
    }

    M1Id getTargetRelationship()
    {
        return targetRel;
    }

    void accept(M1ElementVisitor visitor)
    {
        // Double dispatch picks the visitor's handler for this type.
        visitor.visit_M1ConnectionMigration(this);
    }

}
