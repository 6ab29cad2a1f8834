package com.calnera.vplm.m1mapping;

import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryDefinedRelation;

import java.io.IOException;
import java.io.Writer;

import matrix.db.Context;
import matrix.db.RelationshipType;

/**
 * M1/VPLM Mapping between a VPLM Relationship and a M1 Relationship together with direction
 */
public class Mapping_VPLM_RELATIONSHIP
        extends Mapping
        implements IMappingHoldingVPLMDefinedRelation,
                   IMappingHoldingM1RelationshipType
{
  /** M1 Relationship Type name */
  protected final String m1RelationshipTypeName;

  /** M1 Direction */
  protected final int m1Direction;

  /**
   * Relationship Mapping Constructor
   * 
   * @param theManager
   *            The Manager of this Mapping
   * @param theVplmObj
   *            The underlying VPLM Relationship
   * @param theM1Type
   *            The M1 Relationship Type name.
   * @param theM1Direction
   *            The M1 Direction (0 for from-to, otherwise to-from)
   * @param theParent
   *            The Parent Mapping
   */
  Mapping_VPLM_RELATIONSHIP(MappingManager theManager, IVPLMCoreDictionaryDefinedRelation theVplmObj,
                            String theM1Type, int theM1Direction, Mapping theParent)
  {
    // The direction is part of the ID, so the same relationship mapped in both directions yields
    // two distinct IDs.
    super(theManager, theVplmObj, theParent, getM1Id(theM1Type, theM1Direction));
    m1RelationshipTypeName = theM1Type;
    m1Direction = theM1Direction;
  }

  /**
   * Gets M1 ID for the M1 Relationship Type name and direction
   * 
   * @param theM1Type
   *            The M1 Relationship Type name
   * @param theM1Dir
   *            The Direction into M1
   * @return The M1 ID
   */
  static String getM1Id(String theM1Type, int theM1Dir)
  {
    StringBuffer theM1id;
    theM1id = new StringBuffer();
    // For type "Owns" and direction 0 the ID is "rel@Owns@0".
    theM1id.append("rel@").append(theM1Type).append('@').append(theM1Dir);
    return theM1id.toString();
  }

  @Override
  void dump(Context context, Writer theOutput, String indent)
      throws IOException
  {
    theOutput.write(indent + "<!-- Relationship -->\n");
    theOutput.write(indent + "<pattern.VPLM_RELATIONSHIP>\n");
    theOutput.write(indent + "  <vplm.Relationship name=\"" + getVplmRelationship(context).getName(context) + "\" />\n");
    theOutput.write(indent + "  <m1.relationship name=\"" + m1RelationshipTypeName + "\"");
    // Only 0 means from-to; every other value, including negative ones, is written as to-from.
    theOutput.write(" direction=\"" + ((m1Direction == 0) ? "from-to" : "to-from") + "\" />\n");
    theOutput.write(indent + "</pattern.VPLM_RELATIONSHIP>\n\n");
  }

  @Override
  public int getPattern(Context context)
  {
    return Mapping.VPLM_RELATIONSHIP;
  }

  @Override
  public String getPatternName(Context context)
  {
    return "VPLM_RELATIONSHIP";
  }

  @Override
  public IVPLMCoreDictionaryDefinedRelation getVplmRelationship(Context context)
  {
    return (IVPLMCoreDictionaryDefinedRelation)vplmObj;
  }

  @Override
  public RelationshipType getM1Relationship(Context context)
  {
    return new RelationshipType(m1RelationshipTypeName);
  }

  public int getM1Direction(Context context)
  {
    return m1Direction;
  }

  @Override
  public void accept(MappingVisitor theVisitor)
  {
    theVisitor.visit_Mapping_VPLM_RELATIONSHIP(this);
  }
}
