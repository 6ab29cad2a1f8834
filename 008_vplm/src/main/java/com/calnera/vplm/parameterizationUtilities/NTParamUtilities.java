/*
 * Helpers that create and link schema objects (packages, interfaces, types and interface
 * properties) through MatrixUtilities.executeMQL. Existence is checked with "list" commands. Each
 * add method first checks its preconditions and current state, and returns true only when it
 * issued the modifying command. That true does not confirm the command succeeded, because
 * executeMQL reports failure as null rather than an exception. The remaining methods only build
 * names.
 */
package com.calnera.vplm.parameterizationUtilities;

import matrix.db.Context;

public class NTParamUtilities {
  
  public static final String EXTENSION_ER = "OtbERConfiguration";
  public static final String EXTENSION_IRPC = "OtbIRPCConfiguration";
  
  private static final String AUTOMATIC_DEPL_PROPERTY = "IPML.Automatic";
  private static final String CUSTOMER_EXPOSITION_PROPERTY = "CustomerExposition";

  public static final String PARAM_ACTIVE_PROPERTY = "IPML.ParamActive";
  
  /**
   * For example, relName "Foo" gives "XP_Foo_Ext".
   */
  public static String getExtensionName(String relName) {
    return "XP_" + relName + "_Ext";
  }
  
  public static String getPackageName(boolean isIRPC) {
    return isIRPC ? EXTENSION_IRPC : EXTENSION_ER;
  }
  
  /**
   * A short name is always the empty string. Otherwise this matches the one-argument form.
   */
  public static String getPackageName(boolean isIRPC, boolean shortName) {
    String packageName = "";
    
    if (!shortName) {
      packageName = isIRPC ? EXTENSION_IRPC : EXTENSION_ER;
    }
    return packageName;
  }
  
  /**
   * The trimmed "list" output must equal the name exactly. A null result from a failed command
   * counts as absent.
   */
  public static boolean objectExists(Context context, String type, String name) {
    String queryOutput = MatrixUtilities.executeMQL(context, "list $1 $2", type, name);
    return queryOutput != null && queryOutput.trim().equals(name);
  }

  public static boolean packageExists(Context context, String name) {
    return objectExists(context, "package", name);
  }

  public static boolean interfaceExists(Context context, String name) {
    return objectExists(context, "interface", name);
  }

  public static boolean typeExists(Context context, String name) {
    return objectExists(context, "type", name);
  }

  /**
   * Returns false without changes if the interface already exists. The UUID property of the new
   * interface holds the tenant name.
   */
  public static boolean addInterface(Context context, String name, String tenantName) {
    if (interfaceExists(context, name)) {
      return false;
    }
    MatrixUtilities.executeMQL(context, "add interface $1 description $2 abstract $3 property $4 value $5", 
                name,
                "Interface for parameterization attributes deployment",
                "false", 
                "UUID",
                tenantName);
    return true;
  }

  /**
   * Both objects must exist. The interface's "|"-separated type list is read, with empty output
   * treated as no types, and the type is added only if missing.
   */
  public static boolean addTypeToInterface(Context context, String interfaceName, String typeName) {
    if (!interfaceExists(context, interfaceName) || !typeExists(context, typeName)) {
        return false;
    }
    String interfaceTypes = MatrixUtilities.executeMQL(context, "print interface $1 select type dump $2", interfaceName, "|");
    String[] types = (interfaceTypes == null || "".equals(interfaceTypes) ? new String[0] : StringUtilities.splitString(interfaceTypes, "|"));
    if (!StringUtilities.stringIsIn(typeName, types)) {
      MatrixUtilities.executeMQL(context, "modify interface $1 add type $2", interfaceName, typeName);
      return true;
    }
    return false;
  }

  /**
   * Same check-then-add pattern as addTypeToInterface, applied to a package's usespackage list.
   */
  public static boolean addUsespackagesToPackage(Context context, String packageName, String usesPackage) {
    if (!packageExists(context, packageName) || !packageExists(context, usesPackage)) {
      return false;
    }
    String usespackages = MatrixUtilities.executeMQL(context, "print package $1 select usespackage dump $2", packageName, "|");
    String[] usesPackages = (usespackages == null || "".equals(usespackages) ? new String[0] : StringUtilities.splitString(usespackages, "|"));
    if (!StringUtilities.stringIsIn(usesPackage, usesPackages)) {
      MatrixUtilities.executeMQL(context, "modify package $1 add usespackage $2", packageName, usesPackage);
      return true;
    }
    return false;
  }
  
  public static boolean addInterfaceToPackage(Context context, String packageName, String interfaceName) {
    if (!packageExists(context, packageName) || !interfaceExists(context, interfaceName)) {
      return false;
    }
    String members = MatrixUtilities.executeMQL(context, "print package $1 select member dump $2", packageName, "|");
    String[] memberList = (members == null || "".equals(members) ? new String[0] : StringUtilities.splitString(members, "|"));
    // Package members are listed with their kind, hence the "interface " prefix in the comparison.
    if (!StringUtilities.stringIsIn("interface " + interfaceName, memberList)) {
      MatrixUtilities.executeMQL(context, "modify package $1 add member interface $2", packageName, interfaceName);
      return true;
    }
    return false;
  }

  /**
   * For example, ("attr", "T1", true) gives "T1.attr", and with false just "attr".
   */
  public static String getERAttributeName(String simpleName, String tenantName, boolean addTenantName) {
    if (!addTenantName)
      return simpleName;
    return tenantName + "." + simpleName;
  }
  
  /**
   * Returns false if the interface does not exist or already has the property. A property counts
   * as present when the print output starts with the property name. Otherwise the property is
   * added with value "Yes".
   */
  public static boolean addActiveProperty(Context context, String typeName) {
      
    String typeType = MatrixUtilities.executeMQL(context, "list interface $1", typeName);
    if (typeType == null || "".equals(typeType.trim())) {
        return false;
    }
        
    String typeProperties = MatrixUtilities.executeMQL(context, "print interface $1 select $2 dump", typeName, "property[" + PARAM_ACTIVE_PROPERTY + "]");
    if (typeProperties != null && typeProperties.trim().startsWith(PARAM_ACTIVE_PROPERTY)) {
      return false;
    }
    MatrixUtilities.executeMQL(context, "modify interface $1 add property $2 value $3", typeName, PARAM_ACTIVE_PROPERTY, "Yes");
    return true;
  }
  
  /**
   * Same pattern as addActiveProperty, but the CustomerExposition property gets the value
   * "Programmer".
   */
  public static boolean addCustomerExpositionProperty(Context context, String typeName) {
    
    String typeType = MatrixUtilities.executeMQL(context, "list interface $1", typeName);
    if (typeType == null || "".equals(typeType.trim())) {
        return false;
    }
        
    String typeProperties = MatrixUtilities.executeMQL(context, "print interface $1 select $2 dump", typeName, "property[" + CUSTOMER_EXPOSITION_PROPERTY + "]");
    if (typeProperties != null && typeProperties.trim().startsWith(CUSTOMER_EXPOSITION_PROPERTY)) {
      return false;
    }
    MatrixUtilities.executeMQL(context, "modify interface $1 add property $2 value $3", typeName, CUSTOMER_EXPOSITION_PROPERTY, "Programmer");
    return true;
  }
  
  /**
   * Same pattern again, for the IPML.Automatic property with value "Yes".
   */
  public static boolean addAutomaticDeploymentProperty(Context context, String typeName) {
  
    String typeType = MatrixUtilities.executeMQL(context, "list interface $1", typeName);
    if (typeType == null || "".equals(typeType.trim())) {
        return false;
    }
        
    String typeProperties = MatrixUtilities.executeMQL(context, "print interface $1 select $2 dump", typeName, "property[" + AUTOMATIC_DEPL_PROPERTY + "]");
    if (typeProperties != null && typeProperties.trim().startsWith(AUTOMATIC_DEPL_PROPERTY)) {
      return false;
    }
    MatrixUtilities.executeMQL(context, "modify interface $1 add property $2 value $3", typeName, AUTOMATIC_DEPL_PROPERTY, "Yes");
    return true;
  }
}
