/*
 * Maps a VPLM relationship end to one end of the M1 relationship held by its parent mapping, and
 * writes that pairing as an XML block. It keeps only the end number and takes the relationship
 * name from the parent. Its M1 ID uses the same "rel@" format as Mapping_VPLM_RELATIONSHIP, so
 * Mapping_VPLM_REL.getRelationshipEndMapping can find it by relationship name and end number.
 */
package com.calnera.vplm.m1mapping;

import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryDefinedRelation;

import java.io.IOException;
import java.io.Writer;

import matrix.db.Context;
import matrix.db.RelationshipType;

/**
 * M1/VPLM Mapping between a VPLM Relationship End and a M1 Relationship end
 */
public class Mapping_VPLM_RELATIONSHIP_END
        extends Mapping
        implements IMappingHoldingVPLMDefinedRelation,
                   IMappingHoldingM1RelationshipType
{
  /** M1 End */
  protected final int m1End;

  /**
   * Relationship End Mapping Constructor
   * 
   * @param context
   *            The ENOVIA Context
   * @param theManager
   *            The Manager of this Mapping
   * @param theVplmObj
   *            The underlying VPLM Relationship
   * @param theM1End
   *            The M1 End
   * @param theParent
   *            The Parent Mapping
   */
  Mapping_VPLM_RELATIONSHIP_END(Context context, MappingManager theManager, IVPLMCoreDictionaryDefinedRelation theVplmObj,
                                int theM1End, Mapping theParent)
  {
    // The parent must implement IMappingHoldingM1RelationshipType, or the cast throws
    // ClassCastException; a null parent fails with NullPointerException. For example, parent
    // relationship "Owns" with end 2 gives the ID "rel@Owns@2". The context is used only for this
    // lookup.
    super(theManager, theVplmObj, theParent, Mapping_VPLM_RELATIONSHIP.getM1Id(((IMappingHoldingM1RelationshipType)theParent).getM1Relationship(
                                                                                                                                                context)
                                                                                                                       .getName(),
                                                                               theM1End));
    m1End = theM1End;
  }

  @Override
  void dump(Context context, Writer theOutput, String indent)
      throws IOException
  {
    theOutput.write(indent + "<!-- RelationshipEnd -->\n");
    theOutput.write(indent + "<pattern.VPLM_RELATIONSHIP_END>\n");
    theOutput.write(indent + "  <vplm.Relationship name=\"" + getVplmRelationship(context).getName(context) + "\" />\n");
    // Only end 2 is written as "from"; every other value, including 0 and 1, is written as "to".
    theOutput.write(indent + "  <m1.relationship end=\"" + ((m1End == 2) ? "from" : "to") + "\" />\n");
    theOutput.write(indent + "</pattern.VPLM_RELATIONSHIP_END>\n\n");
  }

  @Override
  public int getPattern(Context context)
  {
    return Mapping.VPLM_RELATIONSHIP_END;
  }

  @Override
  public String getPatternName(Context context)
  {
    return "VPLM_RELATIONSHIP_END";
  }

  @Override
  public IVPLMCoreDictionaryDefinedRelation getVplmRelationship(Context context)
  {
    // The cast is valid because the constructor only accepts an
    // IVPLMCoreDictionaryDefinedRelation.
    return (IVPLMCoreDictionaryDefinedRelation)vplmObj;
  }

  @Override
  public RelationshipType getM1Relationship(Context context)
  {
    // No relationship name is stored here, so every call reads it from the parent.
    return ((IMappingHoldingM1RelationshipType)getParent(context)).getM1Relationship(context);
  }

  public int getM1End(Context context)
  {
    return m1End;
  }

  @Override
  public void accept(MappingVisitor theVisitor)
  {
    theVisitor.visit_Mapping_VPLM_RELATIONSHIP_END(this);
  }
}
