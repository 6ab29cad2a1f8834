/*
 * Writes a MixedType query result as XML text straight to a Writer, with no intermediate document
 * tree. serialize always opens an ns2:oQueryResult root. When the object is non-null, it writes
 * four list sections in fixed order: Context, Role, Project and Org. Each entry of a list becomes
 * a typed element whose simple values come from getAttributeValue lookups and whose multi-valued
 * fields come from StringList getters, each value written as an ns3:item child. The caller's
 * namespaces map, keyed by namespace URI, supplies prefixes where the code looks them up. An
 * IOException from any write surfaces as XmlSerializationException.
 */
package com.calnera.vplm.posws.xml;

import com.calnera.jsystem.ws.IXmlSerializer;
import com.calnera.jsystem.ws.XmlSerializationException;
import com.calnera.jsystem.ws.utils.Utils;
import com.calnera.jsystem.ws.widl.Namespace;
import com.calnera.vplm.posws.types.ContextType;
import com.calnera.vplm.posws.types.ListOfContextType;
import com.calnera.vplm.posws.types.ListOfOrganizationType;
import com.calnera.vplm.posws.types.ListOfProjectType;
import com.calnera.vplm.posws.types.ListOfRoleType;
import com.calnera.vplm.posws.types.MixedType;
import com.calnera.vplm.posws.types.OrganizationType;
import com.calnera.vplm.posws.types.ProjectType;
import com.calnera.vplm.posws.types.RoleType;

import java.io.IOException;
import java.io.Writer;
import java.util.Iterator;
import java.util.Map;

import matrix.util.StringList;

/**
 * MixedTypeSerializer:Serialization for MixedType
 * 
 * Description:
 * Provides XML Serialization methods for serializing 
 * Object MixedType and its related nested and encapsulated objects
 * of type:
 * ContextType
 * RoleType
 * ProjectType
 * OrganizationType
 * This is a utility class for the web service JSystem Interface
 *
 **/
public class MixedTypeSerializer implements IXmlSerializer {
	
  /**
   * Serialize the given object into the given writer according of the given name and namespaces
   * @param object
   * the given object
   * @param parent
   * the element container name
   * @param namespaces
   * tells what namespace to use
   * @param writer
   * the given writer
   * @throws XmlSerializationException
   */
  public void serialize(Object object, String parent, Map namespaces, Writer writer) throws XmlSerializationException { 
    // Used only as the key for reading a prefix out of the namespaces map; this URI is never
    // written to the output.
    final String sPLMNameSpace = "http://www.3ds.com/xsd/3DXML/VPLM";
    // Bound to the ns3 prefix on the root element; every item element in the list sections uses
    // that ns3 prefix.
    final String sDsysNamespace = "http://www.3ds.com/xsd/3DXML";
    final String sENOPrefix = "xs3dEno";
    // Prefix stem. A digit is appended at each use, giving ns1 for the typed list elements, ns2
    // for the root and ns3 for item elements.
    final String prefix = "ns";
    final String sArg = "arg";
    String counter = null;
    int nullElement = 0;
    final String sCount = "m";
    int nullItems = 0;
    // Catches only IOException. A ClassCastException or NullPointerException raised outside the
    // per-entry try blocks leaves this method unwrapped, and the root element stays unclosed.
    try {
      // The map's values are prefixes. A missing entry falls back to the fixed ENO prefix string.
      String sENONameSpace = (String) namespaces.get(sPLMNameSpace);
      if(sENONameSpace == null) {
        sENONameSpace = sENOPrefix;
      }
      // On the non-null path the xsi prefix stays the literal "xsi". The map lookup below runs
      // only when the object is null.
      String sXsiNameSpace = "xsi";
      if(object == null) {
        sXsiNameSpace = (String) namespaces.get(Namespace.NS_XSI.getNamespaceURI());
        if(sXsiNameSpace == null){
          sXsiNameSpace = "xsi";
        }
      }	
      // The root element is written for every call, including a null object. It declares ns2 as
      // the fixed URN, ns3 as sDsysNamespace and xsd as the XML Schema namespace. For a null
      // object the whole output is this start tag followed by the closing tag written at the end.
      writer.write("<");
      writer.write(prefix);
      writer.write("2");
      writer.write(":oQueryResult");
      writer.write(" ");
      writer.write("xmlns");
      writer.write(":");
      writer.write(prefix);
      writer.write("2");
      writer.write("=\"urn:com:lanvebex:webservice\"");
      writer.write(" ");
      writer.write("xmlns");
      writer.write(":");
      writer.write(prefix);
      writer.write("3");
      writer.write("=\"");
      writer.write(sDsysNamespace);
      writer.write("\"");
      writer.write(" ");
      writer.write("xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">");
      // Everything inside this branch is skipped for a null object, so the result is an empty root
      // element.
      if(object != null){
    	  MixedType mixedtype = new MixedType();
    	  // Any object that is not a MixedType fails this cast with ClassCastException. That
    	  // exception passes the IOException handler and reaches the caller as is.
    	  mixedtype = (MixedType) object;
    	  ListOfContextType listOfContextType = new ListOfContextType();
    	  // The getter must return a non-null list. A null here makes the size() call below throw
    	  // NullPointerException before the Context section is opened.
    	  listOfContextType = mixedtype.getListOfContext();
    	// The Context wrapper carries an xsi:type of ns1:ListOfContextType. Its type attribute
    	// uses sXsiNameSpace as the prefix.
    	writer.write("<");
		writer.write(prefix);
		writer.write("1");
		writer.write(":Context");
		writer.write(" ");
		writer.write(sXsiNameSpace);
		writer.write(":type=\"");
		writer.write(prefix);
		writer.write("1");
		writer.write(":ListOfContextType\"");
		writer.write(">");
			// Entries are read by index through size() and get(i). They come out in list order,
			// and an empty list gives an empty Context element.
			for(int i = 0; i < listOfContextType.size(); i++){
				ContextType contextType = (ContextType) listOfContextType.get(i);
				// A null entry gets no ContextType element. The code looks up the xsi prefix in
				// the map. If the map has none, it first writes an xmlns declaration binding
				// sXsiNameSpace to the XSI URI, then writes the nil="true" attribute text under
				// that prefix.
				if(contextType == null) {
					String sNil = (String) namespaces.get(Namespace.NS_XSI.getNamespaceURI());
					if(sNil == null) {
						sNil = sXsiNameSpace;
						writer.write(" ");
						writer.write("xmlns");
						writer.write(":");
						writer.write(sXsiNameSpace);
						writer.write("=\"");
						writer.write(Namespace.NS_XSI.getNamespaceURI());
						writer.write("\"");
					}
					writer.write(" ");
					writer.write(sNil);
					writer.write(":nil");
					writer.write("=\"true\"");
				}
				else{
					// Per-entry guard. Any exception while writing one ContextType, including an
					// IOException from the writer, is printed and the loop goes on to the next
					// entry. The element may then stay half written in the output.
					try {
					contextType = (ContextType) listOfContextType.get(i);
					writer.write("<");
					writer.write(prefix);
					writer.write("1");
					writer.write(":ContextType");
					// PLM_ExternalID is written on every ContextType. A null value gives an empty
					// attribute, PLM_ExternalID="", unlike Role and Project where each attribute
					// is omitted when null.
					writer.write(" ");
					writer.write("PLM_ExternalID=\"");
					String sPLMExtID = contextType.getAttributeValue("PLM_ExternalID");
					if(sPLMExtID != null){
						Utils.writeXml(writer, sPLMExtID.toCharArray(), 0, sPLMExtID.length());
					}
					writer.write("\"");
					writer.write(" ");
					// Here the type attribute uses sXsiNameSpace, while the child elements below
					// hard-code the "xsi:" prefix.
					writer.write(sXsiNameSpace);
					writer.write(":type=\"");
					writer.write(prefix);
					writer.write("1");
					writer.write(":ContextType\"");
					writer.write(" ");
					writer.write(">");

					// V_id is written for every entry. A null value gives an empty element, never
					// a missing one.
					writer.write("<");
					writer.write(prefix);
					writer.write("1");
					writer.write(":V_id");
					writer.write(" ");
					writer.write("xsi:type=\"");
					writer.write("xsd:string");
					writer.write("\"");
					writer.write(">");
					// Each scalar value goes through Utils.writeXml as a char array with offset 0
					// and the full string length.
					String sV_id = contextType.getAttributeValue("V_id");
					if(sV_id!= null){
						Utils.writeXml(writer, sV_id.toCharArray(), 0, sV_id.length());
					}
					writer.write("</");
					writer.write(prefix);
					writer.write("1");
					writer.write(":V_id>");
					writer.write("<");
					writer.write(prefix);
					writer.write("1");
					writer.write(":Members");
					writer.write(">");
					// With a null members list the Members element is still written, just empty.
					// Every non-null member becomes one ns3:item of type xsd:string.
					if(contextType.getMembersList() != null) {
						StringList membersList = contextType.getMembersList();
						Iterator itr = membersList.iterator();
						while(itr.hasNext()) {
							writer.write("<");
							writer.write(prefix);
							writer.write("3");
							writer.write(":item");
							writer.write(" ");
							writer.write("xsi:type=\"");
							writer.write("xsd:string");
							writer.write("\"");
							writer.write(">");
							// Items are cast to String. A null item throws NullPointerException at
							// toCharArray, and the catch below handles it after a partial item tag
							// has been written.
							String memItem = (String) itr.next();
							Utils.writeXml(writer, memItem.toCharArray(), 0, memItem.length());
							writer.write("</");
							writer.write(prefix);
							writer.write("3");
							writer.write(":item");
							writer.write(">");
						}
					}
					// Closing tags follow the opening order: Members, then ContextType. For a
					// ContextType with V_id "v" and members "a" and "b", the output is the
					// ContextType start tag, then V_id holding "v", then Members with two ns3:item
					// elements holding "a" and "b", then the closing tag.
					writer.write("</");
					writer.write(prefix);
					writer.write("1");
					writer.write(":Members");
					writer.write(">");
					writer.write("</");
					writer.write(prefix + "1:");
					writer.write("ContextType");
					writer.write(">");
				} catch(Exception e){
					e.printStackTrace();
				}
			}
		}
		// Closes the Context section before the Role list is read, so the sections never nest
		// inside each other.
		writer.write("</");
		writer.write(prefix + "1:Context");
		writer.write(">");
		ListOfRoleType listOfRole = new ListOfRoleType();
		// As with the context list, this getter must not return null, or size() throws before the
		// Role wrapper is written.
		listOfRole = mixedtype.getListOfRole();
		// The Role wrapper is typed ns1:ListOfRoleType with the sXsiNameSpace prefix, the same way
		// as the Context wrapper.
		writer.write("<");
		writer.write(prefix);
		writer.write("1");
		writer.write(":Role");
		writer.write(" ");
		writer.write(sXsiNameSpace);
		writer.write(":type=\"");
		writer.write(prefix);
		writer.write("1");
		writer.write(":ListOfRoleType\"");
		writer.write(">");
		for(int i = 0; i < listOfRole.size(); i++){
			RoleType role = (RoleType) listOfRole.get(i);
			// Null entries take the same nil path as in the Context section: an optional xmlns
			// declaration, then the nil="true" text.
			if(role == null) {
				String sNil = (String) namespaces.get(Namespace.NS_XSI.getNamespaceURI());
				if(sNil == null) {
					sNil = sXsiNameSpace;
					writer.write(" ");
					writer.write("xmlns");
					writer.write(":");
					writer.write(sXsiNameSpace);
					writer.write("=\"");
					writer.write(Namespace.NS_XSI.getNamespaceURI());
					writer.write("\"");
				}
				writer.write(" ");
				writer.write(sNil);
				writer.write(":nil");
				writer.write("=\"true\"");
			}
			else {
				try {
					role = (RoleType) listOfRole.get(i);
					// The RoleType start tag is built in pieces. The type attribute comes first
					// with the literal "xsi:" prefix, followed by up to four optional attributes.
					writer.write("<");
					writer.write(prefix);
					writer.write("1");
					writer.write(":RoleType");
					writer.write(" ");
					writer.write("xsi:type=\"");
					writer.write(prefix);
					writer.write("1");
					writer.write(":RoleType\"");
					// Each of PLM_ExternalID, Accreditation, Solution and Family is written only
					// when non-null. Each is written with a leading space and a trailing space.
					// With only Family set to "F", the tag reads as the type attribute, then
					// Family="F" followed by a space, then the closing angle bracket.
					String sPLMExtID = role.getAttributeValue("PLM_ExternalID");
					if(sPLMExtID != null){
						writer.write(" PLM_ExternalID=\"");
						Utils.writeXml(writer, sPLMExtID.toCharArray(), 0, sPLMExtID.length());
						writer.write("\"");
						writer.write(" ");
					}
					String sAccreditation = role.getAttributeValue("Accreditation");
					if(sAccreditation != null){
						writer.write(" Accreditation=\"");
						Utils.writeXml(writer, sAccreditation.toCharArray(), 0, sAccreditation.length());
						writer.write("\"");
						writer.write(" ");
					}
					String sSolution = role.getAttributeValue("Solution");
					if(sSolution != null){
						writer.write(" Solution=\"");
						Utils.writeXml(writer, sSolution.toCharArray(), 0, sSolution.length());
						writer.write("\"");
						writer.write(" ");
					}
					String sFamily = role.getAttributeValue("Family");
					if(sFamily != null){
						writer.write(" Family=\"");
						Utils.writeXml(writer, sFamily.toCharArray(), 0, sFamily.length());
						writer.write("\"");
						writer.write(" ");
					}
					// This closes the start tag no matter how many optional attributes were
					// written, including none.
					writer.write(">");

					// V_id and Role_Parent are scalar children. Each is always present and is
					// empty when its attribute is null.
					writer.write("<");
					writer.write(prefix);
					writer.write("1");
					writer.write(":V_id");
					writer.write(" ");
					writer.write("xsi:type=\"");
					writer.write("xsd:string");
					writer.write("\"");
					writer.write(">");
					String sV_id = role.getAttributeValue("V_id");
					if(sV_id!= null){
						Utils.writeXml(writer, sV_id.toCharArray(), 0, sV_id.length());
					}
					writer.write("</");
					writer.write(prefix);
					writer.write("1");
					writer.write(":V_id>");

					writer.write("<");
					writer.write(prefix);
					writer.write("1");
					writer.write(":Role_Parent");
					writer.write(" ");
					writer.write("xsi:type=\"");
					writer.write("xsd:string");
					writer.write("\"");
					writer.write(">");
					String sRole_Parent = role.getAttributeValue("Role_Parent");
					if(sRole_Parent!= null){
						Utils.writeXml(writer, sRole_Parent.toCharArray(), 0, sRole_Parent.length());
					}
					writer.write("</");
					writer.write(prefix);
					writer.write("1");
					writer.write(":Role_Parent>");
					// Role_Child holds the child list as ns3:item strings. It is emitted empty
					// when getRoleChildList returns null.
					writer.write("<");
					writer.write(prefix);
					writer.write("1");
					writer.write(":Role_Child");
					writer.write(">");
				    if(role.getRoleChildList() != null) {
						StringList roleParentList = role.getRoleChildList();
						Iterator itr = roleParentList.iterator();
						while(itr.hasNext()) {
							writer.write("<");
							writer.write(prefix);
							writer.write("3");
							writer.write(":item");
							writer.write(" ");
							writer.write("xsi:type=\"");
							writer.write("xsd:string");
							writer.write("\"");
							writer.write(">");
							// The same cast and null-item rule as the Members loop applies. A null
							// child entry ends this RoleType through the catch below.
							String memItem = (String) itr.next();
							Utils.writeXml(writer, memItem.toCharArray(), 0, memItem.length());
							writer.write("</");
							writer.write(prefix);
							writer.write("3");
							writer.write(":item");
							writer.write(">");
						}
					}
					writer.write("</");
					writer.write(prefix);
					writer.write("1");
					writer.write(":Role_Child");
					writer.write(">");
					// Closing RoleType ends the entry. The loop then moves to the next index, or
					// the Role section is closed below.
					writer.write("</");
					writer.write(prefix + "1:");
					writer.write("RoleType");
					writer.write(">");
				} catch(Exception e){
					e.printStackTrace();
				}
			}
		}
		// Closes the Role section. The Project section follows, always after Role.
		writer.write("</");
		writer.write(prefix + "1:Role");
		writer.write(">");
		ListOfProjectType listOfProject = new ListOfProjectType();
    	// This list must be non-null too. A null list throws NullPointerException with Context and
    	// Role already written and the root left open.
    	listOfProject = mixedtype.getListOfProject();
    	// The Project wrapper is typed ns1:ListOfProjectType with the sXsiNameSpace prefix.
    	writer.write("<");
		writer.write(prefix);
		writer.write("1");
		writer.write(":Project");
		writer.write(" ");
		writer.write(sXsiNameSpace);
		writer.write(":type=\"");
		writer.write(prefix);
		writer.write("1");
		writer.write(":ListOfProjectType\"");
		writer.write(">");
		for(int i = 0; i < listOfProject.size(); i++){
			ProjectType projectype = (ProjectType) listOfProject.get(i);
			// A null project entry takes the same nil-marker path as the other sections and opens
			// no ProjectType element.
			if(projectype == null) {
				String sNil = (String) namespaces.get(Namespace.NS_XSI.getNamespaceURI());
				if(sNil == null) {
					sNil = sXsiNameSpace;
					writer.write(" ");
					writer.write("xmlns");
					writer.write(":");
					writer.write(sXsiNameSpace);
					writer.write("=\"");
					writer.write(Namespace.NS_XSI.getNamespaceURI());
					writer.write("\"");
				}
				writer.write(" ");
				writer.write(sNil);
				writer.write(":nil");
				writer.write("=\"true\"");
			}
			else{
				try {
					projectype = (ProjectType) listOfProject.get(i);
					// ProjectType follows the RoleType pattern: the literal xsi:type first, then
					// optional attributes. It adds Visibility as a fifth attribute, each written
					// only when non-null.
					writer.write("<");
					writer.write(prefix);
					writer.write("1");
					writer.write(":ProjectType");
					writer.write(" ");
					writer.write("xsi:type=\"");
					writer.write(prefix);
					writer.write("1");
					writer.write(":ProjectType\"");
					String sPLMExtID = projectype.getAttributeValue("PLM_ExternalID");
					if(sPLMExtID != null)
					{
						writer.write(" PLM_ExternalID=\"");
						Utils.writeXml(writer, sPLMExtID.toCharArray(), 0, sPLMExtID.length());
						writer.write("\"");
						writer.write(" ");
					}
					String sAccreditation = projectype.getAttributeValue("Accreditation");
					if(sAccreditation != null)
					{
						writer.write(" Accreditation=\"");
						Utils.writeXml(writer, sAccreditation.toCharArray(), 0, sAccreditation.length());
						writer.write("\"");
						writer.write(" ");
					}
					String sSolution = projectype.getAttributeValue("Solution");
					if(sSolution != null)
					{
						writer.write(" Solution=\"");
						Utils.writeXml(writer, sSolution.toCharArray(), 0, sSolution.length());
						writer.write("\"");
						writer.write(" ");
					}
					String sFamily = projectype.getAttributeValue("Family");
					if(sFamily != null)
					{
						writer.write(" Family=\"");
						Utils.writeXml(writer, sFamily.toCharArray(), 0, sFamily.length());
						writer.write("\"");
						writer.write(" ");
					}
					String sVisibility = projectype.getAttributeValue("Visibility");
					if(sVisibility != null)
					{
						writer.write(" Visibility=\"");
						Utils.writeXml(writer, sVisibility.toCharArray(), 0, sVisibility.length());
						writer.write("\"");
						writer.write(" ");
					}
					// Ends the start tag after zero to five optional attributes.
					writer.write(">");
	
					// V_id is always present and is empty when the attribute is null.
					writer.write("<");
					writer.write(prefix);
					writer.write("1");
					writer.write(":V_id");
					writer.write(" ");
					writer.write("xsi:type=\"");
					writer.write("xsd:string");
					writer.write("\"");
					writer.write(">");
					String sV_id = projectype.getAttributeValue("V_id");
					if(sV_id != null){
						Utils.writeXml(writer, sV_id.toCharArray(), 0, sV_id.length());
					}
					writer.write("</");
					writer.write(prefix);
					writer.write("1");
					writer.write(":V_id>");
	
					// The project's member names are written as ns3:item strings. A null list
					// gives an empty Members element.
					writer.write("<");
					writer.write(prefix);
					writer.write("1");
					writer.write(":Members");
					writer.write(">");
					if(projectype.getMembersList() != null) {
						StringList memList = projectype.getMembersList();
						Iterator itr = memList.iterator();
						while(itr.hasNext()) {
							writer.write("<");
							writer.write(prefix);
							writer.write("3");
							writer.write(":item");
							writer.write(" ");
							writer.write("xsi:type=\"");
							writer.write("xsd:string");
							writer.write("\"");
							writer.write(">");
							String memItem = (String) itr.next();
							Utils.writeXml(writer, memItem.toCharArray(), 0, memItem.length());
							writer.write("</");
							writer.write(prefix);
							writer.write("3");
							writer.write(":item");
							writer.write(">");
						}
					}
					writer.write("</");
					writer.write(prefix);
					writer.write("1");
					writer.write(":Members");
					writer.write(">");
	
					// Project_Parent is a single string read as an attribute, unlike Project_Child
					// below, which is a list.
					writer.write("<");
					writer.write(prefix);
					writer.write("1");
					writer.write(":Project_Parent");
					writer.write(" ");
					writer.write("xsi:type=\"");
					writer.write("xsd:string");
					writer.write("\"");
					writer.write(">");
					String a_PLM_Project_Parent = projectype.getAttributeValue("Project_Parent");
					if(a_PLM_Project_Parent != null){
						Utils.writeXml(writer, a_PLM_Project_Parent.toCharArray(), 0, a_PLM_Project_Parent.length());
					}
					writer.write("</");
					writer.write(prefix);
					writer.write("1");
					writer.write(":Project_Parent>");
					// Project_Child comes after Project_Parent, the same order as the Role
					// section. A null child list gives an empty element.
					writer.write("<");
					writer.write(prefix);
					writer.write("1");
					writer.write(":Project_Child");
					writer.write(">");
					if(projectype.getProjectChildList() != null) {
						StringList projectChildList = projectype.getProjectChildList();
						Iterator itr = projectChildList.iterator();
						while(itr.hasNext()) {
							writer.write("<");
							writer.write(prefix);
							writer.write("3");
							writer.write(":item");
							writer.write(" ");
							writer.write("xsi:type=\"");
							writer.write("xsd:string");
							writer.write("\"");
							writer.write(">");
							String projParItem = (String) itr.next();
							Utils.writeXml(writer, projParItem.toCharArray(), 0, projParItem.length());
							writer.write("</");
							writer.write(prefix);
							writer.write("3");
							writer.write(":item");
							writer.write(">");
						}
					}
					writer.write("</");
					writer.write(prefix);
					writer.write("1");
					writer.write(":Project_Child");
					writer.write(">");
					// Managers is the last child of ProjectType. Each manager string becomes an
					// ns3:item, and a null list yields an empty element.
					writer.write("<");
					writer.write(prefix);
					writer.write("1");
					writer.write(":Managers");
					writer.write(">");
					if(projectype.getManagersList() != null) {
						StringList mngList = projectype.getManagersList();
						Iterator itr = mngList.iterator();
						while(itr.hasNext()) {
							writer.write("<");
							writer.write(prefix);
							writer.write("3");
							writer.write(":item");
							writer.write(" ");
							writer.write("xsi:type=\"");
							writer.write("xsd:string");
							writer.write("\"");
							writer.write(">");
							String projParItem = (String) itr.next();
							Utils.writeXml(writer, projParItem.toCharArray(), 0, projParItem.length());
							writer.write("</");
							writer.write(prefix);
							writer.write("3");
							writer.write(":item");
							writer.write(">");
						}
					}
					writer.write("</");
					writer.write(prefix);
					writer.write("1");
					writer.write(":Managers");
					writer.write(">");
					// Closes the ProjectType entry. All six children were written in fixed order:
					// V_id, Members, Project_Parent, Project_Child and Managers.
					writer.write("</");
					writer.write(prefix + "1:");
					writer.write("ProjectType");
					writer.write(">");
				} catch(Exception e){
					e.printStackTrace();
				}
			}
		}
		// Closes the Project section before the organization list is read.
		writer.write("</");
		writer.write(prefix + "1:Project");
		writer.write(">");
		ListOfOrganizationType listOfOrganization = new ListOfOrganizationType();
    	// This list must also be non-null for the Org section to be written.
    	listOfOrganization = mixedtype.getListOfOrganization();
    	// The Org wrapper is typed ns1:ListOfOrganizationType with the sXsiNameSpace prefix.
    	writer.write("<");
		writer.write(prefix);
		writer.write("1");
		writer.write(":Org");
		writer.write(" ");
		writer.write(sXsiNameSpace);
		writer.write(":type=\"");
		writer.write(prefix);
		writer.write("1");
		writer.write(":ListOfOrganizationType\"");
		writer.write(">");
		for(int i = 0; i < listOfOrganization.size(); i++){
			OrganizationType orgType = (OrganizationType) listOfOrganization.get(i);
			// Null organizations are written as the nil marker text, the same way as in the other
			// three sections.
			if(orgType == null) {
				String sNil = (String) namespaces.get(Namespace.NS_XSI.getNamespaceURI());
				if(sNil == null) {
					sNil = sXsiNameSpace;
					writer.write(" ");
					writer.write("xmlns");
					writer.write(":");
					writer.write(sXsiNameSpace);
					writer.write("=\"");
					writer.write(Namespace.NS_XSI.getNamespaceURI());
					writer.write("\"");
				}
				writer.write(" ");
				writer.write(sNil);
				writer.write(":nil");
				writer.write("=\"true\"");
			}
			else{
				try {
					orgType = (OrganizationType) listOfOrganization.get(i);
					// OrganizationType uses the Context style. PLM_ExternalID is always written,
					// empty when null, and the type attribute uses sXsiNameSpace rather than the
					// literal "xsi".
					writer.write("<");
					writer.write(prefix);
					writer.write("1");
					writer.write(":OrganizationType");
					writer.write(" ");
					writer.write("PLM_ExternalID=\"");
					String sPLMExtID = orgType.getAttributeValue("PLM_ExternalID");
					if(sPLMExtID != null){
						Utils.writeXml(writer, sPLMExtID.toCharArray(), 0, sPLMExtID.length());
					}
					writer.write("\"");
					writer.write(" ");
					writer.write(sXsiNameSpace);
					writer.write(":type=\"");
					writer.write(prefix);
					writer.write("1");
					writer.write(":OrganizationType\"");
					writer.write(" ");
					writer.write(">");
	
					// V_name is always present and is empty when the attribute is null.
					writer.write("<");
					writer.write(prefix);
					writer.write("1");
					writer.write(":V_name");
					writer.write(" ");
					writer.write("xsi:type=\"");
					writer.write("xsd:string");
					writer.write("\"");
					writer.write(">");
					String V_name = orgType.getAttributeValue("V_name");
					if(V_name!= null){
						Utils.writeXml(writer, V_name.toCharArray(), 0, V_name.length());
					}
					writer.write("</");
					writer.write(prefix);
					writer.write("1");
					writer.write(":V_name>");
	
					// V_address is a nested element of type ns1:AddressType. Its five children are
					// read as flat attributes of the organization itself, not from a separate
					// address object.
					writer.write("<");
					writer.write(prefix);
					writer.write("1");
					writer.write(":V_address");
					writer.write(" ");
					writer.write("xsi:type=\"");
					writer.write(prefix);
					writer.write("1");
					writer.write(":AddressType\"");
					writer.write(">");
	
					// Street, City, State, PostalCode and Country are written in that fixed order.
					// Each is always present and is empty when its attribute is null.
					writer.write("<");
					writer.write(prefix);
					writer.write("1");
					writer.write(":Street");
					writer.write(" ");
					writer.write("xsi:type=\"");
					writer.write("xsd:string");
					writer.write("\"");
					writer.write(">");
					String Street = orgType.getAttributeValue("Street");
					if(Street != null){
						Utils.writeXml(writer, Street.toCharArray(), 0, Street.length());
					}
					writer.write("</");
					writer.write(prefix);
					writer.write("1");
					writer.write(":Street>");
	
					writer.write("<");
					writer.write(prefix);
					writer.write("1");
					writer.write(":City");
					writer.write(" ");
					writer.write("xsi:type=\"");
					writer.write("xsd:string");
					writer.write("\"");
					writer.write(">");
					String City = orgType.getAttributeValue("City");
					if(City!= null){
						Utils.writeXml(writer, City.toCharArray(), 0, City.length());
					}
					writer.write("</");
					writer.write(prefix);
					writer.write("1");
					writer.write(":City>");
	
					writer.write("<");
					writer.write(prefix);
					writer.write("1");
					writer.write(":State");
					writer.write(" ");
					writer.write("xsi:type=\"");
					writer.write("xsd:string");
					writer.write("\"");
					writer.write(">");
					String State  = orgType.getAttributeValue("State");
					if(State!= null){
						Utils.writeXml(writer, State.toCharArray(), 0, State.length());
					}
					writer.write("</");
					writer.write(prefix);
					writer.write("1");
					writer.write(":State>");
	
					writer.write("<");
					writer.write(prefix);
					writer.write("1");
					writer.write(":PostalCode");
					writer.write(" ");
					writer.write("xsi:type=\"");
					writer.write("xsd:string");
					writer.write("\"");
					writer.write(">");
					String PostalCode = orgType.getAttributeValue("PostalCode");
					if(PostalCode != null){
						Utils.writeXml(writer, PostalCode.toCharArray(), 0, PostalCode.length());
					}
					writer.write("</");
					writer.write(prefix);
					writer.write("1");
					writer.write(":PostalCode>");
	
					writer.write("<");
					writer.write(prefix);
					writer.write("1");
					writer.write(":Country");
					writer.write(" ");
					writer.write("xsi:type=\"");
					writer.write("xsd:string");
					writer.write("\"");
					writer.write(">");
					String Country = orgType.getAttributeValue("Country");
					if(Country != null){
						Utils.writeXml(writer, Country.toCharArray(), 0, Country.length());
					}
					writer.write("</");
					writer.write(prefix);
					writer.write("1");
					writer.write(":Country>");
	
					// Closes the address block after Country. The remaining organization fields
					// follow at the OrganizationType level.
					writer.write("</");
					writer.write(prefix);
					writer.write("1");
					writer.write(":V_address>");
					// V_distinguished_name is a scalar read from an attribute and is empty when
					// absent.
					writer.write("<");
					writer.write(prefix);
					writer.write("1");
					writer.write(":V_distinguished_name");
					writer.write(" ");
					writer.write("xsi:type=\"");
					writer.write("xsd:string");
					writer.write("\"");
					writer.write(">");
					String a_V_distinguished_name = orgType.getAttributeValue("V_distinguished_name");
					if(a_V_distinguished_name != null){
						Utils.writeXml(writer, a_V_distinguished_name.toCharArray(), 0, a_V_distinguished_name.length());
					}
					writer.write("</");
					writer.write(prefix);
					writer.write("1");
					writer.write(":V_distinguished_name>");
	
					// Org_Type is a scalar string attribute written as an xsd:string element.
					writer.write("<");
					writer.write(prefix);
					writer.write("1");
					writer.write(":Org_Type");
					writer.write(" ");
					writer.write("xsi:type=\"");
					writer.write("xsd:string");
					writer.write("\"");
					writer.write(">");
					String a_Org_Type = orgType.getAttributeValue("Org_Type");
					if(a_Org_Type != null){
						Utils.writeXml(writer, a_Org_Type.toCharArray(), 0, a_Org_Type.length());
					}
					writer.write("</");
					writer.write(prefix);
					writer.write("1");
					writer.write(":Org_Type>");
	
					// In this section Org_Child, the list, is written before Org_Parent, the
					// scalar. This is the reverse of the Role and Project sections.
					writer.write("<");
					writer.write(prefix);
					writer.write("1");
					writer.write(":Org_Child");
					writer.write(">");
					if(orgType.getOrgChildList() != null) {
						StringList orgChildList = orgType.getOrgChildList();
						Iterator itr = orgChildList.iterator();
						while(itr.hasNext()) {
							writer.write("<");
							writer.write(prefix);
							writer.write("3");
							writer.write(":item");
							writer.write(" ");
							writer.write("xsi:type=\"");
							writer.write("xsd:string");
							writer.write("\"");
							writer.write(">");
							String orgChildItem = (String) itr.next();
							Utils.writeXml(writer, orgChildItem.toCharArray(), 0, orgChildItem.length());
							writer.write("</");
							writer.write(prefix);
							writer.write("3");
							writer.write(":item");
							writer.write(">");
						}
					}
					writer.write("</");
					writer.write(prefix);
					writer.write("1");
					writer.write(":Org_Child");
					writer.write(">");
	
					// Org_Parent is one string and is empty when the attribute is null.
					writer.write("<");
					writer.write(prefix);
					writer.write("1");
					writer.write(":Org_Parent");
					writer.write(" ");
					writer.write("xsi:type=\"");
					writer.write("xsd:string");
					writer.write("\"");
					writer.write(">");
					String a_Org_Parent = orgType.getAttributeValue("Org_Parent");
					if(a_Org_Parent != null){
						Utils.writeXml(writer, a_Org_Parent.toCharArray(), 0, a_Org_Parent.length());
					}
					writer.write("</");
					writer.write(prefix);
					writer.write("1");
					writer.write(":Org_Parent>");
	
					// Users_Op is a list. Each string becomes an ns3:item, and a null list gives
					// an empty element.
					writer.write("<");
					writer.write(prefix);
					writer.write("1");
					writer.write(":Users_Op");
					writer.write(">");
					if(orgType.getUsersOpList() != null) {
						StringList ownerProList = orgType.getUsersOpList();
						Iterator itr = ownerProList.iterator();
						while(itr.hasNext()) {
							writer.write("<");
							writer.write(prefix);
							writer.write("3");
							writer.write(":item");
							writer.write(" ");
							writer.write("xsi:type=\"");
							writer.write("xsd:string");
							writer.write("\"");
							writer.write(">");
							String orgOwnerItem = (String) itr.next();
							Utils.writeXml(writer, orgOwnerItem.toCharArray(), 0, orgOwnerItem.length());
							writer.write("</");
							writer.write(prefix);
							writer.write("3");
							writer.write(":item");
							writer.write(">");
						}
					}
					writer.write("</");
					writer.write(prefix);
					writer.write("1");
					writer.write(":Users_Op");
					writer.write(">");
	
					// Users_Hier follows Users_Op and is written the same way from
					// getUsersHierList.
					writer.write("<");
					writer.write(prefix);
					writer.write("1");
					writer.write(":Users_Hier");
					writer.write(">");
					if(orgType.getUsersHierList() != null) {
						StringList hierList = orgType.getUsersHierList();
						Iterator itr = hierList.iterator();
						while(itr.hasNext()) {
							writer.write("<");
							writer.write(prefix);
							writer.write("3");
							writer.write(":item");
							writer.write(" ");
							writer.write("xsi:type=\"");
							writer.write("xsd:string");
							writer.write("\"");
							writer.write(">");
							String orgHierItem = (String) itr.next();
							Utils.writeXml(writer, orgHierItem.toCharArray(), 0, orgHierItem.length());
							writer.write("</");
							writer.write(prefix);
							writer.write("3");
							writer.write(":item");
							writer.write(">");
						}
					}
					writer.write("</");
					writer.write(prefix);
					writer.write("1");
					writer.write(":Users_Hier");
					writer.write(">");
	
					// Managers is the last list child of OrganizationType, written the same way as
					// in ProjectType.
					writer.write("<");
					writer.write(prefix);
					writer.write("1");
					writer.write(":Managers");
					writer.write(">");
					if(orgType.getManagersList() != null) {
						StringList mngList = orgType.getManagersList();
						Iterator itr = mngList.iterator();
						while(itr.hasNext()) {
							writer.write("<");
							writer.write(prefix);
							writer.write("3");
							writer.write(":item");
							writer.write(" ");
							writer.write("xsi:type=\"");
							writer.write("xsd:string");
							writer.write("\"");
							writer.write(">");
							String a_managerItem = (String) itr.next();
							Utils.writeXml(writer, a_managerItem.toCharArray(), 0, a_managerItem.length());
							writer.write("</");
							writer.write(prefix);
							writer.write("3");
							writer.write(":item");
							writer.write(">");
						}
					}
					writer.write("</");
					writer.write(prefix);
					writer.write("1");
					writer.write(":Managers");
					writer.write(">");
	
					// Closes the OrganizationType entry after all eleven children, V_name through
					// Managers.
					writer.write("</");
					writer.write(prefix + "1:");
					writer.write("OrganizationType");
					writer.write(">");
					} catch(Exception e){
						e.printStackTrace();
					}
				}
			}
			// Closes the Org section. It is still inside the non-null branch, so a null object
			// never produces an Org element.
			writer.write("</");
			writer.write(prefix + "1:Org");
			writer.write(">");
		}
		// The root closing tag is written on both paths, giving a complete document for a null
		// object and for a MixedType whose four lists are all non-null.
		writer.write("</");
		writer.write(prefix + "2:oQueryResult");
		writer.write(">");
    }
    catch(IOException e) {
      // Only writer I/O failures raised outside the per-entry blocks reach this point. The
      // IOException is wrapped so callers see only the serializer's exception type.
      throw new XmlSerializationException(e);
    }
  }

}
