package com.calnera.vplm.m1mapping;

import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryModeler;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import matrix.db.Context;

/**
 * M1/VPLM Mapping between a M1 Package and a VPLM Package
 */
public class Mapping_VPLM_PACKAGE
        extends Mapping
        implements IMappingHoldingVPLMModeler,
                   IMappingHoldingM1PackageType
{
  /** M1 Package name */
  private final String m1PackageName;

  /** Member Mappings keyed by VPLM id */
  Map<String, Mapping> vplmHash = new HashMap<>();

  /** Member Mappings keyed by M1 id */
  Map<String, Mapping> m1Hash = new HashMap<>();

  /**
   * Package Mapping Constructor
   * 
   * @param theManager
   *            The Manager of this Mapping
   * @param theVplmObj
   *            The underlying VPLM Package
   * @param theM1Package
   *            The M1 Package name
   */
  Mapping_VPLM_PACKAGE(MappingManager theManager, IVPLMCoreDictionaryModeler theVplmObj, String theM1Package)
  {
    // The M1 ID is prefixed so it cannot collide with other mapping kinds in a shared key space;
    // for package "Common" it is "pac@Common".
    super(theManager, theVplmObj, null, getM1Id(theM1Package));
    m1PackageName = theM1Package;
  }

  /**
   * Gets M1 ID for M1 Package name
   * 
   * @param theM1Package
   *            The M1 Package name
   * @return The M1 ID
   */
  static String getM1Id(String theM1Package)
  {
    // Prefix "pac@" keeps package IDs apart from "att@", "path@" and other kinds of M1 IDs.
    return "pac@" + theM1Package;
  }

  @Override
  void dump(Context context, Writer theOutput, String indent)
      throws IOException
  {
    theOutput.write(indent + "<!-- Package -->\n");
    theOutput.write(indent + "<pattern.VPLM_PACKAGE>\n");
    // Names are written unescaped, so a quote or angle bracket in a name yields malformed XML.
    theOutput.write(indent + "  <vplm.Package name=\"" + getVplmPackage(context).getName(context) + "\" />\n");
    theOutput.write(indent + "  <m1.package name=\"" + m1PackageName + "\" />\n");
    theOutput.write("\n");

    // Members are nested two spaces deeper than the package element.
    dumpOtherElems(context, theOutput, indent + "  ");

    theOutput.write(indent + "</pattern.VPLM_PACKAGE>\n\n");
  }

  /**
   * Dumps members
   * 
   * @param context
   *            The ENOVIA Context
   * @param theOutput
   *            The Mapping output
   * @param indent
   *            The current indentation
   * @throws IOException
   *             if the write fails
   */
  void dumpOtherElems(Context context, Writer theOutput, String indent)
      throws IOException
  {
    // Only members with a VPLM id are dumped; members added with a null VPLM id live only in
    // m1Hash and never reach the output.
    ArrayList<Mapping> lTmp = new ArrayList<>(vplmHash.values());

    // Sorting otherElems mappings
    Collections.sort(lTmp, new MappingComparator(context, mappingManager));

    // Dumping ordered otherElems mappings
    for (Mapping lParam : lTmp)
    {
      // Sorting first makes the output order stable regardless of HashMap iteration order.
      lParam.dump(context, theOutput, indent);
    }
  }

  /**
   * Adds a Member Mapping
   * 
   * @param context
   *            The ENOVIA Context
   * @param theMapping
   *            The Member Mapping
   */
  void addMapping(Context context, Mapping theMapping)
  {
    // Adding to VPLM Hash
    String vplmId = theMapping.getVplmId(context);
    // A member with a null VPLM id is accepted here and only indexed by M1 id.
    if ((vplmId != null) && (vplmHash.put(vplmId, theMapping) != null))
    {
      // The duplicate has already replaced the earlier entry in vplmHash when this is thrown.
      throw new DuplicatedMappingEntryException(
              "Duplicated VPLM Mapping Entry \"" + vplmId + "\" in " + this);
    }

    // Adding to M1 Hash
    String m1Id = theMapping.getM1Id();
    // A null M1 id falls through to the exception below, so every member must carry an M1 id; a
    // duplicate M1 id also overwrites the earlier entry before throwing.
    if ((m1Id != null) && (m1Hash.put(m1Id, theMapping) == null))
    {
      return;
    }

    throw new DuplicatedMappingEntryException("Duplicated M1 Mapping Entry \"" +
                                              m1Id + "\" in " + this);
  }

  @Override
  public int getPattern(Context context)
  {
    // Pattern numbers are distinct per mapping kind: 13 for packages.
    return Mapping.VPLM_PACKAGE;
  }

  @Override
  public String getPatternName(Context context)
  {
    return "VPLM_PACKAGE";
  }

  @Override
  public IVPLMCoreDictionaryModeler getVplmPackage(Context context)
  {
    return (IVPLMCoreDictionaryModeler)vplmObj;
  }

  @Override
  public PackageType getM1Package(Context context)
  {
    return new PackageType(m1PackageName);
  }

  @Override
  public void accept(MappingVisitor theVisitor)
  {
    theVisitor.visit_Mapping_VPLM_PACKAGE(this);
  }
}
