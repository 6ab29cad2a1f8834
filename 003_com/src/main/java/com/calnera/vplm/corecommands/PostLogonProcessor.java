/*
 * Handles the post-logon request. It reads the logon parameters from the input stream, accepts
 * only the PLMSetApplication operation, and runs the control-level certificate check unless that
 * check is turned off. It then records the client details in a new session held by the context and
 * by the SIDL session. After the X.509 user name check, executeLogon writes an XML logon response
 * with a security token, the session, server properties and the server certificate XML, then sends
 * an audit LOGIN event. RPE values are set at the start of run and cleared in its finally block.
 * Failures surface as CATSidlException with message keys.
 */
package com.calnera.vplm.corecommands;

import com.lanvebex.i3dx.log.I3DXAuditLog;
import com.lanvebex.m1sidlserver.m1sidlservlet.itf.CATISidlRequest;
import com.lanvebex.m1sidlserver.m1sidlservlet.itf.CATISidlSession;
import com.lanvebex.m1sidlserver.m1sidlservlet.itf.CATSidlException;
import com.lanvebex.plmsecurity.util.Logger;
import com.lanvebex.plmsecurity.util.Timer;
import com.lanvebex.vplmsecurity.PLMSecurityLocationManager;
import com.lanvebex.vplmsecurity.PLMSecurityToken;
import com.calnera.jsystem.util.Sys;
import com.calnera.vplm.Initializer;
import com.calnera.vplm.controllevel.OLCPCertificateClient;
import com.calnera.vplm.controllevel.OLCPCertificateServer;
import com.calnera.vplm.controllevel.OLCPException;
import com.calnera.vplm.session.ClientInfo;
import com.calnera.vplm.session.VPLMContext;
import com.calnera.vplm.session.VPLMSession;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import matrix.db.Context;
import matrix.util.MatrixException;

public class PostLogonProcessor extends SuperProcessor {

  public static final String LogonParamNameVault = "vault";
  public static final String LogonParamNameOperation = "operation";
  public static final String LogonParamValueOperationSetApplication = "PLMSetApplication";
  public static final String LogonParamNameClientTypeOperation = "clienttypeoperation";
  public static final String LogonParamValueClientTypeOperationBackOffice = "PLMLogonDSAuthForBackOffice";
  public static final String LogonParamNameClientInfoIP = "clientInfoIP";
  public static final String LogonParamNameClientInfoMac = "clientInfoMac";
  public static final String LogonParamNameClientInfoHost = "clientInfoHost";
  public static final String LogonParamNameClientId = "clientId";
  public static final String LogonParamNameClientOrganization = "onlineinstance";
  public static final String LogonParamNameUser = "user";
  public static final String LogonParamNameClientScrKey = "scrKey";
  /**
   * If this parameter is present, with any value, run skips the control-level certificate check
   * for that request.
   */
  public static final String LogonParamNamenetrecordOLCPMode = "netrecordOLCPMode";
  /**
   * The parameter only has to be present to turn on argument tracing for one request; run does not
   * look at its value.
   */
  public static final String LogonParamNameTraceActivation = "ServerTraceActivation";
  public static final String LogonParamValueTraceActivation = "1";

  public static final String LogonParamNameVPLMServerVersion = "vplmServerVersion";
  /**
   * Sent to the client twice: as the vplmServerVersion session property and as the
   * VPLMServerScrVersion element of the response.
   */
  public static final int   VPLMCurrentServerVersion = 1;

	/**
	 * Read once, when the class loads. If the OLCPDeactivation environment variable exists,
	 * whatever its value, every request skips the control-level check.
	 */
	private static final boolean _bOLCPDeactivate = Sys.getEnvEx("OLCPDeactivation") != null;


  private static final Logger _log = Logger.getLogger("proc.logon");

  /**
   * Prepares the server certificate before any request runs, then calls Initializer.init(). Any
   * failure is printed to standard error and rethrown as PLMSidlInitException, so no instance is
   * created.
   */
  public PostLogonProcessor() throws Exception {
    super();
    try {      
      /**
       * OLCP
       */
      /** build the certificate for server */
      OLCPCertificateServer.setCertifCustomPath(Sys.getEnv("OLCPCustomCertificatePath"));
      // The custom path must be set before this call so that the certificate is built with it. run
      // and executeLogon fetch the certificate again with getInstance.
      OLCPCertificateServer.getInstance();


      Initializer.init();

    } catch (Exception e) {
      e.printStackTrace(System.err);
      throw new CATSidlException(null, "PLMSidlInitException", e.getMessage());
    }
  }


  @Override
  public void checkCtx(VPLMContext ivplmContext, CATISidlRequest request, CATISidlSession session) throws Exception {
  }


  @Override
  public boolean isLogin() throws Exception {
	return true;
  }

  
  @Override
  public boolean avoidFrameContext()
  {
	  return true;
  }
  
  @Override
  @SuppressWarnings("resource")
  public void run(VPLMContext ivplmContext, CATISidlSession session, InputStream in, OutputStream out) throws Exception {


	// This per-request timer is the parent of every sub-timer below. The finally block stops and
	// logs it whatever the outcome.
	Timer postLogonTimer = Timer.get("PostLogonProcessor", _log);
	Context iCtx = null;
	try {	
	    Timer t0 = Timer.get("init", postLogonTimer);
	    // cleanRPEValues in the finally block clears these values again, including when a later
	    // step throws.
	    initRPEValues(ivplmContext._Ctx);

	    LogonParmMgt lMgt =  new LogonParmMgt();
	    lMgt.load(in);

	    int iTraceActivation = 0;
	    if (lMgt.getProperty(LogonParamNameTraceActivation)!= null)
	    {
	      iTraceActivation = 1;
	    }
	    t0.stop();
	
	    // Arguments are traced when tracing is on globally or when this request asked for it. A
	    // key named exactly pwd is left out of the dump, so its value never reaches the trace.
	    if ( ProcessorTraces._isActive || (iTraceActivation ==1) )
	    {
	      ProcessorTraces traces = ProcessorTraces.getInstance("PostLogonProcessor", ivplmContext);
	      StringBuffer lBuf = new StringBuffer("Arguments input: ");
	      String lKey=null;
	      String lValue =null;
	      for(java.util.Enumeration e = lMgt.propertyNames(); e.hasMoreElements();)
	      {
	        lKey = (String) e.nextElement();
	        // Exclude the password for security reasons
	        if (!lKey.equals("pwd"))  
	        {
	        	lValue = lMgt.getProperty(lKey);
	        	if (lBuf != null)
	        	{
		        	lBuf.append(lKey + "=" + lValue + " ");
	        	}
	        }
	      }
	      lBuf.append("");
	      traces.traceDebug(lBuf.toString());       
	    }

	    String operation = null;
	    String clientTypeOperation = null;


	    operation = lMgt.getProperty(LogonParamNameOperation);
	    clientTypeOperation = lMgt.getProperty(LogonParamNameClientTypeOperation);
	    // Any operation other than PLMSetApplication is rejected with
	    // PLMProcessorUnknownOperation_00001. The value received is passed as the single message
	    // parameter.
	    if ( ! operation.equals(LogonParamValueOperationSetApplication))
	    {
	      CATSidlException lCATSidlException= new CATSidlException("ProcessorPostLogonComponent", "PLMProcessorUnknownOperation_00001");
	      lCATSidlException.setNbParam(1,1);
	      lCATSidlException.setMessageParam(1,1,operation );
	      throw  lCATSidlException;
	    }
	
	    
	    /**========================   CONTROL LEVEL   ========================**/
	    try 
	    {
		  Timer t = Timer.get("OLCP", postLogonTimer);
		    // Unless the check is skipped, a client certificate is built from the logon parameters
		    // and validated against the server certificate. A null server instance also skips
		    // validation.
		    if (lMgt.getProperty(LogonParamNamenetrecordOLCPMode) != null || _bOLCPDeactivate)
	      {
		      System.out.println("[INFO] OLCP PostLogonProcessor : " + "netrecordOLCPMode" + " is set" + " => OLCP check is deactivated.");
	    }
	      else
	    {
				OLCPCertificateClient clientCertifForReq = new OLCPCertificateClient(lMgt);
				OLCPCertificateServer certServeren = OLCPCertificateServer.getInstance();

	        if (certServeren != null)
	        {
		        /** check the access */
		        certServeren.validateReq(clientCertifForReq);      
	        }
	      }
		  t.stop();
	    } 
	    catch(OLCPException e) 
	    {
	    // Each OLCPException becomes a CATSidlException under ControlLevelComponent and keeps the
	    // same key. For the key-not-found and invalid-rule-template keys, message parameter 4,1
	    // carries the exception's first parameter. The null-supported key adds no parameter. Any
	    // other key gets a generic incompatible-version text as parameter 1,1.
	    CATSidlException ce = new CATSidlException("ControlLevelComponent", e.getKey());

	    if (e.getKey().equals("OLCP_Error_MsgKey_ValidateReq_Key_NOT_Found_In_SupByClient"))
	    {
		    ce.setNbParam(4, 1);
		    ce.setMessageParam(4, 1, e.getParameter(1));
	    }
	    else if (e.getKey().equals("OLCP_Error_MsgKey_ValidateReq_SupByClient_IsNull"))
	    {
	      ;
	    }
	    else if (e.getKey().equals("OLCP_Error_MsgKey_ValidateReq_Invalid_RuleTemplate_In_ReqByServer"))
	    {         
		    ce.setNbParam(4, 1);
		    ce.setMessageParam(4, 1, e.getParameter(1));
	    }
	    else
	    {
		    ce.setNbParam(1, 1);
		    ce.setMessageParam(1, 1, "Control Level Error detected: The client version is not compatible with the server");
	    }
	    
	    throw ce;
	    
	  }
	    
	    /**=======================   END CONTROL LEVEL   ====================**/

	    String clientIP = lMgt.getProperty(LogonParamNameClientInfoIP, "ipunknown");
	    // Client details the request lacks are given placeholder defaults before they go into
	    // ClientInfo and the session.
	    String clientMac = lMgt.getProperty(LogonParamNameClientInfoMac, "macunknown");
	    String clientHost = lMgt.getProperty(LogonParamNameClientInfoHost, "macunknown");
	    // getContext throws if the VPLM context or its database context is missing. The user name
	    // therefore comes from the database context, not from the request parameters.
	    String user = getContext(ivplmContext).getUser();
	    ClientInfo info = new ClientInfo(user, clientIP, clientMac, clientHost);
	    String clientId = lMgt.getProperty(LogonParamNameClientId);
	    String phOrganization = lMgt.getProperty(LogonParamNameClientOrganization);  
	
	    // A fresh session replaces the one on the context. Only non-null values are stored, plus
	    // the server version as a string. executeLogon later adds the security token and writes
	    // the session as XML.
	    VPLMSession vplmSession = new VPLMSession();
	    if (user != null)
	    {
	      vplmSession.put(LogonParamNameUser, user);
	    }
	
	    if (clientIP != null)
	    {
	      vplmSession.put(LogonParamNameClientInfoIP, clientIP );
	    }
	
	    if (clientMac != null)
	    {
	      vplmSession.put(LogonParamNameClientInfoMac, clientMac);
	    }
	
	    if (clientHost != null)
	    {
	      vplmSession.put(LogonParamNameClientInfoHost, clientHost);
	    }
	
	    if (clientId != null)
	    {
	      vplmSession.put(LogonParamNameClientId, clientId);
	    }
	
	    if (phOrganization != null)
	    {
	      vplmSession.put(LogonParamNameClientOrganization, phOrganization);
	    }
	
	    vplmSession.put(LogonParamNameVPLMServerVersion, new Integer(VPLMCurrentServerVersion).toString());

	
	    // Both fields must be set before executeLogon runs. It reads the session to store the
	    // token and write XML, and it reads the client info to set the addresses on the database
	    // context.
	    ivplmContext._VPLMSession = vplmSession;
	    ivplmContext._ClientInfo = info;
	
	    // setClientInfo does nothing when the SIDL session is null.
	    setClientInfo(session, info);
	
	  
	    try 
	    {
		      // The user name is checked against the SIDL session. Any failure is wrapped as
		      // PLMProcessorPLMSecurityManager_00001 with the original message, and executeLogon
		      // is never reached, so no response is written.
		      session.CheckX509UserName(user);
	    }
	    catch (Exception e) 
	    {
	      CATSidlException lCATSidlException= new CATSidlException(e, "PLMProcessorLogon", "PLMProcessorPLMSecurityManager_00001");
	      lCATSidlException.setNbParam(1, 1);
	      lCATSidlException.setMessageParam(1, 1, e.getMessage()
			      );
		      throw  lCATSidlException;
	    }
	    
	    
	    String myoperation = operation;
	    // If the client is back office, we change the operation
	    if ((null!=clientTypeOperation)&&clientTypeOperation.equals(LogonParamValueClientTypeOperationBackOffice))
	    {
		    // Example: clienttypeoperation=PLMLogonDSAuthForBackOffice makes executeLogon receive
		    // that value instead of PLMSetApplication. Any other value, or no value, keeps
		    // PLMSetApplication.
		    myoperation = clientTypeOperation;
	    }

	    
	    /**=======================   EXECUTE LOGON  :  PLMSetApplication  ====================**/
    executeLogon(ivplmContext, out, session, myoperation, postLogonTimer);
    
    }
	finally
	{
		// Runs even when a step above throws, so the RPE values are always cleared and the timings
		// are always logged.
		Timer cleanTimer = Timer.get("clean", postLogonTimer);
	    cleanRPEValues(ivplmContext._Ctx);
	    cleanTimer.stop();
	    postLogonTimer.stop();
	    new Timer.Logger(_log).debug(postLogonTimer);
	}


  }


  /**
   * A null VPLM context throws PLMProcessorVPLMCtxNull_00001, and a VPLM context without a
   * database context throws PLMProcessorCtxNull_00001. Both cases print a line to standard output
   * first.
   */
  private Context getContext(VPLMContext ivplmContext) throws CATSidlException {

    if (ivplmContext == null || ivplmContext._Ctx == null) { 
      if (ivplmContext == null) {
        System.out.println("executeLogon: ivplmContext null is Wrong case !!! ");
        throw new CATSidlException("ProcessorPostLogonComponent", "PLMProcessorVPLMCtxNull_00001");
      } else {
        System.out.println("executeLogon: ctx null is Wrong case !!! ");
        throw new CATSidlException("ProcessorPostLogonComponent", "PLMProcessorCtxNull_00001");
      }
    }
    return ivplmContext._Ctx;
  }


  /**
   * Writes the logon response (security token, session and server properties) to the output.
   */
  private void executeLogon(VPLMContext ivplmContext, OutputStream out, CATISidlSession session, String operation, Timer parentTimer)
    throws java.io.IOException, matrix.util.MatrixException
  {

    // The response is UTF-8 XML under a response element of type logon. The finally block closes
    // that element and the print stream on every path, failures included.
    XMLPrintStream lXMLPrintStream = new XMLPrintStream(out, true, "UTF8");
    lXMLPrintStream.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
    lXMLPrintStream.println("<response type=\"logon\">");
    
    String securityToken = "";
	ProcessorTraces traces = null;
	if (ProcessorTraces._isActive)
	{
		traces = ProcessorTraces.getInstance("PostLogonProcessor", ivplmContext);  
	}
	  
    try { 

      Context ctx = getContext(ivplmContext);

      if (operation.equals(LogonParamValueClientTypeOperationBackOffice))
      {
      }
	
      if (ctx != null)
      {
        // Application and vault are set to VPLM and vplm only when they are unset. When run has
        // stored client info, its IP, host and MAC are copied onto the database context.
        if (ctx.getApplication() == null)
        {
          ctx.setApplication("VPLM");
        }

        if (ctx.getVault().getName() == null)
        {
          ctx.setVault("vplm");
        }
        
        if (ivplmContext._ClientInfo != null)
        {
        	ctx.setIPAddress(ivplmContext._ClientInfo.getIP());
        	ctx.setClientHost(ivplmContext._ClientInfo.getHostName());
        	ctx.setMACAddress(ivplmContext._ClientInfo.getMac());
        }
      	      
      	String location = PLMSecurityLocationManager.getLocationFromContext(ctx);
      	// The token combines the database user, the role and the security location taken from the
      	// context. It is stored in the session as securityToken and written as its own element
      	// before the session XML.
      	PLMSecurityToken token = new PLMSecurityToken(ctx.getUser(), ctx.getRole(), location);
      	  
      securityToken = token.toString();
      ivplmContext._VPLMSession.put("securityToken", securityToken);
        
      lXMLPrintStream.printlnSimpleTagValue("securityToken", "value", securityToken);
      }

      if (null != ivplmContext._VPLMSession)
      {
        ivplmContext._VPLMSession.toXML(lXMLPrintStream);
      }
      
      // Get server properties
      
      Timer serverProperties = Timer.get("get server properties", parentTimer);
	      try {
	        // Each server property is written as an element only when it is non-null. The
	        // exceptions are the server version, which falls back to unavailable, and the save max
	        // size, which is always written. Each read is timed under serverProperties, and the
	        // finally block stops that timer even if a read throws.
	        VPLMPropertyMgt vmgt = new VPLMPropertyMgt(ctx);
	        
	        Timer t = Timer.get("getPhysicalRepositoryID", serverProperties);
	        String pRepositoryId = vmgt.getPhysicalRepositoryID();
	        if (pRepositoryId!= null)
	        {
	          lXMLPrintStream.println("<VPLMPhysicalRepositoryID value=\"" + pRepositoryId + "\"/>");
	        }
	        t.stop();
	        t = Timer.get("getPhysicalRepositoryName", serverProperties);
	        String pRepositoryName = vmgt.getPhysicalRepositoryName();
	        if (pRepositoryName!= null)
	        {
	          lXMLPrintStream.println("<VPLMPhysicalRepositoryName value=\"" + pRepositoryName + "\"/>");
	        }
	        t.stop();
	        t = Timer.get("getServerCaseSensitivity", serverProperties);
	        String pServerCaseSensitivity = vmgt.getServerCaseSensitivity();
	        if (pServerCaseSensitivity != null)
	        {
	          lXMLPrintStream.println("<ServerCaseSensitivity value=\"" + pServerCaseSensitivity + "\"/>");
	        }
	        t.stop();
	        t = Timer.get("getFullTextSearchState", serverProperties);
	        String pFullTextSearchState = vmgt.getFullTextSearchState();
	        if (pFullTextSearchState!= null)
	        {
	          lXMLPrintStream.println("<FullTextSearchState value=\"" + pFullTextSearchState + "\"/>");
	        }
	        t.stop();
	        t = Timer.get("getAcceptIrrelevantSearches", serverProperties);
	        String lAcceptIrrelevantSearches = vmgt.getAcceptIrrelevantSearches();
	        if (lAcceptIrrelevantSearches!= null)
	        {
	          lXMLPrintStream.println("<AcceptIrrelevantSearches value=\"" + lAcceptIrrelevantSearches + "\"/>");
	        }
	        t.stop();
	        t = Timer.get("getServerInstalledType", serverProperties);
	        String pServerInstalledType = vmgt.getServerInstalledType();
	        if (pServerInstalledType!= null)
	        {
	          lXMLPrintStream.println("<ServerInstalledType value=\"" + pServerInstalledType + "\"/>");
	        }
	        t.stop();
	
	        t = Timer.get("getLoginDate", serverProperties);
	        String lLoginDate = vmgt.getLoginDate();
	        if (lLoginDate!= null)
	        {
	          lXMLPrintStream.println("<VPLMServerLoginDate value=\"" + lLoginDate + "\"/>");
	        }
	        t.stop();
	        t = Timer.get("getServerVersion", serverProperties);
	        String pServerVersion = vmgt.getServerVersion();
	        if (pServerVersion!= null)
	        {
	          lXMLPrintStream.println("<VPLMServerVersion value=\"" + pServerVersion + "\"/>");
	        }
	        else
	        {
	          lXMLPrintStream.println("<VPLMServerVersion value=\"unavailable\"/>");
	        }
	        t.stop();
	        t = Timer.get("getSaveMaxSize", serverProperties);
	        int pSaveMaxSize = vmgt.getSaveMaxSize();
	        lXMLPrintStream.println("<VPLMSaveMaxSize value=\"" + pSaveMaxSize + "\"/>");	
	        t.stop();
	      } finally {
	    	  serverProperties.stop();
	      }
      
      /** this is to get the scramblesuffix value on client */
      lXMLPrintStream.println("<VPLMServerScrVersion value=\"" + VPLMCurrentServerVersion + "\"/>");


	    /**========================   CONTROL LEVEL   ========================**/
    	try 
	    {
	    	// Any exception here is printed and ignored, so this step cannot fail the logon. A
	    	// non-null SupToXml result is appended to the response as given.
	    	OLCPCertificateServer certServer = OLCPCertificateServer.getInstance();
	      if (certServer != null)
	      {
	        /** send supXMl to the client (clt cert request) */
	        String supXML = certServer.SupToXml();
	        if (supXML != null)
	        {
	          lXMLPrintStream.print(supXML);
	        }
	      }
	    } 
	    catch(Exception e) 
	    {
	    	e.printStackTrace();
	    }
	 
	    
	    /**=======================   END CONTROL LEVEL   ====================**/


      lXMLPrintStream.println("<GLOBALREPORT STATUS=\"SUCCEEDED\" />");

      /**
       *  PrintEvent    : LOGIN true
       */

      HashMap param = new HashMap();
      // The audit event carries the security token, which stays empty if none was built, together
      // with status 0 and the message Success.
      param.put("security_token", securityToken );
      PrintEvent(null, getClass().getSimpleName(), "LOGIN", param, 0, "Success");


     
		if (traces != null) {
			traces.traceDebug("executeLogon : SUCCEEDED");
		}
		
    }catch(MatrixException e) {
      // On a database or I/O failure, the response reports FAILED with the message in a CDATA
      // section, and the exception is rethrown to run. Other exception types skip this report but
      // still get the closing response element.
      lXMLPrintStream.println("<GLOBALREPORT STATUS=\"FAILED\" />");
      lXMLPrintStream.println("<![CDATA[" + e.getMessage() + "]]>");
      if (traces != null)
          traces.traceErr("executeLogon : FAILED - Reason: " + e.getMessage());
      e.printStackTrace();
      throw e;
    }catch(java.io.IOException ioe) {
      lXMLPrintStream.println("<GLOBALREPORT STATUS=\"FAILED\" />");
      lXMLPrintStream.println("<![CDATA[" + ioe.getMessage() + "]]>");
      if (traces != null)
      {
          traces.traceErr("executeLogon : FAILED - Reason: " + ioe.getMessage());
      }
      ioe.printStackTrace();
      throw ioe;
    }
    finally
    {
      lXMLPrintStream.println("</response>");
      lXMLPrintStream.flush();
      lXMLPrintStream.close();
    }
  }
  
  
  
  

  /**
   * Stores the client info as the ematrix.vplmclientcontext attribute of the SIDL session. Nothing
   * is stored when the session is null.
   */
  protected void setClientInfo(CATISidlSession session, ClientInfo ci)
  {
    if (session != null)
    {
	    session.setAttribute("ematrix.vplmclientcontext", ci);
    }
  }


  @Override
  public boolean isScrambling() throws Exception {
    return false;
  }

    
  @Override
  public String getName() {
    return "PostLogon";
  }
  
  
 
  // Audit logging of the logon event; the event type is always LOGIN
  public void PrintEvent(Throwable ooException,String strmoduleName,String strType, Map<String, Object> mapContextParams,int iStatus, String strMessage)
  {
    // FillEventMap builds the event map from the exception, the module name and the context
    // parameters before the map is sent to the audit log.
    Map mapEvent = FillEventMap(ooException,strmoduleName,mapContextParams);
    I3DXAuditLog.logEvent("LOGIN", mapEvent, iStatus, strMessage);
  }  
   
  
  }
