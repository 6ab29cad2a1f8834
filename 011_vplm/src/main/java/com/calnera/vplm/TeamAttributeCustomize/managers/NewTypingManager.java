/*
 * Applies an AttributeCollection's attribute definitions to the database schema by sending MQL
 * commands through MatrixUtilities. The constructor derives the context, the VPM flag, the
 * extension package and the owning interface name, and update and remove then act on these. For
 * each attribute, update creates it if missing, sets its default, replaces its ranges and
 * properties, and links it to the interface when not VPM. It then checks that the interface
 * reports the attribute before mapping an admin name. The attribute helpers first confirm
 * existence through attributeExists, and only root collections are changed.
 */
package com.calnera.vplm.TeamAttributeCustomize.managers;

import com.calnera.vplm.TeamAttributeCustomize.AttributeCollection;
import com.calnera.vplm.TeamAttributeCustomize.AttributeCustomizeException;
import com.calnera.vplm.TeamAttributeCustomize.AttributeProperties;
import com.calnera.vplm.parameterizationUtilities.MatrixUtilities;
import com.calnera.vplm.parameterizationUtilities.NTParamUtilities;
import com.calnera.vplm.parameterizationUtilities.ParameterizationTrace;
import com.calnera.vplm.parameterizationUtilities.StringUtilities;

import java.util.ArrayList;
import java.util.List;

import matrix.db.Context;
import matrix.util.UUID;

public class NewTypingManager implements IManager {
    private static final String  EXPORTABLE_IN_3DXML   = "PARAM_ATTR_EXPORTABLE";

    /**
     * Context passed to every MQL call made by update, remove and the static helpers.
     */
    private final Context iContext;

    /**
     * Selects which name identifies an attribute (vpmName when true, the M1 name otherwise) and
     * whether new attributes are owned by the interface or added to it afterwards.
     */
    private final boolean iIsVPM;

    /**
     * Package whose existence update checks, for VPM collections only, before touching anything.
     */
    private final String iExtensionPackageName;

    /**
     * Interface that owns or groups every attribute handled here, derived from the collection's
     * root collection ID rather than the collection itself.
     */
    private final String iInterfaceName;

    /**
     * When false, update and remove return 0 without issuing any command.
     */
    private final boolean iIsRootCollection;

    /**
     * Shared trace used by debug, which prefixes each message with the class name so entries can
     * be told apart in the TeamAttributeCustomize trace.
     */
    private static final ParameterizationTrace _trace = ParameterizationTrace.get("TeamAttributeCustomize");
    private static  void debug(String iS)
    {
    	_trace.traceText("NewTypingManager::" + iS);
    }
    
    /**
     * Rejects a null context or collection with AttributeCustomizeException before reading
     * anything, so every other method can assume both fields are set.
     */
    NewTypingManager(Context iContext, AttributeCollection iAttributeCollection) throws AttributeCustomizeException
    {
        if ((iContext == null) || (iAttributeCollection == null)) {
            throw new AttributeCustomizeException("iContext or iAttributeCollection is null");
        }
        this.iContext = iContext;
        this.iIsVPM = iAttributeCollection.isVPM();
        this.iExtensionPackageName = NTParamUtilities.getPackageName(this.iIsVPM);
        this.iInterfaceName = NTParamUtilities.getExtensionName(iAttributeCollection.
                getRootCollectionID());
        this.iIsRootCollection = iAttributeCollection.isRootCollection();
    }

    /**
     * Returns -1 if the VPM package is missing or an attribute fails verification, otherwise 0.
     * Attributes handled before a failure keep their changes, because nothing is undone.
     */
    @Override
    public int update(AttributeProperties iAttributeProperties[])
    {
        if (this.iIsVPM && !NTParamUtilities.packageExists(this.iContext, this.iExtensionPackageName)) {
            return -1;
        }

        if (!this.iIsRootCollection) {
            return 0;
        }
        // The active property result is only logged, and processing continues whether or not it
        // was added.
        if (NTParamUtilities.addActiveProperty(this.iContext, this.iInterfaceName))
        {
        	debug("update: active property added on interface " + this.iInterfaceName);
        }
        for (AttributeProperties iAttributeProperty : iAttributeProperties) {
            String vpmName = iAttributeProperty.getVPMName();
            String m1Name = iAttributeProperty.getM1Name();
            // Maps the declared type to a schema type: "Date" becomes "timestamp" and any other
            // type is lowercased, so "Integer" becomes "integer". A zero or empty length adds no
            // maxlength.
            addAttribute(this.iContext, this.iIsVPM,vpmName,
                    m1Name, this.iInterfaceName, "Parameterization attribute", "Date".equalsIgnoreCase(iAttributeProperty.getAttributeType()) ? "timestamp" : iAttributeProperty.getAttributeType().toLowerCase(), iAttributeProperty.getAttributeLength());
            // Real defaults are normalized to six decimals. A blank Integer default becomes "0"
            // and a blank Boolean default becomes "FALSE", while other blank defaults are kept as
            // they are. Non-real defaults are trimmed, so they must be non-null.
            String val=iAttributeProperty.getDefaultValue();
            if("Real".equalsIgnoreCase(iAttributeProperty.getAttributeType())){
            	val=getMatrixCompatibleRealValue(val);
            	
            }else if("".equals(val.trim())){
            	if("Integer".equalsIgnoreCase(iAttributeProperty.getAttributeType())){
            		val="0";
            	}else if("Boolean".equalsIgnoreCase(iAttributeProperty.getAttributeType())){
            		val="FALSE";
            	}
            }
            setDefaultValue(this.iContext, this.iIsVPM,vpmName, m1Name,
                    this.iInterfaceName,val);
            // Existing ranges are cleared before new ones are set, so running update again
            // replaces the authorized values instead of adding to them.
            removeRanges(this.iContext, this.iIsVPM,vpmName, m1Name,  this.iInterfaceName);
            if (iAttributeProperty.getAuthorizedValues()) {
                setRanges(this.iContext, this.iIsVPM,vpmName, m1Name,
                        this.iInterfaceName, iAttributeProperty.getValuesList());
            }
            // All properties are deleted and then written again, so each run produces a fresh
            // property set, including a new UUID every time.
            delAllPropertiesFromAttribute(this.iContext, this.iIsVPM,vpmName, m1Name,  this.iInterfaceName);
            addPropertyToAttribute(this.iContext, this.iIsVPM,vpmName, m1Name, this.iInterfaceName, "Protection", "Free");
            addPropertyToAttribute(this.iContext, this.iIsVPM,vpmName, m1Name,
                    this.iInterfaceName, "IPML.CustoUserAccess", iAttributeProperty.getReadOnly() ? "ReadOnly" : "ReadWrite");
            addPropertyToAttribute(this.iContext, this.iIsVPM,vpmName, m1Name,  this.iInterfaceName, "UUID", UUID.getNewUUIDHEXString());
            // Mandatory is not set on VPM attributes of type Date, even when the property asks for
            // it.
            if (iAttributeProperty.getMandatory() && !(this.iIsVPM && "Date".equalsIgnoreCase(iAttributeProperty.getAttributeType())))
            {
                addPropertyToAttribute(this.iContext, this.iIsVPM,vpmName, m1Name,
                     this.iInterfaceName, "Mandatory", "Yes");
            }
            // Only the presence of the environment variable matters; any value, even empty, marks
            // the attribute as 3DXML exposed.
            if (System.getenv("PARAM_ATTR_EXPORTABLE")!=null)
            {
                addPropertyToAttribute(this.iContext, this.iIsVPM,vpmName, m1Name,
                        this.iInterfaceName, "3DXMLExposed", "TRUE");
            }
            String val2=iAttributeProperty.getSixWTag();
            if(val2!=null&&!"".equals(val2.trim())){
	            addPropertyToAttribute(this.iContext, this.iIsVPM,vpmName, m1Name,
	                      this.iInterfaceName, "IPML.SIXW", val2);
            }
            // VPM attributes were already created with the interface as owner in addAttribute, so
            // only non-VPM attributes are attached here.
            if (!this.iIsVPM) {
                addAttributeToM1Interface(this.iContext, this.iIsVPM, vpmName, m1Name,
                        this.iInterfaceName);
            }
            // Verifies the attribute by asking the interface for attribute[name]. A null result or
            // "FALSE" ends update with -1 and skips the remaining attributes.
            String res=MatrixUtilities.executeMQL(
                    this.iContext,
                    "print interface $1 select $2 dump",
                    new String[] {
                            iInterfaceName,
                            "attribute["
                                    + (this.iIsVPM ? vpmName
                                            : m1Name) + "]" });
            
            if(res==null||"FALSE".equals(res.trim())){
            	return -1;
            }
            // The admin-name mapping is registered only after verification succeeds, and an empty
            // admin name skips it.
            if(!"".equals(iAttributeProperty.getM1AdminName())){
            	addAdminName(this.iContext, this.iIsVPM,vpmName, m1Name, this.iInterfaceName, iAttributeProperty.getM1AdminName());
            }
        }
        return 0;
    }

    /**
     * The admin-name mapping is removed before the attribute is deleted. The result is always 0,
     * whatever the delete commands did.
     */
    @Override
    public int remove(AttributeProperties iAttributeProperties[])
    {
        if (!this.iIsRootCollection) {
            return 0;
        }
        for (AttributeProperties iAttributeProperty : iAttributeProperties) {
            if (!"".equals(iAttributeProperty.getM1AdminName())) {
            	removeAdminName(this.iContext, this.iIsVPM,iAttributeProperty.getVPMName(), iAttributeProperty.getM1Name(), this.iInterfaceName, iAttributeProperty.getM1AdminName());
            }
			delAttribute(this.iContext, this.iIsVPM,iAttributeProperty.getVPMName(),
                     iAttributeProperty.getM1Name(), this.iInterfaceName);
        }
        return 0;
    }

    /**
     * Returns the given array unchanged, reporting every property as done.
     */
    @Override
    public AttributeProperties[] checkDone(AttributeProperties iAttributeProperties[])
    {
        return iAttributeProperties;
    }

    @Override
    public int deploy()
    {
        //do nothing
    	debug("nothing to do");
        return 0;
    }

    /**
     * Nothing is recorded for undoing, so rollback has nothing to revert and returns 0.
     */
    @Override
    public int rollback()
    {
        return 0;
    }

//  Static functions

    private static final String getMatrixCompatibleRealValue(String iString) {
        // Pads or truncates to exactly six decimals without rounding. For example, "3.14159265"
        // gives "3.141592", "2" gives "2.000000", ".5" gives "0.500000", and null or blank gives
        // "0.000000".
        if (iString == null || "".equals(iString.trim())) {
            return "0.000000";
        }
        int lPoint = iString.indexOf('.');

        if (lPoint < 0) {
            return iString + ".000000";
        }
        StringBuffer buffer = new StringBuffer(lPoint == 0 ? "0." : iString
                .substring(0, lPoint + 1)); // a value starting with "." gets a leading "0"
        for (int i = 0; i < 6; ++i) {
            if (iString.length() > i + lPoint + 1) {
                buffer.append(iString.charAt(i + lPoint + 1));
            } else {
                buffer.append('0');
            }

        }

        return buffer.toString();
    }

    /**
     * Returns true at once if the attribute already exists, so its type and length are not
     * changed. Placeholders are numbered as they are added: for VPM the owner takes $4 and $5 and
     * maxlength $6, otherwise maxlength takes $4. The result is the existence check run again
     * after the command.
     */
    private static final boolean addAttribute(Context iContext,
                                              boolean iIsVPM, String vpmName,
            String iName,
            String iOwner, String iDescription, String iType, String iLength) {
        if (attributeExists(iContext, iIsVPM,vpmName, iName, iOwner)) {
            return true;
        }

        String command = "add attribute $1 description $2 type $3";
        List<String> temporary = new ArrayList<String>();
        temporary.add(iIsVPM?vpmName:iName);
        temporary.add(iDescription);
        temporary.add(iType);
        int val = 4;

        if (iIsVPM) {
            command = command + " owner $" + val++ + " $" + val++;
            temporary.add("interface");
            temporary.add(iOwner);
        }
        if (!"0".equals(iLength) && !"".equals(iLength)) {
            command = command + " maxlength $" + val++;
            temporary.add(iLength);
        }
        MatrixUtilities.executeMQL(iContext, command,
                temporary.toArray(new String[0]));
        return attributeExists(iContext, iIsVPM, vpmName, iName, iOwner);
    }

    /**
     * Issues the delete only when the attribute is found, then returns true when a fresh check no
     * longer finds it.
     */
    private static final boolean delAttribute(Context iContext,
                                              boolean iIsVPM,String vpmName,
            String iName, String iOwner) {
        if (attributeExists(iContext, iIsVPM,vpmName, iName, iOwner)) {
            MatrixUtilities.executeMQL(iContext, "delete attribute $1",
                    new String[] { iName });
        }
        return !attributeExists(iContext, iIsVPM,vpmName, iName, iOwner);
    }

    /**
     * A null or empty iName always gives false. For VPM, the attribute is listed by vpmName
     * filtered on owner==iOwner, otherwise by iName. The trimmed output must equal iName exactly,
     * so output listing several matches does not count.
     */
    private static final boolean attributeExists(Context iContext, boolean iIsVPM,String vpmName,
            String iName, String iOwner) {
        if (iName == null || "".equals(iName)) {
            return false;
        }
        if (iIsVPM) {
            String resultat = MatrixUtilities.executeMQL(iContext,
                    "list attribute $1 where $2",
                    new String[] { vpmName, "owner==" + iOwner });
            return (resultat != null) && resultat.trim().equals(iName);
        }
        String resultat = MatrixUtilities.executeMQL(iContext,
                "list attribute $1", new String[] { iName });
        return (resultat != null) && resultat.trim().equals(iName);
    }

    /**
     * Property names are printed with "|" between them and each one is removed by its own command.
     * The method returns true even when there was nothing to remove.
     */
    private static final boolean delAllPropertiesFromAttribute(
            Context iContext, boolean iIsVPM,String vpmName,
            String iName, String iOwner) {
        if (!attributeExists(iContext, iIsVPM,vpmName, iName, iOwner)) {
            return true;
        }
        String resultat = MatrixUtilities.executeMQL(iContext,
                "print attribute $1 select $2 dump $3", new String[] { iName,
                        "property.name", "|" });
        if ((resultat != null) && !"".equals(resultat.trim())) {
            String[] parsed = StringUtilities.splitString(resultat.trim(), "|");
            for (String element : parsed) {
                MatrixUtilities.executeMQL(iContext,
                        "modify attribute $1 remove property $2", new String[] {
                                iName, element });
            }
        }
        return true;
    }

    /**
     * Updates the value when property[name].name prints something and adds the property otherwise,
     * so calling it twice leaves a single property with the latest value.
     */
    private static final boolean addPropertyToAttribute(Context iContext,
                                                        boolean iIsVPM, String vpmName,
            String iName, String iOwner, String iProperty, String iValue)
    {
        if (!attributeExists(iContext, iIsVPM,vpmName, iName, iOwner)) {
            return false;
        }
        String resultat = MatrixUtilities.executeMQL(iContext,
                "print attribute $1 select $2 dump", new String[] { iName,
                        "property[" + iProperty + "].name" });
        if ((resultat != null) && !"".equals(resultat.trim())) {
            MatrixUtilities.executeMQL(iContext,
                    "modify attribute $1 property $2 value $3", new String[] {
                            iName, iProperty, iValue });
        } else {
            MatrixUtilities.executeMQL(iContext,
                    "modify attribute $1 add property $2 value $3",
                    new String[] { iName, iProperty, iValue });
        }
        return true;
    }

    /**
     * Returns false without any command when the attribute is missing, otherwise overwrites the
     * default.
     */
    private static final boolean setDefaultValue(Context iContext,
                                                 boolean iIsVPM,String vpmName,
            String iName, String iOwner, String iValue) {
        if (!attributeExists(iContext, iIsVPM,vpmName, iName, iOwner)) {
            return false;
        }
        MatrixUtilities.executeMQL(iContext, "modify attribute $1 default $2",
                new String[] { iName, iValue });
        return true;
    }

    /**
     * Ranges are dumped with "XXParamXX" between entries. Each entry is split at its first space
     * into operator and value, so "= Red" becomes the command remove range "=" "Red".
     */
    private static final boolean removeRanges(Context iContext,
                                              boolean iIsVPM,String vpmName,
            String iName, String iOwner) {
        if (!attributeExists(iContext, iIsVPM,vpmName, iName, iOwner)) {
            return false;
        }
        String resultat = MatrixUtilities.executeMQL(iContext,
                "print attribute $1 select range dump $2", new String[] {
                        iName, "XXParamXX" });
        if ((resultat != null) && !"".equals(resultat.trim())) {
            String[] temporary = StringUtilities.splitString(resultat,
                    "XXParamXX");
            for (String element : temporary) {
                int val = element.indexOf(' ');
                if (element.length() >= val + 1) {
                    MatrixUtilities.executeMQL(iContext,
                            "modify attribute $1 remove range $2 $3",
                            new String[] { iName,
                                    element.substring(0, val),
                                    element.substring(val + 1) });
                }
            }
        }
        return true;
    }

    /**
     * Each value becomes an equality range in a single command. For example, ["A","B"] builds
     * "modify attribute $1 add range = $2 add range = $3". A null or empty array makes no change
     * and returns true.
     */
    private static final boolean setRanges(Context iContext, boolean iIsVPM,String vpmName,
            String iName, String iOwner, String iRanges[]) {
        if (!attributeExists(iContext, iIsVPM,vpmName, iName, iOwner)) {
            return false;
        }
        if ((iRanges == null) || (iRanges.length == 0)) {
            return true;
        }
        String command = "modify attribute $1";
        List<String> temporary = new ArrayList<String>();
        temporary.add(iName);
        int val = 2;
        for (String range : iRanges) {
            command += " add range = $" + val++;
            temporary.add(range);
        }
        MatrixUtilities.executeMQL(iContext, command,
                temporary.toArray(new String[0]));
        return true;
    }

    /**
     * Returns false for VPM, for a missing attribute, or for a missing interface. The attribute is
     * added only when it is not already in the interface's "|"-separated attribute list, which
     * avoids a duplicate add.
     */
    private static final boolean addAttributeToM1Interface(Context iContext,
                                                           boolean iIsVPM, String vpmName,
            String iName,
            String iOwner) {
        if (iIsVPM) {
            return false;
        }
        if (!attributeExists(iContext, iIsVPM,vpmName, iName, iOwner)) {
            return false;
        }
        String attrName=iName;
        String ifaceName=iOwner;

        String exist = MatrixUtilities.executeMQL(iContext,
                "list interface $1", new String[] { ifaceName });
        if ((exist == null) || "".equals(exist.trim())) {
            return false;
        }
        String present = MatrixUtilities.executeMQL(iContext,
                "print interface $1 select attribute dump $2", new String[] {
                        ifaceName, "|" });
        if (!((present == null) || "".equals(present.trim())) &&
            StringUtilities.stringIsIn(attrName,
                    StringUtilities.splitString(present.trim(), "|"))) {
            return true;
        }
        MatrixUtilities.executeMQL(iContext,
                "modify interface $1 add attribute $2", new String[] {
                    ifaceName, attrName });
        return true;
    }
    
    /**
     * An admin name counts as registered when the mapping program
     * eServiceSchemaVariableMapping.tcl prints a non-empty value for the property of that name.
     */
    private static final boolean adminNameExists(Context iContext, String iAdminName)
    {
        String resultat = MatrixUtilities.executeMQL(iContext,
                "print program $1 select $2 dump", new String[]{"eServiceSchemaVariableMapping.tcl", "property["+iAdminName+"]"});
        return !"".equals(resultat.trim());
    }

    /**
     * Links the admin name to attribute iName through a property on the mapping program, only when
     * none exists, and always returns true.
     */
    private static final boolean addAdminName(Context iContext, boolean iIsVPM, String vpmName,
            String iName, String iOwner, String iAdminName) {
        if (!adminNameExists(iContext, iAdminName)) {
            MatrixUtilities.executeMQL(iContext, "add property $1 on program $2 to attribute $3", new String[]{iAdminName, "eServiceSchemaVariableMapping.tcl", iName});
        }
        return true;
    }

    /**
     * Deletes the mapping property only when the admin name is registered, and always returns
     * true.
     */
    private static final boolean removeAdminName(Context iContext, boolean iIsVPM, String vpmName, 
            String iName, String iOwner, String iAdminName){
        if (adminNameExists(iContext, iAdminName)) {
            MatrixUtilities.executeMQL(iContext, "delete property $1 on program $2 to attribute $3", new String[]{iAdminName, "eServiceSchemaVariableMapping.tcl", iName});
        }
        return true;
    }


}
