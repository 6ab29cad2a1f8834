package com.calnera.vplm.m1mapping;

import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryAttribute;

import java.io.IOException;
import java.io.Writer;

import matrix.db.AttributeType;
import matrix.db.Context;

/**
 * M1/VPLM Mapping between a VPLM Simple Attribute and a M1 Attribute
 */
public class Mapping_VPLM_SIMPLE
        extends Mapping_VPLM_ATTRIBUTE
        implements IMappingHoldingM1AttributeType
{
  /** M1 Attribute Type name */
  protected final String m1AttributeTypeName;

  /** Whether M1 Attribute is local */
  protected final boolean m1LocalAtt;

  /**
   * Simple Attribute Mapping Constructor
   * 
   * @param theManager
   *            The Manager of this Mapping
   * @param theVplmObj
   *            The underlying VPLM Simple Attribute
   * @param theM1Att
   *            The M1 Attribute name
   * @param theParent
   *            The Parent Mapping
   * @param theM1Local
   *            Whether M1 Attribute is local
   */
  Mapping_VPLM_SIMPLE(MappingManager theManager, IVPLMCoreDictionaryAttribute theVplmObj,
                      String theM1Att, Mapping theParent, boolean theM1Local)
  {
    // The M1 ID is derived from the attribute name, e.g. "att@Weight"; the other constructor takes
    // an explicit ID.
    super(theManager, theVplmObj, theParent, getM1Id(theM1Att));
    m1AttributeTypeName = theM1Att;
    m1LocalAtt = theM1Local;
  }

  /**
   * Simple Attribute Mapping Constructor
   * 
   * @param theManager
   *            The Manager of this Mapping
   * @param theVplmObj
   *            The underlying VPLM Simple Attribute
   * @param theM1Att
   *            The M1 Attribute name
   * @param theParent
   *            The Parent Mapping
   * @param theM1Local
   *            Whether M1 Attribute is local
   * @param theM1Id
   *            The M1 ID
   */
  Mapping_VPLM_SIMPLE(MappingManager theManager, IVPLMCoreDictionaryAttribute theVplmObj,
                      String theM1Att, Mapping theParent, boolean theM1Local, String theM1Id)
  {
    super(theManager, theVplmObj, theParent, theM1Id);
    m1AttributeTypeName = theM1Att;
    m1LocalAtt = theM1Local;
  }

  /**
   * Gets M1 ID for M1 Attribute name
   * 
   * @param theM1Att
   *            The M1 Attribute name
   * @return The M1 ID
   */
  static String getM1Id(String theM1Att)
  {
    // Prefix "att@" separates attribute IDs from basics ("bas@") and constants ("cst@").
    return "att@" + theM1Att;
  }

  @Override
  void dump(Context context, Writer theOutput, String indent)
      throws IOException
  {
    theOutput.write(indent + "<!-- Simple -->\n");
    theOutput.write(indent + "<pattern.VPLM_SIMPLE>\n");
    theOutput.write(indent + "  <vplm.Simple name=\"" + getVplmSimple(context).getName(context) + "\" />\n");
    theOutput.write(indent + "  <m1.attribute name=\"" + m1AttributeTypeName + "\"");

    // The local attribute is emitted only when true.
    if (m1LocalAtt)
    {
      theOutput.write(" local=\"yes\"");
    }
    theOutput.write(" />\n");

    // Unlike entity mappings, attribute mappings dump no externals and pass no context to
    // dumpOtherElems.
    dumpOtherElems(theOutput, indent + "  ");
    theOutput.write(indent + "</pattern.VPLM_SIMPLE>\n\n");
  }

  @Override
  public int getPattern(Context context)
  {
    return Mapping.VPLM_SIMPLE;
  }

  @Override
  public String getPatternName(Context context)
  {
    return "VPLM_SIMPLE";
  }

  @Override
  public AttributeType getM1Attribute(Context context)
  {
    return new AttributeType(m1AttributeTypeName);
  }

  @Override
  public boolean isM1AttributeLocal(Context context)
  {
    return m1LocalAtt;
  }

  @Override
  public void accept(MappingVisitor theVisitor)
  {
    theVisitor.visit_Mapping_VPLM_SIMPLE(this);
  }
}
