/*
 * Exposes three person-administration operations (create, query and update), each as a pair of
 * methods. One is an IMethodData entry point that reads the request parameters in a fixed order,
 * calls the typed method and writes back one result. The other is the typed method, which gets a
 * matrix Context from the request or from the ServiceKey, validates the input, then writes to the
 * database. Create and update report their outcome as numeric codes in an IntHolder (0 for
 * success, a distinct nonzero code per failed check), while query hands back a ListOfPersonType
 * through a holder. Create and update also mirror identity data to a cloud directory when cloud
 * mode is on and the pod definition name lacks "MT", and they check user aliases when alias
 * support is active.
 */
package com.calnera.vplm.posws.stubs;

import com.lanvebex.infra.cloud.CloudOptions;
import com.lanvebex.vplmlicensing.UserAliasSupport;
import com.lanvebex.vplmposadminservices.cloud.CloudDirServices;
import com.lanvebex.vplmposadminservices.cloud.CloudPerson;
import com.lanvebex.vplmposadminservices.security.PasswordManagement;
import com.lanvebex.vplmsecurity.PLMSecurityManager;
import com.lanvebex.vplmsecurity.util.PLMUtil;
import com.calnera.apps.common.Organization;
import com.calnera.apps.common.Person;
import com.calnera.apps.domain.DomainConstants;
import com.calnera.apps.domain.DomainObject;
import com.calnera.apps.domain.DomainRelationship;
import com.calnera.apps.domain.util.FrameworkException;
import com.calnera.apps.domain.util.MapList;
import com.calnera.apps.domain.util.MqlUtil;
import com.calnera.apps.domain.util.PropertyUtil;
import com.calnera.infra.ws.keymgt.v2.ServiceKey;
import com.calnera.infra.ws.keymgt.v2.ServiceKeyDeserializer;
import com.calnera.jsystem.traces.CATIMonitor;
import com.calnera.jsystem.traces.CATMonitorManager;
import com.calnera.jsystem.util.Sys;
import com.calnera.jsystem.ws.ErrorType;
import com.calnera.jsystem.ws.IMethodData;
import com.calnera.jsystem.ws.IXmlFault;
import com.calnera.jsystem.ws.XmlDeserializationException;
import com.calnera.jsystem.ws.XmlSerializationException;
import com.calnera.jsystem.ws.holders.IntHolder;
import com.calnera.vplm.posbusinessmodel.PeopleConstants;
import com.calnera.vplm.posbusinessmodel.PeopleUtil;
import com.calnera.vplm.posbusinessmodel.SecurityContext;
import com.calnera.vplm.posmodel.license.LicenseInfo;
import com.calnera.vplm.posws.holders.ListOfPersonTypeHolder;
import com.calnera.vplm.posws.interfaces.IPersonService;
import com.calnera.vplm.posws.types.ContextType;
import com.calnera.vplm.posws.types.ListOfContextType;
import com.calnera.vplm.posws.types.ListOfOrganizationType;
import com.calnera.vplm.posws.types.ListOfPersonType;
import com.calnera.vplm.posws.types.OrganizationType;
import com.calnera.vplm.posws.types.PersonType;
import com.calnera.vplm.posws.types.TypeException;
import com.calnera.vplm.posws.types.TypeUtil;
import com.calnera.vplm.posws.xml.ListOfContextTypeDeserializer;
import com.calnera.vplm.posws.xml.ListOfOrganizationTypeDeserializer;
import com.calnera.vplm.posws.xml.ListOfPersonTypeDeserializer;
import com.calnera.vplm.posws.xml.OrganizationTypeDeserializer;
import com.calnera.vplm.posws.xml.PersonTypeDeserializer;

import java.io.IOException;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import matrix.db.Attribute;
import matrix.db.AttributeList;
import matrix.db.AttributeType;
import matrix.db.BusinessObjectWithSelect;
import matrix.db.Context;
import matrix.db.Relationship;
import matrix.db.RelationshipType;
import matrix.util.MatrixException;
import matrix.util.Mime64;
import matrix.util.StringList;

/**
 * getContextFromRequest, called by every typed method, may return null; on null the method builds
 * a Context from the ServiceKey instead, and each typed method disconnects whichever Context it
 * got in a finally block.
 */
public class PersonService extends BaseService implements IPersonService {

	public PersonService() {
	}

	public PersonService(final Context context) {
		super(context);
	}

	/**
	 * Pieces used by queryPerson to assemble its query: each person's where subclause is wrapped
	 * in ACCOLLADEG and ACCOLLADED, subclauses are joined with SPACE + OR + SPACE, COM ends the
	 * whole clause, and COMMA joins name lists.
	 */
	private static final String EMPTY = "";
	private static final String ACCOLLADEG = "(";
	private static final String ACCOLLADED = ")";
	private static final String STAR = "*";
	private static final String COMMA = ",";
	private static final String SPACE = " ";
	private static final String COM = ";";

	/**
	 * Select keys passed to findObjects and getRelatedObjects; the same strings are used to read
	 * values back out of each result Map, so a change here must match both uses.
	 */
	private static final String SELECT_OBJECT_ID = "id";
	private static final String SELECT_OBJECT_NAME = "name";
	private static final String SELECT_OBJECT_TYPE = "type";
	private static final String ACTIVE = "Active";
	private static final String OR = "OR";
	private static final String ORG = "Organization";
	private static final String RELATIONSHIP = "relationship";
	/**
	 * Wildcard passed as the vault argument to TypeUtil.doesObjectExists and
	 * getOrganizationObject, so organization lookups are not limited to one vault.
	 */
	private static final String Vault = "*";
	/**
	 * Used both as the custom-data key read from the Context and as the property name written on
	 * the person in the PDSLogin branch of updatePerson.
	 */
	private static final String OnlineInstance = "ENOVIA_OnlineInstanceID";
	private static final String CUSTO = "3DIndexKey";
	/**
	 * Trace channel for all debug output; isTracing(2) gates the per-attribute dumps in
	 * createPerson and updatePerson.
	 */
	private static final CATIMonitor _trace = CATMonitorManager.get("PersonWSrv");

	private static void debug(final String msg) {
        _trace.traceText(msg);
	}

	/**
	 * Wrapper fallback: when an exception escapes a typed method, 16 is reported only if no code
	 * was stored yet. A code set just before throwing, such as 1 on a credential failure or 9 on a
	 * cloud directory failure, is kept and written out.
	 */
	private static void setFailureIfUnset(final IntHolder retCode) {
		final Object current = retCode.getValue();
		if (current == null) {
			retCode.setValue(new Integer(16));
		}
	}

    /**
     * The order of the readNextInputParam calls decides which parameter each deserializer gets:
     * key, person, contexts, member organizations, employee organization. The int returned by the
     * typed method is ignored; only the code in retCode is written, and any exception becomes a
     * code rather than a fault.
     */
    public void createPerson (final IMethodData methodData)
        throws XmlDeserializationException, XmlSerializationException {
            final ServiceKeyDeserializer keyDes = new ServiceKeyDeserializer();
            final PersonTypeDeserializer personDes = new PersonTypeDeserializer();
            final ListOfContextTypeDeserializer contextsDes = new ListOfContextTypeDeserializer();
            final ListOfOrganizationTypeDeserializer membersDes = new ListOfOrganizationTypeDeserializer();
            final ServiceKey key = (ServiceKey)methodData.readNextInputParam(keyDes);
            final PersonType person = (PersonType)methodData.readNextInputParam(personDes);
            final ListOfContextType contexts = (ListOfContextType)methodData.readNextInputParam(contextsDes);
            final ListOfOrganizationType members = (ListOfOrganizationType)methodData.readNextInputParam(membersDes);
            final OrganizationType org = (OrganizationType)methodData.readNextInputParam(new OrganizationTypeDeserializer());
            final IntHolder retCode = new IntHolder();
            try {
                createPerson (key, person, contexts, members, org, retCode);
            } catch (final Exception e) {
                e.printStackTrace();
                setFailureIfUnset(retCode);
            }
            methodData.writeNextOutputParam(retCode.getValue());
    }

	/**
	 * Returns and stores the same code: 0 created, 1 no credentials (thrown), 17 one-time ticket
	 * rejected or not removed, 2 bad person ID, 4 person exists, 12 alias check failed, 10
	 * password rejected, 9 cloud directory failure (thrown), 5 unknown member org, 11 unknown
	 * role, 6 unknown security context, 7 unknown employee org, 8 member orgs not found, 16
	 * failure while writing. Checks 2, 4 to 8, 11 and 12 all run before the person is created in
	 * the database; in cloud mode the directory entry is written before checks 5 to 8 and 11.
	 */
	public int createPerson(final ServiceKey key, final PersonType person, final ListOfContextType contexts,
			final ListOfOrganizationType members, final OrganizationType org, final IntHolder retCode)
					throws ErrorType, MatrixException, TypeException, Exception {

		/* --- LOCAL DATA --- */

		Context user = null;


		/* --- GET CONTEXT FROM SERVICE KEY --- */

		debug("createPerson()");


		// Create passes 2 as the second argument here, where query and update pass 1. The Context
		// comes either from the request's own context with that role added, or from the key.
		try {
			final Context initialContext = getContextFromRequest();
			if(initialContext==null){
				user = TypeUtil.createContextFromPLMKey(key, 2);
			}else{
				user = TypeUtil.addRoleOnContext(initialContext, 2);
			}
		} catch (final ErrorType e) {
			retCode.setValue(new Integer(1));
			throw new ErrorType(IXmlFault.SoapCode.CLIENT, 1, e.getMessage());
		} catch (final Exception e) {
			retCode.setValue(new Integer(1));
			throw new Exception("Exception : get Credentials---------------> ", e );
		}

		debug(" | == User Role: " + user.getRole());

		// SUB tenant
		final String podDefinitionName = PropertyUtil.getEnvironmentProperty(user, "PodDefinitionName");

		debug(" | == Check Multi tenant mode: " + podDefinitionName);


		//Token Management for 3DNS
		debug(" | == customData: " + user.getCustomData("OneTimeTicket"));
		debug(" | == isCloudLogin: " + TypeUtil.isCloudLoginKey(key));

		// One-time ticket gate: it applies only when the pod definition name contains MT, the
		// Context carries a OneTimeTicket and the key is a cloud login key. A false result from
		// manageOneTimeTicket stops with 17 before any input check.
		if(podDefinitionName.contains("MT") && 
				(user.getCustomData("OneTimeTicket")!=null)
				&& TypeUtil.isCloudLoginKey(key)){
			final boolean result = TypeUtil.manageOneTimeTicket(key, user);
			debug(" | == User Can be created : " + result );
			if(!result){
				retCode.setValue(new Integer(17));
				return 17;
			}
		}



		// Every return from here to the end passes through the finally below, which disconnects
		// the user Context.
		try {
		/*--- CHECK PERSON ID ---*/

		final String personID = person.getAttributeValue("PLM_ExternalID");
		// Any '*' anywhere in the ID is rejected, e.g. 'jdo*' gives 2, as does a missing or empty
		// ID.
		if (personID == null || personID.equals(EMPTY) || personID.indexOf("*") >= 0) {
			debug(" | RETURN(2) : person ID is invalid");
			retCode.setValue(new Integer(2));
			return 2;
		} else {
			debug(" | Person ID: " + personID);
			// Attribute dump runs only at trace level 2; only String values are printed, and the
			// Password value is masked.
			if (_trace.isTracing(2)) {
				debug(" | Attributes:");
				final Map<?,?> attributes = person.getAttributesValues();
				for (final Iterator<?> it = attributes.keySet().iterator(); it.hasNext();) {
					final String key1 = (String)it.next();
					if (key1 != null && key1.length() > 0) {
						final Object value = attributes.get(key1);
						if (value instanceof String) {
							debug(" | > " + key1 + " = [" + ("Password".equals(key1) ? "********" : value) + "]");
						}
					}
				}
			}
		}

		// Retrieve password. Default case: environment default, else same as user id.
		String pwd = person.getAttributeValue("Password");
		if (pwd == null || pwd.equals(EMPTY)) {
			debug(" | INFO: no password was provided");
			pwd = Sys.getEnvEx("PNO_ADMINISTRATION_DEFAULT_PASSWORD");
			// With no environment default the password becomes the person ID, e.g. ID 'jdoe' gets
			// password 'jdoe'. Later code treats a pwd equal to the ID as meaning no password was
			// chosen.
			if (pwd == null) {
				pwd = personID;
			}
		}

		// Retrieve email.
		final String email = person.getAttributeValue("V_email");

		// Check person existence
		debug(" | == Check person existence");
		boolean userAlreadyExists = false;
		// Existence is checked before the alias and directory steps, so an existing person returns
		// 4 with nothing written anywhere.
		if (Person.doesPersonExists(user, personID)) {
			debug(" | RETURN(4) : person already exists in ENOVIA");
			retCode.setValue(new Integer(4));
			return 4;
		}

		// check user alias

		try {
			// The alias check runs only when alias support is active and a non-empty
			// V_distinguished_name is sent; any exception from checkPersonAlias is reported as 12,
			// not only a duplicate alias.
			if( UserAliasSupport.isActive()
					&& person.getAttributeValue("V_distinguished_name") != null){

				final String aliasName = person.getAttributeValue("V_distinguished_name");
				if (!EMPTY.equals(aliasName)) {
					UserAliasSupport.checkPersonAlias(user, personID, aliasName, null, null);
				}
			}
		} catch (final Exception ex) {
			debug(" | RETURN(12) : (User, AliasName) already exists");
			retCode.setValue(new Integer(12));
			ex.printStackTrace();
			return 12;
		}


		boolean cloudPlatform = false;

		// The cloud directory branch is off whenever the pod definition name contains MT, whatever
		// CloudOptions says; otherwise CloudOptions.isCloudMode decides.
		if(podDefinitionName.contains("MT")){
			cloudPlatform=false;
		}else{
			cloudPlatform=CloudOptions.isCloudMode();
		}

		debug(" | == Check CLOUD mode for LDAP Synchronisation:: " + cloudPlatform);
		if (cloudPlatform ){
			try {// Requirements for ED connection
				final Locale userLocale = Locale.getDefault();
				final CloudDirServices services = CloudDirServices.getServices(user);
				final PasswordManagement passwords = services.getPasswordManagement();
				// Retrieve other information to have a minimum identity
				final String firstName = person.getAttributeValue("V_first_name");
				final String lastName = person.getAttributeValue("V_last_name");
				final String mail = person.getAttributeValue("V_email");
				final String phone = person.getAttributeValue("V_phone");
				final String accountName = person.getAttributeValue("PLM_ExternalID");

				// Minimal setup for attributes
				final String photo = person.getAttributeValue("V_photo");

				// Test password strength
				boolean strongPassword = false; // default, for empty password
				final boolean pwdStrengthEnabled = passwords.isStrongPasswordEnabled();
				debug(" | == Check Password  : " + pwdStrengthEnabled);
				// Strength is tested only for a chosen password: when pwd equals the ID (the
				// fallback above) the test is skipped and strongPassword stays false. Example: ID
				// 'jdoe', pwd 'abc', strength enabled, checkStrongPassword false gives 10 before
				// the directory is touched.
				if (pwdStrengthEnabled && !pwd.equals(personID)) {
					strongPassword = passwords.checkStrongPassword(pwd);
					debug(" | == Strong Password : " + strongPassword);
					if (!strongPassword) {
						debug(" | RETURN(10): invalid password");
						retCode.setValue(new Integer(10));
						return 10;
					}
				}

				// Add person to ED if not present
				debug(" | == Create LDAP person");

				// Encapsulate the edition
				CloudPerson ldapPerson = null;
				try {
					// An IllegalArgumentException from the constructor or save is logged as an
					// entry already present in the directory and does not stop creation;
					// userAlreadyExists records it.
					ldapPerson = new CloudPerson(accountName);
					ldapPerson.save(services, true, // name change
							firstName, lastName, mail, phone);
				} catch (final IllegalArgumentException ex) {
					userAlreadyExists = true;
					debug(" | RETURN(4) : person already exists in LDAP - " + ex.getMessage());
				}

				// Set photo
				if (photo != null && !photo.equals(EMPTY)) {
					debug(" | == Set JPEG photo");
					try {
						ldapPerson.setPhoto(services, Mime64.decode(photo));
					} catch (final IOException e) {
						debug(" | ERROR: could not decode photo - " + e.getMessage());
						e.printStackTrace();
					}
				}

				// Modify password
				if (strongPassword || !pwd.equals(personID)) {
					debug(" | == Modify LDAP password");
					try {
						ldapPerson.setPassword(services, pwd, userLocale);
					} catch (final IllegalArgumentException e) {
						debug(" | RETURN(10): invalid password - " + e.getMessage());
						retCode.setValue(new Integer(10));
						return 10;
					}
				}

			} catch (final Exception e) {
				debug(" | RAISE ERROR(9) : " + e.getMessage());
				retCode.setValue(new Integer(9));
				throw new ErrorType(IXmlFault.SoapCode.CLIENT, 1, e.getMessage());
			}
		}

		// Check organizations
		final StringBuffer orgNames = new StringBuffer();
		boolean validOrg = false;
		// Builds a comma-separated name list for findObjects, e.g. members A and B give 'A,B'.
		// Blank or wildcard names are skipped, and the first name that is not an existing
		// Organization stops with 5. Because any failed check returns, validOrg ends true only if
		// at least one name was checked.
		if (!members.isEmpty()) {
			final Iterator<?> it = members.iterator();
			while (it.hasNext()) {
				final OrganizationType memberOrg = (OrganizationType)it.next();
				final String orgName = memberOrg.getAttributeValue("PLM_ExternalID");
				if (orgName != null && !orgName.equals(EMPTY) && orgName.indexOf("*") < 0) {
					validOrg = TypeUtil.doesObjectExists(user, orgName, ORG, Vault);
					if (validOrg) {
						orgNames.append(orgName);
						if (it.hasNext()) {
							orgNames.append(COMMA);
						}
					} else {
						debug(" | RETURN(5): organization '" + orgName + "' does not exist");
						retCode.setValue(new Integer(5));
						return 5;
					}
				}
			}
		}

		// Check roles
		boolean validRole = false;
		final StringList personRoles = person.getContextList();



		final StringList rolesToAdd = new StringList();
		// Entries of the person's context list are checked as admin roles, not as security
		// contexts; blank or wildcard entries are skipped, and an unknown one returns 11.
		if (personRoles.size() > 0) {

			for (int i = 0; i < personRoles.size(); i++) {
				final String role = personRoles.get(i);
				if (role != null && !role.equals(EMPTY) && role.indexOf("*") < 0) {
					if (!PeopleUtil.doesAdminRoleExists(user, role)) {
						debug(" | RETURN(11): role '" + role + "' does not exist");
						retCode.setValue(new Integer(11));
						return 11;
					} else
					{
						rolesToAdd.addElement(role);
					}
				}
			}
		}


		// Check contexts
		boolean validContext = false;
		final StringList contextsToAdd = new StringList();
		// Each requested context name goes through PLMUtil.M1RoleToContext, and the converted name
		// is what is checked and stored; blank or wildcard names are skipped, and an unknown
		// converted name returns 6.
		if (!contexts.isEmpty()) {
			final Iterator<?> it = contexts.iterator();
			while (it.hasNext()) {
				final ContextType ctx = (ContextType)it.next();
				// Context name
				final String ctxName = ctx.getAttributeValue("PLM_ExternalID");
				if (ctxName == null || ctxName.equals(EMPTY) || ctxName.indexOf("*") >= 0) {
					// Skip invalid context names
					continue;
				}
				debug(" | Add context: " + ctxName);

				// Keep only unique name for contexts and role!
				final String uSec=PLMUtil.M1RoleToContext(ctxName);
				final boolean doctxExits = SecurityContext.doesSecurityContextExists(user, uSec );
				if (doctxExits) {
					contextsToAdd.addElement(uSec);
					validContext = true;
				} else {
					debug(" | RETURN(6): security context '" + uSec + "' does not exist");
					retCode.setValue(new Integer(6));
					return 6;
				}
			}
		}


		// Check employee organization
		boolean validEmployeeOrg = false;
		final String employeeOrgName = org.getAttributeValue("PLM_ExternalID");
		// A blank or wildcard employee organization is not an error: validEmployeeOrg stays false
		// and no Employee relationship is made. A named organization that does not exist returns
		// 7.
		if (employeeOrgName != null && !employeeOrgName.equals(EMPTY) && employeeOrgName.indexOf("*") < 0) {
			validEmployeeOrg = TypeUtil.doesObjectExists(user, employeeOrgName, ORG, Vault);
			if (!validEmployeeOrg) {
				retCode.setValue(new Integer(7));
				return 7;
			}
		}



		// may be empty if no org is provided
		MapList memberInfos = new MapList();
		final StringList objSelects = new StringList();
		objSelects.addElement(SELECT_OBJECT_NAME);
		objSelects.addElement(SELECT_OBJECT_ID);
		objSelects.addElement(SELECT_OBJECT_TYPE);


		// Resolves all member names in one findObjects call with subtype expansion; 8 is returned
		// only when nothing is found, so a partial match goes ahead with the organizations found.
		if (!orgNames.toString().equals(EMPTY) && validOrg) {
			memberInfos = DomainObject.findObjects(user, // matrix context
					ORG, // type pattern
					orgNames.toString(), // org. names, separated by comma
					"*", // revision
					"*", // owner
					"*", // vault
					"", // where clause
					true, // expand subtypes
					objSelects); // selected information
			if (memberInfos.isEmpty()) {
				debug(" | RETURN(8): could not find organization(s) [" + orgNames + "]");
				retCode.setValue(new Integer(8));
				return 8;
			}
		}

		// Start creating the person
		try {
			debug(" | == Create person (" + personID + ") in Company vault");
            // The person is created in the vault named by the vault_eServiceProduction schema
            // property. Every failure in this block maps to 16, and writes already done in it are
            // not reversed by this method.
            Person.createPersonInCompanyVault(user, personID, pwd, "", email, PropertyUtil.getSchemaProperty( "vault_eServiceProduction"));
			debug(" | == Check person (" + personID + ")");
			final Person pers = Person.getPerson(user, personID);
			pers.open(user);

			debug(" | == Set person attributes");
			// Set all attributes directly to the matrix value
			final Map aList = person.getAttributesToSetMatrixAttributes();
			pers.setAttributeValues(user, aList);

			// Create employee relationship if the organization is valid
			if (validEmployeeOrg) {
				debug(" | == Set Employee relationship");
				final Organization organization = TypeUtil.getOrganizationObject(user, ORG, employeeOrgName, Vault);
				organization.open(user);
				// Employee relationship to the employee organization; a Contractor value of
				// exactly 'true' sets Employment Type to Contractor, and any other value leaves
				// that relationship attribute unset.
				final DomainRelationship relOrg = pers.addFromObjects(user, DomainObject.RELATIONSHIP_EMPLOYEE, organization);

				final String personType = person.getAttributeValue("Contractor");
				if (personType != null && personType.equals("true")) {
					final AttributeList aL = new AttributeList(1);
					aL.addElement(new Attribute(new AttributeType("Employment Type"), "Contractor"));
					relOrg.setAttributes(user, aL);
				}
			}

			// Create attached organization relationship
			if (!memberInfos.isEmpty()) {
				debug(" | == Set Member relationship(s)");
				final Iterator<?> it = memberInfos.iterator();
				while (it.hasNext()) {
					final Map<?,?> map = (Map<?,?>)it.next();
					final String workspaceName = (String)map.get(SELECT_OBJECT_NAME);
					// The employee organization is skipped as a Member, so an organization listed
					// both as employer and member gets only the Employee link.
					if (validEmployeeOrg) {
						// The employee organization is not added as Member
						if (employeeOrgName.equals(workspaceName)) {
							continue;
						}
					}

					final String collID = (String)map.get(SELECT_OBJECT_ID);
					final Organization organization = new Organization(collID);
					organization.open(user);
					pers.addFromObjects(user, DomainObject.RELATIONSHIP_MEMBER, organization);

					// if attached organization is a business unit add a relationship business unit employee
					final String type = (String)map.get(SELECT_OBJECT_TYPE);
					// A Business Unit organization also gets a Business Unit Employee link, but
					// only when the person has none yet, so with two business units only the first
					// one processed gets it.
					if (DomainObject.TYPE_BUSINESS_UNIT.equals(type)) {
						final Map<?,?> mapObject = pers.getRelatedObject(user,
                            DomainObject.RELATIONSHIP_BUSINESS_UNIT_EMPLOYEE,
                            false,
                            objSelects,
                            null);
						if (mapObject == null || (mapObject != null && mapObject.isEmpty())) {
							pers.addFromObjects(user, DomainObject.RELATIONSHIP_BUSINESS_UNIT_EMPLOYEE, organization);
						}
					}
				}
			}

			// Add security contexts
			if (!contextsToAdd.isEmpty()) {
				debug(" | == Add " + new Integer(contextsToAdd.size()) + " security contexts");
				debug(" | == Context Name "+contextsToAdd);
				SecurityContext.addSecurityContexts(user, pers, contextsToAdd);
			}

			// Add roles to the person - if any
			if(rolesToAdd.size() > 0){
				debug(" | == Add " + new Integer(rolesToAdd.size()) + " role");
				PeopleUtil.assignAdminPersonRoles(user, personID, rolesToAdd); 
			}
			final String isActive = person.getAttributeValue("IsActive");
			// The person is promoted unless IsActive is exactly 'false', so a missing IsActive
			// gives an activated person.
			if (!"false".equals(isActive)) {
				debug(" | == Activate person");
				pers.promote(user);
			}

			// assign accreditation
			final String accreditation = person.getAttributeValue("Accreditation");
			if (accreditation != null
					&& accreditation.length() > 0) {
				PeopleUtil.setPersonAccreditation(user, pers, accreditation);
			}

			// Enable mail for the person
			PeopleUtil.enableAdminPersonMail(user, personID);

		} catch (final Exception e) {
			debug(" | RAISE ERROR(16) : " + e.getMessage());
			retCode.setValue(new Integer(16));
			return 16;
		}
		// SUB TENANT : remove the one-time ticket
		if(podDefinitionName.contains("MT") && (user.getCustomData("OneTimeTicket")!=null)
				&& (! user.getCustomData("OneTimeTicket").equals("")) ){
			// After a successful creation the one-time ticket is removed, for MT pods with a
			// non-empty ticket only; a failed removal returns 17 even though the person now
			// exists.
			final boolean result = TypeUtil.removeOneTimeTicket(key, user, user.getUser());
			if(!result){
				retCode.setValue(new Integer(17));
				debug(" | Cannot Remove OneTimeTicket");
				return 17;
			}
			debug(" | Remove  OneTimeTicket : OK" );
		}

		retCode.setValue(new Integer(0));
		debug(" | OK");

		return 0;
		} finally {
			// Runs for every return and exception after the ticket gate, closing the Context
			// obtained at the start.
			user.disconnect();
		}
	}

    /**
     * Reads key, persons, contexts, member organizations, employee organization and a raw String[]
     * of field names, in this order. ErrorType becomes a client fault and any other exception a
     * server fault, so unlike create and update this operation reports failures as faults rather
     * than codes.
     */
    public void queryPerson (final IMethodData methodData)
        throws XmlDeserializationException, XmlSerializationException, ErrorType {
            final ServiceKeyDeserializer keyDes = new ServiceKeyDeserializer();
            final ListOfPersonTypeDeserializer personsDes = new ListOfPersonTypeDeserializer();
            final ListOfContextTypeDeserializer contextsDes = new ListOfContextTypeDeserializer();
            final ListOfOrganizationTypeDeserializer membersDes = new ListOfOrganizationTypeDeserializer();
            final OrganizationTypeDeserializer orgDes = new OrganizationTypeDeserializer();
            final ServiceKey key = (ServiceKey)methodData.readNextInputParam(keyDes);
            final ListOfPersonType persons = (ListOfPersonType)methodData.readNextInputParam(personsDes);
            final ListOfContextType contexts = (ListOfContextType)methodData.readNextInputParam(contextsDes);
            final ListOfOrganizationType members = (ListOfOrganizationType)methodData.readNextInputParam(membersDes);
            final OrganizationType org = (OrganizationType)methodData.readNextInputParam(orgDes);
            final String[] fieldsToSelect = (String[])methodData.readNextInputParam();
            final ListOfPersonTypeHolder listHolder = new ListOfPersonTypeHolder();
            try {
                queryPerson (key, persons, contexts, members, org, fieldsToSelect, listHolder);
            } catch (final ErrorType e) {
                throw new ErrorType(IXmlFault.SoapCode.CLIENT, 1, e.getMessage());
            } catch (final Exception e) {
                e.printStackTrace();
                throw new ErrorType(IXmlFault.SoapCode.SERVER, 1, e.getMessage());
            }
            methodData.writeNextOutputParam(listHolder.getValue());
    }

	/**
	 * Builds one query from the person templates: their names become a comma list and each
	 * template's where subclause is OR-ed in. Context filters apply after the query: only persons
	 * assigned to a requested context are kept, and when the main query finds nothing, the persons
	 * assigned to those contexts are queried by name instead.
	 */
	public ListOfPersonType queryPerson(final ServiceKey key, final ListOfPersonType persons, final ListOfContextType contexts,
			final ListOfOrganizationType members, final OrganizationType org, final String fieldsToSelect[], final ListOfPersonTypeHolder listHolder)
					throws ErrorType, MatrixException, TypeException, Exception {

		/* --- LOCAL DATA --- */
		final ListOfPersonType notFound = new ListOfPersonType();
		final ListOfPersonType results = new ListOfPersonType();
		final StringBuffer orgId = new StringBuffer();
		final StringBuffer clause = new StringBuffer();
		StringBuffer person = new StringBuffer();
		final StringList orgList = new StringList();
		StringList fields = new StringList();
		final StringList ctxList = new StringList();
		StringList namesWithCtx = new StringList();

		final StringList objSelects = new StringList();
		objSelects.addElement(SELECT_OBJECT_NAME);
		objSelects.addElement(SELECT_OBJECT_ID);
		Context user = null;
		// Any credential failure becomes a client fault before listHolder is given a value.
		try {
			final Context initialContext = getContextFromRequest();
			if(initialContext==null){
				user = TypeUtil.createContextFromPLMKey(key, 1);
			}else{
				user = TypeUtil.addRoleOnContext(initialContext, 1);
			}
		} catch (final Exception e) {
			debug("EXCEPTION: " + e.getMessage());
			e.printStackTrace();
			throw new ErrorType(IXmlFault.SoapCode.CLIENT, 1, e.getMessage());
		}

		try {
		// fields to select
		if (fieldsToSelect.length > 0 && !fieldsToSelect[0].equals("")) {
			for (int i = 0; i < fieldsToSelect.length; i ++) {
				fields.addElement(fieldsToSelect[i]);
			}
		} else {
			fields.addElement("BASICS");
			fields.addElement("ORGANIZATIONS");
			fields.addElement("SECCONTEXTS");
			fields.addElement("ACCREDITATION");
		}

		// Save organization name
		final Iterator<?> orgIt = members.iterator();
		// Unlike createPerson, the loop stops at the first blank name (break, not continue), so
		// names after it are ignored, and wildcard names are kept.
		while (orgIt.hasNext()) {
			final OrganizationType memberOrg = (OrganizationType)orgIt.next();
			final String orgName = memberOrg.getAttributeValue("PLM_ExternalID");
			if (orgName == null || orgName.equals(EMPTY)) {
				break;
			}

			debug(" | organization: " + orgName);
			orgList.addElement(orgName);
		}

		// Save context name
		boolean hasCtx = false;
		Iterator<?> it = contexts.iterator();
		// The same early stop applies at the first blank context name; these names are used
		// unconverted, whereas create and update pass them through M1RoleToContext.
		while (it.hasNext()) {
			final ContextType ctx = (ContextType)it.next();
			final String ctxName = ctx.getAttributeValue("PLM_ExternalID");
			if (ctxName == null || ctxName.equals(EMPTY)) {
				break;
			}
			debug(" | context: " + ctxName);
			ctxList.addElement(ctxName);
			hasCtx = true;
		}
		if (hasCtx) {
			debug(" | INFO: has some context");
			// namesWithCtx holds the persons assigned to the requested contexts; it later filters
			// the main result or replaces it.
			namesWithCtx = TypeUtil.getPersonAssignedToSecurityCtxs(user, ctxList);
		}

		final String employeeOrg = org.getAttributeValue("PLM_ExternalID");
		debug(" | employee org: " + employeeOrg);

		// Iterate over the requested persons
		it = persons.iterator();
		while (it.hasNext()) {
			final PersonType user1 = (PersonType)it.next();
			String name = user1.getAttributeValue("PLM_ExternalID");
			debug(" | person: " + name);
			final StringBuffer subclause = TypeUtil.getWhereClauseForPerson(user1, orgList, employeeOrg);
			if (!subclause.toString().equals(EMPTY)) {
				final String subquery = ACCOLLADEG
						+ subclause.toString()
						+ ACCOLLADED;
				// Example: templates [name 'a', no conditions] and [no name, condition X] give
				// clause '(X);' and names 'a,*'. The ';' is appended after the last template only
				// when some clause exists.
				if (clause.toString().equals(EMPTY)) {
					clause.append(subquery);
				} else {
					clause.append(SPACE + OR + SPACE + subquery);
				}

				// A search condition exists, so a missing PLM_ExternalID
				// becomes a wildcard.
				if (name == null || name.equals(EMPTY)) {
					name = STAR;
				}

			} else {
				// No search condition. PLM_ExternalID attribute is mandatory.
				if (name == null || name.equals(EMPTY)) {
					// The expected attribute PLM_ExternalID does not exist.
					// Return empty result set.
					listHolder.setValue(notFound);
					// One template with neither a name nor conditions ends the whole query with an
					// empty result, even if other templates were usable.
					return notFound;
				}
			}

			if (!it.hasNext() && !clause.toString().equals(EMPTY)) {
				clause.append(COM);
			}

			// Query name
			person.append(name);
			if (!person.equals(EMPTY) && it.hasNext()) {
				person.append(COMMA);
			}
		}

		debug(" | Query: name=" + person + ", clause="
				+ clause);

		// A single query with revision '*'; the clause is empty when no template carried
		// conditions.
		final ListOfPersonType result = TypeUtil.queryPerson(user, person.toString(), STAR, clause.toString(), fields);

		PersonType entry;
		if (result.size() > 0) {
			entry = (PersonType)result.get(0);
		}

		StringBuffer buff = new StringBuffer();
		// No main result: falls back to querying every context-assigned name with no clause, e.g.
		// namesWithCtx [u1, u2] gives names 'u1,u2'. The persons returned this way are not
		// filtered by the original templates.
		if (result.size() == 0) {
			it = namesWithCtx.iterator();
			while (it.hasNext()) {
				buff.append((String)it.next());
				if (it.hasNext()) {
					buff.append(COMMA);
				}
			}
			final ListOfPersonType results2 = TypeUtil.queryPerson(user, buff.toString(), STAR, EMPTY, fields);
			listHolder.setValue(results2);
			return results2;
		}

		// Without context filters the main result is returned as it is.
		if (namesWithCtx.size() == 0) {
			listHolder.setValue(result);
			return result;
		}

		final ListOfPersonType result2 = new ListOfPersonType();
		// Keeps only persons found in namesWithCtx, and rewrites each kept entry's context list
		// through TypeUtil.getContextsWithoutCtx before returning it.
		for (int n = 0; n < result.size(); n ++) {
			final PersonType entry1 = (PersonType)result.get(n);

			final String thisone = entry1.getAttributeValue("PLM_ExternalID");
			if (namesWithCtx.contains(thisone)) {
				final StringList olctx = entry1.getContextList();
				final StringList olctx1 = TypeUtil.getContextsWithoutCtx(olctx);
				entry1.setContextList(olctx1);
				result2.add(entry1);
			}
		}

		listHolder.setValue(result2);
		return result2;
		} finally {
			user.disconnect();
		}
	}

    /**
     * Parameter order here is key, person, contexts to add, contexts to remove, member
     * organizations. As in createPerson, failures become return codes, with 16 when none was
     * stored.
     */
    public void updatePerson (final IMethodData methodData)
        throws XmlDeserializationException, XmlSerializationException, ErrorType {
            final ServiceKeyDeserializer keyDes = new ServiceKeyDeserializer();
            final PersonTypeDeserializer personDes = new PersonTypeDeserializer();
            final ListOfContextTypeDeserializer contextsDes = new ListOfContextTypeDeserializer();
            final ListOfOrganizationTypeDeserializer membersDes = new ListOfOrganizationTypeDeserializer();
            final ListOfContextTypeDeserializer delContextsDes = new ListOfContextTypeDeserializer();
            final ServiceKey key = (ServiceKey)methodData.readNextInputParam(keyDes);
            final PersonType person = (PersonType)methodData.readNextInputParam(personDes);
            final ListOfContextType contexts = (ListOfContextType)methodData.readNextInputParam(contextsDes);
            final ListOfContextType delContexts = (ListOfContextType)methodData.readNextInputParam(delContextsDes);
            final ListOfOrganizationType members = (ListOfOrganizationType)methodData.readNextInputParam(membersDes);
            final IntHolder retCode = new IntHolder();
            try {
                updatePerson (key, person, contexts, delContexts, members, retCode);
            } catch (final Exception e) {
                e.printStackTrace();
                setFailureIfUnset(retCode);
            }
            methodData.writeNextOutputParam(retCode.getValue());
    }

	/**
	 * Codes differ from createPerson: 0 updated, 1 credentials (thrown), 2 bad ID, 3 person
	 * missing, 9 cloud directory failure (thrown), 4 unknown context or role to remove, 5 unknown
	 * context or role to add, 6 unknown member org, 12 alias check failed, 16 attribute write
	 * failure, 13 preferred context failure, 7 state change failure (thrown). All list,
	 * organization and alias checks finish before the first database change, apart from the
	 * PDSLogin property and the cloud directory update.
	 */
	public int updatePerson(final ServiceKey key, final PersonType person, final ListOfContextType contexts, final ListOfContextType delContexts, final ListOfOrganizationType members,
			final IntHolder retCode)
                            throws ErrorType, FrameworkException, MatrixException, TypeException, Exception {

		// LOCAL DATA
		Context user = null;
		Map aList = null;
		Organization organization = null;

		boolean cloudPlatform = false;

		// Get Credentials from service key
		debug("updatePerson()");

		// Get context from request param
		try {
			// Uses the request's own Context when present, with role argument 1 added; otherwise
			// builds one from the key.
			user = getContextFromRequest();
			if(user==null){
				// Connect to Matrix with service key Credentials(SecurityContext)
				user = TypeUtil.createContextFromPLMKey(key, 1);
			}else{
				user = TypeUtil.addRoleOnContext(user, 1);
			}
		} catch (final ErrorType e) {
			retCode.setValue(new Integer(1));
			throw new ErrorType(IXmlFault.SoapCode.CLIENT, 1, e.getMessage());
		} catch (final Exception e) {
			retCode.setValue(new Integer(1));
			throw new Exception("Exception : get Credentials---------------> ", e );
		}

		// The trace dump runs before the try, on every call that obtained a Context, with Password
		// masked.
		if (_trace.isTracing(2)) {
			debug(" | Attributes:");
			final Map<?, ?> attributes = person.getAttributesValues();
			for (final Iterator<?> it = attributes.keySet().iterator(); it.hasNext();) {
				final String key1 = (String)it.next();
				if (key1 != null && key1.length() > 0) {
					final Object value = attributes.get(key1);
					if (value instanceof String) {
						debug(" | > " + key1 + " = [" + ("Password".equals(key1) ? "********" : value) + "]");
					}
				}
			}
		}



		// Every return from here on passes through the finally that disconnects user.
		try {
		// Check person ID
		final String personID = person.getAttributeValue("PLM_ExternalID");
		if (personID == null || personID.equals(EMPTY) || personID.indexOf("*") >= 0) {
			debug(" | RETURN(2) : person ID is invalid");
			retCode.setValue(new Integer(2));
			return 2;
		} else {
			debug(" | Person ID: " + personID);
		}

		// Check person existence
		debug(" | == Check person existence");
		boolean exist = false;
		exist = Person.doesPersonExists(user, personID);
		if (!exist) {
			debug(" | RETURN(3) : person does not exist in ENOVIA");
			retCode.setValue(new Integer(3));
			return 3;
		}

		//CUSTOMIZED FOR PDS
		final String customDefinition = user.getCustomData("PODDefinition");
		// Only for a Context whose PODDefinition custom data is exactly PDSLogin. Under the pushed
		// user agent context, the person gets the OnlineInstance property with the Context's own
		// value for that key. PODDefinition is then removed from the custom data, so a later
		// update on the same Context skips this block.
		if(null != customDefinition && 
				(customDefinition.equals("PDSLogin"))){
			debug(" |== PODDefinition is PDS");  
			final PLMSecurityManager security = new PLMSecurityManager(user);
			security.pushUserAgentContext();
			final String onlineInstanceId=user.getCustomData(OnlineInstance);
			final String[] iNparam=new String[3];
			iNparam[0]=personID;
			iNparam[1]=OnlineInstance;
			iNparam[2]=onlineInstanceId;
			MqlUtil.mqlCommand(user,"mod person $1 property $2 value $3",iNparam);
			user.removeFromCustomData("PODDefinition");
			security.popUserAgentContext();
			debug(" |== OnlineInstance : " + onlineInstanceId + " set on user");
		}


		final String podDefinitionName = PropertyUtil.getEnvironmentProperty(user, "PodDefinitionName");
		debug(" | == Check Multi tenant mode: " + podDefinitionName);
		// SUB TENANT
		if(podDefinitionName.contains("MT")){
			System.out.println("Containes Multi Tenant");
			cloudPlatform=false;
		}else{
			System.out.println("DO NOT Contains Multi Tenant");
			cloudPlatform=CloudOptions.isCloudMode();
		}

		debug(" | == Check CLOUD mode for LDAP synchronisation : " + cloudPlatform);
		if (cloudPlatform ) {
			try {// Requirements for ED connection
				final CloudDirServices services = CloudDirServices.getServices(user);
				// Retrieve other information to have a minimum identity
				final String firstName = person.getAttributeValue("V_first_name");
				final String lastName = person.getAttributeValue("V_last_name");
				final String mail = person.getAttributeValue("V_email");
				final String phone = person.getAttributeValue("V_phone");
				final String accountName = person.getAttributeValue("PLM_ExternalID");

				// Update person on ED
				debug(" | == Update LDAP person");
				// Only identity fields of the directory entry are sent; unlike creation, there is
				// no password or photo handling here.
				new CloudPerson(accountName).save(services, false, // no name change
						firstName, lastName, mail, phone);
			} catch (final Exception e) {
				debug(" | RAISE ERROR(9) : " + e.getMessage());
				retCode.setValue(new Integer(9));
				throw new ErrorType(IXmlFault.SoapCode.CLIENT, 1, e.getMessage());
			}
		}

		// Check contexts
		Iterator<?> it;
		final StringList ctxList = new StringList();
		final StringList roleListToRemove = new StringList();
		boolean validCtx = false;
		boolean validRoleToRemove = false;
		// Names to remove: blank or exactly '*' are skipped, while a name merely containing '*' is
		// kept, unlike createPerson. Each converted name is tried first as a security context and
		// then as an admin role; neither gives 4.
		if (!delContexts.isEmpty()) {
			it = delContexts.iterator();
			while (it.hasNext()) {
				final ContextType ctx = (ContextType)it.next();
				final String ctxName = ctx.getAttributeValue("PLM_ExternalID");
				if (ctxName == null || ctxName.equals(EMPTY) || ctxName.equals(STAR)) {
					continue;
					// The context name does not exit
				}


				// Keep only unique name for contexts and role!
				final String uSec=PLMUtil.M1RoleToContext(ctxName);
				final boolean doctxExits = SecurityContext.doesSecurityContextExists(user, uSec );
				if (doctxExits) {
					ctxList.addElement(uSec);
					validCtx = true;
				} else {
					// Check if it is a role
					final boolean doRoleExits = PeopleUtil.doesAdminRoleExists(user, uSec);
					if(doRoleExits){
						roleListToRemove.addElement(uSec);
						validRoleToRemove = true;
					}else{
						debug(" | RETURN(4): security context '" + uSec + "' does not exist");
						retCode.setValue(new Integer(4));
						return 4;
					}
				}
			}
		}

		final StringList ctxList2 = new StringList();
		final StringList roleListToAdd = new StringList();
		boolean validRoleToAdd = false;

		// Same classification for names to add, with 5 for an unknown name; a name that is both a
		// context and a role is treated only as a context.
		if (!contexts.isEmpty()) {
			it = contexts.iterator();
			while (it.hasNext()) {
				final ContextType ctx = (ContextType)it.next();
				final String ctxName = ctx.getAttributeValue("PLM_ExternalID");
				if (ctxName == null || ctxName.equals(EMPTY) || ctxName.equals(STAR)) {
					continue;
					// The context name does not exit
				}

				// Keep only unique name for contexts and role!
				final String uSec=PLMUtil.M1RoleToContext(ctxName);
				final boolean doctxExits = SecurityContext.doesSecurityContextExists(user, uSec);
				if (doctxExits) {
					ctxList2.addElement(uSec);
					validCtx = true;
				} else {
					final boolean doRoleExits = PeopleUtil.doesAdminRoleExists(user, uSec);
					if(doRoleExits){
						roleListToAdd.addElement(uSec);
						validRoleToAdd = true;
					}else{
						debug(" | RETURN(5): security context '" + uSec + "' does not exist");
						retCode.setValue(new Integer(5));
						return 5;
					}
				}
			}
		}


		// Check organizations
		boolean validOrg = false;
		final StringBuffer orgNames = new StringBuffer();
		// Same organization validation as createPerson, but a missing organization gives 6 here.
		if (!members.isEmpty()) {
			it = members.iterator();
			while (it.hasNext()) {
				final OrganizationType memberOrg = (OrganizationType)it.next();
				final String orgName = memberOrg.getAttributeValue("PLM_ExternalID");
				if (orgName != null && !orgName.equals(EMPTY) && orgName.indexOf("*") < 0) {
					validOrg = TypeUtil.doesObjectExists(user, orgName, ORG, Vault);
					if (validOrg) {
						orgNames.append(orgName);
						if (it.hasNext()) {
							orgNames.append(COMMA);
						}
					} else {
						debug(" | RETURN(6): organization '" + orgName + "' does not exist");
						retCode.setValue(new Integer(6));
						return 6;
					}
				}
			}
		}

		// Get person object
		final Person pers = Person.getPerson(user, personID);
		pers.open(user);

		// Read before setAttributeValues below, which may overwrite it; the old value goes to
		// checkPersonAlias together with the person ID as the current name.
		final String oldDistinguished = pers.getAttributeValue(user, "Distinguished Name");
		// check user alias

		try {
			if( UserAliasSupport.isActive()
					&& person.getAttributeValue("V_distinguished_name") != null){

				final String aliasName = person.getAttributeValue("V_distinguished_name");
				if (!EMPTY.equals(aliasName)) {
					UserAliasSupport.checkPersonAlias(user, personID, aliasName, personID, oldDistinguished);
				}
			}
		} catch (final Exception ex) {
			debug(" | RETURN(12) : (User, AliasName) already exists");
			retCode.setValue(new Integer(12));
			ex.printStackTrace();
			return 12;
		}

		// If the casual hour value changed, the product licenses of the
		// person are removed
		final String newValue = person.getAttributeValue("CasualHour");
		// When CasualHour is sent and differs numerically from the stored value, every product
		// license of the person is removed, with one MQL command per product. Example: stored '0',
		// new '4', licenses P1 and P2 runs remove on P1 then P2. '04' against '4' counts as equal
		// and changes nothing.
		if (newValue != null) {
			boolean hourChanged = false;
			final String oldValue = pers.getAttributeValue(user,PeopleConstants.ATTRIBUTE_CASUAL_HOUR);
			if (new Integer(newValue).intValue() != new Integer(oldValue).intValue()) {
				hourChanged = true;
			}
			if (hourChanged) {
				final Vector<String> vector = new Vector<>();
				final String[] cInParam=new String[2]; 
				LicenseInfo.getUserLicenses(user, personID, vector);
				for (int n = 0; n < vector.size(); n++) {
					final String productId = vector.get(n);
					cInParam[0]=productId;					
					cInParam[1]=personID;
					MqlUtil.mqlCommand(user,"modify product $1 remove person $2",cInParam);
				}
			}
		}

		// Set attributes
		try {
			// An attribute write failure returns 16 before preference, state, contexts, roles and
			// organizations are touched; any license removal above has already happened.
			aList = person.getAttributesToSetMatrixAttributes();
			pers.setAttributeValues(user, aList);
		} catch (final Exception ex) {
			debug(" | RAISE ERROR(16) : " + ex.getMessage());
			retCode.setValue(new Integer(16));
			return 16;    
		}
		// Assign the Preferred Context
		String preferenceCtx = EMPTY;
		preferenceCtx = person.getAttributeValue("Preferences");            
		// The preferred context is set before the context additions below, so a context added by
		// this same request is not yet on the person at this point; a failure returns 13.
		if (preferenceCtx != null && !EMPTY.equals(preferenceCtx)) {
			try {
				debug(" | Preferred context: " + preferenceCtx);
				SecurityContext.setPreferredSecurityContext(user, person.getAttributeValue("PLM_ExternalID"), preferenceCtx);
			} catch (final Exception ex) {
				debug(" | RETURN(13) : Preferred Context is not assigned to user ");
				retCode.setValue(new Integer(13));
				ex.printStackTrace();
				return 13;
			}
		}                



		final String state = person.getAttributeValue("IsActive");

		final StringList sl = new StringList();
		sl.addElement("current");

		try {
			// The state changes only when IsActive is sent and is not the text 'null'. Active with
			// 'false' demotes, Inactive with 'true' promotes, and every other pair leaves the
			// state as it is; any failure stores 7 and throws a client fault.
			if (state != null && !state.equals("null")){
				final MapList mflist = DomainObject.findObjects(user,  
						"Person", 
						person.getAttributeValue("PLM_ExternalID"),
						STAR,
						"*",
						"*",
						"",
						true,
						sl);
				//Take the first in list
				final Map map = mflist.get(0);
				if (ACTIVE.equals((String)map.get("current")) && "false".equals(state)){
					final Person prs = Person.getPerson(user,person.getAttributeValue("PLM_ExternalID"));    
					prs.demote(user);
				} else if ("Inactive".equals((String)map.get("current")) && "true".equals(state)){
					final Person prs = Person.getPerson(user,person.getAttributeValue("PLM_ExternalID"));    
					prs.promote(user);
				}
			}
		} catch (final Exception ex) {
			retCode.setValue(new Integer(7));
			throw new ErrorType(IXmlFault.SoapCode.CLIENT, 1, ex.getMessage());
		}

		// Check context to remove
		if (!ctxList.isEmpty()) {
			SecurityContext.removeSecurityContexts(user, pers, ctxList);
		}
		// Add context(s)
		if (!ctxList2.isEmpty()) {
			SecurityContext.addSecurityContexts(user, pers, ctxList2);
		}

		debug(" | == Removing roles");
		if (!roleListToRemove.isEmpty()) {
			// Remove the Role from the Person
			debug(" | == Remove roles : "+roleListToRemove);          
			// removeRoles takes an array, so the StringList is copied into one element by element.
			final String[] obtainedRoleNames = new String[roleListToRemove.size()];
			for(int i=0; i<roleListToRemove.size();i++){
				obtainedRoleNames[i] = roleListToRemove.get(i);
			}
			pers.removeRoles(user, obtainedRoleNames);
		}
		debug(" | == Adding roles");
		// Add Role to the person
		if(validRoleToAdd){
			debug(" | == Add " + new Integer(roleListToAdd.size()) + " role");
			PeopleUtil.assignAdminPersonRoles(user, personID, roleListToAdd);   
		}


		// Check organization to remove or to add
		final StringList objSelects = new StringList();
		final StringList relSelects = new StringList();
		objSelects.addElement(SELECT_OBJECT_NAME);
		objSelects.addElement(SELECT_OBJECT_ID);
		objSelects.addElement(SELECT_OBJECT_TYPE);
		// A non-empty members list replaces memberships: every Member link from an Organization,
		// and every Business Unit Employee link from a Business Unit, is disconnected before the
		// new ones are added. An empty list leaves memberships untouched, and a list holding only
		// blank or wildcard names removes them all and adds none.
		if (!members.isEmpty()) {
			// Remove all members relationship if member is part of organization
			relSelects.addElement(DomainObject.RELATIONSHIP_MEMBER);
			relSelects.addElement(DomainObject.RELATIONSHIP_BUSINESS_UNIT_EMPLOYEE);
			final MapList mapObjRelList = pers.getRelatedObjects(user,
					"*",
					ORG,
					objSelects,
					relSelects,
					true,    // to
					false,   // from
					(short)0,// memberLevel
					"",      // object where clause
					"");     // relationship where clause

			final Iterator<?> iterator = mapObjRelList.iterator();
			while (iterator.hasNext()) {
				final Map<?,?> map = (Map<?,?>)iterator.next();
				final String relName = (String)map.get(RELATIONSHIP);
				if (relName.equals(DomainObject.RELATIONSHIP_MEMBER)) {
					organization = new Organization((String)map.get(SELECT_OBJECT_ID));
					organization.open(user);
					if (organization != null) {
						RelationshipType relType = new RelationshipType(DomainObject.RELATIONSHIP_MEMBER);
						pers.disconnect(user, relType, false, organization);
					}
				} else {
					if (relName.equals(DomainObject.RELATIONSHIP_BUSINESS_UNIT_EMPLOYEE)) {
						final String type = (String)map.get(SELECT_OBJECT_TYPE);
						if (DomainObject.TYPE_BUSINESS_UNIT.equals(type)) {
							organization = new Organization((String)map.get(SELECT_OBJECT_ID));
							organization.open(user);
							if (organization != null) {
								final RelationshipType bueRelType = new RelationshipType(DomainObject.RELATIONSHIP_BUSINESS_UNIT_EMPLOYEE);
								pers.disconnect(user, bueRelType, false, organization);
							}
						}
					}
				}
			}
		}

		// Add organization(s) - if any
		if (!orgNames.toString().equals(EMPTY) && !members.isEmpty()) {
			// Each organization found gets a Member link, and Business Unit ones also get a
			// Business Unit Employee link when the person has none, as in createPerson.
			final MapList memberInfos = DomainObject.findObjects(user, // matrix context
					ORG, // type pattern
					orgNames.toString(), // org. names, separated by comma
					"*", // revision
					"*", // owner
					"*", // vault
					"", // where clause
					true, // expand subtypes
					objSelects); // selected information
			final Iterator<?> it1 = memberInfos.iterator();
			while (it1.hasNext()) {
				final Map<?,?> map = (Map<?,?>)it1.next();
				final String id = (String)map.get(SELECT_OBJECT_ID);
				organization = new Organization(id);
				organization.open(user);
				final DomainRelationship domRel = pers.addFromObjects(user, DomainObject.RELATIONSHIP_MEMBER, organization);
				// if attached organization is a business unit add a relationship business unit employee
				final String type = (String)map.get(SELECT_OBJECT_TYPE);
				if (DomainObject.TYPE_BUSINESS_UNIT.equals(type)) {
					final Map<?,?> mapObject = pers.getRelatedObject(user,
                                                                      DomainObject.RELATIONSHIP_BUSINESS_UNIT_EMPLOYEE,
                                                                      false,
                                                                      objSelects,
                                                                      null);
					if (mapObject == null || (mapObject != null && mapObject.isEmpty())) {
						pers.addFromObjects(user, DomainObject.RELATIONSHIP_BUSINESS_UNIT_EMPLOYEE, organization);
					}
				}
			}
		}

		// Check employee type modification
		final String type = person.getAttributeValue("Contractor");
		// Contractor, when sent, rewrites Employment Type on the person's Employee relationship:
		// 'true' gives Contractor, and any other value gives Employee, e.g. both 'false' and 'yes'
		// give Employee. Nothing happens when no Employee relationship id is found.
		if (type != null) {
			final String relID = "to[" + DomainConstants.RELATIONSHIP_EMPLOYEE + "].id";
			final StringList stlist = new StringList(relID);
			final BusinessObjectWithSelect bows = pers.select(user, stlist);
			final String employeeRelId = bows.getSelectData(relID);
			if (employeeRelId != null && !employeeRelId.equals(EMPTY)) {
				final Relationship rel = new Relationship(employeeRelId);
				AttributeList attrList = new AttributeList(1);
				attrList.addElement(new Attribute(new AttributeType("Employment Type"), type.equals("true") ? "Contractor" : "Employee"));
				rel.setAttributes(user, attrList);
			}
		}

		// assign accreditation
		final String accreditation = person.getAttributeValue("Accreditation");
		// Accreditation is set only for a non-empty value; an empty string leaves the current
		// accreditation unchanged.
		if (accreditation != null
				&& accreditation.length() > 0) {
			PeopleUtil.setPersonAccreditation(user, pers, accreditation);
		}
		retCode.setValue(new Integer(0));
		debug(" | OK : updated");
		return 0;
		} finally {
			// Disconnects the Context for every return and exception after the trace dump.
			user.disconnect();
		}
	}
}
