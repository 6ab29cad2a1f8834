package com.calnera.vplm.m1mapping;

import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryPathType;

import java.io.IOException;
import java.io.Writer;

import matrix.db.Context;
import matrix.db.PathType;

/**
 * M1/VPLM Mapping between a VPLM PathType and a M1 PathType
 */
public class Mapping_VPLM_PATHTYPE
        extends Mapping_VPLM_ENTITY
        implements IMappingHoldingVPLMPathType,
                   IMappingHoldingM1PathType
{
  /** M1 PathType name */
  protected final String m1PathTypeName;

  /** Whether M1 PathType is local */
  protected final boolean m1LocalPathType;

  /**
   * PathType Mapping Constructor
   * 
   * @param theManager
   *            The Manager of this Mapping
   * @param theVplmObj
   *            The underlying VPLM PathType
   * @param theM1Type
   *            The M1 PathType name
   * @param theParent
   *            The Parent Mapping
   * @param theM1Local
   *            Whether M1 PathType is local
   */
  Mapping_VPLM_PATHTYPE(MappingManager theManager, IVPLMCoreDictionaryPathType theVplmObj, String theM1Type,
                        Mapping theParent, boolean theM1Local)
  {
    // The M1 ID is derived from the name, e.g. "path@MyPath"; the other constructor lets the
    // caller supply it instead.
    super(theManager, theVplmObj, theParent, getM1Id(theM1Type));
    m1PathTypeName = theM1Type;
    m1LocalPathType = theM1Local;
  }

  /**
   * PathType Mapping Constructor with M1 ID
   * 
   * @param theManager
   *            The Manager of this Mapping
   * @param theVplmObj
   *            The underlying VPLM PathType
   * @param theM1Type
   *            The M1 PathType name
   * @param theParent
   *            The Parent Mapping
   * @param theM1Local
   *            Whether M1 PathType is local
   * @param theM1Id
   *            The M1 ID
   */
  Mapping_VPLM_PATHTYPE(MappingManager theManager, IVPLMCoreDictionaryPathType theVplmObj, String theM1Type,
                        Mapping theParent, boolean theM1Local, String theM1Id)
  {
    super(theManager, theVplmObj, theParent, theM1Id);
    m1PathTypeName = theM1Type;
    m1LocalPathType = theM1Local;
  }

  /**
   * Gets M1 ID for M1 PathType name
   * 
   * @param theM1Type
   *            The M1 PathType name
   * @return The M1 ID
   */
  static String getM1Id(String theM1Type)
  {
    // Prefix "path@" separates path type IDs from other mapping kinds.
    return "path@" + theM1Type;
  }

  @Override
  void dump(Context context, Writer theOutput, String indent)
      throws IOException
  {
    Boolean readOnly = getReadOnly();

    // Read-only flag equal to the super class mapping's one is dropped
    Mapping_VPLM_ENTITY superClassMapping = getSuperClassMapping(context);
    // Only an explicit flag that differs from the super class mapping's flag is kept; null means
    // inherit.
    if ((superClassMapping != null) && (readOnly != null) && readOnly.equals(superClassMapping.getReadOnly()))
    {
      readOnly = null;
    }

    theOutput.write(indent + "<!-- PathType -->\n");
    theOutput.write(indent + "<pattern.VPLM_PATHTYPE>\n");
    theOutput.write(indent + "  <vplm.PathType name=\"" + getVplmPathType(context).getName(context) + "\" />\n");
    theOutput.write(indent + "  <m1.pathtype name=\"" + m1PathTypeName + "\"");

    // The local attribute is emitted only when true; absence means not local.
    if (m1LocalPathType)
    {
      theOutput.write(" local=\"yes\"");
    }
    theOutput.write(" />\n");
    theOutput.write("\n");

    // Member mappings come before externals in the output.
    dumpOtherElems(context, theOutput, indent + "  ");
    dumpExternals(theOutput, indent + "  ");

    theOutput.write(indent + "</pattern.VPLM_PATHTYPE>\n\n");
  }

  @Override
  public int getPattern(Context context)
  {
    return Mapping.VPLM_PATHTYPE;
  }

  @Override
  public String getPatternName(Context context)
  {
    return "VPLM_PATHTYPE";
  }

  @Override
  public IVPLMCoreDictionaryPathType getVplmPathType(Context context)
  {
    return (IVPLMCoreDictionaryPathType)vplmObj;
  }

  @Override
  public PathType getM1PathType(Context context)
  {
    return new PathType(m1PathTypeName);
  }

  public boolean isM1PathTypeLocal(Context context)
  {
    return m1LocalPathType;
  }

  @Override
  public void accept(MappingVisitor theVisitor)
  {
    theVisitor.visit_Mapping_VPLM_PATHTYPE(this);
  }
}
