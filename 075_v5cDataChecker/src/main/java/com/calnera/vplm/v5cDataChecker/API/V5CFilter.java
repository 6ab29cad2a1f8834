/*
 * Base behaviour for a V5C filter, which checks one VPLM business object, reports the changes it
 * needs and later applies them. init stores the object and a subclass fills
 * _attributeModificationMap. buildDCError turns that map into one or two CUSTOM_ERROR XML
 * fragments for the data check file. migrateBusinessObject takes the parsed error's
 * modified_attributes map and writes those values to the database object. flush clears the shared
 * state, so init must run again before the filter is reused.
 */
package com.calnera.vplm.v5cDataChecker.API;

import com.calnera.vplm.dataChecker.DCRule;
import com.calnera.vplm.dataChecker.VPMDataChecker;
import com.calnera.vplm.m1mapping.MappingManager;
import com.calnera.vplm.v5cDataChecker.Utils.V5CCoexistenceObjectPair;
import com.calnera.vplm.v5cDataChecker.Utils.V5CDictionaryMgt;
import com.calnera.vplm.v5cDataChecker.Utils.V5C_CheckerException;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import matrix.db.Attribute;
import matrix.db.AttributeList;
import matrix.db.AttributeType;
import matrix.db.BusinessInterfaceList;
import matrix.db.BusinessObject;
import matrix.db.BusinessObjectWithSelect;
import matrix.db.Context;
import matrix.db.Query;
import matrix.util.MatrixException;
import matrix.util.UUID;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Declares no interface, but its public methods have the same signatures as IV5CFilter's; the base
 * getFilterName and isVPLMObject_to_Migrate return null and false, so a subclass overrides them.
 */
public class V5CFilter
{
    /**
     * Class logger
     */
    protected final Logger _log = Logger.getLogger("com.calnera.vplm.v5cDataChecker");

    /**
     * Name of the filter
     */
    protected String _filterName = null;

    /**
     * Reference to the VPLM object to be migrated
     */
    protected BusinessObjectWithSelect _vplmobject = null;

    /**
     * the information to be contained in the error
     */
    protected Map<String, String>	_attributeModificationMap = null;

    public String getFilterName()
    {
        // buildDCError receives the filter name as an argument and does not call this method.
        return null;
    }

    public void init(BusinessObjectWithSelect vplmobject)throws V5C_CheckerException
    {
        _log.entering(this.getClass().getName(),"init");
        // Rejecting null here means that, after a successful init, _vplmobject is non-null until
        // flush.
        if(null==vplmobject)
        {
            _log.severe("Input business object is null");
            throw new V5C_CheckerException("Input business object is null");
        }
        _vplmobject = vplmobject;
        _log.exiting(this.getClass().getName(),"init");
    }

    public boolean	    isVPLMObject_to_Migrate()throws V5C_CheckerException
    {
        // With this base answer, no object is selected for migration.
        return false;
    }

    public Map<String, String> getModifiedAttributeValueList() throws V5C_CheckerException
    {
        _log.entering(this.getClass().getName(),"getModifiedAttributeValueList");

        // Throws instead of returning null, e.g. after flush or when a subclass never set the map.
        if(null==_attributeModificationMap)
        {
            _log.severe("No modification set");
            throw new V5C_CheckerException("No modification set");
        }

        _log.exiting(this.getClass().getName(),"getModifiedAttributeValueList");
        return _attributeModificationMap;
    }

    public void flush()throws V5C_CheckerException
    {
        _log.entering(this.getClass().getName(),"flush");
        // After this, getModifiedAttributeValueList throws until the map is set again.
        _vplmobject = null;
        _attributeModificationMap = null;
        _log.exiting(this.getClass().getName(),"flush");

    }

    /**
     * Each call emits one fragment for the V6 object and, when a modified key maps to a version
     * id, a second fragment for the mapping object, joined by a newline; each fragment adds one to
     * DCRule's error count, and XML setup or output errors are rethrown as V5C_CheckerException
     * carrying only the message.
     */
    public String buildDCError(String error_name,V5CCoexistenceObjectPair objects, String filter_name,Map<String, String> modifications)throws V5C_CheckerException
    {
        _log.entering(this.getClass().getName(),"buildDCError");


        String dc_error = "";

        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

        try
        {

            V5CDictionaryMgt v5cdm = V5CDictionaryMgt.getSingleton();
            boolean b_versionid_found_v6 = false;

            // Values come from the select data of the pair's V6 object; the type is turned into
            // its VPLM type name, which also keys the attribute lookups below.
            String phyid_v6 = objects.get_v6Object().getSelectData("physicalid");
            String type_v6 = v5cdm.getVPLMTypeName(objects.get_v6Object().getSelectData("type"));
            String name_v6 = objects.get_v6Object().getSelectData("name");
            String rev_v6 = objects.get_v6Object().getSelectData("revision");

            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.newDocument();
            Element elementRacine1 = doc.createElement("CUSTOM_ERROR");
            doc.appendChild(elementRacine1);
            elementRacine1.setAttribute("NAME", error_name);
            elementRacine1.setAttribute("V5CFilter", filter_name);
            elementRacine1.setAttribute("physicalid", phyid_v6);
            elementRacine1.setAttribute("vplmtype", type_v6);
            elementRacine1.setAttribute("name", name_v6);
            elementRacine1.setAttribute("revision", rev_v6);


            // New and original values go into parallel containers, so the file holds both the
            // requested value and the value before the change.
            Element tag_modification = doc.createElement("CUSTOM_INFORMATION");
            elementRacine1.appendChild(tag_modification);
            tag_modification.setAttribute("info_type","modified_attributes");
            Element tag_original_values = doc.createElement("CUSTOM_INFORMATION");
            elementRacine1.appendChild(tag_original_values);
            tag_original_values.setAttribute("info_type","original_attributes");

            // Example: {"V_description" -> "new"} reads the original through getM1Attribute(null,
            // type_v6, "V_description") and adds one CUSTOM_DETAIL with V_description="new" under
            // modified_attributes and one with the old value under original_attributes; keys
            // become XML attribute names, so an illegal name raises an uncaught DOMException.
            Iterator it = modifications.entrySet().iterator();
            while (it.hasNext())
            {
                Map.Entry<String, String> entry = (Map.Entry<String, String>) it.next();
                String attribute = entry.getKey();
                String value = entry.getValue();
                String original_value = objects.get_v6Object().getSelectData(v5cdm.getM1Attribute(null, type_v6, attribute));
                // Skipping before either detail is written keeps the two containers in step.
                if(null==original_value)
                {
                    _log.severe("No original value found for "+attribute+". Skip this attribute");
                    continue;
                }
                _log.fine("Attribute:"+attribute+" original value:"+original_value+" modified value:"+value);

                Element detail = doc.createElement("CUSTOM_DETAIL");
                tag_modification.appendChild(detail);
                detail.setAttribute(attribute, value);
                detail = doc.createElement("CUSTOM_DETAIL");
                tag_original_values.appendChild(detail);
                detail.setAttribute(attribute, original_value);

                // The flag is set from the mapped VPLM name, while the second loop below tests the
                // raw map key.
                String v6m1_attribute = v5cdm.getVPLMAttribute(type_v6, attribute);
                if(0==v6m1_attribute.compareTo("versionid") || 0==v6m1_attribute.compareTo("V_VersionID"))
                {
                    b_versionid_found_v6=true;
                }
            }
            // serialize the resulting error message
            TransformerFactory tf = TransformerFactory.newInstance();
            // This transformer is reused for the second fragment; omitting the XML declaration
            // lets fragments be concatenated into one string.
            Transformer transformer = tf.newTransformer();
            transformer.setOutputProperty(javax.xml.transform.OutputKeys.OMIT_XML_DECLARATION, "yes");
            StringWriter sw = new StringWriter();
            transformer.transform(new DOMSource(doc), new StreamResult(sw));
            dc_error = sw.getBuffer().toString();
            // Counted after the first fragment, so a version change counts as two errors.
            DCRule.oneMoreErrorFound();

            // The second fragment describes the mapping object. Only a modification keyed
            // "versionid" or "V_VersionID" produces details here.
            if(b_versionid_found_v6)
            {
                // Same header fields as before, read from the mapping object of the pair.
                String phyid_v5 = objects.get_mappingObject().getSelectData("physicalid");
                String type_v5 = v5cdm.getVPLMTypeName(objects.get_mappingObject().getSelectData("type"));
                String name_v5 = objects.get_mappingObject().getSelectData("name");
                String rev_v5 = objects.get_mappingObject().getSelectData("revision");

                // A fresh document is needed because the first one already holds a root element.
                doc = db.newDocument();

                elementRacine1 = doc.createElement("CUSTOM_ERROR");
                doc.appendChild(elementRacine1);
                elementRacine1.setAttribute("NAME", error_name);
                elementRacine1.setAttribute("V5CFilter", filter_name);
                elementRacine1.setAttribute("physicalid", phyid_v5);
                elementRacine1.setAttribute("vplmtype", type_v5);
                elementRacine1.setAttribute("name", name_v5);
                elementRacine1.setAttribute("revision", rev_v5);

                tag_modification = doc.createElement("CUSTOM_INFORMATION");
                elementRacine1.appendChild(tag_modification);
                tag_modification.setAttribute("info_type","modified_attributes");
                tag_original_values = doc.createElement("CUSTOM_INFORMATION");
                elementRacine1.appendChild(tag_original_values);
                tag_original_values.setAttribute("info_type","original_attributes");

                // Example: {"versionid" -> "abc"} writes V_SourceVersion="abc" and
                // V_TargetVersion="abc" as modified values, with each original read from the
                // mapping object.
                it = modifications.entrySet().iterator();
                while (it.hasNext())
                {
                    Map.Entry<String, String> entry = (Map.Entry<String, String>) it.next();
                    if(entry.getKey().equals("versionid") || entry.getKey().equals("V_VersionID"))
                    {

                        String attribute_source_version = "V_SourceVersion";
                        String attribute_target_version = "V_TargetVersion";
                        _log.fine("Modify the attributes "+attribute_source_version+" and "+attribute_target_version);
                        String value = entry.getValue();
                        String original_value_source_version = objects.get_mappingObject().getSelectData(v5cdm.getM1Attribute(null, type_v5, attribute_source_version));
                        String original_value_target_version = objects.get_mappingObject().getSelectData(v5cdm.getM1Attribute(null, type_v5, attribute_target_version));

                        // Either missing original skips both attributes for that entry; the
                        // fragment, possibly with empty containers, is still appended and counted.
                        if(null==original_value_source_version)
                        {
                            _log.severe("No original value found for "+attribute_source_version+" on mapping object. Skip this attribute");
                            continue;
                        }
                        if(null==original_value_target_version)
                        {
                            _log.severe("No original value found for "+attribute_target_version+" on mapping object. Skip this attribute");
                            continue;
                        }

                        _log.fine("Attribute:"+attribute_source_version+" original value:"+original_value_source_version+" modified value:"+value);
                        Element detail = doc.createElement("CUSTOM_DETAIL");
                        tag_modification.appendChild(detail);
                        detail.setAttribute(attribute_source_version, value);
                        detail = doc.createElement("CUSTOM_DETAIL");
                        tag_original_values.appendChild(detail);
                        detail.setAttribute(attribute_source_version, original_value_source_version);

                        _log.fine("Attribute:"+attribute_target_version+" original value:"+original_value_target_version+" modified value:"+value);
                        detail = doc.createElement("CUSTOM_DETAIL");
                        tag_modification.appendChild(detail);
                        detail.setAttribute(attribute_target_version, value);
                        detail = doc.createElement("CUSTOM_DETAIL");
                        tag_original_values.appendChild(detail);
                        detail.setAttribute(attribute_target_version, original_value_target_version);
                    }
                }
                sw = new StringWriter();
                transformer.transform(new DOMSource(doc), new StreamResult(sw));

                // The newline separates the mapping-object fragment from the V6 fragment in the
                // returned string.
                dc_error+="\n"+sw.getBuffer().toString();
                DCRule.oneMoreErrorFound();
            }
        }
        catch (ParserConfigurationException pce)
        {
            // The cause is logged; the thrown exception keeps only its message.
            _log.throwing(this.getClass().getName(),"Cannot initialize XML document",pce);
            throw new V5C_CheckerException(pce.getMessage());
        } catch (TransformerConfigurationException tce)
        {
            _log.throwing(this.getClass().getName(),"Cannot initialize XML transformer",tce);
            throw new V5C_CheckerException(tce.getMessage());
        } catch (TransformerException tfe)
        {
            _log.throwing(this.getClass().getName(),"Cannot convert the XML to String",tfe);
            throw new V5C_CheckerException(tfe.getMessage());
        }

        _log.exiting(this.getClass().getName(), "buildDCError");
        return dc_error;
    }

    /**
     * dc_error must hold Maps under "modified_attributes" and "original_attributes", the info_type
     * names buildDCError writes; the original values are only checked for presence here. Basic
     * attributes are handled first, one by one, then all other attributes in a single
     * setAttributes call.
     */
    public void migrateBusinessObject(Context ctx,String physicalid,BusinessObject obj, Hashtable dc_error)throws  V5C_CheckerException
    {
        _log.entering(this.getClass().getName(),"migrateBusinessObject");

        if(null==dc_error)
        {
            _log.severe("DCError doesn't contains the required information (hashError object is null)");
            throw new V5C_CheckerException("DCError doesn't contains the required information (hashError object is null)");
        }
        // A value of another type here fails with ClassCastException, not V5C_CheckerException.
        Map modifications = (Map) dc_error.get("modified_attributes");
        if(null==modifications)
        {
            _log.severe("DCError doesn't contains the required information (modified_attribute information not found)");
            throw new V5C_CheckerException("DCError doesn't contains the required information (modified_attributes information not found)");
        }
        Map original_values = (Map) dc_error.get("original_attributes");
        if(null==original_values)
        {
            _log.severe("DCError doesn't contains the required information (original_attributes information not found)");
            throw new V5C_CheckerException("DCError doesn't contains the required information (original_attributes information not found)");
        }

        V5CDictionaryMgt v5cdm = V5CDictionaryMgt.getSingleton();
        List<String> basic_attributes_to_treat=new ArrayList<String>();

        AttributeList classic_attributes_to_treat = new AttributeList();

        Iterator it = modifications.entrySet().iterator();
        while (it.hasNext())
        {
            Map.Entry<String, String> entry = (Map.Entry<String, String>) it.next();
            String attribute = entry.getKey();
            // Basic attributes cannot be set as attributes, so they are collected for the
            // dedicated operations below.
            if(v5cdm.isM1Basic(ctx, physicalid, attribute))
            {
                basic_attributes_to_treat.add(attribute);
                continue;
            }
            String value = entry.getValue();
            _log.fine("Modify attribute "+attribute+" with the value:"+value);
            // The dictionary resolves the database attribute for this object; its value is set and
            // the attribute is batched for one update.
            Attribute attribute_to_modify = v5cdm.getAttributeFromVPLMAttributeAndType(ctx, physicalid, attribute);
            attribute_to_modify.setValue(value);
            classic_attributes_to_treat.addElement(attribute_to_modify);
        }

        /**
         * first : treat the basic
         */
        if(basic_attributes_to_treat.size()>0)
        {
            _log.fine("Treat basic attributes "+basic_attributes_to_treat);
            for(int i=0;i<basic_attributes_to_treat.size();i++)
            {
                // Only "versionid" and "name" have handling; any other basic is logged and left
                // unchanged without an error.
                if(basic_attributes_to_treat.get(i).equals("versionid"))
                {
                    try
                    {
                        boolean is_temporary_bo_required = false;
                        String versionid_attribute_new_value = (String) modifications.get("versionid");
                        _log.fine("versionid is modified with the value "+versionid_attribute_new_value);
                        // The new value is appended to the where expression as it stands.
                        String query_expression = "versionid=="+versionid_attribute_new_value;
                        Query query = new Query();
                        query.open(ctx);
                        query.setWhereExpression(query_expression);
                        // When no object has the target versionid, a temporary object of the same
                        // type, policy and vault is created with it before the revision and
                        // removed after; when one exists, none is created.
                        if (true == query.evaluate(ctx).isEmpty())
                        {
                            is_temporary_bo_required=true;
                            _log.fine("Create a temporay bo to be able to change the versionid basic");
                        }
                        else
                        {
                            _log.fine("An object with the rigth versionid already exists");
                        }
                        query.close(ctx);
                        BusinessObject tempo_bo = null;
                        if(is_temporary_bo_required)
                        {
                            String type_name_bo = obj.getTypeName();
                            // A fresh UUID name keeps the temporary object from clashing with
                            // existing names of that type.
                            String name = UUID.getNewUUIDString ();
                            _log.fine("Temporary BO Name ["+name+"]");
                            String revision = obj.getPolicy(ctx).getRevisionString(ctx, 0, 1);
                            String vault = obj.getVault();
                            tempo_bo = new BusinessObject(type_name_bo, name, revision, vault);
                            String temporary_bo_v_uniqueID = UUID.getNewUUIDHEXString ();
                            String temporary_bo_v_globalIdentifier = UUID.getNewUUIDHEXString ();
                            String temporary_bo_v_interfaceUUID = UUID.getNewUUIDHEXString ();
                            AttributeList createattrs = new AttributeList();
                            // MappingManager.nameMapping() selects which spelling of the
                            // V_VersionID attribute name is used.
                            Attribute createattr = new Attribute(new AttributeType(
                                    MappingManager.nameMapping() ? "VPLMatt/PLMReference/V_VersionID"
                                            : "PLMReference.V_VersionID"), versionid_attribute_new_value);
                            createattrs.addElement(createattr);
                            tempo_bo.create(ctx, obj.getPolicy(ctx).getName(), (String)null,
                                    createattrs, (String) null, null, temporary_bo_v_uniqueID,
                                    temporary_bo_v_interfaceUUID, temporary_bo_v_globalIdentifier,
                                    versionid_attribute_new_value, (byte)0, (byte)1, new BusinessInterfaceList());
                            _log.fine("Create of the temporary BO succeeded");
                        }
                        _log.fine("Modify the versionid");
                        // The object gets a new major revision whose revision string is the
                        // requested versionid.
                        obj.addAsMajorRevision(ctx, versionid_attribute_new_value);
                        if(is_temporary_bo_required)
                        {
                            tempo_bo.remove(ctx);
                            _log.fine("Removal of the temporary BO succeeded");
                        }
                    }
                    catch (MatrixException e)
                    {
                        // Code 26 is recorded only if no earlier failure set a code, so the first
                        // code is kept; the rethrow stops the remaining basics and the classic
                        // update.
                        if(0==VPMDataChecker.getGlobalRc())
                            VPMDataChecker.setGlobalRc(26);
                        _log.severe("Modification of the versionid fails");
                        _log.throwing(_log.getName(), "migrateBusinessObject", e);
                        throw new V5C_CheckerException(e.getMessage());
                    }
                }
                else if(basic_attributes_to_treat.get(i).equals("name"))
                {
                    String name_attribute_new_value = (String) modifications.get("name");
                    _log.fine("name is modified with the value "+name_attribute_new_value);

                    try
                    {
                        obj.open(ctx);
                        // Only the name changes; type, revision, vault and policy are passed back
                        // unchanged.
                        obj.change(ctx, obj.getTypeName(), name_attribute_new_value, obj.getRevision(), obj.getVault(), obj.getPolicy().getName());
                    }
                    catch (MatrixException e)
                    {
                        if(0==VPMDataChecker.getGlobalRc())
                            VPMDataChecker.setGlobalRc(26);
                        _log.severe("Modification of the name fails");
                        _log.throwing(_log.getName(), "migrateBusinessObject", e);
                        throw new V5C_CheckerException(e.getMessage());
                    }
                }
                else
                {
                    _log.severe("Unknown basic ==> Not treated");
                }
            }
        }
        // A failure here is rethrown but, unlike the basic branches, leaves the global return code
        // untouched.
        if(classic_attributes_to_treat.size()>0)
        {
            try
            {
                _log.fine("Treat classic attributes");
                obj.setAttributes(ctx, classic_attributes_to_treat);
            }
            catch (MatrixException e)
            {
                _log.severe("Cannot modify the attributes");
                _log.throwing(this.getClass().getName(), "Cannot modify the attributes", e);
                throw new V5C_CheckerException(e.getMessage());
            }
        }
        _log.exiting(this.getClass().getName(), "migrateBusinessObject");
    }
}
