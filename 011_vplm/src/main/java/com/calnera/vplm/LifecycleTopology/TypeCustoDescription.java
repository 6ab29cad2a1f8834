/*
 * Holds the identifiers, NLS references, supported-rule list and category of one customized type
 * as a plain bean with setters and getters, plus a debug dump to the ParamsTrace channel. Unlike
 * the state and transition descriptions, it does not extend XPParameterBase, so it has no argument
 * slots and no conflict test.
 */
package com.calnera.vplm.LifecycleTopology;

import com.calnera.vplm.parameterizationUtilities.ParameterizationTrace;

public class TypeCustoDescription{
    private String              typeENOID;          //master ENO ID
    private String              typeNLSKey;         //ENO NLS type rkey
    private String              deploymentTypeID;   //type sysname in the database
    private String              listofSupportedRules;
    private String              NLSFileName; // NLS filename to which the NLSKey relates
    private String              categoryType;

    static private final String className =  "typesCustoDescription";
    static final private ParameterizationTrace _trace =ParameterizationTrace.get("ParamsTrace");

    /**
     * The rule list, NLS file name and category start empty, while the three identifiers stay null
     * until they are set.
     */
    public TypeCustoDescription(){
        listofSupportedRules = "";
        NLSFileName = "";
        categoryType = "";
    }

    public void setDeploymentTypeID(String typeName){
        deploymentTypeID = typeName;
    }

    public String getDeploymentTypeID(){
        return deploymentTypeID;
    }

    public void setTypeENOID(String typeName){
        typeENOID = typeName;
    }

    public String getTypeENOID(){
        return typeENOID;
    }

    public void setTypeNLSKey(String typeName){
        typeNLSKey = typeName;
    }

    public String getTypeNLSKey(){
        return typeNLSKey;
    }

    public String getListofSupportedRules(){
        return listofSupportedRules;
    }

    public void setListofSupportedRules(String rulesList){
        listofSupportedRules = rulesList;
    }

    public String getNLSFileName(){
        return NLSFileName;
    }

    public void setNLSFileName(String NLSFileName){
        this.NLSFileName = NLSFileName;
    }

    /**
     * The category setter and getter use the name typeCategory for the categoryType field, and
     * debug prints it under the label masterType.
     */
    public void setTypeCategory(String category){
        categoryType = category;
    }

    public String getTypeCategory(){
        return categoryType;
    }

    /**
     * Each line carries the className prefix; NLSFileName is not printed.
     */
    public void debug(){
        _trace.traceText(className+"::typeID = " + getDeploymentTypeID());
        _trace.traceText(className+"::typeENOID = " + getTypeENOID());
        _trace.traceText(className+"::typeNLSKey = " + getTypeNLSKey());
        _trace.traceText(className+"::listofSupportedRules =" + getListofSupportedRules());
        _trace.traceText(className+"::masterType =" + getTypeCategory());
    }
}
