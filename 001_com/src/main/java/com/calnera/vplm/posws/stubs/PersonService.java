/*
 * Creates, searches and updates person records in the PLM database, and can mirror create and
 * update to a cloud directory. Each public method takes the request context from the base service
 * and derives a role-bearing context through TypeUtil.addRoleOnContext. createPerson and
 * updatePerson check the person ID and the organizations, roles and security contexts it names,
 * then write, and report most outcomes as integer codes rather than exceptions. Both release their
 * context in a finally block. queryPerson disconnects right after its database query and filters
 * the results in memory. All tracing goes through the shared _trace logger, and passwords are
 * masked when attributes are dumped.
 */
package com.calnera.vplm.posws.stubs;

import com.lanvebex.infra.cloud.CloudOptions;
import com.lanvebex.plmsecurity.util.Logger;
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
import com.calnera.apps.domain.util.ContextUtil;
import com.calnera.apps.domain.util.FrameworkException;
import com.calnera.apps.domain.util.MapList;
import com.calnera.apps.domain.util.MqlUtil;
import com.calnera.apps.domain.util.PropertyUtil;
import com.calnera.jsystem.util.Sys;
import com.calnera.vplm.posbusinessmodel.PeopleConstants;
import com.calnera.vplm.posbusinessmodel.PeopleUtil;
import com.calnera.vplm.posbusinessmodel.SecurityContext;
import com.calnera.vplm.posmodel.license.LicenseInfo;
import com.calnera.vplm.posws.types.ContextType;
import com.calnera.vplm.posws.types.ListOfContextType;
import com.calnera.vplm.posws.types.ListOfOrganizationType;
import com.calnera.vplm.posws.types.ListOfPersonType;
import com.calnera.vplm.posws.types.OrganizationType;
import com.calnera.vplm.posws.types.PersonType;
import com.calnera.vplm.posws.types.TypeException;
import com.calnera.vplm.posws.types.TypeUtil;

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

public class PersonService  extends BaseService {

  private static final String EMPTY = "";

  private static final String ACCOLLADEG = "(";

  private static final String ACCOLLADED = ")";

  private static final String STAR = "*";

  private static final String COMMA = ",";

  private static final String SPACE = " ";

  private static final String COM = ";";

  private static final String SELECT_OBJECT_ID = "id";

  private static final String SELECT_OBJECT_NAME = "name";

  private static final String SELECT_OBJECT_TYPE = "type";

  private static final String ACTIVE = "Active";

  private static final String OR = "OR";

  private static final String ORG = "Organization";

  private static final String RELATIONSHIP = "relationship";

  /**
   * Wildcard passed as the vault to organization existence checks and lookups, so an organization
   * is matched in any vault.
   */
  private static final String Vault = "*";

  /**
   * Used both as the key read from the context's custom data and as the property name written on
   * the person in the PDS login branch of updatePerson.
   */
  private static final String OnlineInstance = "ENOVIA_OnlineInstanceID";

  private static final String CUSTO = "3DIndexKey";

  /**
   * Shared trace channel for every method; createPerson and updatePerson also ask it whether level
   * 2 tracing is on before dumping attributes.
   */
  private static final Logger _trace = Logger.getLogger("PersonWSrv");

  private static void debug(final String p) {
    _trace.traceText(p);
  }

  public PersonService(Context context) {
    super(context);
  }

  /**
   * Creates one person and returns a code: 0 success, 2 invalid ID, 4 already exists, 12 alias
   * conflict, 10 password refused by the cloud directory, 5, 11, 6 or 7 for an unknown
   * organization, role, security context or employee organization, 8 when organizations are not
   * found on lookup, 16 failure while writing. Other cloud directory errors are rethrown. Database
   * writes come last, inside one transaction, and the context is disconnected in the finally
   * block.
   */
  public int createPerson(Object dmv, PersonType person,
      ListOfContextType contexts, ListOfOrganizationType organizations,
      OrganizationType empOrg, Object d2m)
      throws MatrixException, TypeException, Exception {
    debug("createPerson()");

    // initialisation
    Context ctx = this.getContextFromRequest();
    // Built before the try below, so its finally can disconnect it; if building fails, the
    // exception is wrapped and rethrown before that try is entered.
    Context context = null;
    try {
	    context = TypeUtil.addRoleOnContext(ctx, 2);
    } catch (Exception e) {
    	throw new Exception("Exception : get Credentials---------------> ", e);
    }
    debug(" | == User Role: " + context.getRole());
    try {

    // check user name
    String personID = person.getAttributeValue("PLM_ExternalID");
    // An ID that is null, empty or contains * is rejected with code 2 before any lookup is made.
    if ((personID == null) || personID.equals(EMPTY) || (personID.indexOf(STAR) >= 0)) {
      debug(" | RETURN(2) : person ID is invalid");
      return 2;
    }
    debug(" | Person ID: " + personID);

    // check console attributes (debug only)
    if (_trace.isTracing(2)) {
      debug(" | Attributes:");
      Map<String, Object> m = person.getAttributesValues();
      for (String varID : m.keySet()) {
        if ((varID != null) && (varID.length() > 0)) {
          Object varValue = m.get(varID);
          if (varValue instanceof String) {
            debug(" | > " + varID + " = [" + ("Password".equals(varID) ? "****" : varValue) + "]");
          }
        }
      }
    }

    // check user password
    String password = (String)person.getAttributeValue("Password");
    // Fallback order for an empty password: the PNO_ADMINISTRATION_DEFAULT_PASSWORD environment
    // value, then the person ID itself. A password equal to the ID later skips the strong-password
    // check and the cloud password update.
    if ((password == null) || password.equals(EMPTY)) {
      debug(" | INFO: no password was provided");
      password = Sys.getEnvEx("PNO_ADMINISTRATION_DEFAULT_PASSWORD");
      if (password == null) {
        password = personID;
      }
    }
    // email is optional
    String email = (String)person.getAttributeValue("V_email");

    // check if person doesn't exist
    int erroNum = 0;
    debug(" | == Check person existence");
    // A duplicate ID stops creation with code 4 before any cloud or database write.
    if (Person.doesPersonExists(context, personID)) {
      debug(" | RETURN(4) : person already exists in ENOVIA");
      return 4;
    }

    //check user alias if it doesn't already exist
    try {
		// The alias is checked only when alias support is active and a non-empty distinguished
		// name is given. Any exception from the check becomes code 12 and is not rethrown. The two
		// null arguments take the place of the person ID and old alias that updatePerson passes.
		if(UserAliasSupport.isActive()) {
			if(person.getAttributeValue("V_distinguished_name")!=null) {
				String aliasName	= (String) person.getAttributeValue("V_distinguished_name");
				if(!"".equals(aliasName)) {
					UserAliasSupport.checkPersonAlias(context, personID, aliasName, null, null);
				}
			}
		}
	} catch (Exception e) {
		debug(" | RETURN(12) : (User, AliasName) already exists");
		e.printStackTrace();
	    return 12;
	}

    // check if LDAP user is activated
    boolean isCloudMode = CloudOptions.isCloudMode();
    debug(" | == Check CLOUD mode for LDAP Synchronisation:: " + isCloudMode);
    // In cloud mode the directory entry is created here, before organizations, roles and contexts
    // are checked, so codes 5, 6, 7, 8 or 11 come after the directory write.
    if (isCloudMode) {

      try {

        // LDAP objects
        Locale locale = Locale.getDefault();
        CloudDirServices services = CloudDirServices.getServices(context);
        PasswordManagement pwmgr = services.getPasswordManagement();

        // get ENOVIA arguments

        String firstName = (String)person.getAttributeValue("V_first_name");
        String lastName = (String)person.getAttributeValue("V_last_name");
        String mail = (String)person.getAttributeValue("V_email");
        String phone = (String)person.getAttributeValue("V_phone");
        String loginID = (String)person.getAttributeValue("PLM_ExternalID");
        String jpegPhoto = (String)person.getAttributeValue("V_photo");

        // check password

        boolean checkPasswordFlag = false;
        boolean forceIfInvalid = pwmgr.isStrongPasswordEnabled();
        debug(" | == Check Password  : " + forceIfInvalid);
        // Strong-password rules apply only when they are enabled and the password differs from the
        // ID. Example: ID jdoe, no password given and no environment default gives password jdoe,
        // and no check runs.
        if (forceIfInvalid && !password.equals(personID)) {
          checkPasswordFlag = pwmgr.checkStrongPassword(password);
          debug(" | == Strong Password : " + checkPasswordFlag);
          if (!checkPasswordFlag) {
            debug(" | RETURN(10): invalid password");
            return 10;
          }
        }

        // create LDAP user
        debug(" | == Create LDAP person");
        CloudPerson cloud = null;
        // An IllegalArgumentException from creation is only logged, so an existing directory entry
        // does not stop the flow, and the photo and password steps below still run.
        try {
          cloud = new CloudPerson(loginID);
          cloud.save(services, true, firstName, lastName, mail, phone);
        } catch (java.lang.IllegalArgumentException iae) {
          debug(" | RETURN(4) : person already exists in LDAP - " + iae.getMessage());
        }

        // set photo
        if ((jpegPhoto != null) && !jpegPhoto.equals(EMPTY)) {
          debug(" | == Set JPEG photo");
          try {
            // The photo arrives Base64-encoded and is decoded with Mime64 before upload; a decode
            // failure is logged and creation continues.
            cloud.setPhoto(services, Mime64.decode(jpegPhoto));
          } catch (IOException ioe) {
            debug(" | ERROR: could not decode photo - " + ioe.getMessage());
            ioe.printStackTrace();
          }
        }

        // set password
        if (checkPasswordFlag || !password.equals(personID)) {
          debug(" | == Modify LDAP password");
          try {
            cloud.setPassword(services, password, locale);
          } catch (java.lang.IllegalArgumentException iae) {
            debug(" | RETURN(10): invalid password - " + iae.getMessage());
            return 10;
          }
        }
      } catch (Exception e) {
        debug(" | RAISE ERROR(9) : " + e.getMessage());
        throw e;
      }
    }

    // check organizations
    StringBuffer sbORGs = new StringBuffer();
    boolean organizationsExist = false;
    // Builds a comma-separated name list for the later findObjects call; for example,
    // organizations ACME and BETA give ACME,BETA. Null, empty or wildcard IDs are skipped without
    // error, but a well-formed ID that does not exist returns 5 at once.
    if (!organizations.isEmpty()) {
      Iterator orgIter = organizations.iterator();
      for (; orgIter.hasNext();) {
        OrganizationType orgType = (OrganizationType)orgIter.next();
        String orgID = (String)orgType.getAttributeValue("PLM_ExternalID");
        if ((orgID != null) && !orgID.equals(EMPTY) && (orgID.indexOf(STAR) < 0)) {
          boolean exists = TypeUtil.doesObjectExists(context, orgID, ORG, Vault);
          if (exists) {
            // set a valid organization
            organizationsExist = true;
            sbORGs.append(orgID);
            if (orgIter.hasNext()) {
              sbORGs.append(COMMA);
            }
          } else {
            // organization does not exist
            debug(" | RETURN(5): organization '" + orgID + "' does not exist");
            return 5;
          }
        }
      }
    }

    // check assigned roles
    int rolesExist = 0;
    StringList adminRoles;
    StringList contextList = person.getContextList();
    StringList aRoles = new StringList();
    // Each valid role ID must name an existing admin role, or creation stops with 11. Roles are
    // only collected here and are assigned after the person exists.
    if (contextList.size() > 0) {
      for (int i = 0; i < contextList.size(); i++) {

        String roleID = (String)contextList.get(i);

        if ((roleID != null) && !roleID.equals(EMPTY) && (roleID.indexOf(STAR) < 0)) {
          // check role exists
          if (!PeopleUtil.doesAdminRoleExists(context, roleID)) {
            debug(" | RETURN(11): role '" + roleID + "' does not exist");
            return 11;
          }
          // set a valid admin role
          aRoles.addElement(roleID);
        }
      }
    }
    adminRoles = aRoles;

    // check default context
    boolean secExist = false;
    StringList sc = new StringList();
    // Each context ID is converted by PLMUtil.M1RoleToContext into a security context name, which
    // must already exist or the method returns 6. The converted names are what get assigned later.
    if (!contexts.isEmpty()) {
      for (Iterator i = contexts.iterator(); i.hasNext();) {
        ContextType ctxType = (ContextType)i.next();
        String ctxID = (String)ctxType.getAttributeValue("PLM_ExternalID");
        if ((ctxID != null) && !ctxID.equals(EMPTY) && (ctxID.indexOf(STAR) < 0)) {
          debug(" | Add context: " + ctxID);
          String secCtx = PLMUtil.M1RoleToContext(ctxID);
          boolean exists = SecurityContext.doesSecurityContextExists(context, secCtx);
          if (exists) {
            // set a valid context
            secExist = true;
            sc.addElement(secCtx);
          } else {
            // context does not exist
            debug(" | RETURN(6): security context '" + secCtx + "' does not exist");
            return 6;
          }
        }
      }
    }

    // check if employee organization exists
    boolean empExist = false;
    String empOrgID = (String)empOrg.getAttributeValue("PLM_ExternalID");
    // An empty or wildcard employee organization is allowed and means no Employee relationship is
    // created; a named one that does not exist returns 7.
    if ((empOrgID != null) && !empOrgID.equals(EMPTY) && (empOrgID.indexOf(STAR) < 0)) {
      // check that orgainzation exists
      empExist = TypeUtil.doesObjectExists(context, empOrgID, ORG, Vault);
      if (!empExist) {
        // employee organization does not exist
        return 7;
      }
    }

    // store organization(s)
    MapList mlORGs = new MapList();
    // lists
    StringList slBus = new StringList();
    // The name is compared with the employee organization, the id is used to open the object, and
    // the type is checked for Business Unit in the member loop.
    slBus.addElement(SELECT_OBJECT_NAME);
    slBus.addElement(SELECT_OBJECT_ID);
    slBus.addElement(SELECT_OBJECT_TYPE);
    // organization exists
    if (!(sbORGs.toString()).equals(EMPTY) && organizationsExist) {
      mlORGs = DomainObject.findObjects(context, ORG, sbORGs.toString() // bus
          // name
          , STAR // revision
          , STAR // owner
          , STAR // vault
          , EMPTY // where
          , true // expand
          , slBus // selects
      );
      if (mlORGs.isEmpty()) {
        debug(" | RETURN(8): could not find organization(s) [" + sbORGs + "]");
        return 8;
      }
    }

    // create person
    boolean transaction = false;
    debug(" | == Create person (" + personID + ") in Company vault");
    try {
    	// A transaction is started only when the caller has none, and the transaction flag makes
    	// commit and abort apply only to a transaction opened here.
    	if (!ContextUtil.isTransactionActive(context)) {
    		ContextUtil.startTransaction(context, true);
    		transaction = true;
    	}
    	// Creates the person in the vault named by the vault_eServiceProduction schema property,
    	// then fetches and opens it again so attributes and relationships can be set.
    	Person.createPersonInCompanyVault(context, personID, password, EMPTY, email,
    			PropertyUtil.getSchemaProperty("vault_eServiceProduction"));

    	// get person again
    	debug(" | == Check person (" + personID + ")");
    	Person pObj = Person.getPerson(context, personID);
    	pObj.open(context);

    	// --------------------------------
    	// set attributes and relationships
    	// --------------------------------

    	// attributes
    	debug(" | == Set person attributes");
    	// Copies the request's attributes onto the new person in one call; PersonType decides
    	// which attributes are included.
    	pObj.setAttributeValues(
    			context,
    			person.getAttributesToSetMatrixAttributes());

    	// employee organization
    	DomainRelationship empRel = null;
    	if (empExist) {
    		debug(" | == Set Employee relationship");
    		Organization orgObj = TypeUtil.getOrganizationObject(context, ORG, empOrgID,
    				Vault);
    		orgObj.open(context);
    		empRel = pObj.addFromObjects(context, DomainObject.RELATIONSHIP_EMPLOYEE,
    				orgObj);

    		//clé pour activer contractor
    		String attr = person.getAttributeValue("Contractor");
    		// Only the exact string true marks the Employee relationship as Contractor; any other
    		// value leaves Employment Type untouched.
    		if (attr != null && attr.equals("true")) {

    			AttributeList attrList = new AttributeList(1);
    			Attribute attr3 = new Attribute(new AttributeType("Employment Type"),
    			"Contractor");
    			attrList.addElement(attr3);
    			empRel.setAttributes(context, attrList);
    		}

    	}

    	// member organization(s)
    	if (!mlORGs.isEmpty()) {
    		debug(" | == Set Member relationship(s)");
    		Iterator it = mlORGs.iterator();
    		for (; it.hasNext();) {
    			Map m = (Map)it.next();
    			String orgName = (String)m.get(SELECT_OBJECT_NAME);
    			// check if on employee
    			if (empExist && empOrgID.equals(orgName)) {
    				// do not create member then
    				continue;
    			}
    			// create member
    			Organization orgObj = new Organization((String)m.get(SELECT_OBJECT_ID));
    			orgObj.open(context);
    			pObj.addFromObjects(context, DomainObject.RELATIONSHIP_MEMBER, orgObj);
    			//if the oganization is Business Unit then add "Business Unit Employee" relationship
    			if(DomainObject.TYPE_BUSINESS_UNIT.equals((String)m.get(SELECT_OBJECT_TYPE))){
    				Map relObjs = pObj.getRelatedObject(context, DomainObject.RELATIONSHIP_BUSINESS_UNIT_EMPLOYEE, false, slBus, null);
    				if (relObjs == null || relObjs.isEmpty()) {
    					pObj.addFromObjects(context, DomainObject.RELATIONSHIP_BUSINESS_UNIT_EMPLOYEE, orgObj);
    				}
    			}

    		}
    	}

    	// assign security contexts (context without roles)
    	if (!sc.isEmpty()) {
    		debug(" | == Add " + new Integer(sc.size()) + " security contexts");
    		debug(" | == Context Name " + sc);
    		SecurityContext.addSecurityContexts(context, pObj, sc);
    	}
    	// assign roles
    	if (adminRoles.size() > 0) {
    		debug(" | == Add " + new Integer(adminRoles.size()) + " role");
    		PeopleUtil.assignAdminPersonRoles(context, personID, adminRoles);
    	}

    	// activate person
    	// por default es active
    	String active = person.getAttributeValue("IsActive");
    	// Activation is the default: any IsActive value other than the exact string false,
    	// including null, promotes the person.
    	if (!"false".equals(active)) {
    		debug(" | == Activate person");
    		pObj.promote(context);
    	}

    	// for ACCREDITATION
    	String accreditation = person
    			.getAttributeValue("Accreditation");
    	if (accreditation != null && accreditation.length() > 0) {
    		PeopleUtil.setPersonAccreditation(context, pObj, accreditation);
    	}

    	// enable Mail nofification for the person

    	PeopleUtil.enableAdminPersonMail(context, personID);

    	if (transaction) {
    		ContextUtil.commitTransaction(context);
    	}
    }
    catch (Exception e) {
	  	if (transaction) {
			ContextUtil.abortTransaction(context);
		}
        debug(" | RAISE ERROR(16) : " + e.getMessage());
        return 16;
    }
    debug(" | OK");
    return 0;
    } finally {
      // Runs for every return and exception inside the outer try and releases the context built by
      // addRoleOnContext.
      context.disconnect();
    }
  }


  /**
   * Searches for persons and returns a new list. Each person's where clause from
   * TypeUtil.getWhereClauseForPerson is wrapped in parentheses and OR-joined, and a ; follows the
   * last one; person names are comma-joined. When security contexts are given, only persons
   * assigned to them are kept, and their context lists are filtered.
   */
  public ListOfPersonType queryPerson(Object dmv, ListOfPersonType persons,
      ListOfContextType contexts, ListOfOrganizationType orgs,
      OrganizationType empOrg, String[] attributes)
      throws MatrixException, TypeException, Exception {
    debug("queryPerson()");

    // initialisation
    ListOfPersonType result = new ListOfPersonType();
    StringBuffer clause = new StringBuffer();
    StringBuffer personNames = new StringBuffer();
    StringBuffer relQuery = new StringBuffer();
    StringList anOC = new StringList();
    StringList qSC = new StringList();
    StringList LFinal = new StringList();
    StringList slBus = new StringList();
    // selects
    slBus.addElement(SELECT_OBJECT_NAME);
    slBus.addElement(SELECT_OBJECT_ID);
    Context ctx = null;
    Context context = null;
    try {
      ctx = this.getContextFromRequest();
      context = TypeUtil.addRoleOnContext(ctx, 1);
    } catch (Exception e) {
      debug("EXCEPTION: " + e.getMessage());
      e.printStackTrace();
      throw e;
    }

    // check input attributes
    StringList attrList = new StringList();
    // The requested attribute groups are used only when the array is non-empty and its first entry
    // is non-empty; otherwise BASICS, ORGANIZATIONS, SECCONTEXTS and ACCREDITATION are used and
    // the whole array is ignored.
    if ((attributes.length > 0) && !attributes[0].equals(EMPTY)) {
      for (int i = 0; i < attributes.length; i++) {
        attrList.addElement(attributes[i]);
      }
    } else {
      // default
      attrList.addElement("BASICS");
      attrList.addElement("ORGANIZATIONS");
      attrList.addElement("SECCONTEXTS");
      attrList.addElement("ACCREDITATION");
    }

    // find organization(s)
    Iterator orgIter = orgs.iterator();
    for (; orgIter.hasNext();) {
      OrganizationType o = (OrganizationType)orgIter.next();
      String orgID = (String)o.getAttributeValue("PLM_ExternalID");
      if ((orgID == null) || orgID.equals(EMPTY)) {
        // This is break, not continue: the first organization with a null or empty ID ends
        // collection, and later entries are ignored. The context loop below works the same way.
        break;
      }
      debug(" | organization: " + orgID);
      anOC.addElement(orgID);
    }

    // find availeble security context(s)
    boolean existsCtx = false;
    for (Iterator i = contexts.iterator(); i.hasNext();) {
      ContextType ctx2 = (ContextType)i.next();
      String ctxID = (String)ctx2.getAttributeValue("PLM_ExternalID");
      if ((ctxID == null) || ctxID.equals(EMPTY)) {
        break;
      }
      debug(" | context: " + ctxID);
      qSC.addElement(ctxID);
      existsCtx = true;
    }
    // The persons holding any of the requested contexts are fetched once, before the query, and
    // used to filter its results below.
    if (existsCtx) {
      debug(" | INFO: has some context");
      LFinal = TypeUtil.getPersonAssignedToSecurityCtxs(context, qSC);
    }

    // get employee organization
    String employeeOrganizationName = (String)empOrg.getAttributeValue("PLM_ExternalID");
    debug(" | employee org: " + employeeOrganizationName);

    // get persons
    for (Iterator iter = persons.iterator(); iter.hasNext();) {
      PersonType person = (PersonType)iter.next();
      String personID = (String)person.getAttributeValue("PLM_ExternalID");
      debug(" | person: " + personID);
      // construct business query depending on possible input arguments
      StringBuffer strBQ = TypeUtil.getWhereClauseForPerson(person, anOC,
          employeeOrganizationName);
      // Example: persons with where clauses w1 and w2 give the clause (w1) OR (w2); and, with IDs
      // a and b, the names a,b. A person with a where clause but no ID adds * to the name list.
      if (!strBQ.toString().equals(EMPTY)) {
        // set query
        String m = (ACCOLLADEG + strBQ.toString() + ACCOLLADED);
        if (clause.toString().equals(EMPTY)) {
          clause.append(m);
        } else {
          // for setting "OR"clause
          clause.append(SPACE);
          clause.append(OR);
          clause.append(SPACE);
          clause.append(m);
        }
        // map the query to each Person name query
        if ((personID == null) || personID.equals(EMPTY)) {
          personID = STAR;
        }
      } else {
        // persons only query (no specific attributes, such as organizations)
        if ((personID == null) || personID.equals(EMPTY)) {
          // nothing to do
          // return empty result
          return result;
        }
      }
      // set ";" between organization where clause and person name
      if ((!iter.hasNext()) && !(clause.toString()).equals(EMPTY)) {
        clause.append(COM);
      }
      personNames.append(personID);
      if (!personNames.equals(EMPTY) && iter.hasNext()) {
        personNames.append(COMMA);
      }
    }

    // query vault object BusQuery
    debug(" | Query: name=" + personNames + ", clause=" + clause);
    ListOfPersonType personsFound = TypeUtil.queryPerson(context, personNames
        .toString(), STAR, clause.toString(), attrList);

    // The context is released right after the query; the filtering below works only on the objects
    // already returned.
    context.disconnect();

    // check if user organization(s) has been found
    ListOfPersonType searchFinal = new ListOfPersonType();
    if (existsCtx) {
      for (int i = 0; i < personsFound.size(); i++) {
        PersonType perFinal = (PersonType)personsFound.get(i);
        String name = (String)perFinal.getAttributeValue("PLM_ExternalID");
        // Persons not among those assigned to the requested contexts are dropped; the rest get
        // their context list reduced by TypeUtil.getContextsWithoutCtx.
        if (LFinal.contains(name)) {
          // filter the person's contexts
          StringList trust = perFinal.getContextList();
          perFinal.setContextList(TypeUtil.getContextsWithoutCtx(trust));
          searchFinal.add(perFinal);
        }
      }
    } else {
      searchFinal.addAll(personsFound);
    }
    return searchFinal;
  }

  /**
   * update person
   *
   * @param dmv
   *            data model version
   * @param person
   *            person updated values
   * @param contexts
   *            context(s) to add
   * @param remCtx
   *            context(s) to remove
   * @param organizations
   *            organization(s) to set
   * @return 0 if person has been correctly update
   * @exception MatrixException
   *                any Matrix error
   * @exception TypeException
   *                any type error
   * @exception Exception
   *                any unexpected error
   */
  public int updatePerson(Object dmv, PersonType person,
      ListOfContextType contexts, ListOfContextType remCtx,
      ListOfOrganizationType organizations) throws FrameworkException,
      MatrixException, TypeException, Exception {
    // Codes beyond the javadoc: 2 invalid ID, 3 unknown person, 4 or 5 unknown context or role to
    // remove or add, 6 unknown organization, 12 alias conflict, 16 attribute write failure, 13
    // preferred context refused. Cloud and activation errors are rethrown. Writes run in the order
    // shown, with no explicit transaction here.
    debug("updatePerson()");

    // initialisation
    Context ctx = null;
    Context context = null;
    try {
      ctx = this.getContextFromRequest();
      // A failure here is rethrown as is, and the finally below does not run because its try
      // begins after this block.
      context = TypeUtil.addRoleOnContext(ctx, 1);
    } catch (Exception e1) {
      throw e1;
    }
    try {

    // check console attributes (debug only)
    if (_trace.isTracing(2)) {
      debug(" | Attributes:");
      Map<String, Object> m = person.getAttributesValues();
      for (String varID : m.keySet()) {
        if ((varID != null) && (varID.length() > 0)) {
          Object varValue = m.get(varID);
          if (varValue instanceof String) {
            debug(" | > " + varID + " = [" + ("Password".equals(varID) ? "****" : varValue) + "]");
          }
        }
      }
    }

    // check personID
    String personID = person.getAttributeValue("PLM_ExternalID");
    if ((personID == null) || personID.equals(EMPTY) || (personID.indexOf(STAR) >= 0)) {
      debug(" | RETURN(2) : person ID is invalid");
      return 2;
    }
    debug(" | Person ID: " + personID);

    // check if person exist
    int erroNum = 0;
    debug(" | == Check person existence");
    if (!Person.doesPersonExists(context, personID)) {
      debug(" | RETURN(3) : person does not exist in ENOVIA");
      return 3;
    } else if (context.getCustomData("PODDefinition") != null
        && context.getCustomData("PODDefinition").equals("PDSLogin")) {
	  debug(" |== PODDefinition is PDS");
      boolean contextPushed = false;
      PLMSecurityManager secManager = new PLMSecurityManager(context);
      secManager.pushUserAgentContext();
      contextPushed = true;
      String customData = context.getCustomData(OnlineInstance);
      String setPODatt = "mod person $1 property $2 value $3";
      String[] setPODdata = new String[3];
      setPODdata[0] = personID;
      setPODdata[1] = OnlineInstance;
      setPODdata[2] = customData;
      MqlUtil.mqlCommand(context, setPODatt, setPODdata);
      context.removeFromCustomData("PODDefinition");
      if (contextPushed) {
        secManager.popUserAgentContext();
        contextPushed = false;
      }
      debug(" |== OnlineInstance : " + customData + " set on user");
    }

    // check if LDAP user is activated
    int mtpod = 0;
    String isMTPOD = PropertyUtil.getEnvironmentProperty(context,"PodDefinitionName");
    debug(" | == Check Multi tenant mode: " +isMTPOD );
    boolean isCloudMode = false;
    // Cloud directory sync is skipped whenever the PodDefinitionName environment property contains
    // MT; only otherwise is CloudOptions consulted.
    if(isMTPOD.contains("MT")){
    	System.out.println("Contains Multi Tenant");
    }
    else
    {
    	System.out.println("DOES NOT Contain Multi Tenant");
    	isCloudMode = CloudOptions.isCloudMode();
    }
    debug(" | == Check CLOUD mode for LDAP synchronisation : " + isCloudMode);

    if (isCloudMode) {
      try {
        // LDAP objects
        CloudDirServices services = CloudDirServices.getServices(context);

        // get ENOVIA arguments
        String firstName = (String)person.getAttributeValue("V_first_name");
        String lastName = (String)person.getAttributeValue("V_last_name");
        String mail = (String)person.getAttributeValue("V_email");
        String phone = (String)person.getAttributeValue("V_phone");
        String loginID = (String)person.getAttributeValue("PLM_ExternalID");

        // update LDAP person
        debug(" | == Update LDAP person");
        // Saves the directory entry with the flag false, updating names, mail and phone; any
        // failure is logged as error 9 and rethrown.
        new CloudPerson(loginID).save(services, false, firstName, lastName, mail, phone);
      } catch (Exception e) {
        debug(" | RAISE ERROR(9) : " + e.getMessage());
        throw e;
      }
    }

    // get "contextsToRemove" contexts (trusted contexts, roles)
    StringList secCtxsToRemove = new StringList();
    StringList rolesToRemove = new StringList();
    int ret = 0;
    int i2 = 0;
    // Each ID to remove is converted by M1RoleToContext and sorted: an existing security context
    // goes to secCtxsToRemove, otherwise an existing admin role goes to rolesToRemove, otherwise
    // the method returns 4. Only an exact * is skipped here, not IDs that merely contain *.
    if (!remCtx.isEmpty()) {
      Iterator i = remCtx.iterator();
      for (; i.hasNext();) {
        ContextType ctxType = (ContextType)i.next();
        String ctxID = (String)ctxType.getAttributeValue("PLM_ExternalID");
        if ((ctxID != null) && !ctxID.equals(EMPTY) && !ctxID.equals(STAR)) {
          String secCtx = PLMUtil.M1RoleToContext(ctxID);
          boolean exists = SecurityContext.doesSecurityContextExists(context, secCtx);
          if (exists) {
            secCtxsToRemove.addElement(secCtx);
          } else // role case
          {
            exists = PeopleUtil.doesAdminRoleExists(context, secCtx);
            if (exists) {
              rolesToRemove.addElement(secCtx);
            } else {
              debug(" | RETURN(4): security context '" + secCtx + "' does not exist");
              return 4;
            }
          }
        }
      }
    }

    // get "contextsToAdd" contexts (trusted contexts, roles)
    StringList secCtxsToAdd = new StringList();
    StringList rolesToAdd = new StringList();
    // Same sorting for the contexts to add, into secCtxsToAdd or rolesToAdd; a name that is
    // neither returns 5.
    if (!contexts.isEmpty()) {
      Iterator i = contexts.iterator();
      for (; i.hasNext();) {
        ContextType ctxType = (ContextType)i.next();
        String ctxID = (String)ctxType.getAttributeValue("PLM_ExternalID");
        if ((ctxID != null) && !ctxID.equals(EMPTY) && !ctxID.equals(STAR)) {
          String secCtx = PLMUtil.M1RoleToContext(ctxID);
          boolean exists = SecurityContext.doesSecurityContextExists(context, secCtx);
          if (exists) {
            secCtxsToAdd.addElement(secCtx);
          } else if (PeopleUtil.doesAdminRoleExists(context, secCtx)) {
            rolesToAdd.addElement(secCtx);
          } else {
            debug(" | RETURN(5): security context '" + secCtx + "' does not exist");
            return 5;
          }
        }
      }
    }

    // check organizations
    StringBuffer sbORGs = new StringBuffer();
    int ret2 = 0;
    // Same comma list as in createPerson; existing organizations are only checked here and are
    // connected near the end, after old memberships are removed.
    if (!organizations.isEmpty()) {
      Iterator orgIter = organizations.iterator();
      for (; orgIter.hasNext();) {
        OrganizationType orgType = (OrganizationType)orgIter.next();
        String orgID = (String)orgType.getAttributeValue("PLM_ExternalID");
        if ((orgID != null) && !orgID.equals(EMPTY) && (orgID.indexOf(STAR) < 0)) {
          boolean exists = TypeUtil.doesObjectExists(context, orgID, ORG, Vault);
          if (exists) {
            // set a valid organization
            sbORGs.append(orgID);
            if (orgIter.hasNext()) {
              sbORGs.append(COMMA);
            }
          } else {
            // organization does not exist
            debug(" | RETURN(6): organization '" + orgID + "' does not exist");
            return 6;
          }
        }
      }
    }

    // get person object
    Person pObj = Person.getPerson(context, personID);
    pObj.open(context);
    // store user old alias
    String oldAlias	= pObj.getAttributeValue(context, "Distinguished Name");
    // checking user new alias
    try {
		if(UserAliasSupport.isActive()) {
			if(person.getAttributeValue("V_distinguished_name")!=null) {
				String aliasName				= (String) person.getAttributeValue("V_distinguished_name");
				if(!"".equals(aliasName)) {
					UserAliasSupport.checkPersonAlias(context, personID, aliasName, personID, oldAlias);
				}
			}
		}
	} catch (Exception e) {
		debug(" | RETURN(12) : (User, AliasName) already exists");
		e.printStackTrace();
	    return 12;
	}

    // casual hour changed: remove the user's products
    String attr = person.getAttributeValue("CasualHour");
    // When CasualHour is given and differs numerically from the stored value, every license
    // product the person holds is removed through MQL. Example: stored 0 and new 8 removes all
    // products, while stored 8 and new 08 removes none, because the comparison is on integers.
    if (attr != null) {
      String oldMqlCommand = pObj.getAttributeValue(context, PeopleConstants.ATTRIBUTE_CASUAL_HOUR);
      Integer newCasualHour = new Integer(attr);
      Integer oldCasualHour = new Integer(oldMqlCommand);

      if (newCasualHour.intValue() != oldCasualHour.intValue()) {
        Vector products = new Vector();
        LicenseInfo.getUserLicenses(context, personID, products);
        for (int j = 0; j < products.size();j++) {
          MqlUtil.mqlCommand(context, "modify person $1 remove product $2", new String[] { personID, (String) products.get(j) });
        }

      }
    }

    // set attributes
    try {
      // A failure writing attributes returns 16 rather than throwing.
      pObj.setAttributeValues(
          context,
          person.getAttributesToSetMatrixAttributes());
    } catch (Exception e) {
      debug(" | RAISE ERROR(16) : " + e.getMessage());
      return 16;
    }

    // set preferences context
    String ctxPre = EMPTY;
    ctxPre = person.getAttributeValue("Preferences");
    // The preferred context is set only for a non-empty Preferences value; a refusal returns 13
    // after the attributes are already saved.
    if (ctxPre != null && !"".equals(ctxPre)) {
      try {
        debug(" | Preferred context: " + ctxPre);
        SecurityContext.setPreferredSecurityContext(context, person
            .getAttributeValue("PLM_ExternalID"), ctxPre);
      } catch (Exception e) {
        debug(" | RETURN(13) : Preferred Context is not assigned to user ");
        e.printStackTrace();
        return 13;
      }
    }
    // activate/desactivate person
    String atr = person.getAttributeValue("IsActive");
    StringList selectCurrent = new StringList();
    selectCurrent.addElement("current");
    String active = EMPTY;
    try {
      // Status changes only on a real transition: Active with false demotes, and Inactive with
      // true promotes. Any other pair, an absent value or the literal string null leaves the state
      // as it is. The current state is read by findObjects on the person name.
      if (atr != null && !atr.equals("null")) {
        MapList mapCurrent = DomainObject.findObjects(context, "Person",
            person.getAttributeValue("PLM_ExternalID"), "*", "*",
            "*", "", true, selectCurrent);
        Map m = (Map)mapCurrent.get(0);
        active = (String)m.get("current");
        if (ACTIVE.equals(active)
            && "false".equals(atr)) {
          // désactiver la personne
          pObj = Person.getPerson(context, person
              .getAttributeValue("PLM_ExternalID"));
          pObj.demote(context);
        } else if ("Inactive".equals(active) && "true".equals(atr)) {
          // activer la personne
          pObj = Person.getPerson(context, person
              .getAttributeValue("PLM_ExternalID"));
          pObj.promote(context);
        }
      }
    } catch (Exception e) {
      throw e;
    }

    // remove security context (role unassigned)
    if (!secCtxsToRemove.isEmpty()) {
      // remove from user
      SecurityContext.removeSecurityContexts(context, pObj, secCtxsToRemove);
    }
    // add security context (role assigned)
    if (!secCtxsToAdd.isEmpty()) {
      SecurityContext.addSecurityContexts(context, pObj, secCtxsToAdd);
    }
    // delete roles
    debug(" | == Removing roles");
    if (!rolesToRemove.isEmpty()) {
      debug(" | == Remove roles : " + rolesToRemove);
      // removeRoles takes an array, so the StringList is copied element by element.
      String[] rtr = new String[rolesToRemove.size()];
      for (int j = 0; j < rolesToRemove.size(); j++) {
        rtr[j] = (String)rolesToRemove.get(j);
      }
      pObj.removeRoles(context, rtr);
    }
    // add roles
    debug(" | == Adding roles");
    if (!rolesToAdd.isEmpty()) {
      debug(" | == Add " + new Integer(rolesToAdd.size()) + " role");
      PeopleUtil.assignAdminPersonRoles(context, personID, rolesToAdd);
    }
    // remove connected organizations
    StringList selectORGs = new StringList();
    StringList selectRelation = new StringList();
    selectORGs.addElement(SELECT_OBJECT_NAME);
    selectORGs.addElement(SELECT_OBJECT_ID);
    selectORGs.addElement(SELECT_OBJECT_TYPE);
	selectRelation.addElement(DomainObject.RELATIONSHIP_MEMBER);
	selectRelation.addElement(DomainObject.RELATIONSHIP_BUSINESS_UNIT_EMPLOYEE);
    // Only when organizations are supplied are all existing Member links dropped, along with
    // Business Unit Employee links to Business Unit organizations; an empty list keeps current
    // memberships.
    if (!organizations.isEmpty()) {
    	MapList mR = pObj.getRelatedObjects(context,
    			STAR, "Organization",
    			selectORGs, selectRelation, true, false, (short)0, "",
    			"");
    	Iterator itMap = mR.iterator();
    	for (; itMap.hasNext();) {
    		Map m = (Map)itMap.next();
    		// The relationship entry holds the name of the link each related organization was
    		// reached through, and that name decides which link is dropped.
    		String relName = (String)m.get(RELATIONSHIP);
    		// MEMBER ?
    		if (relName.equals(DomainObject.RELATIONSHIP_MEMBER)) {
    			Organization oD = new Organization((String)m.get(SELECT_OBJECT_ID));
    			oD.open(context);
    			if (oD != null) {
    				// delete relationship
    				pObj.disconnect(context, new RelationshipType(
    						DomainObject.RELATIONSHIP_MEMBER), false, oD);
    			}
            }
            else if (relName.equals(DomainObject.RELATIONSHIP_BUSINESS_UNIT_EMPLOYEE)) {
				//if the Oganization is Business Unit then delete "Business Unit Employee" relationship
            	if(DomainObject.TYPE_BUSINESS_UNIT.equals((String)m.get(SELECT_OBJECT_TYPE)))
            	{
            		Organization oD = new Organization((String)m.get(SELECT_OBJECT_ID));
	    			oD.open(context);
	    			if (oD != null) {
	    				// delete relationship
	    				pObj.disconnect(context, new RelationshipType(DomainObject.RELATIONSHIP_BUSINESS_UNIT_EMPLOYEE), false, oD);
	    			}
            	}
            }

    	}
    }
    // assign organizations
    if (!(sbORGs.toString()).equals(EMPTY) && !organizations.isEmpty()) {
      MapList SLorganizations = DomainObject.findObjects(context, ORG,
          sbORGs.toString(), // organization names
          STAR, // revision
          STAR, // owner
          STAR, // vault
          EMPTY, // where
          true, selectORGs);
      Iterator it2 = SLorganizations.iterator();
      for (; it2.hasNext();) {
        Map m = (Map)it2.next();
        Organization organizationObj = new Organization((String)m.get(SELECT_OBJECT_ID));
        organizationObj.open(context);
        pObj.addFromObjects(context, DomainObject.RELATIONSHIP_MEMBER,
            organizationObj);
        if(DomainObject.TYPE_BUSINESS_UNIT.equals((String)m.get(SELECT_OBJECT_TYPE)))
        {
        	Map relObjs = pObj.getRelatedObject(context, DomainObject.RELATIONSHIP_BUSINESS_UNIT_EMPLOYEE, false, selectORGs, null);
			if (relObjs == null || relObjs.isEmpty())
				pObj.addFromObjects(context, DomainObject.RELATIONSHIP_BUSINESS_UNIT_EMPLOYEE, organizationObj);
        }
      }
    }

    //clé pour activer contractor
    String attr1 = person.getAttributeValue("Contractor");
    // Any non-null Contractor value resets Employment Type on the Employee relationship: the exact
    // string true gives Contractor, anything else gives Employee. The relationship id comes from a
    // select built on RELATIONSHIP_EMPLOYEE; with no such link, nothing changes.
    if (attr1!= null) {
        String q1 = "to[" + DomainConstants.RELATIONSHIP_EMPLOYEE + "].id";
        StringList sl1 = new StringList();
        sl1.addElement(q1);
        BusinessObjectWithSelect empRel1 = pObj.select(context, sl1);
        String relId1 = empRel1.getSelectData(q1);
        if (relId1 != null && !relId1.equals(EMPTY)) {
        Relationship relObj1 = new Relationship(relId1);
        AttributeList attrList1 = new AttributeList(1);
        Attribute attr3 = new Attribute(new AttributeType("Employment Type"), attr1.equals("true") ? "Contractor" : "Employee");
        attrList1.addElement(attr3);
        relObj1.setAttributes(context, attrList1);
        }
    }

    // for ACCREDITATION
    String accreditation1 = (String)person.getAttributeValue("Accreditation");
    // Accreditation is applied only when non-empty; an empty value skips the call.
    if (accreditation1 != null && accreditation1.length() > 0) {
    	PeopleUtil.setPersonAccreditation(context, pObj, accreditation1);
    }

    debug(" | OK : updated");
    return 0;
    } finally {
      // Disconnects the context on every exit after context setup, including early returns and
      // rethrown errors.
      context.disconnect();
    }
  }


}
