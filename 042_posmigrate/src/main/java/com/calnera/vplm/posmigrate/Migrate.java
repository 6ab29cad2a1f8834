/*
 * Migrates the administrative roles, projects, organizations and security contexts of a PLM
 * database into business objects and connections. It fills MQL command templates and either runs
 * them on a Context or, in file mode, writes every write command to an ".mql" file. run parses the
 * arguments, connects or uses the context it is given, then justDoIt runs the phases selected by
 * -po, -inst, -bo and -prj-app. collectAdminRoles must run first in each role-based phase, because
 * it fills the shared maps (_projects, _orgs, _contexts, _vplmroles) that the later steps read.
 * Writes go through start/commit/abort, which group commands into batched transactions, and marker
 * objects record finished phases so that a rerun skips them.
 */
package com.calnera.vplm.posmigrate;

import com.calnera.apps.common.Organization;
import com.calnera.apps.domain.DomainObject;
import com.calnera.apps.domain.util.FrameworkException;
import com.calnera.apps.domain.util.MapList;
import com.calnera.apps.domain.util.MqlUtil;
import com.calnera.apps.domain.util.PropertyUtil;
import com.calnera.jsystem.util.Sys;
import com.calnera.jsystem.util.UUID;
import com.calnera.vplm.posbusinessmodel.PeopleConstants;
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
import matrix.db.MQLCommand;
import matrix.db.MatrixWriter;
import matrix.db.Query;
import matrix.db.QueryIterator;
import matrix.util.MatrixException;
import matrix.util.StringItr;
import matrix.util.StringList;

/**
 * All working state (connection, flags, collected roles, transaction counter, reusable argument
 * arrays) lives in instance fields filled by run, so main builds a fresh instance for each run.
 */
public class Migrate {
    // ---------------------------------------
    // String constants
    // ---------------------------------------
    private static final String TYPE_PRJ = "Project";
    private static final String TYPE_ORG = "Organization";
    private static final String TYPE_CTX = "Security Context";
    private static final String TYPE_ROLE = "Role";
    private static final String HOST = "localhost";
    private static final String APPLI = "VPLM";
    private static final String VPM_SOLUTION = "VPM";
    private static final String VPLM_VAULT = "vplm";
    private static final String SYMB_VPLM_VAULT = "vault_vplm";
    private static final String ID = "id";
    private static final String FROM = "from";
    private static final String TO = "to";
    private static final String TRUE = "TRUE";
    private static final String CTX = "ctx::";
    private static final String PIPE = "|";
    private static final String STAR = "*";
    private static final String DOT = ".";
    private static final String SPACE = " ";
    private static final String UNDER = "_INST_";
    private static final String SEP = "^";
    private static final String SLASH = "/";
    private static final String DASH1 = "-";
    private static final String DASH3 = "---";
    private static final String VOID = "";
    private static final String NL = "\n";
    private static final String QUOTE = "\"";
    private static final String TILD = "~";
    /**
     * Optional environment setting; when present it restricts the person listing used by
     * createPersonProxies and createAssignments.
     */
    private static final String QUERY_PATTERN_PREFIX = Sys.getEnvEx("VPLMPosMigrateQueryPrefix");
    /**
     * With a prefix "ab" the pattern becomes "ab*"; without one every person matches "*".
     */
    private static final String QUERY_PATTERN = (QUERY_PATTERN_PREFIX != null) ? QUERY_PATTERN_PREFIX+STAR : STAR;
    /**
     * Each person record ends with "^" and its fields are split on "|": field 0 is the person name
     * and the remaining fields are the assigned role names, which is the layout
     * createPersonProxies and createAssignments index into.
     */
    private static final String LISTU = "list person "+QUERY_PATTERN+" select name assignment dump | recordseparator "+SEP;
    /**
     * Dump rows read type|name|revision|id|vaults, so migrateCompanies takes the id at index 3 and
     * the secondary vault list at index 4.
     */
    private static final String LISTCOMP = "temp query bus Company * * select id attribute[Secondary Vaults].value dump | recordseparator "+SEP;
    /**
     * Dump rows read type|name|revision|id; migrateResourceVersionIDs uses the id at index 3.
     */
    private static final String LISTALLPOSRSC = "temp query bus VPLMtyp/PLMPos* * * select id dump | recordseparator "+SEP;
    /**
     * Run just before ADDPRJAPPTOREF by cleanProjectApplicabilityMultiVal, inside one start/commit
     * pair, so the attribute is dropped from the reference type and then added back.
     */
    private static final String REMOVEPRJAPPFROMREF = "modify type VPLMtyp/PLMReference remove attribute VPLMatt/PLMReference/V_ProjectApplicability";
    private static final String ADDPRJAPPTOREF = "modify type VPLMtyp/PLMReference add attribute VPLMatt/PLMReference/V_ProjectApplicability";
	    /**
	     * Selects only deliverable connections still under the unsecured policy, so a rerun of
	     * migrateProjectResourceConnections finds only the ones not yet changed.
	     */
	    private static final String LISTPRC = "temp query bus VPLMtyp/PLMPosDeliverableCnx * * where \"policy == 'VPLM_UNSECURED_CX'\" select id dump | recordseparator "+SEP;
 	    private static final String rscpolicy = "VPLM_PosResourceRef";
	    private static final String tbl = "VPLMtyp/PLMPosAdminTableRef";
	    private static final String env = "VPLMtyp/PLMPosSettingsEnvironmentRef";
	    private static final String prm = "VPLMtyp/PLMPosProjectResourceMngtRef";
	    private static final String mxstg = "VPLMtyp/PLMPosSettingsRef";
	    private static final String tblinst = "VPLMrel/PLMPosAdminTableInst";
	    private static final String envinst = "VPLMrel/PLMPosSettingsEnvironmentInst";
	    private static final String prminst = "VPLMrel/PLMPosProjectResourceMngtInst";
	    /**
	     * Ends with an open quote: callers append the external ID and then either a closing QUOTE
	     * or instorder, which starts with the closing quote.
	     */
	    private static final String extra4ent = "VPLMatt/PLMEntity/V_sec_level 0 VPLMatt/PLMEntity/PLM_ExternalID \"";
	    /**
	     * Instance field rather than a constant; {0} takes a fresh version ID from
	     * getNewUUIDString, and the result ends inside the open external-ID quote left by
	     * extra4ent.
	     */
	    private MessageFormat extra4ref = new MessageFormat("VPLMatt/PLMReference/V_VersionID \"{0}\" "+extra4ent);
	    private static final String extra4stg = "VPLMatt/PLMPosSettingsRef/V_settings_type UserSettings ";
	    /**
	     * Each row_* fragment starts with the quote that closes the previous value and ends with
	     * the quote that opens the next one, so execTableCmd can chain them with bare values in
	     * between.
	     */
	    private static final String row_name = "\" VPLMatt/PLMPosAbstractTableRef/V_row_name \"";
	    private static final String row_order = "\" VPLMatt/PLMPosAdminTableRef/V_row_order \"";
	    private static final String row_type = "\" VPLMatt/PLMPosAdminTableRef/V_row_type \"";
	    private static final String row_value = "\" VPLMatt/PLMPosAdminTableRef/V_row_value \"";
	    /**
	     * Closes the last quoted value and sets the instance order to 0; used by connectTree and
	     * execTableCmd.
	     */
	    private static final String instorder = "\" VPLMatt/PLMPosResourceInst/V_order 0";
	    // ---------------------------------------
	    // Projects/orgs/roles/contexts speficic
	    // ---------------------------------------
	    private static final int _SECURITY_LEVEL = 0;
	    private static final int _FAMILY = 1;
	    private static final int _SOLUTION = 2;
	    private static final int _VISIBILITY = 3;
	    // ---------------------------------------
	    // Markers on business objects
	    // ---------------------------------------
	    private static final String MARKER_TYPE					= "VPLMDataMigration";
	    private static final String MARKER_NAME_BO				= "MigrateBO";
	    private static final String MARKER_NAME_PRJAPP			= "MigratePrjApp";
	    private static final String MARKER_NAME_CLEAN_PRJAPP	= "MigrateCleanPrjApp";
	    private static final String MARKER_ATTRIBUTE_STATUS		= "VPLMsys/MigrationStatus";
	    private static final String MARKER_STATUS_ONGOING		= "ON_GOING";
	    private static final String MARKER_STATUS_FINISHED		= "FINISHED";
	    private static final String MARKER_POLICY				= "VPLMDataMigration_Policy";
    // ---------------------------------------
    // Command line argument positions
    // ---------------------------------------
    private static final int _gnNONE = -1;
    private static final int _gnUSER = 0;
    private static final int _gnPWD	 = 1;
    private static final int _gnCTX	 = 2;
    private static final int _gnURL	 = 3;
    private static final int _gnFILE = 4;
    private static final int _gnSAVE = 5;
    private static final int _gnLOG  = 6;

    /**
     * Either the context passed to run or one run creates and connects itself (then _doConnect is
     * set so it is disconnected at the end).
     */
    private Context _context		= null;
    /**
     * Owner for every add bus and connect command; EnoviaOrg and EnoviaPrj come from the security
     * context given on the command line and fill the organization and project slots.
     */
    private String EnoviaUser	=  null;
    private String EnoviaOrg	=  null;
    private String EnoviaPrj	=  null;

    /**
     * _writer wraps this stream when run gets no context; println also copies every line to _log
     * when a log file is open.
     */
    private PrintStream Output = System.out;
    private BufferedWriter _writer = null;
    /**
     * Non-null switches the whole class to file mode: write commands go to _fAllCmd, and
     * start/commit/abort do nothing with transactions.
     */
    private String TclOutputBaseName = null;
    /**
     * Counter for numbered file names in openOutputStream; only used when no name suffix is given.
     */
    private long TclOutputNumber = 0;
    private FileOutputStream _log = null;
    private PrintStream _fAllCmd = null;
    // -------------------
    // Task Phases
    // -------------------
    private boolean doCommit = true;
    /**
     * run resets this and _doInstances to false before parsing, and sets _doPnO again only when no
     * phase flag is given.
     */
    private boolean _doPnO = true;
    private boolean _doBO = false;
    private boolean _doPrjApp = false;
    private boolean _doInstances = false;
    private boolean _doConnect = false;
    private boolean _bVerbose = false;
    /**
     * Incremented by abort for every failed command; a non-zero count makes run return 1.
     */
    private int errors = 0;

    /**
     * Number of start calls since the last real commit; commit only commits once it exceeds maxTX,
     * so up to 257 commands share one transaction.
     */
    private int nbTX = 0;
    private static final int maxTX = 256;

    // --------------------------------------------------------------
    // Reusable argument arrays for the MessageFormat commands
    private String[] args11	={SPACE,SPACE,SPACE,SPACE,SPACE,SPACE,SPACE,SPACE,SPACE,SPACE,SPACE};
    private String[] args9	={SPACE,SPACE,SPACE,SPACE,SPACE,SPACE,SPACE,SPACE,SPACE};
    private String[] args6	={SPACE,SPACE,SPACE,SPACE,SPACE,SPACE};
    private String[] args4	={SPACE,SPACE,SPACE,SPACE};
    private String[] args2	={SPACE,SPACE};
    /**
     * Table external ID (for example "Family") mapped to a map from row value to row name; loaded
     * once by initTableCmd and extended by execTableCmd.
     */
    private final Map _all_tables_ = new HashMap();
    /**
     * Only roles whose type property is one of the four known types; migrateRoles removes that
     * property from them.
     */
    private final List _roles2Migrate = new ArrayList();
    /**
     * Projects without a maturity, filled by managePropertiesPrj; migrateRoles writes their
     * visibility back as maturity.
     */
    private final List _projects2Migrate = new ArrayList();
    /**
     * These four maps are keyed by admin role name and hold the MigrationRole built by
     * collectAdminRoles; later phases test membership in them to decide what a parent or
     * assignment is.
     */
    private final Map _contexts = new HashMap();
    private final Map _projects = new HashMap();
    private final Map _orgs = new HashMap();
    private final Map _vplmroles = new HashMap();

    /**
     * The text from MigrationRole.getModifyProperty is placed between the role name and the
     * removal of the type property.
     */
    private MessageFormat migrCmd	= new MessageFormat("modify role \"{0}\" {1} remove property type ");
    /**
     * A write command, so in file mode it is only written out and the empty string is returned.
     */
    private String execMigrCmd(String role,String itf) throws FrameworkException {
	args2[0] = role;
	args2[1] = itf;
	StringBuffer cmd = migrCmd.format(args2,new StringBuffer(),null);
	return mqlCommand(cmd.toString(),true);
    }
    
    /**
     * Sets the role maturity; migrateRoles passes the project visibility in lower case.
     */
    private MessageFormat migrCmd3	= new MessageFormat("modify role \"{0}\" maturity \"{1}\" ");
    private String execMigrCmd3(String role,String maturity) throws FrameworkException {
	args2[0] = role;
	args2[1] = maturity;
	StringBuffer cmd = migrCmd3.format(args2,new StringBuffer(),null);
	return mqlCommand(cmd.toString(),true);
    }
    
    /**
     * Called from buildExtra when a role has no solution, so the admin role gets the same VPM
     * solution forced on its business object.
     */
    private String execMigrCmd2(String role) throws FrameworkException {
	return mqlCommand("modify role \""+role+"\" property SOLUTION value "+VPM_SOLUTION,true);
    }
    
    /**
     * The trailing "dump |" gives type|name|revision|value rows.
     */
    private MessageFormat printIdCmd	= new MessageFormat("temp query bus \"{0}\" \"{1}\" \"{2}\" select \"{3}\" dump |");
    /**
     * Always executed, even in file mode, because write is false. With exactly four fields the
     * fourth (the selected value) is returned; "T|N|R|" splits to [T,N,R,""] and yields the empty
     * string. No match gives empty output, which is returned as is, so callers read an empty
     * result as "not found" or "no value".
     */
    private String execIdCmd(String type, String name, String revision, String select) throws FrameworkException {
	args4[0] = type;
	args4[1] = name;
	args4[2] = revision;
	args4[3] = select;
	StringBuffer cmd = printIdCmd.format(args4,new StringBuffer(),null);
	String retour = mqlCommand(cmd.toString(),false);
	StringList l = split(retour,PIPE);
	if (l.size() == 4)
	    retour = (String)l.get(3);
	return retour;
    }
    
    private MessageFormat addBOCmd	= new MessageFormat("add bus \"{0}\" \"{1}\" \"{2}\" vault \"{3}\" policy \"{4}\" owner \"{5}\" organization \"{6}\" project \"{7}\" {8}");
    /**
     * Owner, organization and project come from the run's fields. A failure is caught, logged and
     * counted by abort, and the method returns the empty string instead of throwing, so callers
     * keep going.
     */
    private String execBOCmd(String type, String name, String revision, String vault, String policy, String extra) throws FrameworkException {
	String retour = VOID;
	args9[0] = type;
  	args9[1] = name;
  	args9[2] = revision;
  	args9[3] = vault;
  	args9[4] = policy;
  	args9[5] = EnoviaUser;
  	args9[6] = EnoviaOrg;
  	args9[7] = EnoviaPrj;
  	args9[8] = extra;
  	StringBuffer cmd = addBOCmd.format(args9,new StringBuffer(),null);
  	try {
  	    start();
  	    retour = mqlCommand(cmd.toString(),true);
  	    commit();
  	} catch(Exception e) {
  	    abort(e);
  	}
	return retour;
    }
    
    private MessageFormat modBOCmd	= new MessageFormat("mod bus \"{0}\" \"{1}\" \"{2}\" {3}");
    /**
     * Same transaction and error handling as execBOCmd; extra carries the attribute name/value
     * pairs to set.
     */
    private String execModBOCmd(String type, String name, String revision, String extra) throws FrameworkException {
	String retour = VOID;
	args4[0] = type;
  	args4[1] = name;
  	args4[2] = revision;
  	args4[3] = extra;
  	StringBuffer cmd = modBOCmd.format(args4,new StringBuffer(),null);
  	try {
  	    start();
  	    retour = mqlCommand(cmd.toString(),true);
  	    commit();
  	} catch(Exception e) {
  	    abort(e);
  	}
	return retour;
    }

    /**
     * direction is the FROM or TO keyword; rows are separated by "^" and their fields by "|".
     */
    private MessageFormat expBOCmd	= new MessageFormat("expand bus \"{0}\" \"{1}\" \"{2}\" {3} type \"{4}\" relationship \"{5}\" dump | recordsep ^");
    /**
     * Returns the set of the fifth field (the connected object's name) of each six-field row. A
     * failed expand is treated like no connections, so the result is an empty set and every
     * candidate looks unconnected.
     */
    private Set execExpBOCmd(String type, String name, String revision, String direction, String reltyp, String relname) throws FrameworkException {
	Set st = new HashSet();
	args6[0] = type;
  	args6[1] = name;
  	args6[2] = revision;
  	args6[3] = direction;
  	args6[4] = reltyp;
  	args6[5] = relname;
  	StringBuffer cmd = expBOCmd.format(args6,new StringBuffer(),null);
	String retour;
	try {
	    retour = mqlCommand(cmd.toString(),false);
	} catch (Exception ce) {
	    retour = VOID;
	}
	StringList ligne = split(retour,SEP);
	StringItr itr = new StringItr(ligne);
	while (itr.next()) {
	    String row = itr.obj();
	    StringList result = split(row,PIPE);
	    if (result.size() == 6)
		st.add(result.get(4));
	}
	return st;
    }
    
    /**
     * Placeholders are positional, not in command order: {0}-{2} is the from object, {3}-{5} the
     * to object and {6} the relationship type.
     */
    private MessageFormat addRelCmd	= new MessageFormat("connect bus \"{0}\" \"{1}\" \"{2}\" relationship \"{6}\" to \"{3}\" \"{4}\" \"{5}\" owner \"{7}\" organization \"{8}\" project \"{9}\" {10}");
    /**
     * Each connection gets the run user, organization and project; failures are counted by abort
     * and return the empty string.
     */
    private String execRelCmd(String ftype, String fname, String frevision, String ttype, String tname, String trevision, String reltyp, String extra) throws FrameworkException {
	String retour = VOID;
	args11[0] = ftype;
  	args11[1] = fname;
  	args11[2] = frevision;
  	args11[3] = ttype;
  	args11[4] = tname;
  	args11[5] = trevision;
  	args11[6] = reltyp;
  	args11[7] = EnoviaUser;
  	args11[8] = EnoviaOrg;
  	args11[9] = EnoviaPrj;
  	args11[10] = extra;
  	StringBuffer cmd = addRelCmd.format(args11,new StringBuffer(),null);
  	try {
  	    start();
  	    retour = mqlCommand(cmd.toString(),true);
  	    commit();
  	} catch (Exception e) {
  	    abort(e);
  	}
	return retour;
    }
    
    /**
     * {0} fills both the queried type and the attribute that holds the row value; dump rows read
     * type|name|revision|externalId|rowName|rowValue.
     */
    private MessageFormat getTables = new MessageFormat("temp query bus VPLMtyp/{0} * --- select "+
  				" attribute[VPLMatt/PLMEntity/PLM_ExternalID] "+
  				" attribute[VPLMatt/PLMPosAbstractTableRef/V_row_name] "+
  				" attribute[VPLMatt/{0}/V_row_value] dump | recordsep "+SEP);
    /**
     * Loads both table types only while the cache is empty. A failing query is swallowed, leaving
     * whatever output was gathered, and a still-empty cache is retried on the next call.
     */
    private void initTableCmd() throws FrameworkException {
  	if ( ! _all_tables_.isEmpty())
  	    return;
  	String retour = VOID;
  	try {
  	    StringBuffer cmd = getTables.format(new String[] {"PLMPosAdminTableRef"},new StringBuffer(),null);
  	    retour = mqlCommand(cmd.toString(),false);
  	    cmd = getTables.format(new String[] {"PLMPosTableRef"},new StringBuffer(),null);
  	    retour += mqlCommand(cmd.toString(),false);
  	} catch (Exception e) {
  	}
  	StringList ligne = split(retour,SEP);
  	StringItr itr = new StringItr(ligne);
  	while (itr.next()) {
  	    String row = itr.obj();
  	    StringList result = split(row,PIPE);
  	    // Only complete six-field rows are used; each is filed under its external ID, which is the
  	    // table name execTableCmd looks up.
  	    if (result.size() == 6) {
  		String extname = (String)result.get(3);
  		Map qry = (Map)_all_tables_.get(extname);
  		if (qry == null) {
  		    qry = new HashMap();
  		    _all_tables_.put(extname,qry);
  		}
  		// Keyed by row value, so execTableCmd turns an old admin value into the row name stored on
  		// business objects.
  		qry.put(result.get(5),result.get(4));
  	    }
  	}
    }
    
    private MessageFormat getMAOVectorCmd = new MessageFormat(" print bus \"{0}\" select ownership[-|{1}|Project Applicability Vector] dump ");
    private MessageFormat addPrjToMAOVectorCmd = new MessageFormat(" modify bus \"{0}\" add ownership \"-\" \"{1}\" for \"Project Applicability Vector\" as read,show,checkout,toconnect,todisconnect ");
    /**
     * Reads the ownership entry first and returns when it already reports TRUE, so rerunning the
     * migration adds no duplicate ownership.
     */
    private void execAddProjectToMultiAccessOwnershipVectorCmd(String physicalId, String project) throws FrameworkException {
	args2[0] = physicalId;
	args2[1] = project;
	StringBuffer cmd = getMAOVectorCmd.format(args2,new StringBuffer(),null);
	if (TRUE.equalsIgnoreCase(mqlCommand(cmd.toString(),false)))
	    return;
	cmd = addPrjToMAOVectorCmd.format(args2,new StringBuffer(),null);
	try {
	    start();
	    mqlCommand(cmd.toString(),true);
	    commit();
	} catch (Exception e) {
	    abort(e);
	}
    }
    
    /**
     * id is inserted unquoted into the command; run inside its own start/commit pair like the
     * other single writes.
     */
    private void execChangeProjectResourceConnectionPolicyCmd(String id) throws FrameworkException {
	String cmd = " modify bus "+id+" policy VPLM_PosDeliverableCnx ";
  	try {
  	    start();
  	    mqlCommand(cmd,true);
  	    commit();
  	} catch (Exception e) {
  	    abort(e);
  	}
    }
    
    /**
     * Gives the object a fresh version ID built by getNewUUIDString.
     */
    private void execModVVersionIDCmd(String id) throws FrameworkException {
	String cmd = " modify bus "+id+" VPLMatt/PLMReference/V_VersionID \""+getNewUUIDString()+"\" ";
  	try {
  	    start();
  	    mqlCommand(cmd,true);
  	    commit();
  	} catch (Exception e) {
  	    abort(e);
  	}
    }
    
    /**
     * Sets the whole Secondary Vaults value, so the caller passes the complete list including the
     * vault being added.
     */
    private MessageFormat addSecondaryVaultCmd = new MessageFormat(" modify bus \"{0}\" \"Secondary Vaults\" \"{1}\" ");
    /**
     * Wraps the list in tildes to test whole names. "vault_a" gives "~vault_a~", then
     * "~vault_a~vault_vplm~", and after trimming both ends "vault_a~vault_vplm". An empty list
     * goes "~~" to "~vault_vplm" and the extra leading tilde is dropped, giving "vault_vplm". A
     * list that already holds the vault is rewritten unchanged.
     */
    private void execAddSecondaryVaultVplmIfNecessary(String company, String vaults) throws FrameworkException {
	args2[0] = company;
	vaults = TILD + vaults + TILD;
	if (vaults.indexOf(TILD+SYMB_VPLM_VAULT+TILD) < 0)
	    vaults += SYMB_VPLM_VAULT + TILD;
	vaults = vaults.substring(0,vaults.length()-1);
	vaults = vaults.substring(1,vaults.length());
	if (vaults.indexOf(TILD) == 0)
	    vaults = vaults.substring(1,vaults.length());
	args2[1] = vaults;
	StringBuffer cmd = addSecondaryVaultCmd.format(args2,new StringBuffer(),null);
  	try {
  	    start();
  	    mqlCommand(cmd.toString(),true);
  	    commit();
  	} catch (Exception e) {
  	    abort(e);
  	}
    }
    
    /**
     * A null context makes run connect with the user, password and context from the arguments; the
     * process exit code is run's result.
     */
    public static void main(java.lang.String[] args) {
	int r = 0;
	Migrate mig = new Migrate();
	r= mig.run(null,args);
	System.exit(r);
    }

    /**
     * Flushes because the text is buffered in _writer, which may wrap the server writer.
     */
    private void usage() {
	println("--------------------------------------------------------------");
	println(" USAGE : VPLMPosMigrate.{bat|sh} user pwd ctx [url] [[-f] file] [save]");
	println("                                 [-v] [-log logfile] [-po] [-inst] [-bo] [-prj-app]");
	println("--------------------------------------------------------------");
	println("  user : user name          (mandatory)");
	println("   pwd : user password      (mandatory)");
	println("   ctx : user admin context (mandatory)");
	println("   url : server url         (optional, default : "+HOST+")");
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
	println("  VPLMPosMigrate.bat me secret VPLMAdmin... - log.tcl");
	println("  VPLMPosMigrate.sh me secret VPLMAdmin... - - false");
	println("--------------------------------------------------------------");
	try {
	    _writer.flush();
	} catch (IOException e) { }
    }

    /**
     * Returns 0 on success and 1 when arguments are too few, any command failed or an exception
     * aborted the run. Plain arguments fill positions in order (user, password, context, url,
     * file, save), and flags such as -ctx, -f or -log move the next plain argument into their own
     * position. For example "u p R.O.P - out" sets user u, password p, context "ctx::R.O.P", keeps
     * localhost and opens "outAll.mql".
     */
    public int run(Context context, java.lang.String[] args) {
	int r = 0;
		
        // Standalone runs print to Output; when called with a context the text goes through a
        // MatrixWriter on that context.
        _writer = (context == null)
                    ? new BufferedWriter(new OutputStreamWriter(Output))
                    : new BufferedWriter(new MatrixWriter(context));
		
	try {
	    if (args.length < 3) {
		println("===========================================================");
		println(" ERROR: Too few arguments!!!                               ");
		usage();
		println("===========================================================");
		return 1;
	    } else {
		println("===========================================================");
		println(" Arguments:");
		
		String p_w_d	= "";
		String url		= HOST;
		String CTX 		= "";
		int last = _gnUSER;
		// Cleared so that only the flags given select phases; the default is restored after
		// parsing.
		_doPnO			= false;
		_doInstances	= false;
		for (int i=0; i<args.length; i++) {
		    println(" > Arg["+i+"] = "+args[i]);
		    
		    if ("-h".equals(args[i])) {
			usage();
			return 0;
		    } else if ("-ctx".equals(args[i])) {
			last = _gnCTX;
		    } else if ("-f".equals(args[i])) {
			last = _gnFILE;
		    } else if ("-nocommit".equals(args[i])) {
			last = _gnLOG;
			doCommit = false;
		    } else if ("-log".equals(args[i])) {
			last = _gnLOG;
		    } else if ("-po".equals(args[i])) {
			_doPnO			= true;
    		} else if ("-inst".equals(args[i])) {
    		    _doInstances	= true;
    		} else if ("-bo".equals(args[i])) {
    			_doBO			= true;
    		} else if ("-prj-app".equals(args[i])) {
    			_doPrjApp		= true;
    		} else if ("-v".equals(args[i])) {
			_bVerbose		= true;
		    } else {
			switch (last) {
			case _gnUSER:
			    EnoviaUser=args[i];
			    last = _gnPWD;
			    break;
			case _gnPWD:
			    p_w_d=args[i];
			    last = _gnCTX;
			    break;
			case _gnCTX:
			    CTX=args[i];
			    // The context name must carry the "ctx::" prefix for the connection role and for
			    // getSecurityContextComponents.
			    if ( ! CTX.startsWith(Migrate.CTX)) {
				CTX = Migrate.CTX+CTX;
			    }
			    last = _gnURL;
			    break;
			case _gnURL:
			    // A dash keeps the default value; the same rule applies to the file and save
			    // positions.
			    if ( ! DASH1.equals(args[i])) {
				url=args[i];
			    }
			    last = _gnFILE;
			    break;
			case _gnFILE:
			    if ( ! DASH1.equals(args[i])) {
				TclOutputBaseName=args[i];
				// From here on every write command goes to this file instead of the database.
				_fAllCmd = openOutputStream("All");
			    }
			    last = _gnSAVE;
			    break;
			case _gnSAVE:
			    if ( ! DASH1.equals(args[i])) {
				// Any text other than "true" in any letter case turns committing off.
				doCommit=Boolean.valueOf(args[i]).booleanValue();
			    }
			    last = _gnNONE;
			    break;
			case _gnLOG:
			    {
				String LogFile=args[i];
				try {
				    // Opened in append mode; a failure to open is ignored and the run continues
				    // without a log.
				    _log = new FileOutputStream(LogFile,true);
				} catch (IOException ioe) {
				}
				last = _gnNONE;
			    }
			    break;
			default:
			    break;
			}
		    }
		}
		
		// With no phase flag at all, only the P&O upgrade runs.
		if ( (!_doPnO) && (!_doInstances) && (!_doBO) && (!_doPrjApp) ) {
		    _doPnO = true;
		}
		
		println("===========================================================");
		println(" MIGRATION STARTING...");
		long start = System.currentTimeMillis();
		
		_context = context;
		// Only a self-created context is connected here, with the command-line context as its
		// role.
		if (_context == null) {
		    _doConnect = true;
		    _context = 	new Context(url);
		    _context.setUser(EnoviaUser);
		    _context.setPassword(p_w_d);
		    _context.setRole(CTX);
		    _context.connect();
		}
		_context.setApplication(APPLI);
		
		// Index 1 is the organization and index 2 the project; both are reused as organization and
		// project of every created object and connection.
		StringList comp = getSecurityContextComponents(CTX);
		EnoviaOrg = (String)comp.get(1);
		EnoviaPrj = (String)comp.get(2);
		
		// In no-commit mode this one transaction wraps all work: start and commit skip their own
		// transaction handling, and it is aborted right after justDoIt.
		if ( ! doCommit)
		    _context.start(true);

		justDoIt();
		
		if ( ! doCommit)
		    _context.abort();
		
		// Commits the last batch left open by the batching in start/commit.
		if (doCommit && _context.isTransactionActive())
		    _context.commit();
		
		long end = System.currentTimeMillis();

		println("-----------------------------------------------------------");
		if (errors>0) {
		    printerrln(" MIGRATION ENDED WITH "+errors+" ERRORS");
		    r = 1;
		} else {
		    println(" MIGRATION ENDED SUCCESSFULLY");
		}
		println("  Duration "+((end-start)/1000)+" seconds");
		println("===========================================================");
	    }
	}
	catch (Exception exc) {
	    printerrln("===========================================================");
	    printerrln(" ERROR: Exception <"+exc.getMessage()+">");
	    printerrln("-----------------------------------------------------------");
	    exc.printStackTrace(System.err);
	    printerrln("-----------------------------------------------------------");
	    printerrln(" MIGRATION ABORTED");
	    printerrln("===========================================================");
	    r = 1;
		    
	    try
	    {
		// Rolls back the uncommitted batch, or the whole run in no-commit mode, when an exception
		// escaped justDoIt.
		if (_context != null && _context.isTransactionActive())
		    _context.abort();
	    }
	    catch (MatrixException toIgnore)
	    {  
	    }
	}
	finally
	{
	    try
	    {
		// A context supplied by the caller is left connected.
		if (_doConnect && _context.isConnected())
		    _context.disconnect();
	    }
	    catch (MatrixException toIgnore)
	    {  
	    }
	}
	
	closeOutputStream(_fAllCmd);
	
        if (_log != null)
        {
	    try {
                _log.close();
            } catch (Exception e) {
	    }
        }
	
	try {
	    _writer.flush();
	} catch (IOException e) { }
	return r;
    }
    
    // ====================================================================

    private void justDoIt() throws FrameworkException {
	// --------------------------
	// Upgrade of the P&O admin objects
	// --------------------------
	if (_doPnO) {
	    // Fills the role maps that migrateRoles, createProjectProxies and createPersonProxies
	    // read.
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
	
	// --------------------------
	// Upgrade of the PLM instances
	// --------------------------
	if (_doInstances) {
	    println("-----------------------------------------------------------");
	    println(" MIGRATING RELATIONSHIPS...");
	    migrateInstances();
	}
	
	// --------------------------
	// Migration to P&O business objects
	// --------------------------
	if (_doBO) {
	    // startMigration returns false once the marker is FINISHED, so the whole phase is skipped
	    // on a rerun.
	    if (startMigration(MARKER_NAME_BO)) {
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
	
		// Reached whenever no exception escaped the phase; commands that failed inside it are only
		// counted in errors and do not keep the marker from being set to FINISHED.
		endMigration(MARKER_NAME_BO);
	    }
	}
	
	// --------------------------
	// Migration of the project applicability
	// --------------------------
	if (_doPrjApp) {
	    if (startMigration(MARKER_NAME_PRJAPP)) {
		collectAdminRoles();
		
		println("-----------------------------------------------------------");
		println(" UPGRADING ADMIN ROLES...");
		migrateRoles();
		
		println("-----------------------------------------------------------");
		println(" MIGRATING BUSINESS PROJECTS...");
		createBusinessProjects();

		println("-----------------------------------------------------------");
		println(" MIGRATING PROJECT APPLICABILITY...");
		// Copies the extra applicability values into ownership before the cleaning phase below
		// drops the attribute values, so this order must be kept.
		migrateProjectApplicabilityVectorsFromMultiVal();

		println("-----------------------------------------------------------");
		println(" MIGRATING PROJECT RESOURCE CONNECTIONS...");
		migrateProjectResourceConnections();
		endMigration(MARKER_NAME_PRJAPP);
	    }
	    // Uses its own marker, so the cleaning steps still run when the first -prj-app marker is
	    // already finished.
	    if (startMigration(MARKER_NAME_CLEAN_PRJAPP)) {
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
    }

    /**
     * Sorts each non-hidden admin role into organization (type 1), project (type 2), security
     * context (type 3) or VPLM role (type 0). Roles with one of the four known type properties are
     * also queued in _roles2Migrate. Roles without such a property are classified from the
     * isanorg/isaproject flags, then from a name with two dots, then from their ancestors, and
     * never queued.
     */
    private void collectAdminRoles() throws FrameworkException {
	StringList		objectSelects = new StringList();
	objectSelects.addElement("name");
	objectSelects.addElement("isanorg");
	objectSelects.addElement("isaproject");
	objectSelects.addElement("property[type].value");
	objectSelects.addElement("parent");
	objectSelects.addElement("ancestor");
	objectSelects.addElement("property[ACCREDITATION].value");
	objectSelects.addElement("property[SOLUTION].value");
	objectSelects.addElement("property[FAMILY].value");
	objectSelects.addElement("maturity");
	objectSelects.addElement("property[vplm_readAbility].value");
	objectSelects.addElement("hidden");

	// Get all the admin roles
	MapList roles	= VPLMAdminUtil.getAllAdminRoles(_context, objectSelects);

	if ( (roles == null) || (roles.size() == 0) ) {
	    return;
	} else {
	    Map map = null;
	    for (Iterator it = roles.iterator(); it.hasNext(); ) {
		map = (Map)it.next();
		// Hidden roles are left out of every map and every later phase.
		if (TRUE.equalsIgnoreCase((String)map.get("hidden")))
		    continue;

		String name 	= (String)map.get("name");
		MigrationRole role = new MigrationRole(name);

		boolean isOrg			= TRUE.equalsIgnoreCase((String)map.get("isanorg"));
		boolean isProject		= TRUE.equalsIgnoreCase((String)map.get("isaproject"));

		String type				= (String)map.get("property[type].value");
		// Missing, empty or unknown type property: classify from other data, and leave the role
		// out of _roles2Migrate.
		if ( (type == null) || (type.length() <= 0 ) || ( !( 	type.equals(TYPE_CTX) ||
									type.equals(TYPE_ROLE) ||
									type.equals(TYPE_PRJ) ||
									type.equals(TYPE_ORG) ) )) {
		    if ( isProject || isOrg ) {
			if (_bVerbose) {
			    println("  > [done] "+name+" = "+isOrg+"/"+isProject+" type=["+type+"]");
			}
			if (isProject) {
			    // project
			    role.setType(2);
			    manageParents(map,role);
			    managePropertiesPrj(map,role);
			    _projects.put(name,role);
			} else {
			    // organization
			    role.setType(1);
			    _orgs.put(name,role);
			}
		    } else {
			boolean isContext = false;
			// Strips the five-character "ctx::" prefix before testing the dot pattern.
			String simpleName = name.startsWith(CTX) ? name.substring(5) : name;
			final int dot1 = simpleName.indexOf(DOT);
			// A context name needs a non-empty first part and a non-empty middle part: "R.O.P" has
			// dots at 1 and 3 and qualifies, while "R..P" has dots at 1 and 2 and does not.
			if (dot1 > 0) {
			    final int dot2 = simpleName.indexOf(DOT,dot1+1);
			    if (dot2 > dot1+1) {
				isContext = true;
			    }
			}
			if (isContext) {
			    // security context
			    role.setType(3);
			    manageParents(map,role);
			    _contexts.put(name,role);	
			} else {
			    // potential VPLM Role
			    Object ancestor = map.get("ancestor");
			    if (ancestor instanceof StringList) {
				StringList ancestors = (StringList)ancestor;
				// Descendants of "VPLM Matrix User" count as VPLM roles, but the two base roles
				// themselves never do.
				if ( ( ! ("VPLM Matrix User".equals(name) || "VPLM Matrix Administrator".equals(name)) ) &&
				     ancestors.contains("VPLM Matrix User")) {
				    // VPLM Role
				    role.setType(0);
				    manageParents(map,role);
				    manageProperties(map,role);
					  
				    _vplmroles.put(name,role);
				}
			    }
			}
			if (_bVerbose) {
			    println("  > [skip] "+name+" context=["+isContext+"]");
			}
		    }
		    // Roles classified above are kept in the maps but not queued in _roles2Migrate.
		    continue;
		}

		// Only roles with a recognised type property reach this point and get their type property
		// removed in migrateRoles.
		_roles2Migrate.add(role);
		if (_bVerbose) {
		    println("  > [ok  ] "+name+" = "+isOrg+"/"+isProject+" type=["+type+"]");
		}
		
		if (type.equals(TYPE_CTX)) {
		    // security context
		    role.setType(3);
		    manageParents(map,role);
		    _contexts.put(name,role);	
		} else if (type.equals(TYPE_PRJ)) {
		    // project
		    role.setType(2);
		    manageParents(map,role);
		    managePropertiesPrj(map,role);
		    _projects.put(name,role);
		} else if (type.equals(TYPE_ORG)) {
		    // organization
		    role.setType(1);
		    _orgs.put(name,role);
		} else if (type.equals(TYPE_ROLE)) {
		    // VPLM role
		    role.setType(0);
		    manageParents(map,role);
		    manageProperties(map,role);
		    _vplmroles.put(name,role);
		}
	    }
	}
    }
    
    
    /**
     * First removes the type property from each queued role, then writes the visibility of each
     * project without maturity back as its maturity, lower-cased (for example "Private" becomes
     * "private").
     */
    private void migrateRoles() throws FrameworkException {
	println("  Number of admin roles to migrate = "+_roles2Migrate.size());
	MigrationRole value;
	for (Iterator it=_roles2Migrate.iterator();it.hasNext();) {
	    value = (MigrationRole)it.next();
	    execMigrCmd(value.getName(),value.getModifyProperty());
	}
	println("  Number of admin projects to migrate = "+_projects2Migrate.size());
	for (Iterator it=_projects2Migrate.iterator();it.hasNext();) {
	    value = (MigrationRole)it.next();
	    execMigrCmd3(value.getName(),value.getVisibility().toLowerCase());
	}
    }

    /**
     * Sets owner, organization and project of the PLM instances from their V_user, V_organization and V_project attributes.
     * @throws FrameworkException 
     */
    private void migrateInstances() throws FrameworkException {
    	// Builds one Tcl script that copies V_user, V_organization and V_project into owner,
    	// organization and project of every PLM instance connection where any of those three is
    	// empty, so a rerun only touches connections still missing a value.
    	StringBuilder migrateInstanceScript = new StringBuilder();
    	
    	migrateInstanceScript.append("tcl;\n");
    	migrateInstanceScript.append("eval {\n");
    	migrateInstanceScript.append("    set relationships [mql query connection type \"VPLMrel/PLMInstance\" where \"interface.kindof\\[VPLMitf/PLMInstance\\] == true && (owner == '' || organization == '' || project == '')\" select id attribute\\[VPLMatt/PLMEntity/V_user\\] attribute\\[VPLMatt/PLMEntity/V_organization\\] attribute\\[VPLMatt/PLMEntity/V_project\\] dump tcl]\n");
    	migrateInstanceScript.append("    set nbRelationship [llength $relationships]\n");
    	migrateInstanceScript.append("    puts \"Number of Instances to migrate: $nbRelationship\"\n");
    	migrateInstanceScript.append("    foreach relationship $relationships {\n");
    	// Each dump tcl record holds the selects from element 1 onward, each as a one-item list,
    	// hence the nested lindex calls.
    	migrateInstanceScript.append("        set id [lindex [lindex $relationship 1] 0]\n");
    	migrateInstanceScript.append("        set owner [lindex [lindex $relationship 2] 0]\n");
    	migrateInstanceScript.append("        set organization [lindex [lindex $relationship 3] 0]\n");
    	migrateInstanceScript.append("        set project [lindex [lindex $relationship 4] 0]\n");
    	migrateInstanceScript.append("        mql modify connection \"$id\" owner \"$owner\" organization \"$organization\" project \"$project\"\n");
    	migrateInstanceScript.append("    }\n");
    	migrateInstanceScript.append("    exit 0;\n");
    	migrateInstanceScript.append("}\n");
    	
    	// In file mode the script is written with a trailing ";" and not run; it bypasses
    	// mqlCommand and the start/commit batching.
    	if (TclOutputBaseName != null)
        {
    		if (_bVerbose)
            {
                println("  Generating command >"+migrateInstanceScript.toString()+"<");
            }
    		
            if (_fAllCmd != null)
            {
                _fAllCmd.println(migrateInstanceScript.toString()+";");
            }
        }
        else
        {
            if (_bVerbose)
            {
                println("  Executing command >"+migrateInstanceScript.toString()+"<");
            }
            try {
				// Unlike other writes, a failure here is rethrown and aborts the whole run through
				// run's catch block.
				new MQLCommand().executeCommand(_context, migrateInstanceScript.toString(), true);
			} catch (MatrixException e) {
				throw new FrameworkException(e);
			}
        }
    	
    }

    /**
     * Gives every Pos resource reference a new version ID; rows with fewer than four fields lack
     * an id and are skipped.
     */
    private void migrateResourceVersionIDs() throws FrameworkException {
	String retour	= mqlCommand(LISTALLPOSRSC,false);
	StringList ligne = split(retour,SEP);
	println("  Number of version IDs to migrate = "+ligne.size());
	StringItr itr = new StringItr(ligne);
		  
	while (itr.next()) {
	    String row = itr.obj();
	    StringList result = split(row,PIPE);
	    if (result.size()<4)
		continue;
	    execModVVersionIDCmd((String)result.get(3));	
	}
    }
    
    /**
     * Both schema changes sit inside one start/commit pair; a failure aborts the pending batch and
     * is counted.
     */
    private void cleanProjectApplicabilityMultiVal() throws FrameworkException {
	try {
	    start();
	    mqlCommand(REMOVEPRJAPPFROMREF,true); // remove the attribute
	    mqlCommand(ADDPRJAPPTOREF,true); // add the attribute
	    commit();
	} catch (Exception e) {
	    abort(e);
	}
    }

    /**
     * For each reference with more than one applicability value, the first value is kept and every
     * other value that differs from it and names a project collected in _projects is added to the
     * object's ownership vector. For values [A, B, A, C] where only B is a known project, only B
     * is added. The query runs in a separate frame context whose transaction and query are closed
     * in the finally blocks.
     */
    private void migrateProjectApplicabilityVectorsFromMultiVal() throws FrameworkException {
	try {
		Query query = new Query();
		query.open(_context);
		query.setBusinessObjectType("VPLMtyp/PLMReference");
		query.setBusinessObjectName("*");
		query.setBusinessObjectRevision("*");
		query.setVaultPattern("*");
		query.setWhereExpression("attribute[VPLMatt/PLMReference/V_ProjectApplicability].size > 1");
		Context framecontext = _context.getFrameContext("migrateProjectApplicabilityVectorsFromMultiVal");
		try {
			framecontext.start(false);
			StringList selects = new StringList();
			selects.addElement("physicalid");
			selects.addElement("attribute[VPLMatt/PLMReference/V_ProjectApplicability].value");
			// Results are fetched in pages of 1000 objects.
			QueryIterator qit = query.getIterator(framecontext, selects, (short) 1000);
			try {
				StringList vals;
				while (qit.hasNext()) {
					BusinessObjectWithSelect objectWithSelect = qit.next();
					vals = objectWithSelect.getSelectDataList("attribute[VPLMatt/PLMReference/V_ProjectApplicability].value");
					if (vals.size() > 0) {
						String val0 = (String)vals.get(0);
						for (int i=1; i<vals.size(); i++) {
							String projname = (String)vals.get(i);
							if (!projname.equals(val0)) {
								if (_projects.containsKey(projname)) {
									execAddProjectToMultiAccessOwnershipVectorCmd(objectWithSelect.getSelectData("physicalid"), projname);
								}
							}
						}
					}
				}
			} finally {
				qit.close();
			}
		} finally {
			framecontext.shutdown();
			query.close(_context);
		}
	} catch (MatrixException me) {
		throw new FrameworkException(me);
	}
    }

    /**
     * Moves each unsecured project resource connection to the deliverable connection policy, one
     * start/commit pair per connection.
     */
    private void migrateProjectResourceConnections() throws FrameworkException {
	String retour	= mqlCommand(LISTPRC,false);
	StringList ligne = split(retour,SEP);
	println("  Number of project resource connections to migrate = "+ligne.size());
	StringItr itr = new StringItr(ligne);
		  
	while (itr.next()) {
	    String row = itr.obj();
	    StringList result = split(row,PIPE);
	    if (result.size()<3)
		continue;
	    execChangeProjectResourceConnectionPolicyCmd((String)result.get(3));	
	}
    }

    /**
     * Adds the vplm vault to the secondary vaults of each company; rows with fewer than five
     * fields are skipped.
     */
    private void migrateCompanies() throws FrameworkException {
	String retour	= mqlCommand(LISTCOMP,false);
	StringList ligne = split(retour,SEP);
	println("  Number of companies to migrate = "+ligne.size());
	StringItr itr = new StringItr(ligne);
		  
	while (itr.next()) {
	    String row = itr.obj();
	    StringList result = split(row,PIPE);
	    if (result.size()<5)
		continue;
	    execAddSecondaryVaultVplmIfNecessary((String)result.get(3),(String)result.get(4));	
	}
    }

    /**
     * For each person, every assigned role that is a known security context yields one settings
     * proxy named person/suffix, where the suffix is the text after the last dot ("ctx::R.O.P"
     * gives "P"). Proxies that already exist are left alone by createBOIfNecessary.
     */
    private void createPersonProxies() throws FrameworkException {
	String retour	= mqlCommand(LISTU,false);
	StringList ligne = split(retour,SEP);
	println("  Number of person proxies to create = "+ligne.size());
	
	StringItr itr = new StringItr(ligne);
	       
	while (itr.next()) {
	    String row = itr.obj();
	    StringList result = split(row,PIPE);
	    // A record with only a name has no assignments to process.
	    if (result.size()<=1)
		continue;
	    String personName = (String)result.get(0);
	    Set assig = new HashSet(result.size());
	    for (int i=1;i<result.size();i++) {
		String roleName = (String)result.get(i);
		if (_contexts.containsKey(roleName)) {
		    // keep the last part of the context name: one proxy per person and role suffix
		    roleName = roleName.substring(roleName.lastIndexOf(DOT)+1);
		    if ( ! assig.contains(roleName)) {	
			assig.add(roleName);
			String nmlign = personName + SLASH + roleName;
			// Settings type, a fresh version ID, security level 0 and the external ID
			// person/suffix, closed by the final quote.
			String extra = extra4stg+extra4ref.format(new String[] {getNewUUIDString()},new StringBuffer(),null).toString()+nmlign+QUOTE;
			createBOIfNecessary(mxstg,nmlign,DASH3,VPLM_VAULT,rscpolicy,extra,null);
		    }
		}
	    }
	}
    }
    
    /**
     * Creates an environment proxy and a project resource proxy for each project, then connects
     * each to its parent projects. All objects are created in the first loop so that both ends
     * exist before any connection is made.
     */
    private void createProjectProxies() throws FrameworkException {
	Collection set = _projects.values();
	println("  Number of project proxies to create = "+set.size());
	Iterator itr = set.iterator();
	String extra;
	MigrationRole role;
	while (itr.hasNext()) {
	    role = (MigrationRole)itr.next();
	    String name = role.getName();
	    if (_bVerbose) {
		println("  > Project: "+name);
	    }
	    // Built once per project, so both proxies of a project share the same version ID and the
	    // project name as external ID.
	    extra = extra4ref.format(new String[] {getNewUUIDString()},new StringBuffer(),null).toString()+name+QUOTE;
	    createBOIfNecessary(env,name,DASH3,VPLM_VAULT,rscpolicy,extra,null);
	    createBOIfNecessary(prm,name,DASH3,VPLM_VAULT,rscpolicy,extra,null);
	}
	
	itr = set.iterator();
	while (itr.hasNext()) {
	    role = (MigrationRole)itr.next();
	    String name = role.getName();
	    connectTree(env,name,DASH3,envinst,_projects,true);
	    connectTree(prm,name,DASH3,prminst,_projects,true);
	}
    }

    /**
     * Connects a node of a given tree to its parents if necessary. Only the parents present in the map and not yet connected are connected.
     * 
     * @param type node type
     * @param name node name
     * @param revision node revision
     * @param relationship relationship type between the node and its parents
     * @param knownTree map containing all the nodes and parents of a tree, used to connect two nodes if adequate
     * @param useindex true for creating the connection with external id and order attributes
     * @throws FrameworkException
     */
    private void connectTree(String type, String name, String revision, String relationship, Map knownTree, boolean useindex) throws FrameworkException {
        // Names missing from knownTree have nothing to connect.
        MigrationRole role = (MigrationRole) knownTree.get(name);
        if (null == role) {
            return;
        }

        // Get all parents already connected
        Set parentSet = execExpBOCmd(type, name, revision, TO, type, relationship);

	// Connect children to their parents if granted
        for (Iterator rolesIter = role.getParentsIterator(); rolesIter.hasNext();) {
            String parent = (String) rolesIter.next();
            // Parents outside knownTree (for example an organization parent of a project) are
            // ignored.
            if (knownTree.containsKey(parent) && !parentSet.contains(parent)) {
                if (_bVerbose) {
                    println("  > Connecting '" + name + "' to parent '" + parent + "'");
                }
                String extra = "";
                if (useindex) {
                    // Instance external ID is parent + "_INST_" + child, for example "P1_INST_P2",
                    // with order 0.
                    extra = extra4ent+parent + UNDER + name+instorder;
                }
                // The connection runs from parent to child, matching the TO expansion above.
                execRelCmd(type, parent, revision, type, name, revision,
                		relationship, extra);
            }
        }
    }


    // ======================================================

    private boolean createBOIfNecessary(String type, String name, String revision, String vault, String policy, String extra, MigrationRole mobj) throws FrameworkException {
        // Returns false when an object with that type, name and revision already exists. Returns
        // true once the add was issued, even when the add itself failed and was counted by abort.
        String id = execIdCmd(type,name,revision,ID);
	if (id.length() > 0)
	    return false;

        // A role replaces the passed extra with attributes built from its accreditation, family,
        // solution and visibility.
        if (mobj != null) {
	    extra = buildExtra(mobj);
        }
        
        execBOCmd(type,name,revision,vault,policy,extra);
        
	return true;
    }
    
    /**
     * Write commands in file mode are appended to _fAllCmd with a ";" and return the empty string;
     * read commands always run against the database, so queries still see its current state.
     */
    private String mqlCommand(String cmd, boolean write)  throws FrameworkException {
	String ret = VOID;
	if (TclOutputBaseName != null && write) {
	    if (_bVerbose) {
		println("  Generating command >"+cmd+"<");
	    }
	    if (_fAllCmd != null) {
		_fAllCmd.println(cmd+";");
	    }
	} else {
	    if (_bVerbose) {
		println("  Executing command >"+cmd+"<");
	    }
	    ret = MqlUtil.mqlCommand(_context,cmd);
	}
	return ret;
    }

    /**
     * Splits a string into a list. The tokens will be stored in the list. Similar to the awk split function.
     *
     * @param value the string to split
     * @param delimStr the delimiter of the tokens
     * @return a list of String objects containing the tokens
     */
    private StringList split (String value, String delimStr) {
	// Keeps empty fields: the delimiter is returned as a token, and two delimiters in a row, a
	// leading one or a trailing one each add an empty string. "a||b|" gives [a, "", b, ""] and
	// "|a" gives ["", a]. Null or empty input gives an empty list. The token check compares with
	// the whole delimiter, so delimiters are single characters.
	if ( (value != null) && (value.length() > 0) ) {
	    if (delimStr == null) delimStr=PIPE;
	    StringTokenizer st = new StringTokenizer(value,delimStr,true);
	    StringList result = new StringList(st.countTokens());
	    String prev, act = null;
	    prev = delimStr;
	    while (st.hasMoreTokens()) {
		act=st.nextToken();
		if (delimStr.equals(act)) {
		    if (delimStr.equals(prev)) 
			result.addElement(VOID);
		} else {
		    result.addElement(act);
		}
		prev = act;
	    }
	    if (delimStr.equals(prev)) 
		result.addElement(VOID);
			
	    return result;
	    
	} else {
	    return new StringList(0);
	}
    }
    
    /**
     * Opens a transaction only when committing and none is active; nbTX counts every call,
     * including in no-commit mode.
     */
    private void start() throws MatrixException {
	if (TclOutputBaseName != null) return;
	if (doCommit) {
	    if (!_context.isTransactionActive()) {
		if (_bVerbose) {
		    println("  Starting transaction");
		}
		_context.start(true);
	    }
	}
	nbTX++;
    }

    /**
     * Commits only after more than maxTX starts, so most calls leave the transaction open; run
     * commits whatever remains at the end.
     */
    private void commit() throws MatrixException {
	if (TclOutputBaseName != null) return;
	if (nbTX > maxTX) {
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
     * Aborting rolls back every uncommitted command of the current batch, not just the failed one,
     * which is why the count is printed. In no-commit mode the outer transaction is kept, and in
     * file mode only the error is counted.
     */
    private void abort(Exception e) {
	printerrln("***** Command failed *****");
	printerrln("* Exception <"+e.getMessage()+">");
	e.printStackTrace(System.err);
	errors++;
	if (TclOutputBaseName != null) return;
	try {
	    if (doCommit && _context.isTransactionActive()) {
		_context.abort();
	    }
	    if (nbTX > 0) 
		println("***** Last "+nbTX+" commands have been aborted *****");
	    nbTX = 0;
	}
	catch (MatrixException toIgnore) { }
    }
    
    /**
     * Flushes after every line so that progress appears during long runs; the log gets the same
     * text as bytes in the platform default encoding.
     */
    private void println(String output)  {
        try {
            _writer.write(output+NL);
	    _writer.flush();
            if (_log != null)
                _log.write((output+NL).getBytes());
        } catch (IOException ioe) {
        }
    }

    private void printerrln(String output)  {
	println(output);
	System.err.println(output);
    }

    /**
     * The file name is the base name plus the suffix plus ".mql" ("out" with "All" gives
     * "outAll.mql"); a null suffix uses the next counter value ("out1.mql"). An existing file is
     * overwritten.
     */
    private PrintStream openOutputStream(String tnr) throws FrameworkException {
	PrintStream ret = null;
	try {
	    String n = TclOutputBaseName+(tnr!=null?tnr:(new Long(++TclOutputNumber)).toString())+".mql";
	    ret = new PrintStream(new FileOutputStream(n));
	} catch(FileNotFoundException e) {
	    throw new FrameworkException(e.getMessage());
	} catch(IOException e) {
	    throw new FrameworkException(e.getMessage());
	}
	return ret;
    }

    private void closeOutputStream(PrintStream ps) {
	if (ps!=null)
	    ps.close();
    }

    /**
     * Creates one business role per VPLM role with attributes from buildExtra, then connects each
     * to its parent roles in a second pass, once both ends exist; no instance attributes are set
     * on these connections.
     */
    private void createBusinessRoles() throws FrameworkException {
	Collection set = _vplmroles.values();
	println("  Number of business roles to migrate = "+set.size());
	Iterator itr = set.iterator();
	String extra;
	MigrationRole role;
	while (itr.hasNext()) {
	    role = (MigrationRole)itr.next();
	    String name = role.getName();
	    if (_bVerbose) {
		println("  > Business Role: "+name);
	    }
	    extra = VOID;
	    createBOIfNecessary(PeopleConstants.TYPE_BUSINESS_ROLE,name,DASH1,PeopleConstants.VAULT,PeopleConstants.POLICY_BUSINESS_ROLE,extra,role);
	}
	
	itr = set.iterator();
	while (itr.hasNext()) {
	    role = (MigrationRole)itr.next();
	    String name = role.getName();
	    connectTree(PeopleConstants.TYPE_BUSINESS_ROLE, name, DASH1,
	            PeopleConstants.RELATIONSHIP_SUB_ROLE, _vplmroles, false);
	}
    }
    
    /**
     * A context is created only when its parents resolve to an organization, a project and a role;
     * it is then connected to all three. Contexts that cannot be resolved are removed from
     * _contexts, so createAssignments never assigns them.
     */
    private void createSecurityContexts() throws FrameworkException {
	Collection set = _contexts.values();
	println("  Number of security contexts to migrate = "+set.size());
	Iterator itr = set.iterator();
	MigrationRole role;
	while (itr.hasNext()) {
	    role = (MigrationRole)itr.next();
	    String name = role.getName();
	    // Business objects are named without the "ctx::" prefix.
	    String simpleName = name.substring(CTX.length());
	    if (_bVerbose) {
		println("  > Security Context: "+simpleName);
	    }

	    boolean hasRole = false;
	    boolean hasProject = false;
	    boolean hasOrg = false;
	    String rolename = VOID;
	    String projectname = VOID;
	    String orgname = VOID;
	    String orgtype = VOID;
	    String orgrev = VOID;

	    // Find the organization, project and role among the parents
	    for (Iterator rolesIter = role.getParentsIterator(); rolesIter.hasNext();) {
		String parent = (String) rolesIter.next();
		if (_orgs.containsKey(parent)) {
		    StringList selectList = new StringList();
		    selectList.addElement("type");
		    selectList.addElement("revision");
		    // Only the first matching organization supplies the type and revision used for the
		    // connection.
		    MapList organizations = Organization.getOrganizations(_context, parent, selectList, null);
		    if (organizations.size() > 0) {
    		    Map orgmap = (Map)organizations.get(0);
    		    if (orgmap != null) {
    			orgtype = (String)orgmap.get("type");
    			orgname = parent;
    			orgrev = (String)orgmap.get("revision");
    			hasOrg = true;
    		    }
		    }
		} else if (_projects.containsKey(parent)) {
		    projectname = parent;
		    hasProject = true;
		} else if (_vplmroles.containsKey(parent)) {
		    rolename = parent;
		    hasRole = true;
		} else {
		    // parent is probably PnO old role
		    rolename = execIdCmd(PeopleConstants.TYPE_BUSINESS_ROLE, parent, "-", "name");
		    if ( ! rolename.isEmpty()) {
			hasRole = true;
		    }
		}
	    }

	    if (hasRole && hasProject && hasOrg) {
		// The security context is OK and all the relations have been detected =>  create it
		try {
		    start();
		    // The three connections are made only for a newly created context, so an existing
		    // context is not reconnected on a rerun.
		    if (createBOIfNecessary(PeopleConstants.TYPE_SECURITY_CONTEXT, simpleName, DASH1, PeopleConstants.VAULT, PeopleConstants.POLICY_SECURITY_CONTEXT, VOID, null)) {
			// the security context has been created
			execRelCmd(PeopleConstants.TYPE_SECURITY_CONTEXT, simpleName, DASH1, orgtype, orgname, orgrev, PeopleConstants.RELATIONSHIP_SECURITY_CONTEXT_ORGANIZATION, VOID);
			execRelCmd(PeopleConstants.TYPE_SECURITY_CONTEXT, simpleName, DASH1, PeopleConstants.TYPE_BUSINESS_ROLE, rolename, DASH1, PeopleConstants.RELATIONSHIP_SECURITY_CONTEXT_ROLE, VOID);
			execRelCmd(PeopleConstants.TYPE_SECURITY_CONTEXT, simpleName, DASH1, PeopleConstants.TYPE_PNO_PROJECT, projectname, DASH1, PeopleConstants.RELATIONSHIP_SECURITY_CONTEXT_PROJECT, VOID);
		    }
		    commit();
		} catch (MatrixException e) {
		    abort(e);
		}
	    } else {
		// Something is missing on the security context definition, it could not be created
		println("WARNING: Invalid admin security context : "+simpleName+" => IGNORED");
		// Removing through the values iterator also removes the entry from _contexts.
		itr.remove();
	    }
	}
    }

    /**
     * The parent select gives a single String for one parent and a StringList for several; both
     * cases are handled.
     */
    private void manageParents(Map map, MigrationRole role) {
	Object parent = map.get("parent");
	if (parent == null)
	    return;
	if (parent instanceof String) {
	    role.addParent((String)parent);
	} else {
	    StringList list = (StringList)parent;
	    for (int j=0;j<list.size();j++) {
		role.addParent((String)list.get(j));
	    }
	}
    }

    /**
     * Visibility is the maturity when present; otherwise it is vplm_readAbility or "Private", and
     * the project is queued so that migrateRoles writes this value back as maturity.
     */
    private void managePropertiesPrj(Map map, MigrationRole role) {
	manageProperties(map,role);
	String replace = (String)map.get("maturity");
	if (replace == null || replace.length() <= 0) {
	    replace = (String)map.get("property[vplm_readAbility].value");
	    if (replace == null || replace.length() <= 0) {
		replace = "Private";
	    }
	    _projects2Migrate.add(role);
	}
	role.setVisibility(replace);
    }

    private void manageProperties(Map map, MigrationRole role) {
	role.setSolution((String)map.get("property[SOLUTION].value"));
	role.setFamily((String)map.get("property[FAMILY].value"));
	role.setAccreditation((String)map.get("property[ACCREDITATION].value"));
    }

    /**
     * Drops the dashes and upper-cases the rest, so "ab-cd" would become "ABCD".
     */
    private static String getNewUUIDString() {
	StringBuilder sb = new StringBuilder();
	String uuidstr = UUID.getNewUUIDString();
	StringTokenizer st = new StringTokenizer(uuidstr,DASH1);
	while (st.hasMoreTokens()) {
	    sb.append(st.nextToken());
	}
	return sb.toString().toUpperCase();
    }
    
    /**
     * Builds quoted attribute name/value pairs for the add bus command. Names come from symbolic
     * schema properties, and values are mapped through execTableCmd. A missing solution is forced
     * to VPM on the business object and also written to the admin role through execMigrCmd2.
     * Visibility is added only for projects (type 2).
     */
    private String buildExtra(MigrationRole role) throws FrameworkException {
	StringBuilder sb = new StringBuilder();
	String new_key = null;

	String old_val = role.getAccreditation();
	if (old_val.length() > 0) {
	    sb.append(SPACE);
	    sb.append(QUOTE).append(PropertyUtil.getSchemaProperty("attribute_SecurityLevel")).append(QUOTE);
	    sb.append(SPACE);
	    new_key = execTableCmd(_SECURITY_LEVEL,"Confidentiality",old_val);
	    sb.append(QUOTE).append(new_key).append(QUOTE);
	}
	old_val = role.getFamily();
	if (old_val.length() > 0) {
	    sb.append(SPACE);
	    sb.append(QUOTE).append(PropertyUtil.getSchemaProperty("attribute_PnOFamily")).append(QUOTE);
	    sb.append(SPACE);
	    new_key = execTableCmd(_FAMILY,"Family",old_val);
	    sb.append(QUOTE).append(new_key).append(QUOTE);
	}
	old_val = role.getSolution();
	if (old_val.length() > 0) {
	    sb.append(SPACE);
	    sb.append(QUOTE).append(PropertyUtil.getSchemaProperty("attribute_PnOSolution")).append(QUOTE);
	    sb.append(SPACE);
	    new_key = execTableCmd(_SOLUTION,"Solution",old_val);
	    sb.append(QUOTE).append(new_key).append(QUOTE);
	} else {
	    sb.append(SPACE);
	    sb.append(QUOTE).append(PropertyUtil.getSchemaProperty("attribute_PnOSolution")).append(QUOTE);
	    sb.append(SPACE);
	    sb.append(QUOTE).append(VPM_SOLUTION).append(QUOTE);
	    execMigrCmd2(role.getName());
	}
	if (role.getType() == 2) {
	    old_val = role.getVisibility();
	    if (old_val.length() > 0) {
		sb.append(SPACE);
		sb.append(QUOTE).append(PropertyUtil.getSchemaProperty("attribute_PnOVisibility")).append(QUOTE);
		sb.append(SPACE);
		new_key = execTableCmd(_VISIBILITY,"Visibility",old_val);
		sb.append(QUOTE).append(new_key).append(QUOTE);
	    }
	}
	return sb.toString();
    }
    /**
     * Creates a P&O project for each collected project. An existing project whose visibility
     * attribute is empty is set to "Private". Parent connections are made in a second pass, once
     * every project exists.
     */
    private void createBusinessProjects() throws FrameworkException {
	Collection set = _projects.values();
	println("  Number of projects to migrate = "+set.size());
	Iterator itr = set.iterator();
	String extra;
	MigrationRole role;
	while (itr.hasNext()) {
	    role = (MigrationRole)itr.next();
	    String name = role.getName();
	    if (_bVerbose) {
		println("  > Project: "+name);
	    }
	    extra = VOID;
	    if ( ! createBOIfNecessary(PeopleConstants.TYPE_PNO_PROJECT,name,DASH1,PeopleConstants.VAULT,PeopleConstants.POLICY_PNO_PROJECT,extra,role)) {
	        // The project already exists: set its visibility to Private when it has none
	        String valueMaps = execIdCmd(PeopleConstants.TYPE_PNO_PROJECT,name,DASH1,DomainObject.getAttributeSelect(PeopleConstants.ATTRIBUTE_VISIBILITY));
	        // Also empty when the project lookup found nothing.
	        if(valueMaps.equals("")){
	            StringBuilder lExtra = new StringBuilder();
	            lExtra.append(QUOTE).append(PeopleConstants.ATTRIBUTE_VISIBILITY).append(QUOTE).append(SPACE);
	            lExtra.append(QUOTE).append("Private").append(QUOTE);
	            execModBOCmd(PeopleConstants.TYPE_PNO_PROJECT,name,DASH1,lExtra.toString());
	        }
	    }
	}
	
	itr = set.iterator();
	while (itr.hasNext()) {
	    role = (MigrationRole)itr.next();
	    String name = role.getName();
	    connectTree(PeopleConstants.TYPE_PNO_PROJECT, name, DASH1,
	            PeopleConstants.RELATIONSHIP_SUB_PROJECT, _projects, false);
	}
    }

    /**
     * Connects each person to every known security context in their assignments that they are not
     * already assigned to. Persons without a business Person object are reported and skipped.
     * Existing assignments are read once per person, on their first known context.
     */
    private void createAssignments() throws FrameworkException {
   	String retour	= mqlCommand(LISTU,false);
   	StringList ligne = split(retour,SEP);
   	println("  Number of persons to assign = "+ligne.size());
   	
   	StringItr itr = new StringItr(ligne);
   	       
   	while (itr.next()) {
   	    String row = itr.obj();
   	    StringList result = split(row,PIPE);
   	    if (result.size()<=1)
   		continue;
   	    String personName = (String)result.get(0);
   	    String retour2	= execIdCmd(VPLMAdminUtil.TYPE_PERSON,personName,DASH1,"name");
	    if (retour2.isEmpty()){
		println("WARNING: No Business Person found for : "+personName+" => IGNORED");
		// Something is missing on the person definition => can not be assigned
	    } else {
		Set assig = null;
   		for (int i=1;i<result.size();i++) {
   		    String roleName = (String)result.get(i);
   		    // Only contexts left in _contexts after createSecurityContexts qualify.
   		    if (_contexts.containsKey(roleName)) {
   			// check if known security context
   			if (assig == null) {
   			    // no assignment has been done on this person before => retrieve all the assigned security contexts
   			    assig = execExpBOCmd(VPLMAdminUtil.TYPE_PERSON, personName, DASH1, FROM, PeopleConstants.TYPE_SECURITY_CONTEXT, PeopleConstants.RELATIONSHIP_ASSIGNED_SECURITY_CONTEXT);
   			}
   			// Assignment names carry the "ctx::" prefix; business contexts do not, so it is
   			// stripped before the comparison.
   			roleName = roleName.substring(CTX.length());
   			if ( ! assig.contains(roleName)) {
   			    // the assignment has not been done => connect security context to the person
   			    if (_bVerbose) {
   				    println("  > Connecting '" + personName + "' to security context '" + roleName + "'");
   			    }
   			    execRelCmd(VPLMAdminUtil.TYPE_PERSON, personName, DASH1, PeopleConstants.TYPE_SECURITY_CONTEXT, roleName, DASH1, PeopleConstants.RELATIONSHIP_ASSIGNED_SECURITY_CONTEXT, VOID);
   			}
   		    }
   		}
	    }
   	}
       }


    /**
     * Creates the marker in ON_GOING state when it is missing and returns false only when it is
     * FINISHED, so an interrupted phase runs again. In file mode the creation is only written out,
     * the second lookup still finds nothing, and the phase runs.
     */
    private boolean startMigration(String markerName) throws FrameworkException {
	String migrationStatus = execIdCmd(MARKER_TYPE,markerName,DASH3, DomainObject.getAttributeSelect(MARKER_ATTRIBUTE_STATUS));
	if (migrationStatus.length() == 0) {
	    // The marker doesn't exist => create it
	    execBOCmd(MARKER_TYPE,markerName,DASH3,VPLM_VAULT,MARKER_POLICY,MARKER_ATTRIBUTE_STATUS+SPACE+MARKER_STATUS_ONGOING);
	    migrationStatus = execIdCmd(MARKER_TYPE,markerName,DASH3, DomainObject.getAttributeSelect(MARKER_ATTRIBUTE_STATUS));
	}
	println("Marker is in "+migrationStatus+" state");
	if (migrationStatus.equals(MARKER_STATUS_FINISHED)) {
	    println("\n\nThe DataBase is already migrated...\n\n");
	    return false;
	}
	return true;
    }

    /**
     * Throws when the marker cannot be found; otherwise sets it to FINISHED unless it already is.
     */
    private void endMigration(String markerName) throws FrameworkException {
	String migrationStatus = execIdCmd(MARKER_TYPE,markerName,DASH3, DomainObject.getAttributeSelect(MARKER_ATTRIBUTE_STATUS));
	if (migrationStatus.length() == 0) {
	    printerrln("Marker not found!");
	    throw new FrameworkException("Marker not found!");
	} 
	if ( ! migrationStatus.equals(MARKER_STATUS_FINISHED)) {
	    execModBOCmd(MARKER_TYPE,markerName,DASH3,MARKER_ATTRIBUTE_STATUS+SPACE+MARKER_STATUS_FINISHED);
	    migrationStatus = execIdCmd(MARKER_TYPE,markerName,DASH3, DomainObject.getAttributeSelect(MARKER_ATTRIBUTE_STATUS));
	}
	println("Marker is in "+migrationStatus+" state");
    }

    /**
     * Maps an old admin value to a row name of the named table, creating a row when one is
     * missing, and caches the new row so later calls reuse it. A security level "3" in
     * "Confidentiality" creates row "LEVEL3", object "ConfidentialityLEVEL3", with order 3. A
     * family value becomes its own row, ordered by the current table size and connected under
     * "SolutionVPM". Unknown solutions and visibilities are replaced by "VPM" and "Private"
     * without creating rows.
     */
    private String execTableCmd(int key_type, String name, String val) throws FrameworkException {
	initTableCmd();
	Map table = (Map)_all_tables_.get(name);
	String key_src = (String)table.get(val);
	String extra = VOID;
	String key_tgt = key_src;
	if (key_src == null) {
	    switch (key_type) {
	    case _SECURITY_LEVEL:
		// Row value is the number itself, row name is "LEVEL" plus the number, order is the number
		// and row type is Integer.
		key_tgt = "LEVEL"+val;
		extra = extra4ref.format(new String[] {getNewUUIDString()},new StringBuffer(),null).toString()+name+row_value+val+
		    row_name+key_tgt+row_order+val+row_type+"Integer";
		execBOCmd(tbl,name+key_tgt,DASH3,VPLM_VAULT,rscpolicy,extra);
		table.put(val,key_tgt);
		break;
	    case _FAMILY:
		key_tgt = val;
		extra = extra4ref.format(new String[] {getNewUUIDString()},new StringBuffer(),null).toString()+name+row_value+val+
		    row_name+key_tgt+row_order+table.size()+row_type+"String";
		execBOCmd(tbl,name+key_tgt,DASH3,VPLM_VAULT,rscpolicy,extra);
		// The family row is attached under the "SolutionVPM" table with instance external ID
		// "VPM_INST_" plus the value.
		extra = extra4ent+"VPM_INST_"+key_tgt+instorder;
		execRelCmd(tbl,"SolutionVPM",DASH3,tbl,name+key_tgt,DASH3,tblinst,extra);
		table.put(val,key_tgt);
		break;
	    case _SOLUTION:
		key_tgt = VPM_SOLUTION;
		println("WARNING: Invalid solution '"+val+"' found on admin object => solution forced to "+VPM_SOLUTION+" on business object");
		break;
	    case _VISIBILITY:
		key_tgt = "Private";
		println("WARNING: Invalid visibility '"+val+"' found on admin object => visibility forced to Private on business object");
		break;
	    default:
		break;
	    }
	}
	return key_tgt;
    }

    /**
     * Order matters: run reads the organization at index 1 and the project at index 2.
     */
    private StringList getSecurityContextComponents(String sCtx) throws Exception {
	VPLMSecurityContext secContext = new VPLMSecurityContext(sCtx);
	StringList scList = new StringList();
	scList.addElement(secContext.getRoleName(_context));  // index 0 = role name
	scList.addElement(secContext.getOrganizationName(_context)); // index 1 = organization
	scList.addElement(secContext.getProjectName(_context)); // index 2 = project
	return scList;
    }	
}
