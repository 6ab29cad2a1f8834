package com.calnera.vplm.m1mapping;

import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryRelationType;

import java.io.IOException;
import java.io.Writer;

import matrix.db.Context;
import matrix.db.RelationshipType;

/**
 * M1/VPLM Mapping between a VPLM RelationClass and a M1 Relationship
 */
public class Mapping_VPLM_RELATIONCLASS
        extends Mapping_VPLM_ENTITY
        implements IMappingHoldingVPLMRelationType,
                   IMappingHoldingM1RelationshipType
{
  /** M1 Relationship Type name */
  protected final String m1RelationshipTypeName;

  /**
   * RelationClass Mapping Constructor
   * 
   * @param theManager
   *            The Manager of this Mapping
   * @param theVplmObj
   *            The underlying VPLM RelationClass
   * @param theM1Type
   *            The M1 Relationship Type name
   * @param theParent
   *            The Parent Mapping
   */
  Mapping_VPLM_RELATIONCLASS(MappingManager theManager, IVPLMCoreDictionaryRelationType theVplmObj,
                             String theM1Type, Mapping theParent)
  {
    super(theManager, theVplmObj, theParent, getM1Id(theM1Type));
    m1RelationshipTypeName = theM1Type;
  }

  /**
   * RelationClass Mapping Constructor with M1 ID
   * 
   * @param theManager
   *            The Manager of this Mapping
   * @param theVplmObj
   *            The underlying VPLM RelationClass
   * @param theM1Type
   *            The M1 Relationship Type name
   * @param theParent
   *            The Parent Mapping
   * @param theM1Id
   *            The M1 ID
   */
  Mapping_VPLM_RELATIONCLASS(MappingManager theManager, IVPLMCoreDictionaryRelationType theVplmObj,
                             String theM1Type, Mapping theParent, String theM1Id)
  {
    super(theManager, theVplmObj, theParent, theM1Id);
    m1RelationshipTypeName = theM1Type;
  }

  /**
   * Gets M1 ID for M1 Relationship name
   * 
   * @param theM1Type
   *            The M1 Relationship Type name
   * @return The M1 ID
   */
  static String getM1Id(String theM1Type)
  {
    // Same "relcl@" prefix as REL mappings; both kinds share one ID for the same M1 relationship
    // name.
    return "relcl@" + theM1Type;
  }

  @Override
  void dump(Context context, Writer theOutput, String indent)
      throws IOException
  {
    // Falls back to "RelationClass", giving element name "vplm.RelationClass".
    String vplmType = getVplmRelationClass(context).getCoreType(context);
    if (vplmType == null)
    {
      vplmType = "RelationClass";
    }

    // 1 writes keep_inheritance="yes", 2 writes "no", any other value writes nothing.
    int inheritance = getM1Inheritance();
    Boolean readOnly = getReadOnly();

    // Read-only flag equal to the super class mapping's one is not written
    Mapping_VPLM_ENTITY superClassMapping = getSuperClassMapping(context);
    // A flag equal to the super class mapping's is dropped so only overrides appear in the output.
    if ((superClassMapping != null) && (readOnly != null) && readOnly.equals(superClassMapping.getReadOnly()))
    {
      readOnly = null;
    }

    theOutput.write(indent + "<!-- RelationClass -->\n");
    theOutput.write(indent + "<pattern.VPLM_RELATIONCLASS>\n");

    theOutput.write(indent + "  <vplm." + vplmType + " name=\"" + getVplmRelationClass(context).getName(context) + "\"");
    if (inheritance == 1)
    {
      theOutput.write(" keep_inheritance=\"yes\"");
    }
    else if (inheritance == 2)
    {
      theOutput.write(" keep_inheritance=\"no\"");
    }

    if (readOnly != null)
    {
      theOutput.write(" read_only=\"" + ((readOnly) ? "yes" : "no") + "\"");
    }
    theOutput.write(" />\n");

    theOutput.write(indent + "  <m1.relationship name=\"" + m1RelationshipTypeName + "\" />\n");
    theOutput.write("\n");

    dumpOtherElems(context, theOutput, indent + "  ");
    dumpExternals(theOutput, indent + "  ");

    theOutput.write(indent + "</pattern.VPLM_RELATIONCLASS>\n\n");
  }

  @Override
  public int getPattern(Context context)
  {
    return Mapping.VPLM_RELATIONCLASS;
  }

  @Override
  public String getPatternName(Context context)
  {
    return "VPLM_RELATIONCLASS";
  }

  @Override
  public IVPLMCoreDictionaryRelationType getVplmRelationClass(Context context)
  {
    return (IVPLMCoreDictionaryRelationType)vplmObj;
  }

  @Override
  public RelationshipType getM1Relationship(Context context)
  {
    return new RelationshipType(m1RelationshipTypeName);
  }

  @Override
  public void accept(MappingVisitor theVisitor)
  {
    theVisitor.visit_Mapping_VPLM_RELATIONCLASS(this);
  }
}
