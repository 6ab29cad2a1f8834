/*
 * Holds the inputs of a migration from a source relationship, attribute and rank attribute to one
 * target attribute, plus a cleanup flag. It is built with Command.TRANSITION, stores its values as
 * given, and accept routes it to visit_M1AttributeMultivalMigration.
 */
package com.calnera.vplm.mqljgenerator;

class M1AttributeMultivalMigration extends M1DataMigration
{
    private final M1Id sourceRel;
    private final M1Id sourceAtt;
    private final M1Id sourceRankAtt;
    private final M1Id targetAtt;
    /**
     * Readable both directly within the package and through getCleanUp.
     */
    final boolean cleanup;

    M1AttributeMultivalMigration(MQLGenerator _gen, M1Id sourceRel, M1Id sourceAtt, M1Id sourceRankAtt, M1Id targetAtt, boolean cleanup)
    {
        super(_gen, Command.TRANSITION);
        this.sourceRel = sourceRel;
        this.sourceAtt = sourceAtt;
        this.sourceRankAtt = sourceRankAtt;
        this.targetAtt = targetAtt;
        this.cleanup = cleanup;
    }
    M1Id getSourceRelationship() { return sourceRel; }
    M1Id getSourceAttribute() { return sourceAtt; }
    M1Id getSourceRankAttribute() { return sourceRankAtt; }
    M1Id getTargetAttribute() { return targetAtt; }
    boolean getCleanUp() { return cleanup; }

    void accept(M1ElementVisitor visitor) { visitor.visit_M1AttributeMultivalMigration(this); }
}
