/*
 * Finds business objects whose versionid or V_VersionID value differs from their logicalid,
 * ignoring case, and records the logicalid as the corrected value for each one that differs. It
 * then reports those corrections as XML error fragments and applies them to the database. init
 * stores the object, isVPLMObject_to_Migrate fills the correction map,
 * getModifiedAttributeValueList hands that map out, and flush clears both fields before the next
 * object. buildDCError and migrateBusinessObject do not read these fields: they take the object
 * pair, the modification map and the error table as arguments. When a versionid is changed, a
 * temporary business object may be created and removed so that the object can be added as a major
 * revision under the new versionid.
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
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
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
import matrix.util.StringList;
import matrix.util.UUID;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Keeps per-object state in two fields between init and flush, so one instance handles one object
 * at a time.
 */
public class V5C_MissMatchVersionId implements IV5CFilter {

  // Logger
  private final Logger _log = Logger.getLogger("com.calnera.vplm.v5cDataChecker");

  // MemberVariables
  private String _filterName = new String("V5C_MissMatchVersionId");
  /**
   * Set by init, read by isVPLMObject_to_Migrate and cleared by flush; the selects it carries must
   * include type, name, revision, logicalid, versionid and
   * attribute[VPLMatt/PLMReference/V_VersionID].
   */
  private BusinessObjectWithSelect _vplmobject = null;
  /**
   * Stays null until a mismatch is found, then holds at most the keys versionid and V_VersionID,
   * each mapped to the logicalid; as a TreeMap it sorts keys, so V_VersionID (uppercase V) comes
   * before versionid when iterated.
   */
  private Map<String, String> _attributeModificationMap = null;

  // Constructor
  public V5C_MissMatchVersionId() {
  }

  // Methods
  @Override
  public String getFilterName() {
    // Returns the name set when the field is declared; no shown code reassigns it.
    _log.entering(getClass().getName(), "getFilterName");

    _log.fine("Filter name " + _filterName);
    _log.exiting(getClass().getName(), "getFilterName");
    return _filterName;
  }

  @Override
  public void init(BusinessObjectWithSelect vplmobject) throws V5C_CheckerException {
    _log.entering(getClass().getName(), "init");

    // A null object is rejected here so that the checks in isVPLMObject_to_Migrate have an object
    // to read.
    if (null == vplmobject) {
      _log.severe("Input business object is null");
      throw new V5C_CheckerException("Input business object is null");

    }
    // Only the object is replaced; a correction map left from an earlier object stays until flush
    // is called.
    _vplmobject = vplmobject;

    _log.exiting(getClass().getName(), "init");
  }

  @Override
  public boolean isVPLMObject_to_Migrate() throws V5C_CheckerException {
    _log.entering(getClass().getName(), "isVPLMObject_to_Migrate");

    boolean to_migrate_found = false;

    // Guards against a call made before init or after flush.
    if (null == _vplmobject) {
      _log.severe("VPLM business object is null");
      throw new V5C_CheckerException("VPLM business object is null");
    }

    // getLevel returns only a level set directly on this logger, or null if it is inherited, so
    // this trace line is built only when the level was set here to exactly FINE.
    if (_log.getLevel() == Level.FINE) {
      String type = _vplmobject.getSelectData("type");
      String name = _vplmobject.getSelectData("name");
      String revision = _vplmobject.getSelectData("revision");
      _log.fine("Treated object : " + type + "." + name + "." + revision);
    }
    // Each of the three values is required; a null or empty one aborts the check with an exception
    // instead of counting as a mismatch.
    String logicalid = _vplmobject.getSelectData("logicalid");
    if (null == logicalid || logicalid.isEmpty()) {
      _log.severe("Invalid logicalid");
      throw new V5C_CheckerException("Invalid logicalid");
    }
    _log.fine("logicalid : " + logicalid);

    String versionid = _vplmobject.getSelectData("versionid");
    if (null == versionid || versionid.isEmpty()) {
      _log.severe("Invalid versionid");
      throw new V5C_CheckerException("Invalid versionid");
    }
    _log.fine("versionid : " + versionid);

    String vplmversionid = _vplmobject
        .getSelectData("attribute[VPLMatt/PLMReference/V_VersionID]");
    if (null == vplmversionid || vplmversionid.isEmpty()) {
      _log.severe("Invalid V_VersionID");
      throw new V5C_CheckerException("Invalid V_VersionID");
    }
    _log.fine("V_VersionID : " + vplmversionid);

    // Migrate only the BO where versionid != logicalid
    if (logicalid.compareToIgnoreCase(versionid) != 0) {
      _log.fine("The VPLM object has to be migrated versionid");
      to_migrate_found = true;
      if (null == _attributeModificationMap) {
        _attributeModificationMap = new TreeMap<String, String>();
      }
      _attributeModificationMap.put("versionid", logicalid);
    }
    // Migrate only the BO where V_VersionID != logicalid
    if (logicalid.compareToIgnoreCase(vplmversionid) != 0) {
      _log.fine("The VPLM object has to be migrated V_VersionID");
      to_migrate_found = true;
      if (null == _attributeModificationMap) {
        _attributeModificationMap = new TreeMap<String, String>();
      }
      _attributeModificationMap.put("V_VersionID", logicalid);
    }

    _log.exiting(getClass().getName(), "isVPLMObject_to_Migrate");

    // Returns false when neither value differs; the map is then left as it was, which is null
    // after a flush.
    return to_migrate_found;
  }

  @Override
  public Map<String, String> getModifiedAttributeValueList() throws V5C_CheckerException {
    _log.entering(getClass().getName(), "getModifiedAttributeValueList");

    // Throws when no mismatch has been recorded since the last flush, so call this only after
    // isVPLMObject_to_Migrate returned true.
    if (null == _attributeModificationMap) {
      _log.severe("No modification set");
      throw new V5C_CheckerException("No modification set");
    }

    _log.exiting(getClass().getName(), "getModifiedAttributeValueList");

    // Returns the field's own map, so later checks add to this same instance until flush drops the
    // reference.
    return _attributeModificationMap;
  }

  @Override
  public void flush() throws V5C_CheckerException {
    _log.entering(getClass().getName(), "flush");

    // Resetting both fields makes the next init and check start from empty state.
    _vplmobject = null;
    _attributeModificationMap = null;

    _log.exiting(getClass().getName(), "flush");
  }

  @Override
  public String buildDCError(String dc_Error_Name, V5CCoexistenceObjectPair objectPair,
      String filterName, Map<String, String> modifiedAttribute) throws V5C_CheckerException {
    _log.entering(getClass().getName(), "buildDCError");
    // Holds the first XML fragment and, when the mapping object is also reported, a newline
    // followed by a second fragment.
    String error_message = "";
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

    try {
      // The dictionary translates V6 types and attribute names into VPLM names and M1 select
      // names.
      V5CDictionaryMgt dictionarymgt = V5CDictionaryMgt.getSingleton();
      boolean isMappingToTreat = false;

      String mapping_version_PhysicalID = null;

      // Retrieve the physical id
      String physical_ID = objectPair.get_v6Object().getSelectData("physicalid");

      // Retrieve the logicalid
      String logicalid = objectPair.get_v6Object().getSelectData("logicalid");

      // Generate the error
      // Retrieve the VPLM type
      String vplm_Type_Name = dictionarymgt
          .getVPLMTypeName(objectPair.get_v6Object().getSelectData("type"));
      // Retrieve the name
      String vplm_business_object_name = objectPair.get_v6Object().getSelectData("name");
      // Retrieve the revision
      String vplm_business_object_revision = objectPair.get_v6Object().getSelectData("revision");

      // Create a DOM XML document from the two infos
      DocumentBuilder builder = factory.newDocumentBuilder();
      Document domDocument = builder.newDocument();

      // The root element identifies the V6 object of the pair through the error name, the filter
      // name, physicalid, VPLM type, name and revision; its two CUSTOM_INFORMATION children
      // follow.
      Element components_Error_Root = domDocument.createElement("CUSTOM_ERROR");
      domDocument.appendChild(components_Error_Root);
      // Add properties as attribute
      components_Error_Root.setAttribute("NAME", dc_Error_Name);
      components_Error_Root.setAttribute("V5CFilter", filterName);
      components_Error_Root.setAttribute("physicalid", physical_ID);
      components_Error_Root.setAttribute("vplmtype", vplm_Type_Name);
      components_Error_Root.setAttribute("name", vplm_business_object_name);
      components_Error_Root.setAttribute("revision", vplm_business_object_revision);

      // Set the modified attributes
      Element attribute_to_modified_root = null;
      Element attribute_original_root = null;

      // The modified branch holds the new values and the original branch holds the current ones,
      // in matching CUSTOM_DETAIL children whose XML attribute name is the key, for example
      // <CUSTOM_DETAIL versionid="L"/>.
      attribute_to_modified_root = domDocument.createElement("CUSTOM_INFORMATION");
      components_Error_Root.appendChild(attribute_to_modified_root);
      attribute_to_modified_root.setAttribute("info_type", "modified_attributes");

      // Store the original values
      attribute_original_root = domDocument.createElement("CUSTOM_INFORMATION");
      components_Error_Root.appendChild(attribute_original_root);
      attribute_original_root.setAttribute("info_type", "original_attributes");

      // Add all the modified attribute
      Iterator iterator_modified_attribute = modifiedAttribute.entrySet().iterator();
      // Entries are read in the map's own order; for the TreeMap built by isVPLMObject_to_Migrate,
      // V_VersionID is read before versionid.
      while (iterator_modified_attribute.hasNext()) {
        Map.Entry attribute = (Map.Entry) iterator_modified_attribute.next();
        String key = (String) attribute.getKey();
        String value = (String) attribute.getValue();

        // Retrieve from the dictionnary the m1 attribute name
        String m1_attribute = dictionarymgt.getM1Attribute(null, vplm_Type_Name, key);

        // Get this original value
        String original_Value = "";
        // The current value is read from the V6 object using the M1 select name the dictionary
        // returned for this key.
        original_Value = objectPair.get_v6Object().getSelectData(m1_attribute);

        // When a value is missing, the entry is skipped in both branches, so the modified and
        // original details stay paired.
        if (null == original_Value) {
          _log.severe("No original value found for " + key + ". Skip this attribute");
          continue;
        }
        _log.fine("Attribute:" + key + " original value:" + original_Value + " modified value:"
            + value);

        Element document_detail = domDocument.createElement("CUSTOM_DETAIL");
        attribute_to_modified_root.appendChild(document_detail);
        document_detail.setAttribute(key, value);

        Element document_original_detail = domDocument.createElement("CUSTOM_DETAIL");
        attribute_original_root.appendChild(document_original_detail);
        document_original_detail.setAttribute(key, original_Value);

        // Marks that a second fragment is needed for the mapping object when the dictionary maps
        // the key to versionid or V_VersionID.
        String vplm_attribute = dictionarymgt.getVPLMAttribute(vplm_Type_Name, key);

        if (vplm_attribute.compareTo("versionid") == 0
            || vplm_attribute.compareTo("V_VersionID") == 0) {
          isMappingToTreat = true;
        }
      }

      // The logicalid is always added to the original branch after the loop, even when every entry
      // was skipped.
      Element document_logicalid = domDocument.createElement("CUSTOM_DETAIL");
      attribute_original_root.appendChild(document_logicalid);
      document_logicalid.setAttribute("logicalid", logicalid);

      // Generate the XML document
      TransformerFactory transfac = TransformerFactory.newInstance();
      Transformer trans = transfac.newTransformer();
      // Leaving out the XML declaration lets two fragments be joined into one string with only a
      // newline between them.
      trans.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");

      StringWriter sw = new StringWriter();
      StreamResult result = new StreamResult(sw);
      DOMSource source = new DOMSource(domDocument);
      trans.transform(source, result);
      error_message = sw.getBuffer().toString();

      // The global error count goes up once for each fragment produced, so twice when the mapping
      // fragment is also built.
      DCRule.oneMoreErrorFound();

      // The second fragment describes the pair's mapping object; it reuses the document builder
      // and the transformer from the first.
      if (isMappingToTreat) {
        // Retrieve the physical id of the mapping object
        mapping_version_PhysicalID = objectPair.get_mappingObject().getSelectData("physicalid");

        // Generate the error
        // Retrieve the VPLM type
        vplm_Type_Name = dictionarymgt.getVPLMTypeName(objectPair.get_mappingObject()
            .getSelectData("type"));
        // Retrieve the name
        vplm_business_object_name = objectPair.get_mappingObject().getSelectData("name");
        // Retrieve the revision
        vplm_business_object_revision = objectPair.get_mappingObject().getSelectData("revision");

        // Create a DOM XML document from the two infos
        domDocument = builder.newDocument();

        // Same layout as the first fragment, but the root element now identifies the mapping
        // object.
        components_Error_Root = domDocument.createElement("CUSTOM_ERROR");
        domDocument.appendChild(components_Error_Root);
        // Add properties as attribute
        components_Error_Root.setAttribute("NAME", dc_Error_Name);
        components_Error_Root.setAttribute("V5CFilter", filterName);
        components_Error_Root.setAttribute("physicalid", mapping_version_PhysicalID);
        components_Error_Root.setAttribute("vplmtype", vplm_Type_Name);
        components_Error_Root.setAttribute("name", vplm_business_object_name);
        components_Error_Root.setAttribute("revision", vplm_business_object_revision);

        // Set the modified attributes
        attribute_to_modified_root = domDocument.createElement("CUSTOM_INFORMATION");
        components_Error_Root.appendChild(attribute_to_modified_root);
        attribute_to_modified_root.setAttribute("info_type", "modified_attributes");

        // Store the original values
        attribute_original_root = domDocument.createElement("CUSTOM_INFORMATION");
        components_Error_Root.appendChild(attribute_original_root);
        attribute_original_root.setAttribute("info_type", "original_attributes");

        // Add all the modified attribute
        boolean mapping_modification_process = false;
        iterator_modified_attribute = modifiedAttribute.entrySet().iterator();
        while (iterator_modified_attribute.hasNext()) {
          Map.Entry attribute = (Map.Entry) iterator_modified_attribute.next();
          String key = (String) attribute.getKey();

          // Entries other than versionid and V_VersionID are skipped; a versionid entry is always
          // processed, and a V_VersionID entry only while no pair has been written yet.
          if (!key.equals("versionid")
              && (!key.equals("V_VersionID") || mapping_modification_process)) {
            continue;
          }
          // Both mapping attributes are given the same new value, taken from the entry; for
          // {versionid=L} both are set to L.
          String V_SourceVersion = "V_SourceVersion";
          String V_TargetVersion = "V_TargetVersion";
          _log.fine("Modify the attributes " + V_SourceVersion + " and " + V_TargetVersion);
          String value = (String) attribute.getValue();

          // Retrieve from the dictionnary the m1 attribute name
          String original_Value_V_SourceVersion = objectPair.get_mappingObject().getSelectData(
              dictionarymgt.getM1Attribute(null, vplm_Type_Name, V_SourceVersion));
          // The M1 select names are looked up with the mapping object's VPLM type, since
          // vplm_Type_Name was reassigned to it above.
          String original_Value_V_TargetVersion = objectPair.get_mappingObject().getSelectData(
              dictionarymgt.getM1Attribute(null, vplm_Type_Name, V_TargetVersion));

          // When either current value is missing, the whole entry is skipped and the flag stays
          // false, so a later V_VersionID entry can still produce the pair.
          if (null == original_Value_V_SourceVersion) {
            _log.severe("No original value found for " + V_SourceVersion
                + " on mapping object. Skip this attribute");
            continue;
          }
          if (null == original_Value_V_TargetVersion) {
            _log.severe("No original value found for " + V_TargetVersion
                + " on mapping object. Skip this attribute");
            continue;
          }
          _log.fine("Attribute:" + V_SourceVersion + " original value:"
              + original_Value_V_SourceVersion + " modified value:" + value);

          // Each processed entry adds four details: the new source and target values to the
          // modified branch, and their current values to the original branch.
          Element document_detail = domDocument.createElement("CUSTOM_DETAIL");
          attribute_to_modified_root.appendChild(document_detail);
          document_detail.setAttribute(V_SourceVersion, value);

          Element document_original_detail = domDocument.createElement("CUSTOM_DETAIL");
          attribute_original_root.appendChild(document_original_detail);
          document_original_detail.setAttribute(V_SourceVersion, original_Value_V_SourceVersion);

          _log.fine("Attribute:" + V_TargetVersion + " original value:"
              + original_Value_V_TargetVersion + " modified value:" + value);

          document_detail = domDocument.createElement("CUSTOM_DETAIL");
          attribute_to_modified_root.appendChild(document_detail);
          document_detail.setAttribute(V_TargetVersion, value);

          document_original_detail = domDocument.createElement("CUSTOM_DETAIL");
          attribute_original_root.appendChild(document_original_detail);
          document_original_detail.setAttribute(V_TargetVersion, original_Value_V_TargetVersion);
          mapping_modification_process = true;
        }

        // Generate the XML document
        sw = new StringWriter();
        result = new StreamResult(sw);
        source = new DOMSource(domDocument);
        trans.transform(source, result);
        error_message += "\n" + sw.getBuffer().toString();

        DCRule.oneMoreErrorFound();
      }

    } catch (ParserConfigurationException exception) {
      _log.throwing(getClass().getName(), "Cannot initialize XML document", exception);
      throw new V5C_CheckerException(exception.getMessage());
    } catch (TransformerConfigurationException exception) {
      _log.throwing(getClass().getName(), "Cannot initialize XML transformer", exception);
      throw new V5C_CheckerException(exception.getMessage());
    } catch (TransformerException exception) {
      _log.throwing(getClass().getName(), "Cannot convert the XML to String", exception);
      throw new V5C_CheckerException(exception.getMessage());
    }

    _log.exiting(getClass().getName(), "buildDCError");
    return error_message;
  }

  @Override
  public void migrateBusinessObject(Context context, String appliedFilter,
      BusinessObject busObject, Hashtable hashError) throws V5C_CheckerException {
    _log.entering(getClass().getName(), "migrateBusinessObject");

    // Both the modified_attributes and the original_attributes maps must be present in the error
    // table, or the migration stops before anything is changed.
    if (null == hashError) {
      _log.severe("DCError doesn't contains the required information (hashError object is null)");
      throw new V5C_CheckerException(
          "DCError doesn't contains the required information (hashError object is null)");
    }
    Map<String, String> modified_attributes = (Map<String, String>) hashError
        .get("modified_attributes");
    if (null == modified_attributes) {
      _log
          .severe("DCError doesn't contains the required information (modified_attribute information not found)");
      throw new V5C_CheckerException(
          "DCError doesn't contains the required information (modified_attributes information not found)");
    }
    Map<String, String> original_attributes = (Map<String, String>) hashError
        .get("original_attributes");
    if (null == original_attributes) {
      _log
          .severe("DCError doesn't contains the required information (original_attributes information not found)");
      throw new V5C_CheckerException(
          "DCError doesn't contains the required information (original_attributes information not found)");
    }

    V5CDictionaryMgt dictionary = V5CDictionaryMgt.getSingleton();

    // Search and treat basic attribute
    int int_basic_attribute_modified = 0;
    List<String> basic_attributes = new ArrayList<String>();
    AttributeList attribute_list = new AttributeList();
    Iterator iterator_list = modified_attributes.entrySet().iterator();

    while (iterator_list.hasNext()) {
      Map.Entry map_entry = (Map.Entry) iterator_list.next();
      String vplm_attribute_name = (String) map_entry.getKey();

      if (dictionary.isM1Basic(context, appliedFilter, vplm_attribute_name)) {
        int_basic_attribute_modified++;
        basic_attributes.add(vplm_attribute_name);
        continue;
      }

      // retrieve the attribute value
      String value_to_set = (String) map_entry.getValue();
      _log.fine("Modify attribute " + vplm_attribute_name + " with the value:" + value_to_set);

      // Convert the attribute to M1 attribute
      Attribute m1_attribute_to_set = dictionary.getAttributeFromVPLMAttributeAndType(
          context, appliedFilter, vplm_attribute_name);
      m1_attribute_to_set.setValue(value_to_set);
      attribute_list.addElement(m1_attribute_to_set);
    }

    // Treat the basic attribute if necessary
    if (int_basic_attribute_modified > 0) {
      _log.fine("Treat basic attributes " + basic_attributes);
      for (int basic_attribute_index = 0; basic_attribute_index < basic_attributes.size(); basic_attribute_index++) {
        if (basic_attributes.get(basic_attribute_index).equals("versionid")) {
          boolean need_to_create_tmp_bo = false;
          boolean is_temporary_bo_create = false;
          BusinessObject tempBusObject = null;

          try {
            // we should update the versionid !

            String versionid_value = modified_attributes.get("versionid");
            _log.fine("versionid is modified with the value " + versionid_value);

            // The query looks for any object that already has the target versionid, for example
            // versionid==L.
            String where_exp = "versionid==" + versionid_value;

            // Check whether an object already holds this versionid
            Object qarguments = null;
            Query query = new Query();
            query.open(context);
            query.setWhereExpression(where_exp);
            // With no match found, a temporary object carrying that versionid is created before
            // the revision is added.
            if (true == query.evaluate(context).isEmpty()) {
              need_to_create_tmp_bo = true;
              _log.fine("Create a temporay bo to be able to change the versionid basic");
            } else
              _log.fine("An object with the rigth versionid already exists");
            query.close(context);

            if (need_to_create_tmp_bo == true) {
              // First create a temporary bo
              String tmp_bo_type = busObject.getTypeName();
              String tmp_bo_name = UUID.getNewUUIDString();
              _log.fine("Temporary BO Name [" + tmp_bo_name + "]");

              String tmp_bo_revision = busObject.getPolicy(context).getRevisionString(context, 0,
                  1);
              String tmp_bo_vault = busObject.getVault();

              tempBusObject = new BusinessObject(tmp_bo_type, tmp_bo_name, tmp_bo_revision,
                  tmp_bo_vault);

              String new_physical_id = UUID.getNewUUIDHEXString();
              String new_clone_id = UUID.getNewUUIDHEXString();

              // Set the V_VersionID attribute of the temporary bo
              AttributeList busAttributes = new AttributeList();
              // The attribute name used for V_VersionID depends on MappingManager.nameMapping().
              busAttributes.addElement(new Attribute(new AttributeType(MappingManager
                  .nameMapping() ? "VPLMatt/PLMReference/V_VersionID" : "PLMReference.V_VersionID"),
                  versionid_value));

              // Create the business object with the VersionId
              String policyname = busObject.getPolicy(context).getName();

              // Retrieve the logicalid and the major order of the object
              StringList select_items = new StringList();
              select_items.add("logicalid");
              select_items.add("majororder");

              Map logicalID_map = retrieveAttributeValuesFromBO(context, busObject, select_items);

              String undefined_logicalID = (String) logicalID_map.get("logicalid");
              // The temporary object is placed one major order above the current object; for
              // example a majororder of 2 gives 3.
              int major_order = Integer.parseInt((String) logicalID_map.get("majororder")) + 1;

              _log.fine("Found logicalID " + versionid_value);
              _log.fine("Calculated majorOrder  " + major_order);

              // The temporary object is created with the current object's logicalid, new physical
              // and clone ids, and the target value as its versionid.
              tempBusObject.create(context, policyname, null, busAttributes, null, null,
                  new_physical_id, undefined_logicalID, new_clone_id, versionid_value,
                  major_order, 1, new BusinessInterfaceList());
              is_temporary_bo_create = true;
              _log.fine("Create of the temporary BO succeeded");
            }

            // Modify the versionid
            _log.fine("Modify the versionid");

            // Add as major revision
            busObject.addAsMajorRevision(context, versionid_value);

            // The temporary object is removed once the revision has been added, so it stays only
            // while that step runs.
            if (true == is_temporary_bo_create) {
              tempBusObject.remove(context);
              _log.fine("Removal of the temporary BO succeeded");
            }

          } catch (MatrixException exception) {
            // On a database failure, any temporary object that was created is removed first; if
            // that removal fails too, the same report is raised with the first exception's
            // message.
            if (true == is_temporary_bo_create)
              try {
                tempBusObject.remove(context);
              } catch (MatrixException removalException) {
                if (0 == VPMDataChecker.getGlobalRc())
                  VPMDataChecker.setGlobalRc(26);

                _log.severe("Modification of the versionid fails");
                _log.throwing(_log.getName(), "DC_V54BreakVersionID.fix", exception);
                throw new V5C_CheckerException(exception.getMessage());
              }
            // The global return code is set to 26 only while it is still 0, so a code set earlier
            // is kept.
            if (0 == VPMDataChecker.getGlobalRc())
              VPMDataChecker.setGlobalRc(26);

            _log.severe("Modification of the versionid fails");
            _log.throwing(_log.getName(), "DC_V54BreakVersionID.fix", exception);
            throw new V5C_CheckerException(exception.getMessage());
          }

        }
      }
    }

    // The non-basic attributes are written in one call after the versionid work, and the call is
    // skipped when none were queued.
    if (attribute_list.size() > 0) {
      try {
        _log.fine("Treat classic attributes");
        busObject.setAttributes(context, attribute_list);
      } catch (MatrixException exception) {
        _log.severe("Cannot modify the attributes");
        _log.throwing(getClass().getName(), "Cannot modify the attributes", exception);
        throw new V5C_CheckerException(exception.getMessage());
      }
    }

    _log.exiting(getClass().getName(), "migrateBusinessObject");
  }

  /**
   * Reads all the requested selects with a single select call and maps each select string to its
   * value; for example logicalid and majororder give a two-entry map.
   */
  private Map<String, String> retrieveAttributeValuesFromBO(Context context, BusinessObject busObj,
      StringList selectItems) throws V5C_CheckerException {
    _log.entering(getClass().getName(), "retrieveAttributeValuesFromBO");

    Map<String, String> readAttributesMap = new HashMap<String, String>();

    try {
      String refIdValue = "";
      _log.fine("Perform the query to retrieve the attributes");
      BusinessObjectWithSelect bospec = busObj.select(context, selectItems);
      for (int i = 0; i < selectItems.size(); i++) {
        String attName = selectItems.get(i);
        refIdValue = bospec.getSelectData(attName);
        _log.fine(attName + "=" + refIdValue);
        readAttributesMap.put(attName, refIdValue);
      }
    } catch (MatrixException me) {
      // A database failure is logged and rethrown as V5C_CheckerException, so callers handle only
      // that exception type.
      _log.severe("Cannot retrieveAttributeValuesFromBO");
      _log.throwing(getClass().getName(), "retrieveAttributeValuesFromBO", me);
      throw new V5C_CheckerException(me.getMessage());
    }

    _log.exiting(getClass().getName(), "retrieveAttributeValuesFromBO");

    return readAttributesMap;
  }

}
