/*
 * Migrates role-based admin definitions of people, organizations, projects and security contexts
 * into database objects by building MQL command strings and either running them or writing them to
 * an .mql file. run parses arguments, connects or reuses a Context, takes the owning organization
 * and project from the given security context, and hands control to justDoIt, which runs the
 * phases selected by options. collectAdminRoles fills the maps _contexts, _projects, _orgs and
 * _vplmroles, and the later phases read them, so it must run before any phase that creates objects
 * from them. Every write goes through start, mqlCommand, commit and abort, which group commands
 * into batched transactions and count failures instead of stopping. Marker objects record each
 * phase as ON_GOING or FINISHED so that a finished phase is skipped on a later run.
 */
package com.calnera.vplm.posmigrate;

import com.calnera.apps.common.Organization;
import com.calnera.apps.domain.DomainConstants;
import com.calnera.apps.domain.DomainObject;
import com.calnera.apps.domain.util.FrameworkException;
import com.calnera.apps.domain.util.MapList;
import com.calnera.apps.domain.util.MqlUtil;
import com.calnera.apps.domain.util.PropertyUtil;
import com.calnera.jsystem.util.Sys;
import com.calnera.vplm.m1mapping.MappingManager;
import com.calnera.vplm.posbusinessmodel.PeopleConstants;
import com.calnera.vplm.posbusinessmodel.PeopleUtil;
import com.calnera.vplm.posmodel.VPLMAdminUtil;
import com.calnera.vplm.posmodel.VPLMSecurityContext;

import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import matrix.db.BusinessObjectWithSelect;
import matrix.db.Context;
import matrix.db.MatrixWriter;
import matrix.db.Query;
import matrix.db.QueryIterator;
import matrix.util.MatrixException;
import matrix.util.StringItr;
import matrix.util.StringList;

/**
 * Single-use migration driver: each instance keeps connection, option, cache and
 * transaction-counter state for one run call, and the MessageFormat argument arrays are shared
 * fields, so its methods are not meant to be called concurrently.
 */
public class Migrate
{
  // VERSION
  private static final String RELEASE = "V6R2015x";
  
  // TYPES
  private static final String TYPE_PRJ  = "Project";
  /**
   * These type names are compared with each admin role's property[type] value in collectAdminRoles
   * to decide which map the role is put into.
   */
  private static final String TYPE_ORG  = "Organization";
  private static final String TYPE_CTX  = "Security Context";
  private static final String TYPE_ROLE = "Role";
  
  // COMMON
  private static final String HOST     = "localhost";
  /**
   * Set as the application on the context in run before any command is issued.
   */
  private static final String APPLI    = "VPLM";
  private static final String VPM_SOLUTION = "VPM";
  /**
   * VPLM_VAULT is the vault for proxy, table-row and marker objects; SYMB_VPLM_VAULT is the
   * symbolic name that migrateCompanies adds to each Company's Secondary Vaults list.
   */
  private static final String VPLM_VAULT = "vplm";
  private static final String SYMB_VPLM_VAULT = "vault_vplm";
  private static final String ID       = "id";
  private static final String FROM     = "from";
  private static final String TO       = "to";
  private static final String TRUE     = "TRUE";

  /**
   * Prefix of security-context role names; createSecurityContexts and createAssignments drop its
   * five characters with substring(5) to get the business object name.
   */
  private static final String CTX   = "ctx::";
  private static final String PIPE  = "|";
  private static final String STAR  = "*";
  private static final String DOT   = ".";
  private static final String SPACE = " ";
  /**
   * Joins a parent name and a child name into an instance external ID, e.g. parent "A" and child
   * "B" give "A_INST_B".
   */
  private static final String UNDER = "_INST_";
  /**
   * Record separator passed to the dump queries so that their output splits into one record per
   * object; PIPE then separates the fields inside a record.
   */
  private static final String SEP   = "\7";
  private static final String SLASH = "/";
  private static final String DASH1 = "-";
  private static final String DASH3 = "---";
  private static final String VOID  = "";
  private static final String NL    = "\n";
  private static final String QUOTE = "\"";
  /**
   * Delimiter between vault names in the Secondary Vaults attribute value.
   */
  private static final String TILD  = "~";
  
  // MAPPING
  private static final boolean MAPON = MappingManager.nameMapping();
  /**
   * With name mapping on, types and relationships get a "VPLMtyp/" or "VPLMrel/" prefix and
   * attributes use "VPLMatt/<owner>/"; with it off, types are bare and attributes use "<owner>." —
   * e.g. ATTREF is "VPLMatt/PLMReference/" or "PLMReference.".
   */
  private static final String TYP  = (MAPON ? "VPLMtyp" + SLASH : "");
  private static final String REL  = (MAPON ? "VPLMrel" + SLASH : "");
  private static final String PLMREF = "PLMReference";
  private static final String ATTREF = (MAPON ? "VPLMatt" + SLASH + PLMREF + SLASH : PLMREF + DOT);
  private static final String PLMENT = "PLMEntity";
  private static final String ATTENT = (MAPON ? "VPLMatt" + SLASH + PLMENT + SLASH : PLMENT + DOT);
  private static final String PLMINS = "PLMInstance";
  private static final String ATTINS = (MAPON ? "VPLMatt" + SLASH + PLMENT + SLASH : PLMINS + DOT);
  private static final String POSSTG = "PLMPosSettingsRef";
  private static final String ATTSTG = (MAPON ? "VPLMatt" + SLASH + POSSTG + SLASH : POSSTG + DOT);
  private static final String POABST = "PLMPosAbstractTableRef"; 
  private static final String ATTABS = (MAPON ? "VPLMatt" + SLASH + POABST + SLASH : POABST + DOT);
  private static final String POSTAB = "PLMPosTableRef"; 
  private static final String ATTTAB = (MAPON ? "VPLMatt" + SLASH + POSTAB + SLASH : POSTAB + DOT);
  private static final String POADMT = "PLMPosAdminTableRef";
  private static final String ATTADM = (MAPON ? "VPLMatt" + SLASH + POADMT + SLASH : POADMT + DOT);
  private static final String PORSCI = "PLMPosResourceInst";
  private static final String ATTRSC = (MAPON ? "VPLMatt" + SLASH + PORSCI + SLASH : PORSCI + DOT);
  
  // SPECIFIC LIST
  private static final String QUERY_PATTERN_PREFIX = Sys.getEnvEx("VPLMPosMigrateQueryPrefix");
  /**
   * The query prefix is read through Sys.getEnvEx; prefix "abc" gives the person pattern "abc*",
   * and a null value gives "*", which lists every person.
   */
  private static final String QUERY_PATTERN        = (QUERY_PATTERN_PREFIX != null ? QUERY_PATTERN_PREFIX + STAR : STAR);
  /**
   * Each record of this output holds a person name in field 0 followed by that person's
   * assignments; createPersonProxies and createAssignments both read it this way.
   */
  private static final String LISTU = "list person " + QUERY_PATTERN + " select name assignment dump | recordseparator " + SEP;
  /**
   * This listing has no dump or record separator, so fixAdminPersonEmail splits its output on
   * newlines and takes each line as a person name.
   */
  private static final String LISTUWITHOUTEMAIL = "list person " + QUERY_PATTERN + " where \"emailenabled==false\"";
  /**
   * A temp query dump prints type, name and revision before the selected values, so the id is
   * field 3 and the Secondary Vaults value is field 4, as migrateCompanies reads them.
   */
  private static final String LISTCOMP = "temp query bus Company * * select id attribute[Secondary Vaults].value dump | recordseparator " + SEP;
  private static final String LISTALLPOSRSC = "temp query bus " + TYP + "PLMPos* * * select id dump | recordseparator " + SEP;
  /**
   * With mapping on, cleanProjectApplicabilityMultiVal removes the attribute from the reference
   * type and adds it back; with mapping off it runs the next five commands instead.
   */
  private static final String REMOVEPRJAPPFROMREF = "modify type " + TYP + "PLMReference remove attribute " + ATTREF + "V_ProjectApplicability";
  private static final String ADDPRJAPPTOREF = "modify type " + TYP + "PLMReference add attribute " + ATTREF + "V_ProjectApplicability";
  /**
   * The attribute is deleted and recreated as a multivalue string owned by PLMReference with the
   * given properties, then registered again in the package, the application and the schema mapping
   * program; the order matters because the three modify commands need the new attribute to exist.
   */
  private static final String DELETEPRJAPP = "delete attribute \"PLMReference.V_ProjectApplicability\"";
  private static final String ADDPRJAPP = "add attribute \"V_ProjectApplicability\" property \"3DXMLExposed\" value \"FALSE\" property \"CustomerExposition\" value \"Programmer\" property \"ExtendedEnterprise\" value \"TRUE\" property \"Faceted\" value \"FALSE\" property \"Mandatory\" value \"FALSE\" property \"PLMImpacting\" value \"FALSE\" property \"Protection\" value \"External\" property \"UUID\" value \"9B27891C02E441D695C5D1DB705A742A\" property \"version\" value \"" + Migrate.RELEASE + "\" type string owner type \"PLMReference\" resetonclone multivalue";
  private static final String ADDPRJAPPTOPAC = "modify package \"PLMCORE\" add member attribute \"PLMReference.V_ProjectApplicability\"";
  private static final String ADDPRJAPPTOAPP = "modify application \"VPLM\" add member attribute \"PLMReference.V_ProjectApplicability\" access protected";
  private static final String ADDPRJAPPTOPRG = "modify program \"eServiceSchemaVariableMapping.tcl\" add property \"attribute_PLMReference.V_ProjectApplicability\" to attribute \"PLMReference.V_ProjectApplicability\"";
  /**
   * Selects deliverable connections still under the VPLM_UNSECURED_CX policy;
   * migrateProjectResourceConnections moves each one to VPLM_PosDeliverableCnx.
   */
  private static final String LISTPRC = "temp query bus " + TYP + "PLMPosDeliverableCnx * * where \"policy == 'VPLM_UNSECURED_CX'\" select id dump | recordseparator " + SEP;
  
  // P&O BO
  private static final String rscpolicy = "VPLM_PosResourceRef";
  /**
   * tbl is the admin table type used for table-row objects in execTableCmd; env and prm are the
   * two proxy types createProjectProxies makes for every project.
   */
  private static final String tbl = TYP + POADMT;
  private static final String env = TYP + "PLMPosSettingsEnvironmentRef";
  private static final String prm = TYP + "PLMPosProjectResourceMngtRef";
  /**
   * Both proxy types are queried at once through a quoted comma-separated type pattern;
   * fixProxyOwnership reads field 3 of each record as the id.
   */
  private static final String LISTALLPROXIES = "temp query bus '" + env + "," + prm + "' * * select id dump | recordseparator " + SEP;
  private static final String mxstg     = TYP + POSSTG;
  /**
   * Relationships that connectTree uses to link a parent proxy to a child proxy of the same type.
   */
  private static final String tblinst   = REL + "PLMPosAdminTableInst";
  private static final String envinst   = REL + "PLMPosSettingsEnvironmentInst";
  private static final String prminst   = REL + "PLMPosProjectResourceMngtInst";

  /**
   * These fragments end with an opening quote, so callers must append the external ID value and
   * then a closing QUOTE; for instances instorder supplies that quote, e.g. extra4ins +
   * truncate("P_INST_C") + instorder.
   */
  private static final String extra4ins = ATTINS + "V_sec_level" + SPACE + "0" + SPACE + ATTINS + "PLM_ExternalID" + SPACE + QUOTE;
  private static final String extra4ent = ATTENT + "V_sec_level" + SPACE + "0" + SPACE + ATTENT + "PLM_ExternalID" + SPACE + QUOTE;
  /**
   * Formatted with a fresh UUID per object to fill V_VersionID and then continues with extra4ent,
   * so callers append the external ID and a closing QUOTE after the formatted text.
   */
  private MessageFormat extra4ref = new MessageFormat(ATTREF + "V_VersionID" + SPACE + QUOTE + "{0}" + QUOTE + SPACE + extra4ent);
  private static final String extra4stg = ATTSTG + "V_settings_type" + SPACE + "UserSettings" + SPACE;
  /**
   * Each row_* fragment starts with a QUOTE that closes the preceding quoted value before naming
   * the next attribute and opening its own quote; execTableCmd chains them one after another.
   */
  private static final String row_name = QUOTE + SPACE + ATTABS + "V_row_name" + SPACE + QUOTE;
  private static final String row_order = QUOTE + SPACE + ATTADM + "V_row_order" + SPACE + QUOTE;
  private static final String row_type = QUOTE + SPACE + ATTADM + "V_row_type" + SPACE + QUOTE;
  private static final String row_value = QUOTE + SPACE + ATTADM + "V_row_value" + SPACE + QUOTE;
  /**
   * Closes the open external ID quote and sets V_order to 0 on every instance created through
   * connectTree or execTableCmd.
   */
  private static final String instorder = QUOTE + SPACE + ATTRSC + "V_order" + SPACE + "0";

  // ORDER
  private static final int _SECURITY_LEVEL = 0;
  /**
   * Codes passed to execTableCmd; they choose what happens when a value is missing from its table:
   * create a row, or force a default.
   */
  private static final int _FAMILY         = 1;
  private static final int _SOLUTION       = 2;
  private static final int _VISIBILITY     = 3;
  
  // MARKER
  private static final String MARKER_TYPE                = "VPLMDataMigration";
  /**
   * Each phase has one marker object of MARKER_TYPE with this name and revision "---"; its status
   * attribute goes from ON_GOING to FINISHED in startMigration and endMigration.
   */
  private static final String MARKER_NAME_BO             = "MigrateBO";
  private static final String MARKER_NAME_PRJAPP         = "MigratePrjApp";
  private static final String MARKER_NAME_CLEAN_PRJAPP   = "MigrateCleanPrjApp";
  private static final String MARKER_NAME_ADMINPERSONEMAIL = "MigrateAdminPersonEmail";
  private static final String MARKER_NAME_PROXYOWNERSHIP = "MigrateProxyOwnership";
  private static final String MARKER_ATTRIBUTE_STATUS    = "VPLMsys/MigrationStatus";
  private static final String MARKER_STATUS_ONGOING      = "ON_GOING";
  private static final String MARKER_STATUS_FINISHED     = "FINISHED";
  private static final String MARKER_POLICY              = "VPLMDataMigration_Policy";
  
  // ARGUMENT POSITION
  private static final int _gnNONE = -1;
  /**
   * gnCurrentArg in run holds the next positional slot to fill; _gnNONE means any further
   * positional token is ignored.
   */
  private static final int _gnUSER = 0;
  private static final int _gnPWD  = 1;
  private static final int _gnCTX  = 2;
  private static final int _gnURL  = 3;
  private static final int _gnFILE = 4;
  private static final int _gnSAVE = 5;
  private static final int _gnLOG  = 6;

  // ATTRIBUTES
  private Context _context = null;
  
  /**
   * EnoviaUser comes from the first positional argument, and run sets EnoviaOrg and EnoviaPrj from
   * the security context; they become the owner, organization and project of most created objects
   * and connections.
   */
  private String                 EnoviaUser   = null;
  private String                 EnoviaOrg    = null;
  private String                 EnoviaPrj    = null;

  private PrintStream            Output                    = System.out;
  /**
   * All messages go through println into this writer, which wraps System.out when standalone or a
   * MatrixWriter when run gets an existing context.
   */
  private BufferedWriter         _writer                   = null;
  /**
   * A non-null base name switches to generate mode: mqlCommand writes update commands to the "All"
   * file instead of running them, and start, commit and abort leave transactions alone.
   */
  private String                 TclOutputBaseName         = null;
  /**
   * Used only when openOutputStream is called with a null extension, giving numbered file names.
   */
  private long                   TclOutputNumber           = 0;
  private FileOutputStream       _log                      = null;
  private PrintStream            _fAllCmd                  = null;

  /**
   * When false, run opens one transaction for the whole migration and aborts it at the end, so
   * nothing is kept; start, commit and abort then never touch the transaction.
   */
  private boolean                doCommit                  = true;
  /**
   * run resets _doPnO to false and enables it again only when no phase option is given, so -po is
   * the default phase.
   */
  private boolean                _doPnO                    = true;
  private boolean                _doBO                     = false;
  private boolean                _doPrjApp                 = false;
  private boolean                _doConnect                = false;
  private boolean                _doFixAdminPersonEmail    = false;
  private boolean                _doFixProxyOwnership      = false;
  private boolean                _bVerbose                 = false;

  /**
   * Makes initTableCmd load the table cache at most once per run, even if the load returned
   * nothing.
   */
  private boolean                _bTblInitDone             = false;

  /**
   * Incremented by abort for each failed command; a non-zero count makes run return 1.
   */
  private int                    errors                    = 0;
  /**
   * nbTX counts commands started since the last commit; commit only commits once nbTX exceeds
   * maxTX, so a transaction holds up to 257 commands.
   */
  private int                    nbTX                      = 0;
  private static final int       maxTX                     = 256;
  
  // FOR OPTIMIZED COMMAND EXECUTION
  private String [] args11 =  { SPACE, SPACE, SPACE, SPACE, SPACE, SPACE, SPACE, SPACE, SPACE, SPACE, SPACE };
  /**
   * Reused argument arrays for the MessageFormat calls; each exec method refills the array it
   * needs, so a formatted command must be built before another call overwrites the same array.
   */
  private String [] args9 =  { SPACE, SPACE, SPACE, SPACE, SPACE, SPACE, SPACE, SPACE, SPACE };
  private String [] args6 =  { SPACE, SPACE, SPACE, SPACE, SPACE, SPACE };
  private String [] args4 =  { SPACE, SPACE, SPACE, SPACE };
  private String [] args2 =  { SPACE, SPACE };
  
  // LISTS
  private final Map _all_tables_   = new HashMap();
  /**
   * Maps a table external ID to a map from row value to row name; initTableCmd loads it and
   * execTableCmd adds rows it creates.
   */
  private final List _roles2Migrate    = new ArrayList();
  /**
   * _roles2Migrate collects roles with a recognized type property for migrateRoles;
   * _projects2Migrate collects projects that had no maturity, filled by managePropertiesPrj.
   */
  private final List _projects2Migrate = new ArrayList();
  /**
   * Keyed by admin role name (context names keep their "ctx::" prefix); the value is the
   * MigrationRole built for that role in collectAdminRoles.
   */
  private final Map _contexts        = new HashMap();
  private final Map _projects        = new HashMap();
  private final Map _orgs            = new HashMap();
  private final Map _vplmroles       = new HashMap();

  // MODIFY ROLE
  private MessageFormat migrCmd = new MessageFormat("modify role \"{0}\" {1} remove property type ");
  /**
   * The second argument is inserted verbatim before "remove property type", so it must already be
   * valid MQL; on a tenant context nothing is sent and null is returned.
   */
  private String execMigrCmd(String role, String modifyProperty) throws FrameworkException, MatrixException {
    if( _context.isTenant() ) {
      return null;
    }
    args2[0] = role;
    args2[1] = modifyProperty;
    return mqlCommand(migrCmd.format(args2, new StringBuffer(), null).toString(),true);
  }
  /**
   * Writes the project visibility into the role's maturity; migrateRoles passes it in lower case,
   * e.g. "Private" becomes "private".
   */
  private MessageFormat migrCmd3 = new MessageFormat("modify role \"{0}\" maturity \"{1}\" ");
  private String execMigrCmd3(String role, String visibility) throws FrameworkException, MatrixException {
    if( _context.isTenant() ) {
      return null;
    }
    args2[0] = role;
    args2[1] = visibility;
    return mqlCommand(migrCmd3.format(args2, new StringBuffer(), null).toString(),true);
  }
  /**
   * Called from buildExtra when a role has no solution, so the admin role gets the same VPM
   * solution as its business object.
   */
  private String execMigrCmd2(String role) throws FrameworkException, MatrixException {
    if( _context.isTenant() ) {
      return null;
    }
    return mqlCommand("modify role \"" + role + "\" property SOLUTION value " + VPM_SOLUTION, true);
  }

  // select a single field of a business object
  private MessageFormat printIdCmd = new MessageFormat("temp query bus \"{0}\" \"{1}\" \"{2}\" select \"{3}\" dump |");
  /**
   * The dump output is type|name|revision|value; with exactly four fields the value is returned,
   * e.g. "T|N|R|123" gives "123", otherwise the raw output, which is empty when no object matches.
   * Callers test for an empty result to decide whether an object exists, and the query runs even
   * in generate mode.
   */
  private String execIdCmd(String type, String name, String rev, String attr)
  throws FrameworkException
  {
    args4[0] = type;
    args4[1] = name;
    args4[2] = rev;
    args4[3] = attr;
    String res = mqlCommand(printIdCmd.format(args4, new StringBuffer(), null).toString(),false);
    StringList l = split(res,PIPE);
    if( l.size() == 4 )
      res = l.get(3);
    return res;
  }
 
  // Business Objects
  private MessageFormat addBOCmd =
  new MessageFormat("add bus \"{0}\" \"{1}\" \"{2}\" vault \"{3}\" policy \"{4}\" owner \"{5}\" organization \"{6}\" project \"{7}\" {8}");
  /**
   * Each add runs in its own start/commit step; a failure goes to abort, which counts it and
   * leaves res empty, so the exception never reaches the caller. The organization is always
   * EnoviaOrg, whatever the caller passes.
   */
  private String execBOCmd(String type, String name, String rev, String vault, String policy, String owner, String project, String extra)
  throws FrameworkException
  {
    String res = VOID;
    args9[0] = type;         // type
    args9[1] = name;         // name
    args9[2] = rev;          // revision
    args9[3] = vault;        // vault
    args9[4] = policy;       // policy
    args9[5] = owner;        // owner
    args9[6] = EnoviaOrg;    // organization
    args9[7] = project;      // project
    args9[8] = extra;        // extra
    String cmd = addBOCmd.format(args9, new StringBuffer(), null).toString();
    try {
      start();
      res = mqlCommand(cmd,true);
      commit();
    } catch (Exception ex) {
      abort(ex);
    }
    return res;
  }
  private MessageFormat modBOCmd =
  new MessageFormat("mod bus \"{0}\" \"{1}\" \"{2}\" {3}");
  /**
   * The settings text is appended unquoted, so callers must pass ready-made quoted attribute/value
   * pairs.
   */
  private String execModBOCmd(String type, String name, String rev, String settings)
  throws FrameworkException
  {
    String res = VOID;
    args4[0] = type;         // type
    args4[1] = name;         // name
    args4[2] = rev;          // revision
    args4[3] = settings;     // settings
    String cmd = modBOCmd.format(args4, new StringBuffer(), null).toString();
    try {
      start();
      res = mqlCommand(cmd,true);
      commit();
    } catch (Exception ex) {
      abort(ex);
    }
    return res;
  }

  // expand command
  private MessageFormat expBOCmd = 
  new MessageFormat("expand bus \"{0}\" \"{1}\" \"{2}\" {3} type \"{4}\" relationship \"{5}\" dump | recordsep " + SEP);
  /**
   * Expand dump records have six fields, level|relationship|direction|type|name|revision, so field
   * 4 is the related object's name. A failing expand gives an empty set, and callers then treat
   * the object as having no connections.
   */
  private Set execExpBOCmd(String type, String name, String rev, String dir, String rel_type, String relationship)
  throws FrameworkException
  {
    Set set = new HashSet();
    args6[0] = type;         // type
    args6[1] = name;         // name
    args6[2] = rev;          // revision
    args6[3] = dir;          // direction
    args6[4] = rel_type;     // related type
    args6[5] = relationship; // relationship
    String cmd = expBOCmd.format(args6, new StringBuffer(), null).toString();
    String output = VOID;
    try {
    output = mqlCommand(cmd,false);
    } catch (Exception ex) { }
    StringList l = split(output,SEP);
    for ( StringItr itr = new StringItr(l) ; itr.next() ; ) {
      l = split(itr.obj(),PIPE);
      if( l.size() == 6 )
        set.add(l.get(4));
    }
    return set;
  }
  
  // Connect command
  private MessageFormat addRelCmd =
  new MessageFormat("connect bus \"{0}\" \"{1}\" \"{2}\" relationship \"{6}\" to \"{3}\" \"{4}\" \"{5}\" owner \"{7}\" organization \"{8}\" project \"{9}\" {10}");
  /**
   * Connects object 1 to object 2 with relationship {6}; the owner, organization and project of
   * the connection are always EnoviaUser, EnoviaOrg and EnoviaPrj. A failure is counted by abort
   * and returns an empty result.
   */
  private String execRelCmd(String t1, String n1, String r1, String t2, String n2, String r2, String rt, String extra)
  throws FrameworkException
  {
    String res = VOID;
    args11[0] = t1; // type1
    args11[1] = n1; // name1
    args11[2] = r1; // revision1
    args11[3] = t2; // type2
    args11[4] = n2; // name2
    args11[5] = r2; // revision2
    args11[6] = rt; // relationship
    args11[7] = EnoviaUser; // owner
    args11[8] = EnoviaOrg;  // organization
    args11[9] = EnoviaPrj;  // project
    args11[10] = extra; // extra
    String cmd = addRelCmd.format(args11, new StringBuffer(), null).toString();
    try {
      start();
      res = mqlCommand(cmd,true);
      commit();
    } catch (Exception ex) {
      abort(ex);
    }
    return res;
  }
  
  // List command
  private MessageFormat getTables = new MessageFormat("temp query bus " + TYP + "{0} * --- select " +
      " attribute[" + ATTENT + "PLM_ExternalID] " +
      " attribute[" + ATTABS + "V_row_name] " +
      " attribute[{1}V_row_value]" +
      " dump | recordsep " + SEP);

  /**
   * Loads both admin tables and tables in one pass; each six-field record is
   * type|name|revision|external ID|row name|row value and is stored as table[external ID][row
   * value] = row name, e.g. "...|Family|Mech|MECH" gives _all_tables_["Family"]["MECH"] = "Mech".
   * Query errors are swallowed, and when no P&O resources exist the flag is left unset.
   */
  private void initTableCmd() throws FrameworkException {
    if( !PeopleUtil.arePnOResourcesInDB(_context) ) {
      return;
    }
    if( _bTblInitDone ) {
      return;
    }
    String str = VOID;
    try {
      str = mqlCommand(getTables.format(new String [] { POADMT, ATTADM }, new StringBuffer(), null).toString(), false);
      str += mqlCommand(getTables.format(new String [] { POSTAB, ATTTAB }, new StringBuffer(), null).toString(), false);
    } catch (Exception ex) { 
    }
    StringList l = split(str,SEP);
    for ( StringItr itr = new StringItr(l) ; itr.next() ; ) {
      l = split(itr.obj(),PIPE);
      if( l.size() == 6 ) {
        String tabName = l.get(3);
        Map tab = (Map)_all_tables_.get(tabName);
        if( tab == null ) {
          tab = new HashMap();
          _all_tables_.put(tabName, tab);
        }
        tab.put(l.get(5), l.get(4));
      }
    }
    _bTblInitDone = true;
  }

  /**
   * The ownership select prints TRUE when the object already has an ownership entry for that
   * project with the "Project Applicability Vector" access name.
   */
  private MessageFormat getMAOVectorCmd = new MessageFormat(" print bus \"{0}\" select ownership[-|{1}|Project Applicability Vector] dump ");
  private MessageFormat addPrjToMAOVectorCmd = new MessageFormat(" modify bus \"{0}\" add ownership \"-\" \"{1}\" for \"Project Applicability Vector\" as read,show,checkout,toconnect,todisconnect ");
  /**
   * Checks first and adds only when missing, so running it again for the same object and project
   * sends no duplicate ownership entry.
   */
  private void execAddProjectToMultiAccessOwnershipVectorCmd(String busId, String prjName)
  throws FrameworkException
  {
    // verify if this project is already in the vector
    args2[0] = busId;
    args2[1] = prjName;
    String maoExist = mqlCommand(getMAOVectorCmd.format(args2, new StringBuffer(), null).toString(), false);
    if( TRUE.equalsIgnoreCase(maoExist) ) {  // exist, nothing to do
     return; 
    }
    // create the multi access ownership vector for this project
    String cmd = addPrjToMAOVectorCmd.format(args2, new StringBuffer(), null).toString();
    try {
      start();
      mqlCommand(cmd,true);
      commit();
    } catch (Exception ex) {
      abort(ex);
    }
  }
 
  /**
   * Takes the object id directly (not type/name/revision) and moves it to the
   * VPLM_PosDeliverableCnx policy in its own start/commit step.
   */
  private void execChangeProjectResourceConnectionPolicyCmd(String busId)
  throws FrameworkException
  {
    String cmd = " modify bus " + busId + " policy VPLM_PosDeliverableCnx ";
    try {
      start();
      mqlCommand(cmd,true);
      commit();
    } catch (Exception ex) {
      abort(ex);
    }
  }
  
  /**
   * Every call sets a newly generated, dash-free UUID as V_VersionID, so rerunning gives each
   * resource another new value.
   */
  private void execModVVersionIDCmd(String busId)
  throws FrameworkException
  {
    String cmd = " modify bus " + busId + " " + ATTREF + "V_VersionID " + QUOTE + getNewUUIDString() + QUOTE + " ";
    try {
      start();
      mqlCommand(cmd,true);
      commit();
    } catch (Exception ex) {
      abort(ex);
    }
  }
  
  /**
   * Sets the project of the given object to EnoviaPrj, the project taken from the security context
   * given on the command line.
   */
  private void execModifyOwnership(String busId)
  throws FrameworkException
  {
    String cmd = " modify bus " + busId +
    " project " + QUOTE + EnoviaPrj + QUOTE + " ";
    try {
      start();
      mqlCommand(cmd,true);
      commit();
    } catch (Exception ex) {
      abort(ex);
    }
  }

  private MessageFormat addSecondaryVaultCmd = new MessageFormat(" modify bus \"{0}\" \"Secondary Vaults\" \"{1}\" ");
  /**
   * Wraps the list in tildes to search for the vault as a whole token, then strips the wrapping:
   * "" becomes "~~vault_vplm~" and ends as "vault_vplm"; "a~b" ends as "a~b~vault_vplm";
   * "a~vault_vplm" stays the same. The modify command is sent even when the list did not change.
   */
  private void execAddSecondaryVaultVplmIfNecessary(String companyName, String vaultList)
  throws FrameworkException
  {
    args2[0] = companyName;
    vaultList = TILD + vaultList + TILD;
    if( vaultList.indexOf(TILD + SYMB_VPLM_VAULT + TILD) < 0 ) {
      vaultList += SYMB_VPLM_VAULT + TILD;
    }
    vaultList = vaultList.substring(0, (vaultList.length() - 1));
    vaultList = vaultList.substring(1, (vaultList.length()));
    if( vaultList.indexOf(TILD) == 0 ) {
      vaultList = vaultList.substring(1, vaultList.length());
    }
    args2[1] = vaultList;
    String cmd = addSecondaryVaultCmd.format(args2, new StringBuffer(), null).toString();
    try {
      start();
      mqlCommand(cmd,true);
      commit();
    } catch (Exception ex) {
      abort(ex);
    }
  }
  
  /**
   * Standalone entry point: passes a null context, so run connects by itself, and exits with the
   * status run returns.
   */
  public static void main(String[] args) {
    int err = 0;
    err = new Migrate().run(null, args);
    System.exit(err);
  }

  /**
   * Flushes _writer directly because it may be called before run prints anything else; a failing
   * flush is ignored.
   */
  private void usage() {
    println("--------------------------------------------------------------");
    println(" USAGE : VPLMPosMigrate.{bat|sh} user pwd ctx [url] [[-f] file] [save]");
    println("                                 [-v] [-log logfile] [-po] [-inst] [-bo] [-prj-app]");
    println("--------------------------------------------------------------");
    println("  user : user name          (mandatory)");
    println("   pwd : user password      (mandatory)");
    println("   ctx : user admin context (mandatory)");
    println("   url : server url         (optional, default : localhost)");
    println("  file : generate MQL file  (optional, default : immediate execution)");
    println("  save : true  : commit all (optional, default : true)");
    println("       : false : rollback all");
    println("  -v   : verbose mode");
    println("   log : log file           (optional, default : none)");
    println("--------------------------------------------------------------");
    println("  -po  : upgrade P&O objects");
    println("  -inst: upgrade existing PLM instances");
    println("  -bo  : migrate P&O Business Objects");
    println("  -prj-app: migrate Project Applicability attribute");
    println("       : If nor -po, nor -inst, nor -bo, nor -prj-app are specified, -po is executed.");      
    println("--------------------------------------------------------------");
    println(" Optional default values can be replaced by a - (dash):");
    println("  VPLMPosMigrate.bat me secret VPLMAdmin... - log" + DOT + "tcl");
    println("  VPLMPosMigrate.sh me secret VPLMAdmin... - - false");
    println("--------------------------------------------------------------");
    try {
      _writer.flush();
    } catch (IOException e) {
    }
  }

  /**
   * Returns 0 on success and 1 on too few arguments, counted command errors or an exception. With
   * a null context it connects with the given user, password and role and disconnects at the end;
   * otherwise it uses the caller's context and leaves it connected.
   */
  public int run(Context context, String [] args) {
    int err = 0;
    // When a context is passed in, output goes through a MatrixWriter on that context instead of
    // System.out.
    _writer = (context == null ? new BufferedWriter(new OutputStreamWriter(Output)) : new BufferedWriter(new MatrixWriter(context)));
    try {
      // Three positional values (user, password, context) are required; fewer prints usage and
      // returns 1 before any connection.
      if (args.length < 3) {
        println("===========================================================");
        println(" ERROR: Too few arguments!!!                               ");
        usage();
        println("===========================================================");
        err = 1;
        return err;
      }
      println("===========================================================");
      println(" Arguments:");
      
      String pwd = VOID;
      String role = VOID;
      String url = HOST;
      String file = VOID;
      
      // Cleared here so that the default phase is chosen only after all options are read.
      _doPnO = false;      
      
      // position of the next positional argument
      int gnCurrentArg = _gnUSER;

      for (int i = 0; i < args.length; i++) {
        // never echo the password
        println(" > Arg[" + i + "] = " + (gnCurrentArg == _gnPWD ? "********" : args[i]));
        // Options are tested before positional handling, so a token equal to an option name can
        // never be used as a positional value.
        if ("-h".equals(args[i])) {
          usage();
          return 0;
        }
        else if ("-ctx".equals(args[i])) {
            gnCurrentArg = _gnCTX;
            continue;
          }
        else if ("-f".equals(args[i])) {
            gnCurrentArg = _gnFILE;
            continue;
          }
        else if ("-nocommit".equals(args[i])) {
            gnCurrentArg = _gnLOG;
            doCommit = false;
            continue;
          }
        else if ("-log".equals(args[i])) {
            gnCurrentArg = _gnLOG;
            continue;
          }
        else if ("-po".equals(args[i])) {
            _doPnO = true;
            continue;
          }
        else if ("-inst".equals(args[i])) {
            continue;
          }
        else if ("-bo".equals(args[i])) {
            _doBO = true;
            continue;
          }
        else if ("-prj-app".equals(args[i])) {
            _doPrjApp = true;
            continue;
          }
        else if ("-person-email".equals(args[i])) {
          _doFixAdminPersonEmail = true;
          continue;
        }
        else if ("-proxy-ownership".equals(args[i])) {
          _doFixProxyOwnership = true;
          continue;
        }
        else if ("-v".equals(args[i])) {
          _bVerbose = true;
          continue;
        }
        // Positional tokens fill user, password, context, url, file and save in that order; "-" in
        // the url, file or save slot keeps the default and still moves to the next slot.
        switch (gnCurrentArg) {
        case _gnUSER: {
          EnoviaUser = args[i];
          gnCurrentArg = _gnPWD;
          break; }
        case _gnPWD: {
          pwd = args[i];
          gnCurrentArg = _gnCTX;
          break; }
        case _gnCTX: {
          // allow ctx definition without "ctx::" prefix
          role = args[i];
          if (!role.startsWith(CTX)) {
            role = CTX + role;
          }
          gnCurrentArg = _gnURL;
          break; }
        case _gnURL: {
          if ( ! DASH1.equals(args[i]) ) {
            url = args[i];
          }
          gnCurrentArg = _gnFILE;
          break; }
        case _gnFILE: {
          if ( ! DASH1.equals(args[i]) ) {
            // Opens "<base>All.mql"; from here on, update commands are written to it instead of
            // run.
            TclOutputBaseName = args[i];
            _fAllCmd = openOutputStream("All");
          }
          gnCurrentArg = _gnSAVE;
          break; }
        case _gnSAVE: {
          if ( ! DASH1.equals(args[i]) ) {
            // Boolean.valueOf gives true only for "true" in any letter case, so any other value
            // such as "yes" rolls everything back.
            doCommit = Boolean.valueOf(args[i]).booleanValue();
          }
          gnCurrentArg = _gnNONE;
          break; }
        // Appends to the log file and ignores an open failure; execution then goes on into the
        // default branch, so no further positional token is taken.
        case _gnLOG: {
          String slog = args[i];
          try {
            _log = new FileOutputStream(slog, true);
          } catch (IOException e) {
          }
        }
        default:
          gnCurrentArg = _gnNONE;
        }
      }

      //if P&O not specified do : [PO]
      if( ! _doPnO && !_doBO && !_doPrjApp && !_doFixAdminPersonEmail && !_doFixProxyOwnership ) {
        _doPnO = true;
      }
      
      println("===========================================================");
      println(" MIGRATION STARTING...");
      
      long begin = System.currentTimeMillis();

      if ( context == null ) {
        // Running standalone 
        _doConnect = true;
        // The role passed to the new context is the "ctx::"-prefixed value, so the connection
        // itself runs under that security context.
        _context = new Context(url);
        _context.setUser(EnoviaUser);
        _context.setPassword(pwd);
        _context.setRole(role);
        _context.connect();
      }
      else {
        _context = context;
      }
      _context.setApplication(APPLI);
      
      // Index 1 is the organization and index 2 the project, resolved against the connected
      // context.
      StringList org_prj = getSecurityContextComponents(role);
      EnoviaOrg = org_prj.get(1);
      EnoviaPrj = org_prj.get(2);
      
      // use one tx for all commands in case of no commit !!!
      if (!doCommit) {
        // In no-commit mode start never opens and commit never closes a transaction, so every
        // command runs in this one update transaction and the abort below undoes them all.
        _context.start(true);
      }
      justDoIt();

      // end all commands in case of no commit !!!
      if (!doCommit) {
        _context.abort();
      }
      // safe !!!
      if (doCommit) {
        // commit only commits full batches, so the last partial batch is committed here.
        if (_context.isTransactionActive()) {
          _context.commit();
        }
      }
      long end = System.currentTimeMillis();
      
      println("-----------------------------------------------------------");
      if( errors > 0 ) {
        printerrln(" MIGRATION ENDED WITH " + errors + " ERRORS");
        err = 1;
      }
      else {
        println(" MIGRATION ENDED SUCCESSFULLY");
      }
      println("  Duration " + (end - begin) / 1000 + " seconds");
      println("===========================================================");
      
    } catch (Exception e) {
      printerrln("===========================================================");
      printerrln(" ERROR: Exception <" + e.getMessage() + ">");
      printerrln("-----------------------------------------------------------");
      e.printStackTrace(System.err);
      printerrln("-----------------------------------------------------------");
      printerrln(" MIGRATION ABORTED");
      printerrln("===========================================================");
      try {
        err = 1;
        if (_context != null && _context.isTransactionActive()) {
          _context.abort();
        }
      } catch (MatrixException mex) {
      }
    } finally {
      // Disconnect if needed (standalone)
      try {
        // Disconnects only a connection this method opened, never a caller's context.
        if ((_doConnect == true) && (_context.isConnected())) {
          _context.disconnect();
        }
      } catch (MatrixException mex) {
      }
    }
    // end the file stream
    closeOutputStream(_fAllCmd);
    
    if ( _log != null ) {
      try {
        _log.close();
      } catch ( Exception ex ) {
      }
    }
    try {
      _writer.flush();
    } catch (IOException e) {
    }
  
    return err;
  }
  
  /**
   * Runs the phases in a fixed order; each phase that needs admin role data calls
   * collectAdminRoles itself, and every phase except -po is guarded by its own marker so a
   * finished phase is skipped.
   */
  private void justDoIt() throws FrameworkException, MatrixException
  {
    if( _doPnO ) {
      collectAdminRoles();
      
      println("-----------------------------------------------------------");
      println(" UPGRADING ADMIN ROLES...");
      migrateRoles();
      
      println("-----------------------------------------------------------");
      println(" UPGRADING PROJECTS PROXIES...");
      createProjectProxies();
      
      println("-----------------------------------------------------------");
      println(" UPGRADING PERSONS PROXIES...");
      createPersonProxies();
    }

    // Business roles and projects are created before security contexts, because each context is
    // connected to a role and a project object, and assignments come last because they connect
    // persons to those contexts.
    if( _doBO ) {
      if( startMigration(MARKER_NAME_BO)) {
    	  
        collectAdminRoles();
      
        println("-----------------------------------------------------------");
        println(" MIGRATING BUSINESS ROLES...");
        createBusinessRoles();
      
        println("-----------------------------------------------------------");
        println(" MIGRATING BUSINESS PROJECTS...");
        createBusinessProjects();

        println("-----------------------------------------------------------");
        println(" MIGRATING SECURITY CONTEXTS...");
        createSecurityContexts();
      
        println("-----------------------------------------------------------");
        println(" MIGRATING ASSIGNMENTS...");
        createAssignments();

        endMigration(MARKER_NAME_BO);
      }
    }
    
    // The cleaning step has its own marker, so when the first project-applicability step is
    // already finished, the cleaning step still runs if its marker is not.
    if ( _doPrjApp ) {
      if ( startMigration(MARKER_NAME_PRJAPP) ) {
        
        collectAdminRoles();
        
        println("-----------------------------------------------------------");
        println(" UPGRADING ADMIN ROLES...");
        migrateRoles();
      
        println("-----------------------------------------------------------");
        println(" MIGRATING BUSINESS PROJECTS...");
        createBusinessProjects();

        println("-----------------------------------------------------------");
        println(" MIGRATING PROJECT APPLICABILITY...");
        migrateProjectApplicabilityVectorsFromMultiVal();
        
        println("-----------------------------------------------------------");
        println(" MIGRATING PROJECT RESOURCE CONNECTIONS...");
        migrateProjectResourceConnections();
        
        endMigration(MARKER_NAME_PRJAPP);
      }
      
      // Cleaning recreates the applicability attribute, so it comes after the multivalue values
      // have been copied into ownership vectors by the step above.
      if ( startMigration(MARKER_NAME_CLEAN_PRJAPP) ) {

        println("-----------------------------------------------------------");
        println(" CLEANING PROJECT APPLICABILITY...");
        cleanProjectApplicabilityMultiVal();
      
        println("-----------------------------------------------------------");
        println(" MIGRATING RESOURCE VERSION IDS...");
        migrateResourceVersionIDs();
        
        println("-----------------------------------------------------------");
        println(" MIGRATING COMPANIES...");
        migrateCompanies();
        
        endMigration(MARKER_NAME_CLEAN_PRJAPP);
      }
    }

    if ( _doFixAdminPersonEmail ) {
      if( startMigration(MARKER_NAME_ADMINPERSONEMAIL)) {
        println("-----------------------------------------------------------");
        println(" FIXING PERSON EMAIL...");
        fixAdminPersonEmail();
	    endMigration(MARKER_NAME_ADMINPERSONEMAIL);
	  }
	}

    if ( _doFixProxyOwnership ) {
      if( startMigration(MARKER_NAME_PROXYOWNERSHIP)) {
        println("-----------------------------------------------------------");
        println(" MIGRATING PROXY OWNERSHIP...");
        fixProxyOwnership();
	    endMigration(MARKER_NAME_PROXYOWNERSHIP);
	  }
	}

  }
  
  /**
   * Hidden roles are skipped; a role is classified first by its type property, then by its
   * isanorg/isaproject flags, then by a "ctx::" name prefix or by descending from "VPLM Matrix
   * User". Only roles with a recognized type property are added to _roles2Migrate.
   */
  private void collectAdminRoles() throws FrameworkException
  {
    StringList ol = new StringList();
    ol.addElement("name");
    ol.addElement("isanorg");
    ol.addElement("isaproject");
    ol.addElement("property[type].value");
    ol.addElement("parent");
    ol.addElement("ancestor");
    ol.addElement("property[ACCREDITATION].value");
    ol.addElement("property[SOLUTION].value");    
    ol.addElement("property[FAMILY].value");
    ol.addElement("maturity");
    ol.addElement("property[vplm_readAbility].value");
    ol.addElement("hidden");
    
    MapList ml = VPLMAdminUtil.getAllAdminRoles(_context, ol);
    
    if( ml == null || ml.size() == 0 ) {
      return;
    }
    
    for ( Iterator itr = ml.iterator() ; itr.hasNext() ; ) {

      Map m = (Map)itr.next();
      
      // hidden ?
      String hidden = (String)m.get("hidden");
      if( TRUE.equalsIgnoreCase(hidden) ) {
        continue;
      }
      
      String name = (String)m.get("name");
      
      MigrationRole mr = new MigrationRole(name);
      
      boolean isOrg  = TRUE.equalsIgnoreCase((String)m.get("isanorg"));
      boolean isProj = TRUE.equalsIgnoreCase((String)m.get("isaproject"));
      String type = (String)m.get("property[type].value");
      // A recognized type property wins over the isanorg and isaproject flags; organizations get
      // no parents or properties because later phases only test their names.
      if( type != null && type.length() > 0 
      && (type.equals(TYPE_CTX) || type.equals(TYPE_ROLE) || type.equals(TYPE_PRJ) || type.equals(TYPE_ORG)) ) {
        _roles2Migrate.add(mr);
        if (_bVerbose) {
          println ("  > [ok  ] " + name + " = " + isOrg + "/" + isProj + " type=[" + type + "]");
        }
        if( type.equals(TYPE_CTX) ) {
          mr.setType(MigrationRole._gCTX); // security context
          manageParents(m, mr);
          _contexts.put(name, mr);
        }
        else if( type.equals(TYPE_PRJ) ) {
          mr.setType(MigrationRole._gPRJ); // project
          manageParents(m, mr);
          managePropertiesPrj(m, mr);
          _projects.put(name, mr);
        }
        else if( type.equals(TYPE_ORG) ) {
          mr.setType(MigrationRole._gORG); // organization
          _orgs.put(name, mr);
        }
        else if( type.equals(TYPE_ROLE) ) {
          mr.setType(MigrationRole._gROLE); // role
          manageParents(m, mr);
          manageProperties(m, mr);
          _vplmroles.put(name, mr);
        }
      }
      else if( isProj || isOrg ) {
        if (_bVerbose) {
          println ("  > [done] " + name + " = " + isOrg + "/" + isProj + " type=[" + type + "]");
        }
        if( isProj ) {
          mr.setType(MigrationRole._gPRJ); // project
          manageParents(m, mr);
          managePropertiesPrj(m, mr);
          _projects.put(name, mr);
        }
        else { // isOrg
          mr.setType(MigrationRole._gORG); // organization
          _orgs.put(name, mr);
        }
      }
      else {
        boolean isCtx = false;
        // Only a prefix at position 0 counts, so a name that merely contains "ctx::" is treated as
        // a role candidate.
        if (name.indexOf(CTX) == 0) {
          isCtx = true;
        }

        if (isCtx) { // is it a context ?
          mr.setType(MigrationRole._gCTX); // security context
          manageParents(m, mr);
          _contexts.put(name, mr);
        } 
        else { // is it a vplm role
          // The ancestor select yields a StringList here; any other shape, such as a single
          // String, leaves the role out of _vplmroles.
          Object ancestors = m.get("ancestor");
          if (ancestors instanceof StringList) {
            StringList sl = (StringList) ancestors;
            // we do not manage these default roles
            if (!"VPLM Matrix User".equals(name) && !"VPLM Matrix Administrator".equals(name)) {
              if (sl.contains("VPLM Matrix User")) {
                mr.setType(MigrationRole._gROLE); // role
                manageParents(m, mr);
                manageProperties(m, mr);
                _vplmroles.put(name, mr);
              }
            }
          }
        }
        if (_bVerbose) {
          println ("  > [skip] " + name + " context=[" + isCtx + "]");
        }
      }
    }
    
  }
  
  /**
   * Runs after collectAdminRoles, whose lists it reads; on a tenant context both exec methods send
   * nothing.
   */
  private void migrateRoles() throws FrameworkException, MatrixException
  {
    println("  Number of admin roles to migrate = " + _roles2Migrate.size());

    for (Iterator iter = _roles2Migrate.iterator(); iter.hasNext();) {
      MigrationRole mr = (MigrationRole) iter.next();
      execMigrCmd(mr.getName(), mr.getModifyProperty());
    }

    println("  Number of admin projects to migrate = " + _projects2Migrate.size());

    for (Iterator iter = _projects2Migrate.iterator(); iter.hasNext();) {
      MigrationRole mr = (MigrationRole) iter.next();
      execMigrCmd3(mr.getName(), mr.getVisibility().toLowerCase());
    }
  }

  /**
   * Field 3 of each record is the object id; every object whose type matches the PLMPos* pattern
   * gets a new V_VersionID, committed in batches through execModVVersionIDCmd.
   */
  private void migrateResourceVersionIDs() throws FrameworkException
  {
    if( !PeopleUtil.arePnOResourcesInDB(_context) ) {
      return;
    }
    String str = mqlCommand(LISTALLPOSRSC, false);
    StringList l = split(str,SEP);
    println("  Number of version IDs to migrate = " + l.size());
    for ( StringItr itr = new StringItr(l) ; itr.next() ; ) {
      l = split(itr.obj(),PIPE);
      if( l.size() < 4 ) {
        continue;
      }
      String id = l.get(3);
      execModVVersionIDCmd(id);
    }
  }
  
  /**
   * All commands share one start/commit step, so in a committing run a failure rolls back the
   * whole batch back to the last commit.
   */
  private void cleanProjectApplicabilityMultiVal() throws FrameworkException {
    if( !PeopleUtil.arePnOResourcesInDB(_context) ) {
      return;
    }
    try {
      start();
      if( MAPON ) {
        mqlCommand(REMOVEPRJAPPFROMREF,true);
        mqlCommand(ADDPRJAPPTOREF,true);
      }
      else {
        mqlCommand(DELETEPRJAPP, true);
        mqlCommand(ADDPRJAPP, true);
        mqlCommand(ADDPRJAPPTOPAC, true);
        mqlCommand(ADDPRJAPPTOAPP, true);
        mqlCommand(ADDPRJAPPTOPRG, true);
      }
      commit();
    } catch (Exception ex) {
      abort(ex);
    }
  }

  /**
   * Walks every reference with more than one applicability value, 1000 objects per page, in a read
   * transaction on a frame context. The first value counts as the object's own project, and each
   * other value that is a known project and differs from it is added as an ownership vector by
   * physicalid. MatrixException is wrapped as FrameworkException.
   */
  private void migrateProjectApplicabilityVectorsFromMultiVal() throws FrameworkException {
    if( !PeopleUtil.arePnOResourcesInDB(_context) ) {
      return;
    }
    try {
      Query selectQuery = new Query();
      selectQuery.open(_context);
      selectQuery.setBusinessObjectType(TYP + PLMREF);
      selectQuery.setBusinessObjectName("*");
      selectQuery.setBusinessObjectRevision("*");
      selectQuery.setVaultPattern("*");
      selectQuery.setWhereExpression("attribute[" + ATTREF + "V_ProjectApplicability].size > 1");
      
      Context ctx = _context.getFrameContext("migrateProjectApplicabilityVectorsFromMultiVal");
      try {
        ctx.start(false);
  
        StringList busSelects = new StringList();
        busSelects.addElement("physicalid");
        busSelects.addElement("attribute[" + ATTREF + "V_ProjectApplicability].value");
        
        QueryIterator iterator = selectQuery.getIterator(ctx, busSelects, (short) 1000);
        try {
          while (iterator.hasNext()) {
            BusinessObjectWithSelect busObjSWSelect = iterator.next();
            StringList projectApplicabilityList = busObjSWSelect.getSelectDataList("attribute[" + ATTREF + "V_ProjectApplicability].value");
            if( projectApplicabilityList.size() > 0 ) {
              String initialProject = projectApplicabilityList.get(0);
              for( int i = 1; i<projectApplicabilityList.size(); i++) {
                String otherProject = projectApplicabilityList.get(i);
                if( !otherProject.equals(initialProject) && _projects.containsKey(otherProject)) {
                  execAddProjectToMultiAccessOwnershipVectorCmd(busObjSWSelect.getSelectData("physicalid"), otherProject);
                }
              }
            }
          }
        } finally {
          // Nested finally blocks close the iterator, then shut down the frame context and close
          // the query, even when adding an ownership entry throws.
          iterator.close();
        }
      } finally {
        ctx.shutdown();
        selectQuery.close(_context);
      }
    } catch (MatrixException ex) {
      throw new FrameworkException(ex);
    }
  }

  /**
   * Field 3 of each record is the connection id passed to the policy change.
   */
  private void migrateProjectResourceConnections() throws FrameworkException
  {
    if( !PeopleUtil.arePnOResourcesInDB(_context) ) {
      return;
    }
    String str = mqlCommand(LISTPRC, false);
    StringList l = split(str,SEP);
    println("  Number of project resource connections to migrate = " + l.size());
    for ( StringItr itr = new StringItr(l) ; itr.next() ; ) {
      l = split(itr.obj(),PIPE);
      if( l.size() < 3 ) {
        continue;
      }
      String id = l.get(3);
      execChangeProjectResourceConnectionPolicyCmd(id);
    }
  }

  /**
   * Field 3 is the Company id and field 4 its Secondary Vaults value; records with fewer than five
   * fields are skipped.
   */
  private void migrateCompanies() throws FrameworkException
  {
    String str = mqlCommand(LISTCOMP, false);
    StringList l = split(str,SEP);
    println("  Number of companies to migrate = " + l.size());
    for ( StringItr itr = new StringItr(l) ; itr.next() ; ) {
      l = split(itr.obj(),PIPE);
      if( l.size() < 5 ) {
        continue;
      }
      String oid = l.get(3);
      String vaults = l.get(4);
      execAddSecondaryVaultVplmIfNecessary(oid, vaults);
    }
  }
  
  /**
   * Creates one settings proxy per person and role, named "<person>/<role>", for each assignment
   * that is a known security context; the role is the text after the last dot, e.g. "ctx::A.B.C"
   * gives "C". The person is passed as the owner and the role name as the project.
   */
  private void createPersonProxies() throws FrameworkException, MatrixException
  {
    if( ! PeopleUtil.arePnOResourcesInDB(_context) ) {
      return;
    }
    String str = mqlCommand(LISTU, false);
    StringList l = split(str,SEP);
    println("  Number of person proxies to create = " + l.size());
    for ( StringItr itr = new StringItr(l) ; itr.next() ; ) {
      l = split(itr.obj(),PIPE);
      if( l.size() <= 1 ) {
        continue;
      }
      String person = l.get(0);
      Set used = new HashSet(l.size());

      // manage proxies only for security contexts
      for ( int  i = 1 ; i < l.size() ; i++ ) {
        String ctx = l.get(i);
        if( _contexts.containsKey(ctx) ) {
          // last component of the context name
          int pos = ctx.lastIndexOf(DOT);
          String roleName = ctx.substring(pos + 1);

          // create only one proxy per role
          if( ! used.contains(roleName) ) {
            used.add(roleName);
            String name = person + SLASH + roleName;
            // The extra text sets the settings type, a new V_VersionID, security level 0 and an
            // external ID equal to the proxy name cut to 100 characters, closed by the final
            // QUOTE.
            String extra = extra4stg + extra4ref.format(new String[] { getNewUUIDString() }, new StringBuffer(), null).toString() +
            truncate(name) + QUOTE;
            createBOIfNecessary(mxstg,name,DASH3,VPLM_VAULT,rscpolicy,person,roleName,extra, null);
          }
        }
      }
    }
  }
  
  /**
   * All proxies are created in a first pass so that the second pass can connect any child to its
   * parent regardless of map order.
   */
  private void createProjectProxies() throws FrameworkException, MatrixException
  {
    if( ! PeopleUtil.arePnOResourcesInDB(_context) ) {
      return;
    }
    Collection projects = _projects.values();
    
    //create objects & instances
    println("  Number of project proxies to create = " + projects.size());
    for ( Iterator itr = projects.iterator() ; itr.hasNext() ; ) {
      MigrationRole p = (MigrationRole)itr.next();
      String name = p.getName();
      if( _bVerbose ) {
        println("  > Project: " + name);
      }
      String extra = extra4ref.format(new String[] { getNewUUIDString() }, new StringBuffer(), null).toString() +
                    truncate(name) + QUOTE;
      createBOIfNecessary(env,name,DASH3,VPLM_VAULT,rscpolicy,EnoviaUser,EnoviaPrj,extra, null);
      createBOIfNecessary(prm,name,DASH3,VPLM_VAULT,rscpolicy,EnoviaUser,EnoviaPrj,extra, null);
    }
    //create connections
    for ( Iterator itr = projects.iterator() ; itr.hasNext() ; ) {
      MigrationRole p = (MigrationRole)itr.next();
      String name = p.getName();
      connectTree(env,name,DASH3,envinst,_projects, true);
      connectTree(prm,name,DASH3,prminst,_projects, true);
    }
  }
  
  /**
   * Expands in the "to" direction to find parents already connected, then connects each parent
   * that is in the map and not yet connected to this object; both ends use the same type and
   * revision. With instanced set, the connection gets external ID "<parent>_INST_<child>" and
   * order 0.
   */
  private void connectTree(String type, String name, String rev, String rel, Map map, boolean instanced)
  throws FrameworkException
  {
    MigrationRole p = (MigrationRole) map.get(name);
    if( null == p )
      return;
    // Retrieve existing connections
    Set cnx = execExpBOCmd(type, name, rev, TO, type, rel);
    for( Iterator itr = p.getParentsIterator() ; itr.hasNext() ; ) {
      String parent = (String)itr.next();
      if( map.containsKey(parent) && !cnx.contains(parent) ) {
        if( _bVerbose ) {
          println("  > Connecting \'"+ name +"\' to parent \'"+ parent +"\'");
        }
        String extra = VOID;
        if( instanced ) {
          extra = extra4ins + truncate(parent + UNDER + name) + instorder;
        }
        execRelCmd(type, parent, rev, type, name, rev, rel, extra);
      }
    }
  }

// truncate attribute values to 100 chars max
private String truncate(String str) {
  // Counts characters, so a 150-character name keeps its first 100; shorter values are returned as
  // they are.
  if( str.length() > 100) {
    str = str.substring(0,100);
  }
  return str;
}
  
  /**
   * Existence is tested by selecting the id; when a MigrationRole is given, its buildExtra
   * attributes replace the extra argument. true means the object was not found and an add command
   * was issued, even if that add then failed and was counted by abort.
   */
  private boolean createBOIfNecessary(String type, String name, String rev, String vault, String policy, String org, String prj, String extra, MigrationRole p)
  throws FrameworkException, MatrixException
  {
    boolean created = false;
    if( execIdCmd(type,name,rev,ID).length() <= 0 ) {
      execBOCmd(type,name,rev,vault,policy,org,prj, p != null ? buildExtra(p) : extra);
      created = true;
    }
    return created;
  }

  /**
   * isM marks commands that change data: in generate mode they are only written and return an
   * empty string, while read commands (isM false) always run so the queries still see the
   * database.
   */
  private String mqlCommand(final String cmd,final boolean isM)
  throws FrameworkException
  {
    String result = VOID;
    if( TclOutputBaseName != null && isM ) {
      if (_bVerbose) {
        println("  Generating command >" + cmd + "<");
      }
      if ( _fAllCmd != null ) {
        _fAllCmd.println(cmd + ";");
      }
    } else {
      if (_bVerbose) {
        println("  Executing command >" + cmd + "<");
      }
      result = MqlUtil.mqlCommand(_context, cmd);
    }
    return result;
  }
  
  /**
   * Keeps empty fields that StringTokenizer would drop: "a||b" gives ["a","","b"], "|a" gives
   * ["","a"], "a|" gives ["a",""], and null or empty input gives an empty list. The empty-field
   * check compares whole tokens, so it holds for single-character separators like the ones used
   * here.
   */
  private StringList split(String str, String sep)
  {
    StringList sl = null;
    if( null != str && str.length() > 0 ) {
      if( sep == null ) {
        sep = PIPE;
      }
      StringTokenizer tokenizer = new StringTokenizer(str,sep,true);
      sl = new StringList(tokenizer.countTokens());
      String tok;
      String last = sep;
      while( tokenizer.hasMoreTokens() ) {
        tok = tokenizer.nextToken();
        // consecutive separators yield an empty field
        if( sep.equals(tok) ) {
          if( sep.equals(last) ) {
            sl.add(VOID);
          }
        } else {
          sl.add(tok);
        }
        last = tok;
      }
      if( sep.equals(last) ) {
        // a trailing separator yields an empty last field
        sl.add(VOID);
      }
    } else {
      sl = new StringList(0);
    }
    return sl;
  }

  /**
   * Opens an update transaction only when committing and none is open, then counts the command
   * toward the current batch.
   */
  private void start() throws MatrixException {
    if (TclOutputBaseName != null) {
        return;
    }
    if (doCommit && !_context.isTransactionActive()) {
      if (_bVerbose) {
        println("  Starting transaction");
      }
      _context.start(true);
    }
    nbTX++;
  }

  /**
   * Commits once the batch passes maxTX commands and resets the count; smaller batches stay open
   * until the next full batch or the final commit in run.
   */
  private void commit() throws MatrixException {
    if (TclOutputBaseName != null) {
      return;
    }
    if( nbTX > maxTX ) {
      if (doCommit && _context.isTransactionActive()) {
        if (_bVerbose) {
          println("  Commiting transaction");
        }
        _context.commit();
      }
      nbTX = 0;
    }
  }

  /**
   * The failure is always logged and counted; in a committing run the open transaction is rolled
   * back, which also undoes the earlier successful commands of the same batch, and the message
   * reports how many.
   */
  private void abort(Exception e) {
    printerrln("***** Command failed *****");
    printerrln("* Exception <" + e.getMessage() + ">");
    e.printStackTrace(System.err);
    errors++;
    if (TclOutputBaseName != null) {
      return;
    }
    try {
      if (doCommit && _context.isTransactionActive()) {
        _context.abort();
      }
      if( nbTX > 0 )
        println("***** Last "+ nbTX +" commands have been aborted *****");
      nbTX = 0;
    } catch (MatrixException ex) {
    }
  }
  
  /**
   * Flushes after every line so progress shows during long runs; the log gets the same text
   * encoded with the platform default charset.
   */
  private void println(String line) {
    try {
      _writer.write(line + NL);
      _writer.flush();
      if( _log != null) {
        _log.write((line + NL).getBytes());
      }
    } catch (IOException e) {
    }
  }

  /**
   * Sends error lines both to the normal output and log and to System.err.
   */
  private void printerrln(String line) {
    println(line);
    System.err.println(line);
  }

  /**
   * The file name is base + extension + ".mql", e.g. base "out" and extension "All" give
   * "outAll.mql"; a null extension uses the next number, e.g. "out1.mql". A file that cannot be
   * opened becomes a FrameworkException.
   */
  private PrintStream openOutputStream(String ext) throws FrameworkException
  {
    try {
      PrintStream fStream = null;
      String filename = TclOutputBaseName + (ext != null ? ext : new Long(++TclOutputNumber).toString()) + ".mql";
      fStream = new PrintStream(new FileOutputStream(filename));
      return fStream;
    }
    catch (FileNotFoundException ex) {
       throw new FrameworkException(ex.getMessage());
    }
  }

  private void closeOutputStream(PrintStream fStream) {
    if( fStream != null)
      fStream.close();
  }
  
  /**
   * Creates a business role object with revision "-" for each VPLM role, with attributes from
   * buildExtra, then connects sub-roles in a second pass so both ends exist.
   */
  private void createBusinessRoles() throws FrameworkException, MatrixException
  {
    Collection projects = _vplmroles.values();
    println("  Number of business roles to migrate = " + projects.size());
    for ( Iterator itr = projects.iterator() ; itr.hasNext() ; ) {
      MigrationRole role = (MigrationRole)itr.next();
      String name = role.getName();
      if( _bVerbose ) {
        println("  > Business Role: " + name);
      }
      createBOIfNecessary(DomainConstants.TYPE_BUSINESS_ROLE,name,DASH1,PeopleConstants.VAULT,PeopleConstants.POLICY_BUSINESS_ROLE, EnoviaUser, EnoviaPrj,VOID,role);
    }
    for ( Iterator itr = projects.iterator() ; itr.hasNext() ; ) {
      MigrationRole role = (MigrationRole)itr.next();
      String name = role.getName();
      connectTree(DomainConstants.TYPE_BUSINESS_ROLE,name,DASH1,PeopleConstants.RELATIONSHIP_SUB_ROLE,_vplmroles, false);
    }
  }

  /**
   * For each "ctx::" role, the parents must give one organization, one project and one role;
   * otherwise the context is removed from _contexts, so createAssignments later ignores it. The
   * object and its three connections are created only when the context object does not exist yet.
   */
  private void createSecurityContexts() throws FrameworkException, MatrixException
  {
    Collection contexts = _contexts.values();
    println("  Number of security contexts to migrate = " + contexts.size());
    for( Iterator itr = contexts.iterator() ; itr.hasNext() ; ) {
      MigrationRole ctx = (MigrationRole)itr.next();
      String name = ctx.getName().substring(5);

{
    if( _bVerbose ) {
      println("  > Security Context: " + name);
    }
    
    boolean hasRole = false;
    boolean hasProject = false;
    boolean hasOrg = false;

    String role = VOID;
    String prj  = VOID;
    String org_type = VOID;
    String org_name = VOID;
    String org_rev  = VOID;

    // When several parents of the same kind exist, the last one read wins; a parent that is in
    // none of the maps is accepted as a role if a business role of that name exists.
    for( Iterator it = ctx.getParentsIterator() ; it.hasNext() ; ) {
      String parent = (String)it.next();
      if( _orgs.containsKey(parent) ) {
        // call to org API to get type and revision
        StringList ol = new StringList();
        ol.addElement(DomainConstants.SELECT_TYPE);
        ol.addElement(DomainConstants.SELECT_REVISION);
        // Organization type and revision are read from the database because the connection command
        // addresses the organization by type, name and revision.
        MapList ml = Organization.getOrganizations(_context, parent, ol, null);
        if( ml.size() > 0 ) {
          Map m = ml.get(0);
          if( m != null ) {
            org_type = (String)m.get(DomainConstants.SELECT_TYPE);
            org_name = parent;
            org_rev  = (String)m.get(DomainConstants.SELECT_REVISION);
            hasOrg   = true;
          }
        }
      } else if( _projects.containsKey(parent) ) {
        prj = parent;
        hasProject = true;
      } else if( _vplmroles.containsKey(parent) ) {
        role = parent;
        hasRole = true;
      } else {
        String found = execIdCmd(DomainConstants.TYPE_BUSINESS_ROLE,parent,DASH1,DomainConstants.SELECT_NAME);
        if( !found.isEmpty() ) {
          role = found;
          hasRole = true;
        }
      }
    }

    if( !hasRole || !hasProject || !hasOrg ) {
      println("WARNING: Invalid admin security context : " + name + " => IGNORED");
      itr.remove();
      continue;
    }

      // The three connections are made only right after creating the context, so an existing
      // context is never reconnected or repaired.
      try {
        start();
        if( createBOIfNecessary(PeopleConstants.TYPE_SECURITY_CONTEXT,name,DASH1,PeopleConstants.VAULT,PeopleConstants.POLICY_SECURITY_CONTEXT, EnoviaUser, EnoviaPrj,VOID,null) ) {
          execRelCmd(PeopleConstants.TYPE_SECURITY_CONTEXT,name,DASH1,org_type,org_name,org_rev,PeopleConstants.RELATIONSHIP_SECURITY_CONTEXT_ORGANIZATION,VOID);
          execRelCmd(PeopleConstants.TYPE_SECURITY_CONTEXT,name,DASH1,DomainConstants.TYPE_BUSINESS_ROLE,role,DASH1,PeopleConstants.RELATIONSHIP_SECURITY_CONTEXT_ROLE,VOID);
          execRelCmd(PeopleConstants.TYPE_SECURITY_CONTEXT,name,DASH1,PeopleConstants.TYPE_PNO_PROJECT,prj,DASH1,PeopleConstants.RELATIONSHIP_SECURITY_CONTEXT_PROJECT,VOID);
        }
        commit();
      } catch ( MatrixException ex ) {
        abort(ex);
      }
}

    }
  }

  /**
   * The parent select gives a single String for one parent and a StringList for several; both are
   * added to the MigrationRole.
   */
  private void manageParents( Map r, MigrationRole p) {
    Object obj = r.get("parent");      
    if( obj == null ) {
      return;
    }
    if( obj instanceof String) {
      p.addParent((String)obj);
    }
    else {
      StringList sl = (StringList)obj;
      for ( int j = 0 ; j < sl.size(); j++ ) {
        p.addParent(sl.get(j));
      }
    }
  }
  
  /**
   * Visibility comes from maturity, otherwise from vplm_readAbility, otherwise "Private"; only
   * projects without maturity are queued, e.g. readAbility "Public" gives visibility "Public" and
   * migrateRoles later sets maturity "public".
   */
  private void managePropertiesPrj( Map r, MigrationRole p) {
    manageProperties( r , p);
    String visibility = (String)r.get("maturity");
    if( visibility == null || visibility.length() <= 0 ) {
      visibility = (String)r.get("property[vplm_readAbility].value");
      if( visibility == null || visibility.length() <= 0 ) {
        visibility = "Private";
      }
      _projects2Migrate.add(p);
    }
    p.setVisibility(visibility);
  }
  
  /**
   * Copies the three property values unchanged, including nulls for missing properties.
   */
  private void manageProperties( Map r, MigrationRole p) {
    p.setSolution((String)r.get("property[SOLUTION].value"));
    p.setFamily((String)r.get("property[FAMILY].value"));
    p.setAccreditation((String)r.get("property[ACCREDITATION].value"));
  }
  
  /**
   * Removes every dash from the generated UUID and upper-cases it, e.g. "1a2b-3c4d" becomes
   * "1A2B3C4D".
   */
  private static String getNewUUIDString() {
    StringBuilder newUUID = new StringBuilder();
    String tmpUUID = com.calnera.jsystem.util.UUID.getNewUUIDString();
    StringTokenizer ST = new StringTokenizer(tmpUUID,"-");
    while (ST.hasMoreTokens()) {
    	newUUID.append(ST.nextToken());
    }
    return newUUID.toString().toUpperCase();
  }
  
  /**
   * Builds quoted "attribute" "value" pairs for security level, family, solution and, for
   * projects, visibility; each value is mapped through execTableCmd and the raw value is kept when
   * the mapping is empty. A missing solution writes VPM and also sets SOLUTION on the admin role.
   */
  private String buildExtra(MigrationRole role) throws FrameworkException, MatrixException
  {
    StringBuilder sb = new StringBuilder();

    // do ACCREDITATION
    String value = role.getAccreditation();
    if( !value.isEmpty() ) {
      String extraval = execTableCmd(_SECURITY_LEVEL, "Confidentiality", value);
      sb.append(SPACE);
      sb.append(QUOTE);
      sb.append(PropertyUtil.getSchemaProperty("attribute_SecurityLevel"));
      sb.append(QUOTE);
      sb.append(SPACE);
      sb.append(QUOTE);
      sb.append(extraval.isEmpty() ? value : extraval);
      sb.append(QUOTE);
    }

    // do FAMILY
    value = role.getFamily();
    if( !value.isEmpty() ) {
      String extraval = execTableCmd(_FAMILY, "Family", value);
      sb.append(SPACE);
      sb.append(QUOTE);
      sb.append(PropertyUtil.getSchemaProperty("attribute_PnOFamily"));
      sb.append(QUOTE);
      sb.append(SPACE);
      sb.append(QUOTE);
      sb.append(extraval.isEmpty() ? value : extraval);
      sb.append(QUOTE);
    }

    // do SOLUTION
    value = role.getSolution();
    if( !value.isEmpty() ) {
      String extraval = execTableCmd(_SOLUTION, "Solution", value);
      sb.append(SPACE);
      sb.append(QUOTE);
      sb.append(PropertyUtil.getSchemaProperty("attribute_PnOSolution"));
      sb.append(QUOTE);
      sb.append(SPACE);
      sb.append(QUOTE);
      sb.append(extraval.isEmpty() ? value : extraval);
      sb.append(QUOTE);
    }
    else {
      // no solution defined: default to VPM on both objects
      sb.append(SPACE);
      sb.append(QUOTE);
      sb.append(PropertyUtil.getSchemaProperty("attribute_PnOSolution"));
      sb.append(QUOTE);
      sb.append(SPACE);
      sb.append(QUOTE);
      sb.append(VPM_SOLUTION);
      sb.append(QUOTE);
      execMigrCmd2(role.getName());
    }

    // do VISIBILITY if project
    if( role.getType() == MigrationRole._gPRJ ) {

      value = role.getVisibility();
      if( !value.isEmpty() ) {
        String extraval = execTableCmd(_VISIBILITY, "Visibility", value);
        sb.append(SPACE);
        sb.append(QUOTE);
        sb.append(PropertyUtil.getSchemaProperty("attribute_PnOVisibility"));
        sb.append(QUOTE);
        sb.append(SPACE);
        sb.append(QUOTE);
        sb.append(extraval.isEmpty() ? value : extraval);
        sb.append(QUOTE);
      }
    
    }

    return sb.toString();
  }

  /**
   * For a project that already exists, an empty Visibility attribute is set to Private;
   * sub-project connections are made in a second pass so both ends exist.
   */
  private void createBusinessProjects() throws FrameworkException, MatrixException
  {
    Collection projects = _projects.values();

    println("  Number of projects to migrate = " + projects.size());
    for ( Iterator itr = projects.iterator() ; itr.hasNext() ; ) {

      MigrationRole p = (MigrationRole)itr.next();
      String name = p.getName();
{
      if( _bVerbose ) {
        println("  > Project: " + name);
      }
      if(! createBOIfNecessary(PeopleConstants.TYPE_PNO_PROJECT,name,DASH1,PeopleConstants.VAULT,PeopleConstants.POLICY_PNO_PROJECT,EnoviaUser,EnoviaPrj,VOID,p) ) {

        // project already exists: make sure its Visibility attribute is set, defaulting to Private
        String sElement = DomainObject.getAttributeSelect(PeopleConstants.ATTRIBUTE_VISIBILITY);
        String strVisibilityValue = execIdCmd(PeopleConstants.TYPE_PNO_PROJECT, name, DASH1, sElement);
        
        if( strVisibilityValue.equals(VOID) ) {
          execModBOCmd(PeopleConstants.TYPE_PNO_PROJECT, name, DASH1, QUOTE + PeopleConstants.ATTRIBUTE_VISIBILITY + QUOTE + SPACE + QUOTE + "Private" + QUOTE);
        }
      }
}
    }
    for ( Iterator itr = projects.iterator() ; itr.hasNext() ; ) {
      MigrationRole p = (MigrationRole)itr.next();
      String name = p.getName();
      connectTree(PeopleConstants.TYPE_PNO_PROJECT, name, DASH1, PeopleConstants.RELATIONSHIP_SUB_PROJECT, _projects, false);
    }
  }
  
  /**
   * For each person listed with assignments, the business Person object must exist; its existing
   * context connections are read once, lazily, and only missing connections to known security
   * contexts are added.
   */
  private void createAssignments() throws FrameworkException 
  {
    // retrieve all persons with at least one assignment
    String str = mqlCommand(LISTU, false);
    StringList l = split(str,SEP);
    println("  Number of persons to assign = " + l.size());
    
    for ( StringItr itr = new StringItr(l) ; itr.next() ; ) {
{

      l = split(itr.obj(),PIPE);
      
      if( l.size() <= 1 ) {
        continue;
      }
      String name = l.get(0);
      
      String id = execIdCmd(VPLMAdminUtil.TYPE_PERSON,name,DASH1,DomainConstants.SELECT_NAME);

      if( id.isEmpty() ) {
        println("WARNING: No Business Person found for : " + name + " => IGNORED");
        continue;
      }
      
      Set cnx = null;
      
      for ( int  i = 1 ; i < l.size() ; i++ ) {
        
        String ctx = l.get(i);
        
        if( _contexts.containsKey(ctx) ) {
          
          if( cnx == null) {
            cnx = execExpBOCmd(VPLMAdminUtil.TYPE_PERSON,name,DASH1,FROM,PeopleConstants.TYPE_SECURITY_CONTEXT,PeopleConstants.RELATIONSHIP_ASSIGNED_SECURITY_CONTEXT);
          }
          
          // strip the "ctx::" prefix
          ctx = ctx.substring(5);
          
          if( ! cnx.contains(ctx) ) {
            if( _bVerbose ) {
              println("  > Connecting \'"+ name +"\' to security context \'"+ ctx +"\'");
            }
            execRelCmd(VPLMAdminUtil.TYPE_PERSON, name, DASH1, PeopleConstants.TYPE_SECURITY_CONTEXT, ctx, DASH1,PeopleConstants.RELATIONSHIP_ASSIGNED_SECURITY_CONTEXT, VOID);
          }
          
        }
      }
}
    }
  }
  
  /**
   * Creates the marker as ON_GOING when it is missing and returns false only when it reads
   * FINISHED, so a phase interrupted while ON_GOING runs again in full on the next run.
   */
  private boolean startMigration(String markerName) 
  throws FrameworkException
  {
    String sElement = DomainObject.getAttributeSelect(MARKER_ATTRIBUTE_STATUS);
    
    String markerState = execIdCmd(MARKER_TYPE, markerName, DASH3, sElement);
    
    if (markerState.length() == 0) {
      execBOCmd(MARKER_TYPE, markerName, DASH3, VPLM_VAULT, MARKER_POLICY, EnoviaUser, EnoviaPrj, MARKER_ATTRIBUTE_STATUS + SPACE + MARKER_STATUS_ONGOING);

      // (re)read state
      markerState = execIdCmd(MARKER_TYPE, markerName, DASH3, sElement);
    }
    
    println("Marker is in "+markerState+" state");
    
  	if( markerState.equals(MARKER_STATUS_FINISHED) ) {
      println("\n\nThe DataBase is already migrated...\n\n");
  	  return false;
  	}
  	
  	return true;
  }
  
  /**
   * Throws when no marker status can be read, which run reports as an aborted migration; an
   * existing marker is set to FINISHED and read back for the message.
   */
  private void endMigration(String markerName) 
  throws FrameworkException
  {
    String sElement = DomainObject.getAttributeSelect(MARKER_ATTRIBUTE_STATUS);
    
    String markerState = execIdCmd(MARKER_TYPE, markerName, DASH3, sElement);
    
    if (markerState.length() == 0) {
      printerrln("Marker not found!");
      throw new FrameworkException("Marker not found!");
    }
    
  	if( !markerState.equals(MARKER_STATUS_FINISHED) ) {
      execModBOCmd(MARKER_TYPE, markerName, DASH3, MARKER_ATTRIBUTE_STATUS + SPACE + MARKER_STATUS_FINISHED);

      // (re)read state
      markerState = execIdCmd(MARKER_TYPE, markerName, DASH3, sElement);
  	}
  	
    println("Marker is in "+markerState+" state");
	  
  }
  
  /**
   * Looks the value up in the table cache; an unknown security level creates a "LEVEL<value>" row,
   * e.g. "3" gives object "ConfidentialityLEVEL3" with order 3, and an unknown family creates a
   * row ordered by the current row count and connects it under the "SolutionVPM" table object.
   * Unknown solution and visibility values are only forced to VPM and Private; a missing table
   * returns an empty string.
   */
  private String execTableCmd(int n, String table, String value)
  throws FrameworkException
  {
    initTableCmd();
    
    Map m = (Map)_all_tables_.get(table);

    if( m == null) {
      return VOID;
    }
    
    String name = (String)m.get(value);
    
    if( name == null) {
      // extra attributes
      String extra = extra4ref.format(new String[] { getNewUUIDString() }, new StringBuffer(), null).toString();
      extra += table + row_value + value;
      switch( n ) {
        case _SECURITY_LEVEL: 
        {
          name = "LEVEL" + value;
          String instextra = extra + row_name + name + row_order + value + row_type + "Integer";
          execBOCmd(tbl,table+name,DASH3,VPLM_VAULT,rscpolicy,EnoviaUser,EnoviaPrj,instextra);
          m.put(value, name);
          break;
        }
        case _FAMILY: 
        {
          name = value;
          String instextra = extra + row_name + name + row_order + (m.size()) + row_type + "String";
          execBOCmd(tbl,table+name,DASH3,VPLM_VAULT,rscpolicy,EnoviaUser,EnoviaPrj,instextra);
          String relextra = extra4ins + VPM_SOLUTION + UNDER + name + instorder;
          execRelCmd(tbl, "Solution" + VPM_SOLUTION, DASH3, tbl, table+name, DASH3, tblinst, relextra); 
          m.put(value, name);
          break;
        }
        case _SOLUTION: 
        {
          name = VPM_SOLUTION;
          println ("WARNING: Invalid solution \'"+value+"\' found on admin object => solution forced to " + VPM_SOLUTION + " on business object");
          break;
        }
        case _VISIBILITY: {
          name = "Private";
          println ("WARNING: Invalid visibility \'"+value+"\' found on admin object => visibility forced to Private on business object");
          break;
        }
      }
    }
    return name;
  }
  
  /**
   * Returns role, organization and project names in that order, resolved against the current
   * context; run reads only indices 1 and 2.
   */
  private StringList getSecurityContextComponents(String fullCtx) throws Exception
  {
    VPLMSecurityContext ctx = new VPLMSecurityContext(fullCtx);
    
    StringList result = new StringList();
    
    result.addElement(ctx.getRoleName(_context));
    result.addElement(ctx.getOrganizationName(_context));
    result.addElement(ctx.getProjectName(_context));
    
    return result;
  }
  
  private MessageFormat modifyAdminPersonEmail = new MessageFormat("modify person \"{0}\" enable email");
  
  /**
   * Each line of the listing is taken as a person name and gets its own start/commit step, so one
   * failing person is counted and the rest are still processed.
   */
  private void fixAdminPersonEmail() throws FrameworkException
  {
    
    String str = mqlCommand(LISTUWITHOUTEMAIL, false);
    StringList l = split(str,NL);

    println("  Number of person email to fix = " + l.size());
    for ( StringItr itr = new StringItr(l) ; itr.next() ; ) {
      String person = itr.obj();
      try {
        start();
        String[] args = {person}; 
        String modifyCommand = modifyAdminPersonEmail.format(args, new StringBuffer(), null).toString();
        mqlCommand(modifyCommand, true);
        commit();
      } catch (Exception ex) {
        abort(ex);
      }
    }
  }
  
  /**
   * Field 3 of each record is the proxy id; every environment and resource-management proxy gets
   * EnoviaPrj as its project.
   */
  private void fixProxyOwnership() throws FrameworkException {
    
    if (!PeopleUtil.arePnOResourcesInDB(_context)) {
      return;
    }

    String str = mqlCommand(LISTALLPROXIES, false);
    StringList l = split(str, SEP);
    println("  Number of proxies to migrate = " + l.size());
    for (StringItr itr = new StringItr(l); itr.next(); ) {
      
      l = split(itr.obj(), PIPE);
      if (l.size() < 4) {
        continue;
      }
      String id = l.get(3);
      execModifyOwnership(id);
    }
  }
  

}
