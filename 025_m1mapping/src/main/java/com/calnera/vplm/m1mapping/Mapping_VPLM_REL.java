package com.calnera.vplm.m1mapping;

import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryType;

import java.io.IOException;
import java.io.Writer;

import matrix.db.Context;
import matrix.db.RelationshipType;

/**
 * M1/VPLM Mapping between a VPLM Class and a M1 Relationship
 */
public class Mapping_VPLM_REL
        extends Mapping_VPLM_ENTITY
        implements IMappingHoldingVPLMType,
                   IMappingHoldingM1RelationshipType
{
  /** M1 Relationship Type name */
  protected final String m1RelationshipTypeName;

  /**
   * Relationship Mapping Constructor
   * 
   * @param theManager
   *            The Manager of this Mapping
   * @param theVplmObj
   *            The underlying VPLM Type
   * @param theM1Type
   *            The M1 Relationship Type name
   * @param theParent
   *            The Parent Mapping
   */
  Mapping_VPLM_REL(MappingManager theManager, IVPLMCoreDictionaryType theVplmObj, String theM1Type, Mapping theParent)
  {
    super(theManager, theVplmObj, theParent, getM1Id(theM1Type));
    m1RelationshipTypeName = theM1Type;
  }

  /**
   * Relationship Mapping Constructor with M1 ID
   * 
   * @param theManager
   *            The Manager of this Mapping
   * @param theVplmObj
   *            The underlying VPLM Type
   * @param theM1Type
   *            The M1 Relationship Type name
   * @param theParent
   *            The Parent Mapping
   * @param theM1Id
   *            The M1 ID
   */
  Mapping_VPLM_REL(MappingManager theManager, IVPLMCoreDictionaryType theVplmObj, String theM1Type, Mapping theParent, String theM1Id)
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
    // Shares the "relcl@" prefix with RelationClass mappings, so a REL and a RELATIONCLASS mapping
    // for the same M1 relationship produce the same M1 ID and collide in a package's m1Hash.
    return "relcl@" + theM1Type;
  }

  @Override
  void dump(Context context, Writer theOutput, String indent)
      throws IOException
  {
    // The element name is built from the core type, e.g. "vplm.Class" when the core type is null.
    String vplmType = getVplmClass(context).getCoreType(context);
    if (vplmType == null)
    {
      vplmType = "Class";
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

    theOutput.write(indent + "<!-- PLMInstance -->\n");
    theOutput.write(indent + "<pattern.VPLM_REL>\n");

    theOutput.write(indent + "  <vplm." + vplmType + " name=\"" + getVplmClass(context).getName(context) + "\"");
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
      // The attribute is written only when the flag is set and differs from the super class
      // mapping.
      theOutput.write(" read_only=\"" + ((readOnly) ? "yes" : "no") + "\"");
    }
    theOutput.write(" />\n");

    theOutput.write(indent + "  <m1.relationship name=\"" + m1RelationshipTypeName + "\" />\n");
    theOutput.write("\n");

    dumpOtherElems(context, theOutput, indent + "  ");
    dumpExternals(theOutput, indent + "  ");

    theOutput.write(indent + "</pattern.VPLM_REL>\n\n");
  }

  @Override
  public int getPattern(Context context)
  {
    return Mapping.VPLM_REL;
  }

  @Override
  public String getPatternName(Context context)
  {
    return "VPLM_REL";
  }

  @Override
  public IVPLMCoreDictionaryType getVplmClass(Context context)
  {
    return (IVPLMCoreDictionaryType)vplmObj;
  }

  @Override
  public RelationshipType getM1Relationship(Context context)
  {
    return new RelationshipType(m1RelationshipTypeName);
  }

  /**
   * Gets End Mapping.
   * 
   * @param context
   *            The ENOVIA Context
   * @param m1End
   *            Id of the relationship end
   * @return The Mapping
   */
  public Mapping_VPLM_RELATIONSHIP_END getRelationshipEndMapping(Context context, int m1End)
  {
    // End mappings are found by the relationship ID with the end number as direction, e.g.
    // "rel@MyRel@2"; the cast fails if that ID belongs to a different mapping kind, and the result
    // is null when absent.
    Mapping_VPLM_RELATIONSHIP_END relMap = (Mapping_VPLM_RELATIONSHIP_END)getMappingForM1(Mapping_VPLM_RELATIONSHIP.getM1Id(
                                                                                                                            m1RelationshipTypeName,
                                                                                                                            m1End));
    return relMap;
  }

  @Override
  public void accept(MappingVisitor theVisitor)
  {
    theVisitor.visit_Mapping_VPLM_REL(this);
  }
}
