package com.calnera.vplm.m1mapping;

import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryAttribute;

import java.io.IOException;
import java.io.Writer;

import matrix.db.Context;

/**
 * M1/VPLM Mapping between a VPLM Simple Attribute and a M1 Constant
 *
 */
public class Mapping_VPLM_SIMPLE_CONSTANT
        extends Mapping_VPLM_ATTRIBUTE
{
  /** Constant Value */
  protected final String constantValue;

  /**
   * Constant Mapping Constructor
   * 
   * @param theManager
   *            The Manager of this Mapping
   * @param theVplmObj
   *            The underlying VPLM Simple Attribute
   * @param theCste
   *            The constant Value
   * @param theParent
   *            The Parent Mapping
   */
  Mapping_VPLM_SIMPLE_CONSTANT(MappingManager theManager, IVPLMCoreDictionaryAttribute theVplmObj,
                               String theCste, Mapping theParent)
  {
    // The constant value itself forms the ID, e.g. "cst@0"; two constants with equal values under
    // one parent share an ID unless the explicit-ID constructor is used.
    super(theManager, theVplmObj, theParent, getM1Id(theCste));
    constantValue = theCste;
  }

  /**
   * Constant Mapping Constructor with explicit M1 ID
   * 
   * @param theManager
   *            The Manager of this Mapping
   * @param theVplmObj
   *            The underlying VPLM Simple Attribute
   * @param theCste
   *            The constant Value
   * @param theParent
   *            The Parent Mapping
   * @param theM1Id
   *            The M1 ID
   */
  Mapping_VPLM_SIMPLE_CONSTANT(MappingManager theManager, IVPLMCoreDictionaryAttribute theVplmObj,
                               String theCste, Mapping theParent, String theM1Id)
  {
    super(theManager, theVplmObj, theParent, theM1Id);
    constantValue = theCste;
  }

  /**
   * Gets M1 ID for M1 Constant
   * 
   * @param theCste
   *            The M1 Constant Value
   * @return The M1 ID
   */
  static String getM1Id(String theCste)
  {
    // Prefix "cst@" separates constant IDs from attribute and basic IDs.
    return "cst@" + theCste;
  }

  @Override
  void dump(Context context, Writer theOutput, String indent)
      throws IOException
  {
    theOutput.write(indent + "<!-- Constant -->\n");
    theOutput.write(indent + "<pattern.VPLM_SIMPLE_CONSTANT>\n");
    theOutput.write(indent + "  <vplm.Simple name=\"" + getVplmSimple(context).getName(context) + "\" />\n");
    // The constant value is written into the name attribute unescaped.
    theOutput.write(indent + "  <m1.constant name=\"" + constantValue + "\" />\n");
    dumpOtherElems(theOutput, indent + "  ");
    theOutput.write(indent + "</pattern.VPLM_SIMPLE_CONSTANT>\n\n");
  }

  @Override
  public int getPattern(Context context)
  {
    return Mapping.VPLM_SIMPLE_CONSTANT;
  }

  @Override
  public String getPatternName(Context context)
  {
    return "VPLM_SIMPLE_CONSTANT";
  }

  public String getConstantValue(Context context)
  {
    return constantValue;
  }

  @Override
  public void accept(MappingVisitor theVisitor)
  {
    theVisitor.visit_Mapping_VPLM_SIMPLE_CONSTANT(this);
  }
}
