/*
 * Answers PLMQL SELECT queries over administration data (projects, roles, security contexts and
 * their instances) by streaming records through a PLMDataSetQueryWriter. select walks each FROM
 * alias, picks its IN and LIKE filters from the map built by ExpNodeWalker, and dispatches by
 * logical type to a query method. Reference queries load every object of a kind and keep those
 * passing the id or name filter, writing each one with writeAttributes. Instance queries never
 * touch the database for attributes: they rebuild owner and reference PLMIDs by splitting the
 * instance PLMID strings. PLMIDs and database ids convert both ways by padding or stripping
 * 8-character blocks of 'A'.
 */
package com.calnera.vplm.posqeops;

import com.calnera.apps.domain.util.FrameworkException;
import com.calnera.jsystem.util.MxPattern;
import com.calnera.plmql.cmd.CEStamp;
import com.calnera.plmql.cmd.ExpNode;
import com.calnera.plmql.cmd.ExpNodeWalker;
import com.calnera.plmql.cmd.PLMID;
import com.calnera.plmql.cmd.query.QueryAttribute;
import com.calnera.plmql.cmd.query.QueryParsedData;
import com.calnera.plmql.cmd.query.QueryServices;
import com.calnera.plmql.cmd.query.SharedQueryServices;
import com.calnera.plmql.cmd.stream.PLMDataSetQueryWriter;
import com.calnera.vplm.posmodel.VPLMAdminUtil;
import com.calnera.vplm.posmodel.VPLMProject;
import com.calnera.vplm.posmodel.VPLMRole;
import com.calnera.vplm.posmodel.VPLMSecurityContext;

import java.io.IOException;
import java.io.OutputStream;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import matrix.db.BusinessObjectWithSelectList;
import matrix.db.Context;
import matrix.db.Query;
import matrix.util.MatrixException;
import matrix.util.StringItr;
import matrix.util.StringList;

public class PLMPosQuery extends SharedQueryServices implements QueryServices {
	/**
	 * Logical type names that select compares against the entity name of each alias; each base
	 * name has a custom counterpart below that is dispatched to the same query method.
	 */
	public static final String ProjectRef   = "PLMPosProject/PLMPosProjectRef";
	public static final String ProjectInst  = "PLMPosProject/PLMPosProjectInst";
	public static final String RoleRef      = "PLMPosRole/PLMPosRoleRef";
	public static final String RoleInst     = "PLMPosRole/PLMPosRoleInst";
	public static final String ContextRef   = "PLMPosContext/PLMPosWorkingContextRef";
	public static final String ContextInst  = "PLMPosContext/PLMPosWorkingContextInst";
	public static final String PersonRef    = "PLMPosPerson/PLMPosPersonRef";
	public static final String OrgRef       = "PLMPosOrganization/PLMPosOrganizationRef";
	public static final String OrgInst      = "PLMPosOrganization/PLMPosOrganizationInst";

	/**
	 * Custom variants; for instances, computeRefPLMIDsfromInstPLMID also uses the role, project
	 * and organization ones as the type of the V_InstanceOf reference.
	 */
	public static final String ProjectRefCusto   = "PnOProjectDS/PLMPosProjectRefCusto";
	public static final String ProjectInstCusto  = "PnOProjectDS/PLMPosProjectInstCusto";
	public static final String RoleRefCusto      = "PnORoleDS/PLMPosRoleRefCusto";
	public static final String RoleInstCusto     = "PnORoleDS/PLMPosRoleInstCusto";
	public static final String PersonRefCusto    = "PnOPersonDS/PLMPosPersonRefCusto";
	public static final String OrgRefCusto       = "PnOOrganizationDS/PLMPosOrganizationRefCusto";
	public static final String OrgInstCusto      = "PnOOrganizationDS/PLMPosOrganizationInstCusto";

	/**
	 * Separator between the four numeric parts of a database id, used both to split and to rebuild
	 * ids.
	 */
	static final String DOT = ".";
	/**
	 * @param context
	 * @param node
	 * @param pdata
	 * @param options
	 * @return
	 * @throws IOException
	 * @throws Exception
	 */
	public int selectCount(Context context, ExpNode node, QueryParsedData pdata, Map options) throws IOException, Exception {
		// Counting is not implemented for these types, so every count request fails with this
		// message.
		throw new MatrixException("SELECT COUNT: message not supported");
	}
	/**
	 * @param context
	 * @param os
	 * @param node
	 * @param pdata
	 * @param orderList
	 * @param sortList
	 * @param options
	 * @throws IOException
	 * @throws Exception
	 */
	public void select(Context context, OutputStream os, ExpNode node, QueryParsedData pdata, ArrayList orderList, StringList sortList, Map options) throws IOException, Exception {

		// The context is stored before any query so that shared services reached later can use it.
		setContext(context);
		//Get a list of all PLMIDS associated with the IN and LIKE extensions
		HashMap map = new HashMap();
		// Keys follow the pattern alias+"IN" (a list of PLMIDs) and alias+"LIKE" (a StringList of
		// name patterns); a missing key yields null, which the builders below treat as no filter.
		ExpNodeWalker.buildPLMIDMap(node,map);

		PLMDataSetQueryWriter writer = new PLMDataSetQueryWriter(os, false);

		// Process all the from types
		Iterator iAliases = pdata.getAliasIterator();
		// A copy is taken once and shared by every alias; filterSelectList only reads it.
		ArrayList selectList = pdata.getSelectListCopy();

		// Each alias is handled on its own, so a failure for one alias still lets the later
		// aliases be written.
		while (iAliases.hasNext()) {
			try{
				String alias = (String) iAliases.next();

				String logicalType = pdata.getEntityFromAlias(alias).getName();
				// These keys must match the ones produced by buildPLMIDMap for the same alias.
				String inSpecifier = alias + "IN";
				String likeSpecifier = alias + "LIKE";

				// For reference types, the IN filter is converted to database ids and the LIKE
				// filter to one regular expression; instance types get the raw PLMID list instead.
				if (logicalType.equals(ProjectRef) || logicalType.equals(this.ProjectRefCusto))
					queryProjects(context, writer, logicalType, filterSelectList(selectList,alias),
							buildMXIDMap((ArrayList) map.get(inSpecifier)),
							buildMXPattern((StringList) map.get(likeSpecifier)));
				else if (logicalType.equals(ProjectInst) || logicalType.equals(this.ProjectInstCusto))
					queryInstances(context, writer, filterSelectList(selectList,alias),
							(ArrayList) map.get(inSpecifier));
				else if (logicalType.equals(RoleRef) || logicalType.equals(this.RoleRefCusto))
					queryRoles(context, writer, logicalType, filterSelectList(selectList,alias),
							buildMXIDMap((ArrayList) map.get(inSpecifier)),
							buildMXPattern((StringList) map.get(likeSpecifier)));
				else if (logicalType.equals(RoleInst) || logicalType.equals(this.RoleInstCusto))
					queryInstances(context, writer, filterSelectList(selectList,alias),
							(ArrayList) map.get(inSpecifier));
				else if (logicalType.equals(OrgInst) || logicalType.equals(this.OrgInstCusto))
					queryInstances(context, writer, filterSelectList(selectList, alias),
							(ArrayList) map.get(inSpecifier));
				else if (logicalType.equals(ContextRef))
					querySecurityContexts(context, writer, logicalType, filterSelectList(selectList,alias),
							buildMXIDMap((ArrayList) map.get(inSpecifier)),
							buildMXPattern((StringList) map.get(likeSpecifier)));
				else if (logicalType.equals(ContextInst))
					queryInstances(context, writer, filterSelectList(selectList,alias),
							(ArrayList) map.get(inSpecifier));
				else
					throw new Exception("SELECT: type "+logicalType+" not supported");
			}catch (Exception e) {
				// Any failure, including an unsupported type, becomes a record holding a Failed
				// report with the exception message, so the client sees the error in the result
				// stream.
				e.printStackTrace();
				writer.openRecordForWrite();
				writer.openLocalReport("Failed", "Limited", null, null);
				writer.writeDiagnostic(e.getMessage());
				writer.closeLocalReport();
				writer.closeRecord();
			} finally {
				// Flushing in finally pushes each alias's output, success or diagnostic, before
				// the next alias starts.
				writer.flush();
			}
		}
	}
	/**
	 * @param dStr
	 * @return
	 */
	private String convertDate(String dStr) {
		// An empty result is returned both for missing input and for text the format cannot parse.
		String result = "";
		if (dStr==null || dStr.equals(""))
			return result;

		// The format string comes from the shared query services base class.
		SimpleDateFormat sdf = new SimpleDateFormat(DEFAULT_DATE_FORMAT_STR);
		// Parsing with a ParsePosition returns null on failure instead of throwing.
		Date d = sdf.parse(dStr, new ParsePosition(0));

		if (null != d) {
			// Milliseconds are truncated to whole seconds; for example 1,000,000,500 ms gives
			// "1000000".
			Long l = new Long(d.getTime()/1000);
			result = l.toString();
		}

		return result;
	}
	/**
	 * Writes one record holding the requested attributes, read from the
	 * selectable values in the attributes map.
	 */
	private void writeAttributes(PLMDataSetQueryWriter writer, String logicalType, Map attributes, StringList select) throws FrameworkException, IOException, Exception {
		// Block, record and attributes are opened in that order and closed in reverse after the
		// loop; each object becomes its own block.
		writer.openBlockForWrite();
		writer.openRecordForWrite();
		writer.openAttributesForWrite();

		// Output follows the order of the select list; a name that is not recognised is still
		// written, with an empty value.
		for (int i=0; i<select.size(); i++) {
			String value = "";
			String aName = select.get(i);
			if (aName.equals("V_StreamDescriptors"))
				writer.writeVoidStreamDesc();
			else if (aName.equals("PLMID")) {
				writer.writeAttributeName(aName);
				// The PLMID is derived from the database "id" entry, so the attributes map must
				// carry it.
				writer.writePLMID(computePLMIDfromMXID((String) attributes.get("id"), logicalType));
				writer.closeAttribute();
			} else if (aName.equals("CESTAMP")) {
				// A new default stamp is written each time; no stored value is read.
				CEStamp stamp = new CEStamp();
				writer.writeCEStampAttr(stamp);
			} else {
				// Both names map to the object name.
				if (aName.equals("V_id") || aName.equals("PLM_ExternalID"))
					value = (String) attributes.get("name");
				else if (aName.equals("V_description"))
					value = (String) attributes.get("description");
				else if (aName.equals("C_created"))
					value = convertDate((String) attributes.get("originated"));
				else if (aName.equals("C_modified") || aName.equals("C_updatestamp"))
					value = convertDate((String) attributes.get("modified"));
				else if (aName.equals("V_solution"))
					value = (String) attributes.get("property[SOLUTION].value");
				else if (aName.equals("V_family"))
					value = (String) attributes.get("property[FAMILY].value");
				else if (aName.equals("V_visibility")) {
					// An empty or absent maturity value is reported as "Public".
					value = (String) attributes.get("maturity");
					if (value==null || value.length()==0)
						value = "Public";
				} else if (aName.equals("V_sec_level")) {
					// Without an accreditation property the security level defaults to "0".
					value = (String) attributes.get("property[ACCREDITATION].value");
					if (value==null || value.length()==0)
						value = "0";
				} else if (aName.equals("V_hasConfigContext"))
					value = "FALSE";
				else if (aName.equals("V_EffectivityKind"))
					value = "0";
				else if (aName.equals("V_ApplicabilityDate"))
					value = "NULL";
				else if (aName.equals("V_isLastVersion"))
					value = "TRUE";
				else if (aName.equals("V_isVPLMControlled"))
					value = "FALSE";
				else if (aName.equals("V_AuthorityControl"))
					value = "FALSE";
				else if (aName.equals("V_isTerminal"))
					value = "TRUE";
				else if (aName.equals("V_ChangeHistory"))
					value = "FALSE";

				writer.writeAttribute(aName, value);
			}
		}

		writer.closeAttributes();
		writer.closeRecord();
		writer.closeBlock();

		// Flushing after each object streams records as they are produced.
		writer.flush();
	}
	/**
	 * @param vaultValue
	 * @param logicalType
	 * @return
	 */
	private PLMID computePLMIDfromMXID(String vaultValue, String logicalType) {
		// Each dot-separated part is left-padded with 'A' to 8 characters and the parts are
		// concatenated; for example "12.345.6789.1" becomes "AAAAAA12AAAAA345AAAA6789AAAAAAA1".
		StringBuffer sb = new StringBuffer();
		StringTokenizer st = new StringTokenizer(vaultValue,DOT);
		while (st.hasMoreTokens()) {
			StringBuffer mxString = new StringBuffer(st.nextToken());
			while (mxString.length()<8)
				mxString.insert(0,'A');
			sb.append(mxString);
		}
		// The same padded string serves as the PLMID's pid and lid and as its last argument.
		return new PLMID(logicalType,sb.toString(),sb.toString(),sb.toString());
	}
	/**
	 * @param id
	 * @return
	 */
	public static String computeMXIDfromPLMID(PLMID id) {
		StringBuffer sb = new StringBuffer();
		// The pid must be at least 32 characters: four 8-character blocks, one per id part.
		String picPart = id.getPid();

		String tmpStr = picPart.substring(0,8);
		// Text after the last 'A' in a block is kept, which removes the padding; "AAAAAA12" gives
		// "12", so the example above turns back into "12.345.6789.1".
		sb.append(tmpStr.substring(tmpStr.lastIndexOf('A')+1));
		sb.append(DOT);

		tmpStr = picPart.substring(8,16);
		sb.append(tmpStr.substring(tmpStr.lastIndexOf('A')+1));
		sb.append(DOT);

		tmpStr = picPart.substring(16,24);
		sb.append(tmpStr.substring(tmpStr.lastIndexOf('A')+1));
		sb.append(DOT);

		tmpStr = picPart.substring(24,32);
		sb.append(tmpStr.substring(tmpStr.lastIndexOf('A')+1));

		return sb.toString();
	}
	/**
	 * @param context
	 * @param id
	 * @param type
	 * @return
	 */
	String getLogicalIdFromPhysicalId( Context context, String id, String type ) {
		// Any failure, including finding no object, is caught below and the physical id is
		// returned unchanged.
		try {
			// Refuse ids that could break out of the quoted where expression
			if (id.indexOf('\'') >= 0)
				throw new Exception( "Invalid pid " + id );
			final StringList LOGICAL_ID = new StringList();
			LOGICAL_ID.addElement( "logicalid" );
			// The query is opened here and closed in the inner finally even when selection fails.
			Query bQ = new Query();
			//Open the connection to the context
			bQ.open(context);
			try {
			// All vaults are searched; only the physicalid condition narrows the result.
			bQ.setVaultPattern("*");
			bQ.setBusinessObjectType(type);
			bQ.setWhereExpression("( physicalid == '" + id + "' )");
			bQ.setExpandType(true);
			BusinessObjectWithSelectList bObjects = bQ.selectTmp(context, LOGICAL_ID);
			if (bObjects.size() < 1) 
				throw new Exception( "Cannot get BusinessObject whose pid is " + id );
			// If several objects match, only the first one's logicalid is used.
			return bObjects.getElement(0).getSelectData("logicalid");
			} finally {
				bQ.close(context);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return id;
		}
	}
	/**
	 * @param context
	 * @param id
	 * @return
	 */
	private PLMID[] computeRefPLMIDsfromInstPLMID(Context context, PLMID id) {
		String pid = id.getPid();
		String lid = id.getLid();
		// The instance ids pack two references: the first 16 characters of lid and pid build the
		// owner id, and characters 16 to 32 build the referenced id. Both strings must be at least
		// 32 characters long.
		String aliasPid = lid.substring(0,16)+pid.substring(0,16);
		String inAliasPid = lid.substring(16,32)+pid.substring(16,32);
		String instLogicType = id.getTypeName();
		String aliasLogicType;
		String aliasLid, inAliasLid;
		String inAliasLogicType;
		// Project, role and organization instances are owned by a security context and refer to
		// the custom reference type of their kind.
		if (instLogicType.equals(ProjectInst) || instLogicType.equals(this.ProjectInstCusto)) {
			aliasLogicType = ContextRef;
			aliasLid = aliasPid;
			inAliasLogicType = ProjectRefCusto;
			inAliasLid = inAliasPid;
		} else if (instLogicType.equals(RoleInst) || instLogicType.equals(this.RoleInstCusto)) {
			aliasLogicType = ContextRef;
			aliasLid = aliasPid;
			inAliasLogicType = RoleRefCusto;
			inAliasLid = inAliasPid;
		} else if (instLogicType.equals(OrgInst) || instLogicType.equals(this.OrgInstCusto)) {
			aliasLogicType = ContextRef;
			aliasLid = aliasPid;
			inAliasLogicType = OrgRefCusto;
			inAliasLid = inAliasPid;
		} else if (instLogicType.equals(ContextInst)) {
			aliasLogicType = PersonRef;
			aliasLid = getLogicalIdFromPhysicalId(context,aliasPid,"Person");
			inAliasLogicType = ContextRef;
			inAliasLid = inAliasPid;
		} else {
			aliasLogicType = "";
			aliasLid = "";
			inAliasLogicType = "";
			inAliasLid = "";
		}
		// Index 0 is written as V_Owner and index 1 as V_InstanceOf by queryInstances.
		PLMID[] ids = new PLMID[2];
		ids[0]=new PLMID(aliasLogicType,aliasPid,aliasLid,aliasPid);
		ids[1]=new PLMID(inAliasLogicType,inAliasPid,inAliasLid,inAliasPid);
		return ids;
	}
	/**
	 * @param plmIdList
	 * @return
	 */
	private StringList buildMXIDMap(ArrayList plmIdList) {
		// Null means no id filter; it is returned both for a null list and for an empty list, so
		// an empty IN list does not filter anything.
		StringList list = null;
		if (plmIdList!=null && plmIdList.size()>0) {
			list = new StringList(plmIdList.size());
			Iterator i = plmIdList.iterator();
			while (i.hasNext()) {
				Object obj = i.next();
				// Entries that are not PLMIDs are skipped.
				if (obj instanceof PLMID)
					list.addElement(computeMXIDfromPLMID((PLMID) obj));
			}
		}
		return list;
	}
	/**
	 * @param names
	 * @return
	 */
	private MxPattern buildMXPattern(StringList names) {
		// Null means no name filter, letting the caller return every object.
		if (names==null)
			return null;
		StringBuffer buffer = new StringBuffer();  
		// Each '*' wildcard in a name becomes ".*"; other regular-expression characters are passed
		// through unchanged.
		MxPattern patCommon = MxPattern.compile("\\*");  

		// Create the pattern
		StringItr itr = new StringItr(names);
		while (itr.next())
			buffer.append("^").append(patCommon.matcher(itr.obj()).replaceAll(".*")).append("|");
		// The final character, a trailing "|", is cut off.
		return MxPattern.compile(buffer.substring(0, buffer.length()-1));
	}
	/**
	 * @param selectList
	 * @param alias
	 * @return
	 */
	private StringList filterSelectList(ArrayList selectList, String alias) {
		// Only attributes whose alias matches are kept, in their original order.
		StringList list = new StringList(selectList.size());
		QueryAttribute qa;
		for (int iCtr=0; iCtr<selectList.size(); iCtr++) {
			qa = (QueryAttribute) selectList.get(iCtr);
			if (qa.getAlias().equals(alias)){
				// Check first for further processing needed
				String fName = qa.getDetailedName();
				// Detailed names that merely contain V_InstanceOf or V_Owner are reduced to those
				// bare names, which are the only spellings queryInstances recognises.
				if (fName.indexOf("V_InstanceOf")>=0)
					list.addElement("V_InstanceOf");
				else if (fName.indexOf("V_Owner")>=0)
					list.addElement("V_Owner");
				else
					list.addElement(qa.getName());
			}
		}
		return list;
	}
	/**
	 * @param context
	 * @param writer
	 * @param logicalType
	 * @param select
	 * @param idFilter
	 * @param namePattern
	 * @throws FrameworkException
	 * @throws IOException
	 * @throws Exception
	 */
	private void queryProjects(Context context, PLMDataSetQueryWriter writer, String logicalType, StringList select, 
			StringList idFilter, MxPattern namePattern) 
	throws FrameworkException, IOException, Exception {
		StringList vSelects = null; 
		List lList = null;

		// Every project is loaded with all selectables of the Project type and then filtered in
		// memory.
		vSelects = VPLMAdminUtil.getTypeSelectables(context, "Project");
		lList =  VPLMProject.getProjects(context, "*", vSelects, null);
		Map attributes;
		Iterator i = lList.iterator();
		while (i.hasNext()) {
			attributes = (Map) i.next();
			// The id filter takes precedence: when both filters are present, the name pattern is
			// ignored. When neither is present, every project is written.
			if (null != idFilter) {
				if (idFilter.contains((String) attributes.get("id")))
					writeAttributes(writer, logicalType, attributes, select);
			} else if (null != namePattern) {
				// find with the start-anchored pattern means a name matches when it begins with
				// any of the given patterns.
				if (namePattern.matcher((String) attributes.get("name")).find())
					writeAttributes(writer, logicalType, attributes, select);
			} else
				writeAttributes(writer, logicalType, attributes, select);
		}
	}
	/**
	 * @param context
	 * @param writer
	 * @param logicalType
	 * @param select
	 * @param idFilter
	 * @param namePattern
	 * @throws FrameworkException
	 * @throws IOException
	 * @throws Exception
	 */
	private void queryRoles(Context context, PLMDataSetQueryWriter writer, String logicalType, StringList select, 
			StringList idFilter, MxPattern namePattern) 
	throws FrameworkException, IOException, Exception {

		StringList vSelects = null; 
		List lList = null;

		// Same loading and filtering rules as queryProjects, applied to roles.
		vSelects = VPLMAdminUtil.getTypeSelectables(context, "Role");
		lList =  VPLMRole.getRoles(context, "*", vSelects, null);
		Map attributes;
		Iterator i = lList.iterator();
		while (i.hasNext()) {
			attributes = (Map) i.next();
			if (null != idFilter) {
				if (idFilter.contains((String) attributes.get("id")))
					writeAttributes(writer, logicalType, attributes, select);
			} else if (null != namePattern) {
				if (namePattern.matcher((String) attributes.get("name")).find())
					writeAttributes(writer, logicalType, attributes, select);
			} else
				writeAttributes(writer, logicalType, attributes, select);
		}
	}
	/**
	 * @param context
	 * @param writer
	 * @param logicalType
	 * @param select
	 * @param idFilter
	 * @param namePattern
	 * @throws FrameworkException
	 * @throws IOException
	 * @throws Exception
	 */
	private void querySecurityContexts(Context context, PLMDataSetQueryWriter writer, String logicalType, StringList select, 
			StringList idFilter, MxPattern namePattern) 
	throws FrameworkException, IOException, Exception {

		StringList vSelects = null; 
		List lList = null;

		// Same loading and filtering rules as queryProjects, applied to security contexts.
		vSelects = VPLMAdminUtil.getTypeSelectables(context, "Security Context");
		lList =  VPLMSecurityContext.getSecurityContexts(context,"*",vSelects,null);
		Map attributes;
		Iterator i = lList.iterator();
		while (i.hasNext()) {
			attributes = (Map) i.next();
			if (null != idFilter) {
				if (idFilter.contains((String) attributes.get("id")))
					writeAttributes(writer, logicalType, attributes, select);
			} else if (null != namePattern) {
				if (namePattern.matcher((String)attributes.get("name")).find())
					writeAttributes(writer, logicalType, attributes, select);
			} else
				writeAttributes(writer, logicalType, attributes, select);
		}
	}
	/**
	 * @param context
	 * @param writer
	 * @param selectList
	 * @param plmIdList
	 * @throws FrameworkException
	 * @throws IOException
	 * @throws Exception
	 */
	private void queryInstances(Context context, PLMDataSetQueryWriter writer, StringList selectList, ArrayList plmIdList) 
	throws FrameworkException, IOException, Exception {

		// Only the PLMIDs given in the IN filter are written; the list must be non-null, since a
		// null list throws here and select turns that into a Failed record.
		for (int i=0; i<plmIdList.size(); i++) {
			PLMID id = (PLMID) plmIdList.get(i);
			// The owner and reference ids are computed before writing, so a security context
			// instance may cause a database lookup for its person.
			PLMID[] iDs = computeRefPLMIDsfromInstPLMID(context,id);


			writer.openBlockForWrite();
			writer.openRecordForWrite();
			writer.openAttributesForWrite();

			// Instance attributes other than the ids and stamp are written as constants, and
			// unknown names are written empty.
			for (int inext=0; inext<selectList.size(); inext++) {
				String aName = selectList.get(inext);
				if (aName.equals("V_StreamDescriptors"))
					writer.writeVoidStreamDesc();
				else if (aName.equals("CESTAMP")) {
					CEStamp stamp = new CEStamp();
					writer.writeCEStampAttr(stamp);
				} else if (aName.equals("V_Owner")) {
					writer.writeAttributeName(aName);
					writer.writePLMID(iDs[0]);
					writer.closeAttribute();
				} else if (aName.equals("V_InstanceOf")) {
					writer.writeAttributeName(aName);
					writer.writePLMID(iDs[1]);
					writer.closeAttribute();
				} else if (aName.equals("PLMID")) {
					writer.writeAttributeName(aName);
					writer.writePLMID(id);
					writer.closeAttribute();
				} else if (aName.equals("C_updatestamp"))
					writer.writeAttribute(aName, "0");
				else if (aName.equals("C_created"))
					writer.writeAttribute(aName, "0");
				else if (aName.equals("C_modified"))
					writer.writeAttribute(aName, "0");
				else if (aName.equals("V_sec_level"))
					writer.writeAttribute(aName, "0");
				else if (aName.equals("V_TreeOrder"))
					writer.writeAttribute(aName, "0");
				else if (aName.equals("V_hasConfigEffectivity"))
					writer.writeAttribute(aName, "FALSE");
				else if (aName.equals("V_hasConfigStaticMapping"))
					writer.writeAttribute(aName, "FALSE");
				else if (aName.equals("V_isVPLMControlled"))
					writer.writeAttribute(aName, "FALSE");
				else if (aName.equals("V_expiration"))
					writer.writeAttribute(aName, "NULL");
				else
					writer.writeAttribute(aName, "");
			}

			writer.closeAttributes();
			writer.closeRecord();
			writer.closeBlock();

			// As in writeAttributes, each instance becomes one block and is flushed on its own.
			writer.flush();
		}
	}

}
