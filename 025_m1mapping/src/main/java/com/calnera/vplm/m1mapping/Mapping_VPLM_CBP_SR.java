package com.calnera.vplm.m1mapping;

import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryRelation;

import java.io.IOException;
import java.io.Writer;

import matrix.db.Context;
import matrix.db.RelationshipType;

/**
 * Association between a mapped Relationship (VPLM_RELATIONSHIP) and a SR of paired Instance (VPLM_PI).
 * Used to find the pointed document by a SR (and so a dataset) (reverse query).
 */
public class Mapping_VPLM_CBP_SR extends Mapping
      implements IMappingHoldingVPLMRelation,
                 IMappingHoldingM1RelationshipType

{
   /**
    * Only the value 2 means "from"; any other value, not just a fixed "to" code, is treated as
    * "to".
    */
   protected final int m1End; // relationship end: 2 is "from", otherwise "to"

   /**
    * Constructor.
    * @param vplmRelation Dictionary SR Relation
    * @param m1End end of the parent Relationship pattern mapped
    * @param parent Parent pattern mapped (same semantic than BO end is linked to), supported is VPM_RELATIONSHIP
    */
   Mapping_VPLM_CBP_SR(Context context, MappingManager mappingManager, IVPLMCoreDictionaryRelation vplmRelation, int m1End, Mapping parent)
   {
      // The identifier is taken from the parent's M1 relationship name and this end, so the parent
      // must implement IMappingHoldingM1RelationshipType or the cast fails at construction.
      super(mappingManager, vplmRelation, parent, Mapping_VPLM_RELATIONSHIP.getM1Id(((IMappingHoldingM1RelationshipType) parent).getM1Relationship(context).getName(), m1End));
      this.m1End = m1End;
   }

   /**
    * Dump the Mapping data (created for mapping loader) on Writer.
    */
   void dump(Context context, Writer val, String spacer) throws IOException {
      val.write(spacer + "<!-- RelationshipEnd mapped on SR -->" + "\n");
      val.write(spacer + "<pattern.VPLM_CBP_SR>" + "\n");
      // Rel
      val.write(spacer + "  <vplm.SubRelationship name=\"" + getVplmSubRelationship(context).getName(context) + "\" />" + "\n");
      // Any m1End other than 2 is written as "to".
      val.write(spacer + "  <m1.relationship end=" + "\"" + (m1End == 2 ? "from" : "to") + "\" />" + "\n");
      val.write(spacer + "</pattern.VPLM_CBP_SR>" + "\n\n");
   }

   /**
    * Get the Pattern identifier from Mapping, it should be unique for all endian data file.
    */
   public int getPattern(Context context) {
      return (Mapping.VPLM_CBP_SR);
   }

   /**
    * Get the Pattern name from Mapping, it should be unique for all endian data file.
    */
   public String getPatternName(Context context) {
      return ("VPLM_CBP_SR");
   }

   /**
    * Get the VPM SubRelationship for this Mapping.
    */
   public IVPLMCoreDictionaryRelation getVplmSubRelationship(Context context) {
      return ((IVPLMCoreDictionaryRelation) vplmObj);
   }


   // [M1 Data]

   /**
    * Get the M1 Relationship for this Mapping.
    * It's the same than VPLM_RELATIONSHIP to be coherent in M1 between SR and the parent Rel.
    */
   public RelationshipType getM1Relationship(Context context) {
      // The relationship is always read from the parent, so the SR and its parent relationship
      // cannot map to different M1 relationships.
      return (((IMappingHoldingM1RelationshipType) getParent(context)).getM1Relationship(context));
   }
   /**
    * Get the M1 End for this Mapping.
    * Used to know where to attach the document on the link.
    */
   public int getM1End(Context context) {
      return (m1End);
   }

   /**
    * Accept to external mapping visitor.
    */
   public void accept(MappingVisitor visitor) {
      visitor.visit_Mapping_VPLM_CBP_SR(this);
   }

}
