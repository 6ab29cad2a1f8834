/*
 * Handles two web-service operations on business roles, creating a role and querying roles. Each
 * operation has a wrapper that reads its input parameters from IMethodData in a fixed order, calls
 * the typed overload of the same name, and writes one output value. The typed methods first get a
 * Context, reusing the session context from the request when there is one and otherwise building
 * one from the service key. They then validate the input or build a query, call BusinessRole, and
 * disconnect the context. createRole reports its outcome as a numeric code, while queryRole
 * returns role descriptions whose detail depends on the requested selects.
 */
package com.calnera.vplm.posws.stubs;

import com.lanvebex.plmsecurity.util.Logger;
import com.calnera.apps.domain.util.MapList;
import com.calnera.apps.domain.util.PropertyUtil;
import com.calnera.infra.ws.keymgt.v2.ServiceKey;
import com.calnera.infra.ws.keymgt.v2.ServiceKeyDeserializer;
import com.calnera.jsystem.ws.ErrorType;
import com.calnera.jsystem.ws.IMethodData;
import com.calnera.jsystem.ws.IXmlFault;
import com.calnera.jsystem.ws.XmlDeserializationException;
import com.calnera.jsystem.ws.XmlSerializationException;
import com.calnera.jsystem.ws.holders.IntHolder;
import com.calnera.vplm.posbusinessmodel.BusinessRole;
import com.calnera.vplm.posbusinessmodel.SecurityContext;
import com.calnera.vplm.posws.holders.ListOfRoleTypeHolder;
import com.calnera.vplm.posws.interfaces.IRoleService;
import com.calnera.vplm.posws.types.ContextType;
import com.calnera.vplm.posws.types.ListOfContextType;
import com.calnera.vplm.posws.types.ListOfRoleType;
import com.calnera.vplm.posws.types.RoleType;
import com.calnera.vplm.posws.types.TypeException;
import com.calnera.vplm.posws.types.TypeUtil;
import com.calnera.vplm.posws.xml.ListOfContextTypeDeserializer;
import com.calnera.vplm.posws.xml.ListOfRoleTypeDeserializer;
import com.calnera.vplm.posws.xml.RoleTypeDeserializer;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import matrix.db.Context;
import matrix.util.MatrixException;
import matrix.util.StringList;

public class RoleService extends BaseService implements IRoleService
{
	public RoleService() {
	}

	public RoleService(Context c) {
		super(c);
	}

	/**
	 * COMMA and STAR are rejected as whole role IDs. COMMA also joins role IDs into the list
	 * passed to BusinessRole.getRoles.
	 */
	private static final String COMMA			=	",";	
	private static final String EMPTY			=	"";
	private static final String STAR			=	"*";
	/**
	 * These three keys serve both as the select list for role lookups and as the keys used to read
	 * values back from each result map.
	 */
	private static final String SELECT_OBJECT_ID			= "id";
	private static final String SELECT_OBJECT_NAME		= "name";
	private static final String SELECT_OBJECT_DESP		= "description";
	
	private static final Logger _trace = Logger.getLogger("RoleWSrv");	
	
	private static void debug(String text){
		_trace.traceText(text);
	}

	/**
	 * Wraps a where-clause value in single quotes, or in double quotes when the value contains a
	 * single quote, and strips every occurrence of the chosen quote from the value. For example,
	 * abc gives 'abc', O'Brien gives "O'Brien", and a'b"c gives "a'bc".
	 */
	private static String quoteWhereValue(String value){
		String quote = (value.indexOf('\'') < 0) ? "'" : "\"";
		return quote + value.replace(quote, EMPTY) + quote;
	}

	@Override
	public void createRole(IMethodData idata) throws XmlDeserializationException, XmlSerializationException, ErrorType
	{
		ServiceKeyDeserializer serviceKeyDes = new ServiceKeyDeserializer();
		RoleTypeDeserializer roleTypeDes = new RoleTypeDeserializer();
		
		// Parameters are read in request order, service key first and then the role, so this order
		// must match the operation's input message.
		ServiceKey     serviceKey    = (ServiceKey) idata.readNextInputParam(serviceKeyDes);
		RoleType roleIn = (RoleType) idata.readNextInputParam(roleTypeDes);
		
		IntHolder holder = new IntHolder();
		
		try
		{
			// The holder receives the result code, which is also the value written back below.
			// Exceptions other than ErrorType are turned into a SERVER fault with code 1.
			createRole( serviceKey, roleIn, holder );
		}
		catch(Exception e)
		{
			e.printStackTrace();
			if (!(e instanceof ErrorType)) throw new ErrorType(IXmlFault.SoapCode.SERVER, 1, e.getMessage());
		}
			
		idata.writeNextOutputParam(holder.getValue());
	}

	/**
	 * Operation createRole.
	 * Returns the return code and also stores it in the given holder.
	 */
	public int createRole( ServiceKey serviceKey, RoleType aRole, IntHolder retCode) throws ErrorType, MatrixException, TypeException, IOException
	{
		// Result codes are 0 for created, 1 for context failure, 2 for an invalid role ID, 3 for a
		// role that already exists, 4 for a missing parent, 5 for a missing child and 6 for an
		// invalid child ID. Each code is both stored in retCode and returned.
		debug( "createRole()" );
		String roleExId;
		Context context = null;		
		try
		{
			// A context already attached to the request is preferred. Otherwise one is created
			// from the service key. Both calls take the same argument 2.
			Context contextFromSession = this.getContextFromRequest();
			if( null == contextFromSession )
			{
				context = TypeUtil.createContextFromPLMKey( serviceKey, 2 );
			}
			else
			{			
				context = TypeUtil.addRoleOnContext( contextFromSession, 2 );
			}			
		}
		catch(ErrorType e)
		{
			// An ErrorType from context setup is rethrown as a CLIENT fault. Any other failure
			// returns code 1 without throwing.
			retCode.setValue( new Integer( 1 ) );
			throw new ErrorType(IXmlFault.SoapCode.CLIENT, 1, e.getMessage());
		}
		catch(Exception e){
			retCode.setValue(new Integer(1));
			return 1;
		}
		
		roleExId = aRole.getAttributeValue( "PLM_ExternalID" );
		// Check Role ID validity
		if ( roleExId == null || roleExId.equals( EMPTY ) || roleExId.equals(STAR) || roleExId.equals(COMMA) )
		{
			retCode.setValue(new Integer(2));
			context.disconnect();
			debug(" | RETURN(2) : Role ID is invalid");
			return 2;
		}
		
		debug( " | Role ID: " + roleExId );		
		int retValue = 0;
		boolean roleExists = false;

		// Check for role existence
		debug( " | == Check role existence" );
		// When the role exists, the method stops with code 3. Past this check, roleExists is
		// false.
		roleExists = BusinessRole.doesRoleExists( context, roleExId );
		if ( roleExists )
		{
			debug( " | RETURN(3) : role already exists in ENOVIA" );
			retCode.setValue(new Integer( 3 ));
			context.disconnect();
			return 3;			
		}		
		
		String parentRoleId = aRole.getAttributeValue( "Role_Parent" );
		
		// Check for role parent existence		
		debug( " | == Check role parent existence" );
		debug( " | === Role parent ID: " + parentRoleId );
		// The parent is looked up only when it is non-empty and contains no "*". Otherwise
		// roleExists stays false, so a parent such as R* is never checked and never set below.
		if ( (parentRoleId != null) && !parentRoleId.equals( EMPTY ) && (parentRoleId.indexOf( STAR ) < 0 ) )
		{
			roleExists = BusinessRole.doesRoleExists( context, parentRoleId );

			if ( !roleExists )
			{
				debug( " | RETURN(4) : parent role does not exist" );
				retCode.setValue( new Integer( 4 ));
				context.disconnect();
				return 4;
			}
		}
		
		int plmError = 0;		
		StringList childRoleList = aRole.getRoleChildList();

		// Check for Child role list existence
		debug( " | == Check role child existence" );
		if ( (childRoleList != null) && !childRoleList.isEmpty() )
		{
			// Every child ID must be non-null, non-empty and not "*" (code 6), and must name an
			// existing role (code 5). The first failing child ends the call, before anything is
			// created.
			for ( Iterator iter = childRoleList.iterator(); iter.hasNext();)
			{
				String childRolID = (String) iter.next();

				if ( (childRolID != null) && !childRolID.equals( EMPTY ) && !childRolID.equals(STAR) )
				{
					boolean childExists = BusinessRole.doesRoleExists( context, childRolID );
					debug( " | === role child ID: " + childRolID );
					if ( !childExists )
					{
						debug( " | RETURN(5) : child does not exist" );
						retCode.setValue( new Integer( 5 ));
						context.disconnect();
						return 5;
					}
				}
				else
				{
					retCode.setValue(new Integer(6));
					context.disconnect();
					return 6;
				}
			}
		}
		
		HashMap dummy = new HashMap();
		BusinessRole plmRole = new BusinessRole();
		// The role is created under the business-role policy in the vault named by the
		// vault_eServiceProduction schema property, with an empty attribute map.
		plmRole.create(	context, roleExId, BusinessRole.POLICY_BUSINESS_ROLE, PropertyUtil
				.getSchemaProperty( "vault_eServiceProduction" ), dummy );		
		
		// Update attribute and relationship
		debug( " | == Set role (" + roleExId + ") description" );
		// The role description is taken from the V_id attribute and is set only when that
		// attribute is non-empty.
		String description = aRole.getAttributeValue( "V_id" );
		if ( description != null && !description.equals( EMPTY ) )
		{
			plmRole.setDescription( context, description );
		}
		
		// Set parent role (roleExists holds the result of the parent check here)
		if ( roleExists )
		{
			plmRole.setParentRole( context, parentRoleId );
		}
		else
		{
			// Set Role solution
			String solution = aRole.getAttributeValue( "Solution" );
			debug( " | == Set role (" + roleExId + ") solution: ("+ solution +")" );
			if ( solution != null && solution.length() > 0 )
			{
				plmRole.setSolution( context, solution );
			}			
			
			// Set Role Family
			String family = aRole.getAttributeValue( "Family" );
			debug( " | == Set role (" + roleExId + ") family: ("+ family +")" );
			if ( family != null && family.length() > 0 )
			{
				plmRole.setFamily( context, family );
			}
		}		

		// Add child role
		debug( " | == add role (" + roleExId + ") child" );
		if ( childRoleList != null && !childRoleList.isEmpty() )
		{
			// All child IDs validated above are attached in a single call.
			plmRole.addChildRoles( context, childRoleList );
		}		
		
		String accreditation = aRole.getAttributeValue( "Accreditation" );
		if ( null != accreditation && accreditation.length() > 0 )
		{
			plmRole.setAccreditation( context, accreditation );
		}
		
		// Close the context
		context.disconnect();
		
		retCode.setValue(new Integer(0));
		debug( " | OK" );
		return 0;
	}

	@Override
	public void queryRole(IMethodData idata) throws XmlDeserializationException, XmlSerializationException, ErrorType
	{
		ServiceKeyDeserializer serviceKeyDes = new ServiceKeyDeserializer();
		ListOfRoleTypeDeserializer listOfRoleDes = new ListOfRoleTypeDeserializer();
		ListOfContextTypeDeserializer listOfContext = new ListOfContextTypeDeserializer();
		
		ServiceKey     		serviceKey      = (ServiceKey) idata.readNextInputParam(serviceKeyDes);
		ListOfRoleType 		lstOfRoleIn    	= (ListOfRoleType) idata.readNextInputParam(listOfRoleDes);
		ListOfContextType 	lstOfContext    = (ListOfContextType) idata.readNextInputParam(listOfContext);
		// The select list is read last and without a deserializer. It follows the service key, the
		// role list and the context list.
		String[] selects = (String[]) idata.readNextInputParam();
		
		ListOfRoleTypeHolder lstOfRoleOut = new ListOfRoleTypeHolder();
		
		try
		{
			queryRole( serviceKey, lstOfRoleIn, lstOfContext, selects, lstOfRoleOut );
		}
		catch(Exception e)
		{
			e.printStackTrace();
			// An ErrorType is rethrown unchanged. Any other exception is wrapped as a SERVER fault
			// with code 1.
			throw (e instanceof ErrorType) ? (ErrorType) e : new ErrorType(IXmlFault.SoapCode.SERVER, 1, e.getMessage());
		}
		idata.writeNextOutputParam(lstOfRoleOut.getValue());
	}

	/**
	 * Operation queryRole.
	 * Returns the found roles and also stores them in the given holder.
	 */
	public ListOfRoleType queryRole( ServiceKey serviceKey, 
									 ListOfRoleType lstOfRoleIn, 
									 ListOfContextType lstOfContext, 
									 String[] selects,
									 ListOfRoleTypeHolder lstOfRoleOut) throws ErrorType, MatrixException, TypeException, Exception
	{
		ListOfRoleType lstOfRoleType = new ListOfRoleType();
		Context context = null;
		try
		{
			Context contextFromSession = this.getContextFromRequest();
			if( null == contextFromSession )
			{
				// This uses the same context-selection rule as createRole, but passes 1 instead of
				// 2.
				context = TypeUtil.createContextFromPLMKey( serviceKey, 1 );
			}
			else
			{			
				context = TypeUtil.addRoleOnContext( contextFromSession, 1 );
			}
		}
		catch(ErrorType e)
		{
			// On a context failure the holder still receives an empty list. ErrorType becomes a
			// CLIENT fault, and any other failure returns the empty list.
			lstOfRoleOut.setValue(lstOfRoleType);
			throw new ErrorType(IXmlFault.SoapCode.CLIENT, 1, e.getMessage());
		}
		catch(Exception e){
			lstOfRoleOut.setValue(lstOfRoleType);
			return lstOfRoleType;
		}
		
		// The finally block disconnects the context on every path from here on, including
		// exceptions.
		try {
		debug( "queryRole()" );
		// Get selects
		StringList sl = new StringList();
		// An empty array selects all four groups. Only PARENT, CHILD and OTHERS are tested later,
		// so name and description are filled in whatever the selects are.
		if ( selects.length > 0 )
		{
			// array not empty
			for ( int i = 0; i < selects.length; i++ )
			{
				debug( " | Select: " + selects[i] );
				sl.addElement( selects[i] );
			}
		}
		else
		{
			// array empty, set default
			debug( " | Select: ALL" );
			sl.addElement( "BASICS" );
			sl.addElement( "PARENT" );
			sl.addElement( "CHILD" );
			sl.addElement( "OTHERS" );
		}		
		
		// Get valid context list
		StringList ctxList = new StringList();
		
		ContextType tmpCtx = null;
		for ( Iterator iter = lstOfContext.iterator(); iter.hasNext();)
		{
			tmpCtx = (ContextType) iter.next();
			String ctxExID = tmpCtx.getAttributeValue( "PLM_ExternalID" );
			// Context IDs that are null, empty or the literal text "null" are skipped. The others
			// are kept only if the security context exists.
			if ( ctxExID != null && !"".equals( ctxExID ) && !"null".equals(ctxExID))
			{
				boolean ctxExists = SecurityContext.doesSecurityContextExists( context, ctxExID );
				debug( " | context: " + ctxExID );				
				if ( ctxExists ){
					ctxList.addElement( ctxExID );
				}
			}
		}		
		
		// Get role ID list
		StringList objSelects = new StringList();		
		StringBuffer sbWhere = new StringBuffer();
		objSelects.addElement( SELECT_OBJECT_NAME );
		objSelects.addElement( SELECT_OBJECT_ID );
		objSelects.addElement( SELECT_OBJECT_DESP );

		StringBuffer sbRoleID = new StringBuffer();		
		
		for ( Iterator iter = lstOfRoleIn.iterator(); iter.hasNext();)
		{
			RoleType tmpRole = (RoleType) iter.next();
			// The condition reduces to "sbRoleID is non-empty", so a comma goes before every ID
			// except the first. For example, roles A, B and C give "A,B,C".
			if ( ( iter.hasNext() && !sbRoleID.toString().equals(EMPTY)) || ( !iter.hasNext() && !sbRoleID.toString().equals(EMPTY)) )
			{
				sbRoleID.append( COMMA );
			}
			Map attValues = tmpRole.getAttributesValues();
			String objSolution_xl 	= (String) attValues.get("Solution");
			String objFamily_xl 	= (String) attValues.get("Family");
			
			String tmpValue = null;
			// The presence of the Solution or Family key, not its value, decides whether a clause
			// is added. Clauses from all roles are joined with "||". For example, Solution S1 and
			// Family F give (attribute[PnO Solution] ~~ 'S1')||(attribute[PnO Family] ~~ 'F'). An
			// empty value compares against ''.
			if(objSolution_xl != null){
				if ( !sbWhere.toString().equals( EMPTY ) ){
					sbWhere.append( "||" );
				}
				
				tmpValue = tmpRole.getAttributeValue( "Solution" );
				if(!tmpValue.equals(""))
					sbWhere.append( "(" ).append("attribute[PnO Solution] ~~ ").append(quoteWhereValue(tmpValue)).append( ")" );
				else
					sbWhere.append( "(" ).append("attribute[PnO Solution] ~~ ''").append( ")" );
			}
			if(objFamily_xl != null){
				if ( !sbWhere.toString().equals( EMPTY ) ){
					sbWhere.append( "||" );
				}
				
				tmpValue = tmpRole.getAttributeValue( "Family" );
				if(!tmpValue.equals(""))
					sbWhere.append( "(" ).append("attribute[PnO Family] ~~ ").append(quoteWhereValue(tmpValue)).append( ")" );
				else
					sbWhere.append( "(" ).append("attribute[PnO Family] ~~ ''").append( ")" );
			}
			sbRoleID.append( tmpRole.getAttributeValue( "PLM_ExternalID" ) );
		}
		
    	// A single lookup combines the comma-separated ID list with the where clause built above,
    	// and each result map carries name, id and description.
    	MapList bReturn = BusinessRole.getRoles( context, sbRoleID.toString(), objSelects, sbWhere.toString());
		for ( Iterator iter = bReturn.iterator(); iter.hasNext();)
		{
			Map tmpRole = (Map) iter.next();
			String roleID = (String) tmpRole.get( SELECT_OBJECT_ID );
			String roleName = (String) tmpRole.get( SELECT_OBJECT_NAME );
			BusinessRole plmRole = new BusinessRole( roleID );
			debug( " |= role Name: " + roleName );

			String description = (String) tmpRole.get( SELECT_OBJECT_DESP );
			// Descriptions containing '&' are returned empty
			if(description != null && (description.indexOf(38) >= 0))
			{
				description = "";
			}
			
			// open role
			plmRole.open( context );
			String roleParent = EMPTY;
			StringList childRoleList = new StringList();

			if ( sl.contains( "PARENT" ) )
			{
				// get parent
				BusinessRole parentRole = plmRole.getParentRole( context );
				// roleParent stays empty when PARENT was not selected or the role has no parent.
				if ( parentRole != null )
				{
					parentRole.open( context );
					roleParent = parentRole.getName( context );
					debug( " |== role (" + roleName + ")  parent: " + roleParent );
				}			
			}			

			// Get the role children
			if ( sl.contains( "CHILD" ) )
			{
				MapList childList = plmRole.getChildRoles( context, 1, objSelects, "" );
				debug( " |== role (" + roleName + ") get child" );

				for ( Iterator childIter = childList.iterator(); childIter.hasNext();)
				{
					Map tmpChild = (Map) childIter.next();
					String childName = (String) tmpChild.get( SELECT_OBJECT_NAME );
					// Only child entries that carry a name are added to the output list.
					if ( childName != null )
					{
						childRoleList.addElement( childName );
					}
				}				
			}			
			
			String solution = EMPTY;
			String family = EMPTY;			
			String accreditation = EMPTY;

			// Solution, family and accreditation are read only when OTHERS is selected. Otherwise
			// they are returned as empty strings.
			if ( sl.contains( "OTHERS" ) )
			{
				// Get Solution
				solution = plmRole.getSolution( context );
				debug( " |== role (" + roleName + ") solution: " + solution );
				
				// Get Family
				family = plmRole.getFamily( context );
				debug( " |== role (" + roleName + ") family: " + family );

				// Get accreditation
				accreditation = plmRole.getAccreditation( context );
				debug( " |== role (" + roleName + ") accreditation: " + accreditation );
			}
			
			// Build the output
			lstOfRoleType.addRoleToList( new RoleType( roleName, description, roleParent, childRoleList, accreditation, solution, family ));
		}
		
		// The holder and the return value share the same list, which is empty when no role
		// matched.
		lstOfRoleOut.setValue(lstOfRoleType);
		return lstOfRoleType;
		} finally {
			// close cxt
			context.disconnect();
		}
	}
}
