package com.calnera.vplm.m1mapping;

import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryAttribute;

import java.io.IOException;
import java.io.Writer;

import matrix.db.AttributeType;
import matrix.db.Context;
import matrix.db.RelationshipType;

/**
 * M1/VPLM Mapping between a VPLM Simple Attribute and a M1 Basic
 *
 */
public class Mapping_VPLM_SIMPLE_BASIC
        extends Mapping_VPLM_ATTRIBUTE
        implements IMappingHoldingM1Basic
{
  /** M1 Basic name */
  protected final String m1Basic;

  /** Default M1 Attribute and Relationship names, or null */
  protected final String m1DefaultAttribute;
  protected final String m1DefaultRelationship;

  /**
   * Basic Mapping Constructor
   * 
   * @param theManager
   *            The Manager of this Mapping
   * @param theVplmObj
   *            The underlying VPLM Simple Attribute
   * @param theM1Basic
   *            The M1 Basic name
   * @param theParent
   *            The Parent Mapping
   */
  Mapping_VPLM_SIMPLE_BASIC(MappingManager theManager, IVPLMCoreDictionaryAttribute theVplmObj,
                            String theM1Basic, Mapping theParent)
  {
    // The M1 ID is derived from the basic name, e.g. "bas@owner"; this class has no explicit-ID
    // constructor.
    this(theManager, theVplmObj, theM1Basic, null, null, theParent);
  }

  /**
   * Basic Mapping Constructor with the default M1 Attribute and Relationship (each may be null)
   */
  Mapping_VPLM_SIMPLE_BASIC(MappingManager theManager, IVPLMCoreDictionaryAttribute theVplmObj,
                            String theM1Basic, String theM1Attribute, String theM1Relationship, Mapping theParent)
  {
    super(theManager, theVplmObj, theParent, getM1Id(theM1Basic));
    m1Basic = theM1Basic;
    m1DefaultAttribute = theM1Attribute;
    m1DefaultRelationship = theM1Relationship;
  }

  /**
   * Gets M1 ID for M1 Basic name
   * 
   * @param theBasic
   *            The M1 Basic name
   * @return The M1 ID
   */
  static String getM1Id(String theBasic)
  {
    // Prefix "bas@" keeps basic IDs apart from attribute IDs with the same name.
    return "bas@" + theBasic;
  }

  @Override
  void dump(Context context, Writer theOutput, String indent)
      throws IOException
  {
    theOutput.write(indent + "<!-- Basic -->\n");
    theOutput.write(indent + "<pattern.VPLM_SIMPLE_BASIC>\n");
    theOutput.write(indent + "  <vplm.Simple name=\"" + getVplmSimple(context).getName(context) + "\" />\n");
    // The default attribute and relationship come before the basic, where the loader reads them.
    if (m1DefaultAttribute != null)
      theOutput.write(indent + "  <m1.attribute name=\"" + m1DefaultAttribute + "\" />\n");
    if (m1DefaultRelationship != null)
      theOutput.write(indent + "  <m1.relationship name=\"" + m1DefaultRelationship + "\" />\n");
    // No blank line follows, unlike the package and entity dumps.
    theOutput.write(indent + "  <m1.basic name=\"" + getM1Basic(context) + "\" />\n");
    dumpOtherElems(theOutput, indent + "  ");
    theOutput.write(indent + "</pattern.VPLM_SIMPLE_BASIC>\n\n");
  }

  @Override
  public int getPattern(Context context)
  {
    return Mapping.VPLM_SIMPLE_BASIC;
  }

  @Override
  public String getPatternName(Context context)
  {
    return "VPLM_SIMPLE_BASIC";
  }

  @Override
  public String getM1Basic(Context context)
  {
    return m1Basic;
  }

  public AttributeType getDefaultM1Attribute(Context context)
  {
    return (m1DefaultAttribute != null) ? new AttributeType(m1DefaultAttribute) : null;
  }

  public RelationshipType getDefaultM1Relationship(Context context)
  {
    return (m1DefaultRelationship != null) ? new RelationshipType(m1DefaultRelationship) : null;
  }

  @Override
  public void accept(MappingVisitor theVisitor)
  {
    theVisitor.visit_Mapping_VPLM_SIMPLE_BASIC(this);
  }
}
