/*
 * Handles a logon request and writes the result back as XML. The run method loads the request
 * parameters from the input stream and answers a server-version query directly. For the logon
 * operations it checks client certificate compatibility unless that check is deactivated, then
 * extracts the user and password in a way that depends on the operation. It fills a new
 * VPLMSession and a ClientInfo, stores both on the VPLMContext, and checks the X.509 user name.
 * executeLogon then either reuses an already authenticated context (back-office variant) or
 * connects. It writes roles, locations, status, security token and repository properties, and
 * finally logs an audit event. RPE values are set up at the start of run and cleaned up in its
 * finally block.
 */
package com.calnera.vplm.corecommands;

import com.lanvebex.i3dx.log.I3DXAuditLog;
import com.lanvebex.m1sidlserver.m1sidlservlet.itf.CATISidlRequest;
import com.lanvebex.m1sidlserver.m1sidlservlet.itf.CATISidlSession;
import com.lanvebex.m1sidlserver.m1sidlservlet.itf.CATSidlException;
import com.lanvebex.vplmsecurity.PLMSecurityLocation;
import com.lanvebex.vplmsecurity.PLMSecurityLocationList;
import com.lanvebex.vplmsecurity.PLMSecurityManager;
import com.lanvebex.vplmsecurity.PLMSecurityToken;
import com.calnera.jsystem.util.Sys;
import com.calnera.servlet.Framework;
import com.calnera.vplm.Initializer;
import com.calnera.vplm.controllevel.OLCPCertificateClient;
import com.calnera.vplm.controllevel.OLCPCertificateServer;
import com.calnera.vplm.controllevel.OLCPException;
import com.calnera.vplm.security.VPLMCrypUtilFactory;
import com.calnera.vplm.security.VPLMCryptUtilAES;
import com.calnera.vplm.security.itf.VPLMICryptUtil;
import com.calnera.vplm.session.ClientInfo;
import com.calnera.vplm.session.VPLMContext;
import com.calnera.vplm.session.VPLMSession;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import matrix.db.Context;
import matrix.util.Mime64;
import matrix.util.StringList;

/**
 * A login processor: isLogin returns true and checkCtx does nothing, so this class builds the
 * context itself instead of expecting one to be checked beforehand.
 */
public class Logon1Processor extends SuperProcessor
{
    // logon param keys
    public static final String LogonParamNameBAUser            = "ga";
    /**
     * Together with the preceding key, carries the base64 user and password for PLMLogonBasicAuth
     * and PLMLogonDSAuth. Most of these keys name both a request parameter and the entry written
     * into VPLMSession, so changing a value changes the wire protocol and the stored session key
     * at once.
     */
    public static final String LogonParamNameBAPwd             = "bu";
    public static final String LogonParamNameUser             = "user";
    public static final String LogonParamNamePwd             = "pwd";
    public static final String LogonParamNameVault             = "vault";
    public static final String LogonParamNameServerName     = "servername";
    public static final String LogonParamNameServerHost     = "serverhost";
    public static final String LogonParamNameSecurityContext = "securitycontext";
    public static final String LogonParamNameSecurityLocation = "securitylocation";
    /**
     * Used as a VPLMSession key in the back-office path and as the element name of the token
     * written into the response.
     */
    public static final String LogonParamNameSecurityToken = "securityToken";
    public static final String LogonParamNameClientInfoIP   = "clientInfoIP";
    public static final String LogonParamNameClientInfoMac     = "clientInfoMac";
    public static final String LogonParamNameClientInfoHost    = "clientInfoHost";
    public static final String LogonParamNameVPLMServerVersion = "vplmServerVersion";
    public static final String LogonParamNameClientId        = "clientId";
    public static final String LogonParamNamePLMKey = "plmkey";
    /**
     * With clientInfoIP and clientInfoMac, this value feeds getKeyDS to derive the AES key for the
     * DS password and for boz, so the client must send the same three values it used for
     * encryption.
     */
    public static final String LogonParamNameClientScrKey = "scrKey";
    public static final String LogonParamNameClientOrganization   =  "onlineinstance";
    /**
     * Optional AES-encrypted value; it is decrypted with the same client-derived key and stored in
     * the session in clear form.
     */
    public static final String LogonParamNameBoz			   =  "boz";
    
    /**
     * Returned by PLMGetVPLMServerVersion, written as VPLMServerScrVersion in the logon response
     * and stored in the session as the string "1".
     */
    public static final int VPLMCurrentServerVersion = 1;

    /**
     * Evaluated once at class load, so changing the environment has no effect until the class is
     * loaded again; a non-null result disables the certificate check for every request.
     */
    private static final boolean _bOLCPDeactivate = (Sys.getEnvEx("OLCPDeactivation") != null);
    
    // --------------------------------------------------------------------------------------
    /**
     * constructor
     */
    public 
    Logon1Processor() throws Exception
    {
        //OLCP
        try
        {
            // Initialization failures are printed and rethrown as CATSidlException with key
            // PLMSidlInitException carrying the original message, so a processor is never created
            // with an uninitialized certificate server.
            Initializer.init();            
            
            // Set OLCP cert custom path.
            OLCPCertificateServer.setCertifCustomPath(Sys.getEnv("OLCPCustomCertificatePath"));

            // force OLCP certificate server init
            OLCPCertificateServer.getInstance();
           
        }
        catch(Exception e)
        {
            // Print original error        	
            e.printStackTrace(System.err);

            // Rise a Sidl exception
            throw new CATSidlException(null,"PLMSidlInitException",e.getMessage());
        }
        //OLCP : end
    }
    
    
    /**
     * Intentionally empty: no existing context is required before a logon.
     */
    @Override
    public void
    checkCtx(VPLMContext _ctx, CATISidlRequest req, CATISidlSession session) throws Exception
    {
        
    }
    
    @Override
    public boolean
    isLogin() throws Exception
    {
        return true;
    }
    
    /**
     * run
     *
     * IN: - InputStream
     * OUT:- OutputStream
     */
    @Override
    public void
    run(VPLMContext VplmSession,
            CATISidlSession session,
            InputStream  ins,
            OutputStream os) throws Exception
    {
        // The finally block makes cleanRPEValues run on every exit path, including the early
        // version reply and every thrown exception.
        try {

initRPEValues(VplmSession._Ctx);

            // read the input args
            LogonParmMgt aLogonMgt = new LogonParmMgt();

            // Parses the request into properties; every later parameter read, including the
            // certificate client construction, uses this object.
            aLogonMgt.load(ins);

            // check the operation
            String theOperation = null;
            String theUser      = null;
            String thePwd       = null;
            String theVault     = null;

            // Trace
            StringBuffer buffer = null;
            // Trace output lists each parameter as key=value but skips pwd and bu, so passwords in
            // either form are not written to the trace.
            if (com.calnera.vplm.corecommands.ProcessorTraces._isActive) {
                com.calnera.vplm.corecommands.ProcessorTraces trace =
                    com.calnera.vplm.corecommands.ProcessorTraces.getInstance("Logon1Processor",VplmSession);
                buffer = new StringBuffer("Arguments input: ");
                Enumeration aEnumParm = aLogonMgt.propertyNames();
                while (aEnumParm.hasMoreElements()) {
                    String aKey = (String)aEnumParm.nextElement();
                    if (!aKey.equals(LogonParamNamePwd) && !aKey.equals(LogonParamNameBAPwd)) {
                        String aValue = aLogonMgt.getProperty(aKey);
                        if (buffer != null) buffer.append( aKey+"="+aValue+" " );
                    }
                }
                buffer.append("");
                trace.traceDebug( buffer.toString() );
            }
            
            // read the operation
            theOperation = aLogonMgt.getProperty("operation");
            String theClientTypeOperation = aLogonMgt.getProperty("clienttypeoperation");
            
            {
                // Only five logon operations proceed. Anything else is either the version query or
                // an error carrying the operation name; for example, "PLMGetVPLMServerVersion"
                // gets a response with version value="1" and returns before any certificate check
                // or logon.
                if (! (theOperation.equals("PLMLogonDSAuth")
                    || theOperation.equals("PLMLogonBasicAuth")
                    || theOperation.equals("PLMLogonMatrix")
            		|| theOperation.equals("PLMLogonMatrixAndGetListOfRoles")
            		|| theOperation.equals("PLMLogonMatrixAndGetSecurityToken")))
                {
                    if (theOperation.equals("PLMGetVPLMServerVersion"))
                    {
                        // Closing the PrintWriter also closes the underlying output stream, so
                        // nothing more can be written after this reply.
                        PrintWriter aPrintWriter = new PrintWriter(os);
                        aPrintWriter.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
                        aPrintWriter.println("<response type=\"version\">");
                        aPrintWriter.println("<version value=\""+ Logon1Processor.VPLMCurrentServerVersion +"\"/>");
                        aPrintWriter.println("</response>");
                        aPrintWriter.flush();
                        aPrintWriter.close();

                        return;
                    }
                    else
                    {
// Unknown operation: the operation string becomes the single message parameter.
CATSidlException sidlext = new CATSidlException(
	"PLMProcessorLogon", "PLMProcessorUnknownOperation_00001");
sidlext.setNbParam(1, 1);
sidlext.setMessageParam(1, 1, theOperation);
throw sidlext;
                    }
                }

                // OLCP begin
                try {

					// OLCP Logon 
					// A logon can be done without OLCP check. The netrecord OLCP Mode is set => logon without OLCP.
					if(aLogonMgt.getProperty("netrecordOLCPMode")!=null || _bOLCPDeactivate)
					{
						// A netrecordOLCPMode parameter with any value, or the static deactivation
						// flag, skips validation entirely; only an informational line is printed.
						System.out.println("[INFO] OLCP Logon1Processor : netrecordOLCPMode is set => OLCP check is deactivated.");
					}
					else 
					{
						// OLCP : Logon with OLCP
						OLCPCertificateClient aCertifClient = new OLCPCertificateClient(aLogonMgt);
						// The certificate client is built from the full parameter set. Validation
						// happens only when getInstance returns a non-null server; otherwise the
						// logon proceeds unchecked.
						OLCPCertificateServer anOLCPServer = OLCPCertificateServer.getInstance();
						if(anOLCPServer != null) {
							anOLCPServer.validateReq(aCertifClient);
						}
                    }
                } catch (OLCPException e) {
                    
                    // Convert the OLCP checklist exception into a SIDL exception.
					CATSidlException sidle = new CATSidlException(
	                                               null, "ControlLevelComponent",
	                                               e.getKey());
					
					// Add error key parameters
					if(e.getKey().equals("OLCP_Error_MsgKey_ValidateReq_Key_NOT_Found_In_SupByClient")) {
						// Two error keys put the first OLCPException parameter into message slot
						// 4. SupByClient_IsNull adds no parameter, and any other key gets a fixed
						// incompatibility text in slot 1.
						sidle.setNbParam(4,1);
						sidle.setMessageParam(4,1,e.getParameter(1));
					}
					else if(e.getKey().equals("OLCP_Error_MsgKey_ValidateReq_SupByClient_IsNull")) {
	                }
					else if(e.getKey().equals("OLCP_Error_MsgKey_ValidateReq_Invalid_RuleTemplate_In_ReqByServer")) {
						sidle.setNbParam(4,1);
						sidle.setMessageParam(4,1,e.getParameter(1));
	                } else {
						// Default error
						sidle.setNbParam(1, 1);
						sidle.setMessageParam(1, 1,
	                                "Control Level Error detected: The client version is not compatible with the server");
	                }
                    // Raise SIDL exception to caller.
                    throw sidle;
                }
                // OLCP end
                
                // get the params
                theUser  = null;
                thePwd   = null;
                
                // BasicAuth Logon
                if (theOperation.equals("PLMLogonBasicAuth"))
                {
                    // ga=<user>
                    String b64User = aLogonMgt.getProperty(LogonParamNameBAUser);
                    
                    // the base64 "=" is obfuscated by "."
                    if (b64User != null)
                    {
                        // Each '.' in the received value is turned back into '=' before base64
                        // decoding, so a value ending in ".." ends in "==" when decoded; the bytes
                        // are then read as UTF-8.
                        b64User = b64User.replace(".", "=");
                        theUser = new String(Mime64.decode(b64User),"UTF8");
                    }
                    
                    // bu=<base64 encoded password>
                    String b64Pwd = aLogonMgt.getProperty(LogonParamNameBAPwd);

                    // the base64 "=" is obfuscated by "."
                    if (b64Pwd != null)
                    {
                    	b64Pwd = b64Pwd.replace(".", "=");
						// A missing ga or bu leaves the user or password null; null values are
						// later left out of the session rather than stored.
						thePwd = new String(Mime64.decode(b64Pwd), "UTF8");
                    }                    
                }
                
                else if  (theOperation.equals("PLMLogonDSAuth")) 
                {
                	
                    // ga=<user>
                    String b64User = aLogonMgt.getProperty(LogonParamNameBAUser);
                    
                    // the base64 "=" is obfuscated by "."
                    if (b64User != null)
                    {
                        // The user is decoded exactly as in basic auth; only the password handling
                        // differs.
                        b64User = b64User.replace(".", "=");
                        theUser = new String(Mime64.decode(b64User),"UTF8");
                    }
                    
                    // bu=<base64 encoded password>
                    String b64Pwd = aLogonMgt.getProperty(LogonParamNameBAPwd);
                    
                    // the base64 "=" is obfuscated by "."
                    byte[] cryptPwd = null;
                    if (b64Pwd != null)
                    {
                        b64Pwd = b64Pwd.replace(".", "=");
                        // Unlike basic auth, the decoded bytes are AES ciphertext, not text, so
                        // they are kept as a byte array for decryption.
                        cryptPwd = Mime64.decode(b64Pwd);
                    }
                    
                    // decrypt with the AES key
                    try {
                        // The factory result is cast to VPLMCryptUtilAES to reach getKeyDS.
                        // Missing IP, MAC or scrKey fall back to fixed placeholder strings, and
                        // those placeholders then become part of the key derivation.
                        VPLMICryptUtil cryptUtil = VPLMCrypUtilFactory.getInstance("AES");
                         
                        //Retrive client KEY
                        String clientIP     = aLogonMgt.getProperty(LogonParamNameClientInfoIP, "ipunknown");
                        String clientMac    = aLogonMgt.getProperty(LogonParamNameClientInfoMac, "macunknown");
                        String clientScrKey = aLogonMgt.getProperty(LogonParamNameClientScrKey, "keyunknown");
                        
                        // Trace
                        if (com.calnera.vplm.corecommands.ProcessorTraces._isActive) {
                            com.calnera.vplm.corecommands.ProcessorTraces trace =
                                com.calnera.vplm.corecommands.ProcessorTraces.getInstance("Logon1Processor PLMLogonDSAuth",VplmSession);
                            trace.traceDebug("pwd b64 length="+(b64Pwd != null ? b64Pwd.length() : 0));
                            trace.traceDebug("pwd crypted length="+(cryptPwd != null ? cryptPwd.length : 0));
                            trace.traceDebug("clientInfoIP="+clientIP);
                            trace.traceDebug("clientInfoMac="+clientMac);
                            trace.traceDebug("scrKey="+clientScrKey);
                        }
                        
                        // Any failure during key derivation or decryption is converted to
                        // PLMProcessorDeCryptPwdError_00001 with the localized message. The clear
                        // bytes are turned into a String with the platform default charset,
                        // because no charset is given.
                        byte[] clearPwd = cryptUtil.decrypt(
                                cryptPwd,
                                cryptUtil.getSecretKeySpec(
                                        ((VPLMCryptUtilAES)cryptUtil).getKeyDS(clientIP, clientMac, clientScrKey)));
                        thePwd = new String(clearPwd);
                    }
                    catch (Exception ex) {
                           CATSidlException sidlext = new CATSidlException(
                               "PLMProcessorLogon", "PLMProcessorDeCryptPwdError_00001");
                           sidlext.setNbParam(1, 1);
                           sidlext.setMessageParam(1, 1, ex.getLocalizedMessage());
                       throw sidlext;
                    }
                }
                else {
                    // The three remaining accepted operations take user and pwd as plain
                    // parameters, with no decoding.
                    theUser = aLogonMgt.getProperty(LogonParamNameUser);
                    thePwd  = aLogonMgt.getProperty(LogonParamNamePwd);
                }
                
                String theBoz = null;
                // boz is base64-decoded without the '.' to '=' replacement used for ga and bu. It
                // is decrypted with the same IP, MAC and scrKey derived key, and any failure
                // becomes PLMProcessorBadKeyError_00001.
                String b64Boz = aLogonMgt.getProperty(LogonParamNameBoz);
                // boz=<base64 encoded, AES encrypted value>
                if (b64Boz != null)
                {
                byte[] cryptBoz = null;
                if (b64Boz != null)
                {
                 cryptBoz = Mime64.decode(b64Boz);
                }
                try {
                    VPLMICryptUtil cryptUtil = VPLMCrypUtilFactory.getInstance("AES");
                     
                    //Retrive client KEY
                    String clientIP     = aLogonMgt.getProperty(LogonParamNameClientInfoIP, "ipunknown");
                    String clientMac    = aLogonMgt.getProperty(LogonParamNameClientInfoMac, "macunknown");
                    String clientScrKey = aLogonMgt.getProperty(LogonParamNameClientScrKey, "keyunknown");
                    
                    // Trace
                    if (com.calnera.vplm.corecommands.ProcessorTraces._isActive) {
                        com.calnera.vplm.corecommands.ProcessorTraces trace =
                            com.calnera.vplm.corecommands.ProcessorTraces.getInstance("Logon1Processor PLMLogonDSAuth",VplmSession);
                        trace.traceDebug("boz b64="+b64Boz);
                        trace.traceDebug("boz crypted="+cryptBoz);
                        trace.traceDebug("clientInfoIP="+clientIP);
                        trace.traceDebug("clientInfoMac="+clientMac);
                        trace.traceDebug("scrKey="+clientScrKey);
                    }
                    
                    byte[] clearBoz = cryptUtil.decrypt(
                            cryptBoz,
                            cryptUtil.getSecretKeySpec(
                                    ((VPLMCryptUtilAES)cryptUtil).getKeyDS(clientIP, clientMac, clientScrKey)));
                    theBoz = new String(clearBoz);
                }
                catch (Exception ex) {
                       CATSidlException sidlext = new CATSidlException(
                           "PLMProcessorLogon", "PLMProcessorBadKeyError_00001");
                       sidlext.setNbParam(1, 1);
                       sidlext.setMessageParam(1, 1, ex.getLocalizedMessage());
                   throw sidlext;
                 }
                }
                String thePLMKey = aLogonMgt.getProperty(LogonParamNamePLMKey);
                theVault         = aLogonMgt.getProperty(LogonParamNameVault);
                // Server name and host fall back to getServerName and getServerHost. Security
                // context and location default to the empty string, which later makes executeLogon
                // report status 1 without a token.
                String theServerName     = aLogonMgt.getProperty(LogonParamNameServerName, getServerName());
                String theServerHost     = aLogonMgt.getProperty(LogonParamNameServerHost, getServerHost());
                String theSecurityContext    = aLogonMgt.getProperty(LogonParamNameSecurityContext, "");
                String theSecurityLocation    = aLogonMgt.getProperty(LogonParamNameSecurityLocation, "");
                
                String theClientInfoIP   = aLogonMgt.getProperty(LogonParamNameClientInfoIP, "ipunknown");
                String theClientInfoMac     = aLogonMgt.getProperty(LogonParamNameClientInfoMac, "macunknown");
                String theClientInfoHost    = aLogonMgt.getProperty(LogonParamNameClientInfoHost, "macunknown");
                
                // ClientInfo carries the decoded user, so for the base64 operations it holds the
                // clear name, not the encoded parameter.
                ClientInfo theClientInfo = new ClientInfo(theUser, theClientInfoIP, theClientInfoMac, theClientInfoHost);
                
                String theClientID       = aLogonMgt.getProperty(LogonParamNameClientId);
                String theClientOrg      = aLogonMgt.getProperty(LogonParamNameClientOrganization);
                
                // Create the session
                VPLMSession aCurrentSession = new VPLMSession();
                if (theUser != null) aCurrentSession.put(LogonParamNameUser, theUser);
                if (thePwd != null)  aCurrentSession.put(LogonParamNamePwd, thePwd);
                if (theVault != null)  aCurrentSession.put(LogonParamNameVault, theVault);
                if (theServerName != null)  aCurrentSession.put(LogonParamNameServerName, theServerName);
                if (theServerHost != null)  aCurrentSession.put(LogonParamNameServerHost, theServerHost);
                if (theSecurityContext != null)  aCurrentSession.put(LogonParamNameSecurityContext, theSecurityContext);
                if (theSecurityLocation != null)  aCurrentSession.put(LogonParamNameSecurityLocation, theSecurityLocation);
                if (theClientInfoIP != null) aCurrentSession.put(LogonParamNameClientInfoIP, theClientInfoIP);
                if (theClientInfoMac != null) aCurrentSession.put(LogonParamNameClientInfoMac, theClientInfoMac);
                if (theClientInfoHost != null) aCurrentSession.put(LogonParamNameClientInfoHost, theClientInfoHost);
                if (theClientID != null) aCurrentSession.put(LogonParamNameClientId, theClientID);
                if (theClientOrg != null) aCurrentSession.put(LogonParamNameClientOrganization, theClientOrg);
                if (theBoz != null) aCurrentSession.put(LogonParamNameBoz, theBoz);
                
                
                aCurrentSession.put(LogonParamNameVPLMServerVersion, new Integer(Logon1Processor.VPLMCurrentServerVersion).toString());
                
                // save as current 
                VplmSession._VPLMSession = aCurrentSession;
                // Session and client info must be on the context before executeLogon, which reads
                // VplmSession._VPLMSession to add the security context and token.
                VplmSession._ClientInfo = theClientInfo;
                
                // Makes the client info available as an attribute of the SIDL session as well as
                // on the VPLMContext.
                setClientInfo(session, theClientInfo);
                
           
                try {
                	// The X.509 name check runs before any connection. Its failure is reported
                	// under the same security-manager key that role listing uses.
                	session.CheckX509UserName(theUser);
                } catch (Exception e) {
    				CATSidlException sidlext = new CATSidlException(e,
    		                "PLMProcessorLogon", "PLMProcessorPLMSecurityManager_00001");
    		        sidlext.setNbParam(1, 1);
    		        sidlext.setMessageParam(1, 1, e.getMessage());
                    throw sidlext;
                }
				
				// clienttypeoperation overrides the operation passed to executeLogon only when it
				// equals PLMLogonDSAuthForBackOffice. Credentials have already been extracted
				// according to the operation parameter.
				if(theClientTypeOperation!=null && theClientTypeOperation.equals("PLMLogonDSAuthForBackOffice")) {
	                executeLogon(VplmSession, thePLMKey, theUser, thePwd,
                               theVault, theServerName, theServerHost,
                               theSecurityContext, theSecurityLocation,
                               os, session, theClientTypeOperation);
				}
				else {
					executeLogon(VplmSession, thePLMKey, theUser, thePwd,
                               theVault, theServerName, theServerHost,
        		theSecurityContext, theSecurityLocation,
                               os, session, theOperation);
				}
            }
        }
        finally {
// Runs even after the early version return or any exception.
cleanRPEValues(VplmSession._Ctx);
        }
    }
    
	@Override
	public boolean avoidFrameContext(){
		return true;
	}
	

    
    /**
     * Writes the XML logon response to os. The header is written first, and the finally block
     * always appends the closing response tag and closes the stream, whether the logon succeeded
     * or failed.
     */
    private void
    executeLogon(VPLMContext VplmSession,
                       String    plmKey,
                       String    user,
                       String    pwd,
                       String    vault,
                       String     serverName,
                       String     serverHost,
                       String     securityContext,
                       String     securityLocation,
                       OutputStream os,
                       CATISidlSession session,
                       String    operation) throws IOException, IllegalArgumentException
    {

        XMLPrintStream xmlps = new XMLPrintStream(os, true, "UTF8");

        //
        // write the header part of the xml response
        xmlps.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        xmlps.println("<response type=\"logon\">");

        // do the logon

        try
        {
        	// theContext stays null if the back-office path finds a null VPLMContext; roles,
        	// repository properties and the audit event are then skipped.
        	Context theContext = null;
            StringBuffer theLoginSecurityToken = new StringBuffer("");
            String securityToken = "";
		com.calnera.vplm.corecommands.ProcessorTraces trace = null;
		if (com.calnera.vplm.corecommands.ProcessorTraces._isActive)
		{
                trace = com.calnera.vplm.corecommands.ProcessorTraces.getInstance("Logon1Processor",VplmSession);
		}

			// Back-office logon does not connect with user and password. It reuses the context
			// already authenticated for the HTTP session and builds a token from it.
			if(operation.equals("PLMLogonDSAuthForBackOffice")) {
				if (VplmSession == null)
		{
					if (trace != null)trace.traceErr("executeLogon PLMLogonBasicAuthForBackOffice : VPLMContext is null !!! ");
				}
				else
		{
// A missing context means there is no authenticated session to reuse, so the request fails with
// InvalidV6Session before anything else is checked.
if(VplmSession._Ctx==null){
	String theMessage = "Trying to reuse a session which is not a valid V6 authenticated session";
	throw VPLMLogon.buildSidlException( trace, theMessage, "CATPLMxProviderLoginMsg",
			"CATPLMx_MsgKey_AuthenticationError_InvalidV6Session", (String[]) null, null, false);
}

					if(VplmSession._request!=null)
				{
					HttpServletRequest request = VplmSession._request.getRequest();
					// getSession(false) returns null instead of creating a session, so a request
					// without an HTTP session is only traced and the existing _Ctx is used as is.
					HttpSession httpSes = (request == null ? null : request.getSession(false));
						if (httpSes == null)
					{
						if (trace != null)trace.traceErr("executeLogon PLMLogonBasicAuthForBackOffice : request is not related to a session !!! ");
					}
					else
					{

						// A null main context on the HTTP session means that session is no longer
						// authenticated, so the request fails with NoMoreV6Session.
						Context httpmx = Framework.getMainContext(httpSes);
							if (httpmx == null)
						{
							String theMessage = "Trying to reuse a session which is not anymore a valid V6 session";
							throw VPLMLogon.buildSidlException( trace, theMessage, "CATPLMxProviderLoginMsg",
									"CATPLMx_MsgKey_AuthenticationError_NoMoreV6Session", (String[]) null, null, false);
						}

						try
						{

							// The HTTP main context is completed for the vault first, then _Ctx as
							// well when it is a different object. Any failure becomes
							// CouldNotCompleteSession with the cause attached.
							VPLMLogon.completeExistingContextIfNecessary(httpmx, VplmSession, vault);
								if ( VplmSession._Ctx != httpmx) VPLMLogon.completeExistingContextIfNecessary(VplmSession._Ctx, VplmSession, vault);
						}
							catch (Exception ex)
						{
							String theMessage = "Could not update existing V6 session for rich client use";
							throw VPLMLogon.buildSidlException( trace, theMessage, "CATPLMxProviderLoginMsg",
									"CATPLMx_MsgKey_AuthenticationError_CouldNotCompleteSession", (String[]) null, ex, true);
						}
					}
				}
                theContext = VplmSession._Ctx;
                // The token is built from the reused context's user and role. Its security context
                // id and string form are stored in the VPLMSession, and the string also goes into
                // the response.
                PLMSecurityToken secToken = new PLMSecurityToken(theContext.getUser(), theContext.getRole(), null);
                securityToken = secToken.toString();
                    theLoginSecurityToken.append( securityToken );
				if(VplmSession!=null && VplmSession._VPLMSession != null)
				{
					VplmSession._VPLMSession.put(LogonParamNameSecurityContext, secToken.getSecurityContextId());
					VplmSession._VPLMSession.put(LogonParamNameSecurityToken, securityToken);
				}
				else
				{
					if (trace != null) trace.traceErr("executeLogon PLMLogonBasicAuthForBackOffice : unexpected null VPLMSession !!! ");
				}
			}
			}
            else {
				// disconnect if necessary
                VPLMLogon.disconnectFromSession(session, VplmSession);
				// throw execption if plmkey not null
                if (plmKey != null)
                throw new RuntimeException("Logon1Processor : trying to connect with PLMKey");
				 // Any existing connection is dropped first. A non-null plmKey is rejected with a
				 // RuntimeException, which is not one of the two exception types caught below, so
				 // no status element is written for it. connectFromSession appends the issued
				 // token to theLoginSecurityToken.
				 theContext = VPLMLogon.connectFromSession(
                                       session, VplmSession, user, pwd,
                        vault, serverName, serverHost,
                                       securityContext, securityLocation,
                                       theLoginSecurityToken);
			}

            // listRoles
            if (theContext != null)
            {
                try
                {
                    // roles list
                    PLMSecurityManager aSecMgt = new PLMSecurityManager(theContext);
                    // nbRoles counts every entry of the list, but null ids are skipped. For
                    // example, a list of three ids with one null gives nbRoles="3" and two role
                    // elements.
                    StringList aRoleIDList = aSecMgt.getSecurityContextIdsWithPreferred();
                    int aNbRoles = aRoleIDList.size();
                    
                    xmlps.println("<listRoles nbRoles=\""+new Integer(aNbRoles).toString()+"\">");
                    for (int idxRole = 0; idxRole < aNbRoles; idxRole++)
                    {
                        String idRole = aRoleIDList.get(idxRole);
                        if (idRole != null) {
                            xmlps.printlnSimpleTagValue("role","value", idRole);
                        }
                    }
                    xmlps.println("</listRoles>");
                    
                    // location and countries
                    PLMSecurityLocationList aLocList = aSecMgt.getLocationsWithPreferred();
                    // The location block is written only for a non-null list. Each entry becomes a
                    // country or a location element, followed by the preferred entry when there is
                    // one; an empty list gives an empty block.
                    if (aLocList != null) {
                        xmlps.println("<listLocations>");
                        
                        if (aLocList.size() > 0) 
                        {
                            Iterator anIter = aLocList.iterator();
                            PLMSecurityLocation aLoc = null;
                            while (anIter.hasNext()) {
                                aLoc = (PLMSecurityLocation)(anIter.next());
                                if (aLoc.isCountry())
                                    xmlps.printlnSimpleTagValue("country","name", aLoc.getName());
                                else
                                    xmlps.printlnSimpleTagValue("location","name", aLoc.getName());
                            }
                            aLoc = aLocList.getPreferred();
                            if (aLoc != null) {
                                xmlps.printlnSimpleTagValue("preferred","name", aLoc.getName());
                            }
                        }
                        xmlps.println("</listLocations>");
                    }
                    
                }
                catch (SecurityException sece)
                {
                    // When tracing is on, a failed role or location lookup is recorded with status
                    // 3, keyed by PLMKey when one was given and by user otherwise. It is then
                    // converted to a SIDL exception.
                    if ( com.calnera.vplm.corecommands.ProcessorTraces._isActive )
                    {
                            com.calnera.vplm.corecommands.ProcessorTraces tracestat = com.calnera.vplm.corecommands.ProcessorTraces.getInstance("Logon1Processor",VplmSession);

                        if (plmKey!=null)
                        {
                            tracestat.traceStat("logon","PLMKey=\""+plmKey+"\";status=\"3\"");
                            tracestat.traceDebug("operation:logon PLMKey:"+plmKey+" status:failed to connect");
                        }
                        else
                        {
                            tracestat.traceStat("logon","user=\""+user+"\";status=\"3\"");
                            tracestat.traceDebug("operation:logon user:"+user+" status:failed to connect");
                        }

                    }

                    sece.printStackTrace(System.err);
			
                    CATSidlException sidlext = new CATSidlException(sece,
                        "PLMProcessorLogon", "PLMProcessorPLMSecurityManager_00001");
                    sidlext.setNbParam(1, 1);
                    sidlext.setMessageParam(1, 1, sece.getMessage());
                    throw sidlext;
                }
                
            }

			// Security token issue
            if(securityContext.length() == 0)
            {
				// fed code not specified (means play only with user/pwd)
                xmlps.println("<status value=\"1\"/>");
            }
            else
            {    
				// fed code specified (play with security token)
				// the security token has been filled by the logon above
                xmlps.println("<status value=\"0\"/>");
				// Reached only when a security context was given: status 0 is followed by the
				// token collected during logon and, when present, the session serialized as XML.
				// An empty security context instead gives status 1 and no token.
				xmlps.printlnSimpleTagValue(LogonParamNameSecurityToken, "value", theLoginSecurityToken.toString());
                if(null != VplmSession._VPLMSession)
                	VplmSession._VPLMSession.toXML(xmlps);
            }


            // iconic properties and return
            if (theContext != null)
            {
                // Each repository property element is omitted when its value is null, except
                // VPLMServerVersion, which falls back to "unavailable".
                VPLMPropertyMgt aVPLMContext = new VPLMPropertyMgt(theContext);
                String anID = aVPLMContext.getPhysicalRepositoryID();
                if (anID != null) xmlps.println("<VPLMPhysicalRepositoryID value=\""+anID+"\"/>");
                String aName = aVPLMContext.getPhysicalRepositoryName();
                if (aName != null) xmlps.println("<VPLMPhysicalRepositoryName value=\""+aName+"\"/>");
                String aCaseSens = aVPLMContext.getServerCaseSensitivity();
                if (aCaseSens != null) xmlps.println("<ServerCaseSensitivity value=\""+aCaseSens+"\"/>");
                String aFullTextState = aVPLMContext.getFullTextSearchState();
                if (aFullTextState != null) xmlps.println("<FullTextSearchState value=\""+aFullTextState+"\"/>");
                String aIrRelSearch = aVPLMContext.getAcceptIrrelevantSearches();
                if (aIrRelSearch != null) xmlps.println("<AcceptIrrelevantSearches value=\""+aIrRelSearch+"\"/>");
                String aServerInstalledType = aVPLMContext.getServerInstalledType();
                if (aServerInstalledType != null) xmlps.println("<ServerInstalledType value=\""+aServerInstalledType+"\"/>");
                String aLoginDate = aVPLMContext.getLoginDate();
                if (aLoginDate != null) xmlps.println("<VPLMServerLoginDate value=\""+aLoginDate+"\"/>");
                String aServerVersion = aVPLMContext.getServerVersion();
                if (aServerVersion != null) xmlps.println("<VPLMServerVersion value=\""+aServerVersion+"\"/>");
                else xmlps.println("<VPLMServerVersion value=\""+"unavailable"+"\"/>");
                xmlps.println("<VPLMServerScrVersion value=\""+ VPLMCurrentServerVersion +"\"/>");
                xmlps.println("<VPLMSaveMaxSize value=\""+aVPLMContext.getSaveMaxSize()+"\"/>");
                
                // send supress to client
                try {
                    // Certificate suppression data is sent when available. Any failure here is
                    // only printed and does not stop a logon that has already succeeded.
                    OLCPCertificateServer anOLCPServer = OLCPCertificateServer.getInstance();
	                if(anOLCPServer != null) 
	                {
	                    String aSupXml = anOLCPServer.SupToXml();
		                if(aSupXml != null)
		                {
		                    // Send xml supress to client
                            xmlps.print(aSupXml);
		                }
		                }
	            } 
                catch(Exception e)
                 {
                    // print error in std error
                    e.printStackTrace();
	               }
	            

	            // Audit:
				   HashMap<String,Object> eventmap = new HashMap<>();
				   // The audit event is logged only when a context was obtained, with the token
				   // string, severity 0 and message "Success".
				   eventmap.put("security_token", theLoginSecurityToken.toString());
	            PrintEvent(null, this.getClass().getSimpleName(), "LOGIN",
	                    eventmap, 0, "Success");
            }
        }
        catch (IllegalArgumentException iae) {
            // Both handlers write status 1 and the exception message as CDATA, then rethrow. The
            // finally block still closes the response element.
            xmlps.println("<status value=\"1\"/>");
            xmlps.println("<![CDATA["+iae.getMessage() +"]]>");            
            throw iae;
        }
        catch (CATSidlException se) {
            xmlps.println("<status value=\"1\"/>");
            xmlps.println("<![CDATA["+se.getMessage() +"]]>");
            throw se;
        }
        finally {
            xmlps.println("</response>");
            xmlps.flush();
            xmlps.close();
        }
    }
    
    private String
    getServerName() {
        // Default server name when the request has no servername parameter.
        return ":bos";    
    }
    
    private String
    getServerHost() {
        return "localhost";    
    }
    
    /**
     * Sets the ClientInfo OBject into the session
     * @param session
     * @param clientInfo
     */
     protected void setClientInfo(CATISidlSession session, ClientInfo clientInfo)
     {
         // A null session is ignored, so callers without a SIDL session still succeed.
         if (session != null)
         {
             session.setAttribute("ematrix.vplmclientcontext", clientInfo);
         }
     }

    @Override
    public boolean isScrambling() throws Exception 
    {
        return false;
    }
    @Override
    public String
    getName()
    {
      return "Logon";
    }

    public void PrintEvent(Throwable e, String key, String eventType, Map<String,Object> map, int severite, String message)
 {
    // FillEventMap builds the event data from the throwable, the key and the given map, and the
    // event is logged under the fixed name "LOGIN".
    I3DXAuditLog.logEvent("LOGIN", FillEventMap(e,key,map), severite, message);
 }
}
