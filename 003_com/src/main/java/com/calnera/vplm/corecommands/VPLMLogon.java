package com.calnera.vplm.corecommands;

import com.lanvebex.m1sidlserver.m1sidlservlet.itf.CATISidlSession;
import com.lanvebex.m1sidlserver.m1sidlservlet.itf.CATISidlSessionActivationAdapter;
import com.lanvebex.m1sidlserver.m1sidlservlet.itf.CATSidlException;
import com.lanvebex.plmsecurity.util.Logger;
import com.lanvebex.vplmsecurity.PLMSecurityLogin;
import com.lanvebex.vplmsecurity.PLMSecurityManager;
import com.lanvebex.vplmsecurity.PLMSecurityToken;
import com.calnera.expand.ContextUtil;
import com.calnera.expand.SetPoolManager;
import com.calnera.fcs.common.Resources;
import com.calnera.jsystem.util.Sys;
import com.calnera.servlet.Framework;
import com.calnera.servlet.MatrixUser;
import com.calnera.vplm.session.ClientInfo;
import com.calnera.vplm.session.VPLMContext;
import com.calnera.vplm.session.VPLMContextFactory;
import com.calnera.vplm.session.VPLMSession;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;

import java.util.Hashtable;

import matrix.db.Context;
import matrix.util.MatrixException;

public class VPLMLogon
{

  private VPLMLogon() {
    // prevents calls to the constructor
  }

  // Definition of fcs context session parameter file 
  public static final String  sContextSessionKey        = "ematrix.context";
  public static final String  sUserSessionKey           = "ematrix.user";
  public static final String  sPasswordSessionKey       = "ematrix.password";
  public static final String  sActListenerSessionKey    = "ematrix.actlistener";

  // Definition of logon parameter names
  public static final String  LogonParamNameBAUser             = "ga";
  public static final String  LogonParamNameBAPwd              = "bu";
  public static final String  LogonParamNameUser               = "user";
  public static final String  LogonParamNamePwd                = "pwd";
  public static final String  LogonParamNameVault              = "vault";
  public static final String  LogonParamNameServerName         = "servername";
  public static final String  LogonParamNameServerHost         = "serverhost";
  public static final String  LogonParamNameSecurityContext    = "securitycontext";
  public static final String  LogonParamNameSecurityLocation   = "securitylocation";
  public static final String  LogonParamNameSecurityToken      = "securityToken";
  public static final String  LogonParamNameClientInfoIP       = "clientInfoIP";
  public static final String  LogonParamNameClientInfoMac      = "clientInfoMac";
  public static final String  LogonParamNameClientInfoHost     = "clientInfoHost";
  public static final String  LogonParamNameVPLMServerVersion  = "vplmServerVersion";
  public static final String  LogonParamNameClientId           = "clientId";
  public static final String  LogonParamNamePLMKey             = "plmkey";
  public static final String  LogonParamNameClientScrKey       = "scrKey";
  public static final String  LogonParamNameClientOrganization = "onlineinstance";
  public static final String  LogonParamNameBoz                = "boz";

  /**
   * Session invalidation flag, derived from the DSYSessionInvalidate environment variable.
   * Its value is queried only once during processing. 
   */
  private static final String _gsSessionInvalidate = Sys.getEnvEx ("DSYSessionInvalidate");
  /**
   * Inverted sense: the flag is true when the variable is unset or "false", and false for any
   * other value, "true" included. It is read once at class load, so a later change to the
   * environment has no effect until restart.
   */
  private static boolean _bInvalidateSession = (_gsSessionInvalidate == null || _gsSessionInvalidate.equalsIgnoreCase("false")) ? true : false;

  // Logger
  private static final Logger _log = Logger.getLogger("proc.sidl.VPLMLogon");
  // Processor Traces
  private static final ProcessorTraces _pTrace = ProcessorTraces.getInstance("VPLMLogon", null);


  /**
   * Trace supplied objects.
   * This method is for debug purpose only.
   * @param message   The message to trace
   * @param session   The session object to trace
   * @param context   The context object to trace
   */
  public static void debugDump(final String message, final CATISidlSession session, final VPLMContext context) {
      debugDump(message, session, context, null);
  }

  /**
   * Trace supplied objects.
   * This method is for debug purpose only.
   * @param message   The message to trace
   * @param session   The session object to trace
   * @param context   The context object to trace
   * @param ctx       The Matrix context to trace (optional -- can be null)
   */
  public static void debugDump(final String message, final CATISidlSession session, final VPLMContext context, final Context ctx) {
      _log.trace("### Dump ["+message+"]:");
      if (ctx != null) {
          _log.trace("### |- context: " + Integer.toHexString(ctx.hashCode()));
      }
      if (session == null) {
          _log.trace("### |- session: null");
      } else {
          _log.trace("### |- session   : "+Integer.toHexString(session.hashCode()));
          Context ctx2 = (Context)session.getAttribute(sContextSessionKey);
          _log.trace("### |  +- context: " + (ctx2 == null ? "null" : Integer.toHexString(ctx2.hashCode())));
          if (ctx2 != null) {
              _log.trace("### |     +- user: " + ctx2.getUser());
              _log.trace("### |     +- role: " + ctx2.getRole());
          }
      }
      if (context == null) {
          _log.trace("### +- VPLMContext: null");
      } else {
          _log.trace("### +- VPLMContext: " + Integer.toHexString(context.hashCode()));
          Context ctx2 = context._Ctx;
          _log.trace("###    +- context: " + (ctx2 == null ? "null" : Integer.toHexString(ctx2.hashCode())));
          if (ctx2 != null) {
              _log.trace("###       +- user: " + ctx2.getUser());
              _log.trace("###       +- role: " + ctx2.getRole());
          }
      }
  }

  /**
   * Boolean Method that determines if supplied by resources property file session should force suppression of credentials
   * @return true if the session should not record the user and password in matrix session
   */
  private static boolean supressCredentialsInSession() 
  {
      return Resources.get("enovia.suppress.credentials",false);
  }

  /**
   * Method used to connect the user
   *
   * @param hvarParam : a hashtable containing user infos
   *
   * @return : return the Matrix Context of the connected user
   *
   * @throws MatrixException if the operation fails
   */

  public static Context connect(Hashtable hvarParam) throws MatrixException
  {
    VPLMSession vplmSession = new VPLMSession();
    // User name
    String userName = (String)hvarParam.get(LogonParamNameUser);
    if (userName != null) {
      vplmSession.put(LogonParamNameUser, userName);
    }
    // User password
    String password = (String)hvarParam.get(LogonParamNamePwd);
    if (password != null) {
      vplmSession.put(LogonParamNamePwd, password);
    }
    // PLMSecurity context
    String securityContext = (String)hvarParam.get(LogonParamNameSecurityContext);
    if (securityContext != null) {
      vplmSession.put(LogonParamNameSecurityContext, securityContext);
    }
    // PLMSecurity location
    String securityLocation = (String)hvarParam.get(LogonParamNameSecurityLocation);
    // Server name
    String serverName = (String)hvarParam.get(LogonParamNameServerName);
    if (serverName != null) {
      vplmSession.put(LogonParamNameServerName, serverName);
    }
    // Server host
    String serverHost = (String)hvarParam.get(LogonParamNameServerHost);
    if (serverHost != null) {
      vplmSession.put(LogonParamNameServerHost, serverHost);
    }
    // Vault
    String vaultName = (String)hvarParam.get(LogonParamNameVault);
    if (vaultName != null) {
      vplmSession.put(LogonParamNameVault, vaultName);
    }
    // Client info IP
    String vstrClientInfoIP = (String)hvarParam.get(LogonParamNameClientInfoIP);
    if (vstrClientInfoIP != null) {
      vplmSession.put(LogonParamNameClientInfoIP, vstrClientInfoIP);
    }
    // Client info Mac
    String vstrClientInfoMac = (String)hvarParam.get(LogonParamNameClientInfoMac);
    if (vstrClientInfoMac != null) {
      vplmSession.put(LogonParamNameClientInfoMac, vstrClientInfoMac);
    }
    // Client info Host
    String vstrClientInfoHost = (String)hvarParam.get(LogonParamNameClientInfoHost);
    if (vstrClientInfoHost != null) {
      vplmSession.put(LogonParamNameClientInfoHost, vstrClientInfoHost);
    }
    // Client Id
    String clientId = (String)hvarParam.get(LogonParamNameClientId);
    if (clientId != null) {
      vplmSession.put(LogonParamNameClientId, clientId);
    }
    ClientInfo clientInfo = new ClientInfo(userName, vstrClientInfoIP, vstrClientInfoMac, vstrClientInfoHost);
    VPLMContext vplmContext = VPLMContextFactory.create(null, clientInfo, null, vplmSession);

    StringBuffer securityToken = new StringBuffer();
    // A null SIDL session means legacy access mode: nothing gets registered on a session, and the
    // security setup works on the new context directly.
    CATISidlSession session = null; // null for legacy access mode
    // Get the Matrix Context if fails raise a Matrix Exception
    try {
      // A SIDL failure is rethrown as MatrixException carrying only the message, so this entry
      // point keeps the throws clause legacy callers expect.
      Context matrixContext = connectFromSession(session, vplmContext, userName, password, vaultName, serverName, serverHost,
          securityContext, securityLocation, securityToken);
      return matrixContext;
    } catch (CATSidlException e) {
      e.printStackTrace();
      throw new MatrixException(e.getMessage());
    }
  }


  /**
   * Method used to connect the user; used by the OutsideWorld !
   *
   * @param mbrSidlSession : the object representing SIDL Session
   * @param vplmContext : the object representing the VPLM Context
   * @param userName : the associated user name
   * @param password : the associated user password
   * @param vaultName : the associated vault name
   * @param serverName : the provided server name
   * @param serverHost : the provided server host
   * @param strSecurityContext : the security context to set, "preferred" for the user's preferred one
   * @param strSecurityLoc : the security location
   * @param strSecurityStruc : buffer receiving the security token
   *
   * @return : return the Matrix Context of the connected user
   *
   * @throws CATSidlException if the operation fails
   */

  public static Context connectFromSession(CATISidlSession mbrSidlSession, VPLMContext vplmContext, String userName,
      String password, String vaultName, String serverName, String serverHost, String strSecurityContext,
      String strSecurityLoc, StringBuffer strSecurityStruc) throws CATSidlException
  {
    if (_pTrace.isDebugEnabled()) {
      _pTrace.traceStat("connectFromSession", vplmContext.toString());
    }
    Context externalContext = null;
    Context ctx = null;

    try {
      debugDump("connectFromSession(): before isLoggedIn", mbrSidlSession, vplmContext);
      // An external logged-in context is looked up only when a servlet request is attached. Any
      // failure in that lookup is swallowed and leaves externalContext null, which sends allowUser
      // down the path that builds and connects its own context.
      if (vplmContext != null && vplmContext._request != null) {
          PLMSecurityLogin securityLogin = new PLMSecurityLogin();

          try {
              externalContext = securityLogin.getLoggedInContext(vplmContext._request.getRequest());
          } catch (Exception e) {
          }
      }

      MatrixUser usr = new MatrixUser(userName, password);

      //filter sServerName
      serverName = filterServerName( serverName );
      //filter sServerHost
      serverHost = filterServerHost( serverHost );
      //filter vaultName
      vaultName = filterServerVault( vaultName );

      debugDump("connectFromSession(): before allowUser", mbrSidlSession, vplmContext, externalContext);
      ctx = allowUser(vplmContext, externalContext, usr, vaultName, serverName, serverHost);
      debugDump("connectFromSession(): after allowUser", mbrSidlSession, vplmContext, ctx);
    } catch (MatrixException e) {
      e.printStackTrace(System.err);
      String strException = e.toJniFormat();
      // raise the right SIDL exception
      int indexException = strException.indexOf("1500037");
      CATSidlException catSidlException;
      if (indexException > 0)
        catSidlException = new CATSidlException(e, "PLMProcessorLogon", "PLMProcessorMatrixAuth_00002");
      else {
        indexException = strException.indexOf("1500178");
        if (indexException > 0)
          catSidlException = new CATSidlException(e, "PLMProcessorLogon", "PLMProcessorMatrixAuth_00003");
        else {
          catSidlException = new CATSidlException(e, "PLMProcessorLogon", "PLMProcessorMatrixAuth_00001");
        }
      }
      // Every error raised here uses one parameter group holding one parameter, filled with the
      // localized message of the Matrix exception.
      catSidlException.setNbParam(1, 1);
      catSidlException.setMessageParam(1, 1, e.getLocalizedMessage());
      throw catSidlException;
    }

    // Store if exist the Matrix user context ctx on Session mbrSidlSession
    // This Matrix user context will be used by all SIDL Methods for
    // Role and Protection
    if (null != ctx) {
      // In Legacy Access Mode - (mbrSidlSession=null);
      Context madCtx = ctx;
      if (null != mbrSidlSession) {
          // Set the TX Context on the Session
          // Check if already registered !!
          madCtx = (Context)mbrSidlSession.getAttribute(sContextSessionKey);
          if (madCtx == null) {
              _pTrace.traceDebug("registerContext()");
              // Register Context (literally attach objects to session)
              registerContext(mbrSidlSession,ctx, vplmContext);
              madCtx = ctx;
          } else {
              _pTrace.traceDebug("registerContext() - skip (already done)");
          }
          debugDump("connectFromSession(): after registerContext", mbrSidlSession, vplmContext);
      }

      // The literal "preferred" asks for the user's preferred security context, passed as an empty
      // login. It is checked before the generic non-empty branch, which would otherwise treat it
      // as a context name.
      if ("preferred".equals(strSecurityContext)) {
          VPLMSession vplmSession = vplmContext._VPLMSession;
          try {
              // Get the current SecContext instance
              PLMSecurityToken token = null;
              PLMSecurityManager smanager = new PLMSecurityManager(madCtx);
              String login = "";

              token = smanager.setUserContext(login);

              // The token text is appended, not assigned, so a caller that reuses the buffer gets
              // both tokens joined together.
              strSecurityStruc.append(token.toString());

              if (null != vplmSession) {
                  // Add the security context information to session
                  vplmSession.put(LogonParamNameSecurityContext, token.getSecurityContextId());
                  vplmSession.put(LogonParamNameSecurityToken, strSecurityStruc.toString());
              }
          } catch (SecurityException e) {
              e.printStackTrace(System.err);
              CATSidlException catSidlException = new CATSidlException(e, "PLMProcessorLogon", "PLMProcessorPLMSecurityManager_00001");
              catSidlException.setNbParam(1, 1);
              catSidlException.setMessageParam(1, 1, e.getMessage());
              throw catSidlException;
          }
      } else if (strSecurityContext != null && strSecurityContext.length() != 0) {
          // Register the Context %Role into the PLMSecurity manager
          VPLMSession vplmSession = vplmContext._VPLMSession;
          try {
              // Get the current SecContext instance
              PLMSecurityManager smanager = new PLMSecurityManager(madCtx);

              PLMSecurityToken token = smanager.setUserContext(strSecurityContext, strSecurityLoc);

              strSecurityStruc.append(token.toString());

              if (null != vplmSession) {
                  // Add the security context information to session
                  vplmSession.put(LogonParamNameSecurityToken, strSecurityStruc.toString());
              }
          } catch (SecurityException e) {
              e.printStackTrace(System.err);
              CATSidlException catSidlException = new CATSidlException(e, "PLMProcessorLogon", "PLMProcessorPLMSecurityManager_00001");
              catSidlException.setNbParam(1, 1);
              catSidlException.setMessageParam(1, 1, e.getMessage());
              throw catSidlException;
          }
      }
    }
    return ctx;
}


  /**
   * Complete a connection that is already open because reusing MX context from PLMProcessorSessionContext with the right values
   * @param context The Matrix context to complete
   * @param vplmContext The VPLM context providing client information
   * @param sCurrentEnv The current environment, used as vault if supplied
   * @throws MatrixException If e-matrix side raise an exception
   */
  public static void completeExistingContextIfNecessary(Context context, VPLMContext vplmContext, String sCurrentEnv) throws MatrixException {
      if (context == null) {
          return;
      }
      // Locks on the context so that threads sharing it do not complete it at the same moment.
      synchronized (context) {
      _pTrace.traceDebug("completeExistingContext(): context [@" + Integer.toHexString(context.hashCode()) + "]");
      // Set the Application if not set
      String sAplication = context.getApplication();
      if (sAplication == null) {
          _pTrace.traceDebug("completeExistingContext(): Set VPLM application");
          context.setApplication("VPLM");
      }
      // Set the Vault if not set, or if an environment is supplied
      String sVault = context.getVault().getName();
      // A supplied environment always overrides the vault. Without one, the vault is set to "vplm"
      // only when it is unset. For example, a context with vault "x" and sCurrentEnv "e" ends with
      // vault "e".
      if (sVault == null || sCurrentEnv != null) {
          sVault = sCurrentEnv == null ? "vplm" : sCurrentEnv;  // Default value, or the supplied environment
          _pTrace.traceDebug("completeExistingContext(): Set vault to: "+sVault);
          context.setVault( sVault );
      }
      // If client informations available, set them to the context
      ClientInfo clientInfo = vplmContext._ClientInfo;
      if (clientInfo != null) {
          _pTrace.traceDebug("completeExistingContext(): Set Client Information: {ip="+clientInfo.getIP() +",host="+clientInfo.getHostName()+"}");
          context.setIPAddress(clientInfo.getIP());
          context.setClientHost(clientInfo.getHostName());
          context.setMACAddress(clientInfo.getMac());
      }
      }
  }


  /**
   * Method used to disconnect the user
   *
   * @param ctx : the object representing Matrix Context
   *
   * @throws MatrixException if the operation fails
   */

  public static void disconnect(Context ctx) throws MatrixException
  {
    if (_pTrace.isDebugEnabled()) {
        _pTrace.traceDebug("disconnect(): context [@" + Integer.toHexString(ctx.hashCode()) + "]");
    }
    // ctx must be non-null. With trace debug enabled, the hashCode call above fails first.
    ctx.shutdown();
  }


  /**
   * Method used to disconnect the user from the session
   *
   * @param mbrSidlSession : the object representing SIDL Session
   * @param vplmContext : the object representing the VPLM Context
   *
   * @throws CATSidlException if an operation fails
   */

  public static void disconnectFromSession(CATISidlSession mbrSidlSession, VPLMContext vplmContext) throws CATSidlException
  {
    if (_pTrace.isDebugEnabled()) {
        _pTrace.traceDebug("disconnectFromSession()");
    }
    if (vplmContext._request != null) {
      HttpServletRequest servletRequest = vplmContext._request.getRequest();
      if (servletRequest != null && servletRequest.getSession(false) != null) {
          // Sets are cleaned before the context is shut down, because the cleanup needs a live
          // context. getSession(false) does not create a new session only for this cleanup.
          cleanupM1Sets(servletRequest.getSession(false), vplmContext);
      }
    }
    
    // Get the Matrix Context Member
    Context ctx = (Context)mbrSidlSession.getAttribute(sContextSessionKey);
    if (null != ctx){
       
      // Store the User Name associated to the connected Context
      VPLMSession vplmSession = vplmContext._VPLMSession;
      // The user name is captured before shutdown so that the statistic trace below can still
      // report it.
      String strStatUser = ctx.getUser();
      // disconnect the user and shut down the Matrix Context object
      try {
         disconnect(ctx);
      } catch (MatrixException e) {
         e.printStackTrace(System.err);
         CATSidlException catSidlException = new CATSidlException(e, "PLMProcessorLogout", "PLMProcessorLogout_00001");
         catSidlException.setNbParam(1, 1);
         catSidlException.setMessageParam(1, 1, e.getMessage());
         throw catSidlException;
      } finally {
    	  // Unregister Context whatever result (literally detach objects from session)
          _pTrace.traceDebug("disconnectFromSession(): unregister context on session");
    	  unRegisterContext(mbrSidlSession);
          if (_pTrace.isDebugEnabled()) {
              _pTrace.traceStat("disconnectFromSession", "user=\"" + strStatUser + "\"");
          }
      }
    }
  }


  /**
   * Method called at session release - perform process of disconnectFromSession, Context shutdown, then invalidates the servlet session
   *
   * @param mbrSidlSession : the object representing SIDL Session
   * @param vplmContext : the object representing the VPLM Context
   *
   * @return : always -1
   *
   * @throws IllegalArgumentException
   * @throws IllegalStateException
   * @throws CATSidlException
   */

  public static int sessionRelease(CATISidlSession mbrSidlSession, VPLMContext vplmContext) 
  throws IllegalArgumentException, IllegalStateException, CATSidlException
  {
    // The returned value is fixed at -1 and does not report success.
    int error = -1;
    disconnectFromSession(mbrSidlSession, vplmContext);

    if (_pTrace.isDebugEnabled()) {
        _pTrace.traceDebug("sessionRelease(): session invalidate");
    }

    // Terminate session servlet
    if (vplmContext._request != null) {
        HttpServletRequest servletRequest = vplmContext._request.getRequest();
        if (servletRequest != null && servletRequest.getSession(false) != null) {
          // getSession(false) can return null when no session exists, and nothing is invalidated
          // then. Disconnection has already run by this point, so context attributes are gone
          // before the session is invalidated.
          servletRequest.getSession(false).invalidate();
        }
    }
    return error;
  }


  /**
   * Method used to connect a user
   *
   * @param vplmContext : the object representing the VPLM Context
   * @param exttx : the object representing Matrix external Context
   * @param usr : the associated MatrixUser
   * @param ivault : the associated vault name
   * @param iserverName : the associated server name
   * @param iserverHost : the associated server host
   *
   * @return : return the Matrix user context
   *
   * @throws CATSidlException if the operation fails
   */
  private static Context allowUser(VPLMContext vplmContext, Context exttx, MatrixUser usr, String ivault,
      String iserverName, String iserverHost) throws MatrixException, CATSidlException
  {
    Context ctx;
    String vExUserName;

    // With an external context, its user replaces the supplied name, and the supplied password is
    // ignored.
    if (exttx == null)
      vExUserName = usr.getName();
    else
      vExUserName = exttx.getUser();
    if (_pTrace.isDebugEnabled()) {
      _pTrace.traceDebug("allowUser(): allowUser(ctx=" + exttx + ", user=" + vExUserName + ", vault=" + ivault 
          + ", server=" + iserverName + ", host=" + iserverHost + ")");
    }

    // check userid entered
    if (_pTrace.isDebugEnabled()) {
        _pTrace.traceDebug("allowUser Arguments user=" + vExUserName  + " ivault=" + ivault
                + " serverName=" + iserverName + " serverHost=" + iserverHost);
        _pTrace.traceDebug("allowUser getCurrentContext context is creating... ");
    }
    if (exttx == null) {
        if (vplmContext != null) {
              VPLMSession vplmSession = vplmContext._VPLMSession;
              if ( vplmSession != null ) {
                  String vstrClientOrganization = vplmSession.get(LogonParamNameClientOrganization);
                  if (vstrClientOrganization != null) {
                      // An organization instance is joined to the user name with "@@". For
                      // example, user "u" with onlineinstance "o" logs in as "u@@o". This applies
                      // only when a fresh context is created.
                      StringBuilder sbOrganization = new StringBuilder(vExUserName);
                      sbOrganization.append("@@");
                      sbOrganization.append(vstrClientOrganization);
                      vExUserName = sbOrganization.toString();
                      if (_pTrace.isDebugEnabled()) {
                          _pTrace.traceDebug("allowUser onlineinstance information found in VPLMSession session. onlineinstance value=" + vstrClientOrganization + " The user value is set to="+vExUserName);
                          _pTrace.traceDebug("allowUser getCurrentContext context is creating... ");
                      }
                  }
              }
          }
    ctx = new Context(iserverName, iserverHost);
    String gaUsr = vExUserName;
    String gaPwd = usr.getPassword();
    ctx.setUser(gaUsr);
    ctx.setPassword( gaPwd );
    if (_pTrace.isDebugEnabled()) {
        _pTrace.traceDebug("allowUser(): Internal context [@" + Integer.toHexString(ctx.hashCode()) + "]");
    }
  } else {
      if (_pTrace.isDebugEnabled()) {
          _pTrace.traceDebug("allowUser(): External context [@" + Integer.toHexString(exttx.hashCode()) + "]");
      }
      // This may return null when no request or session is present, and the setApplication call
      // below would then fail.
      ctx = getMainContext(vplmContext);
    }

    // Set the Application
    ctx.setApplication("VPLM");
    // Set the Vault
    if ( !ctx.isConnected() )
    ctx.setVault(ivault);
    // If client informations available, set them to the context
    if (vplmContext != null && vplmContext._ClientInfo != null) {
        ctx.setIPAddress(vplmContext._ClientInfo.getIP());
        ctx.setClientHost(vplmContext._ClientInfo.getHostName());
        ctx.setMACAddress(vplmContext._ClientInfo.getMac());
    }

    // Only a context created here is connected and given the index key; a reused main context is
    // assumed to be connected already.
    if (exttx == null) {
      // Inject the custom index key into context
    if (vplmContext != null) {
        VPLMSession vplmSession = vplmContext._VPLMSession;
        if ( vplmSession != null ) {
          String vstrBoz = vplmSession.get(LogonParamNameBoz);
          if (vstrBoz != null) {
            ctx.setCustomData("3DIndexKey", vstrBoz);
          }
        }
      }
      // connect the user and create the Matrix Context object
      ctx.connect();
    }
    // Check if the context is yet valid
    boolean bIsLoggedIn = ctx.checkContext();
    // Any nonzero password status counts as expired and is reported through its own exception,
    // even when the login itself succeeded.
    int status = ctx.getPasswordStatus();
    boolean bPasswordExpired = (status != 0);
    if (bIsLoggedIn && !bPasswordExpired) {
      _pTrace.traceStat("logon", "user=\"" + vExUserName + "\";status=\"" + 0 + "\"");
      // Trace the status of the connection
      _pTrace.traceDebug("operation:logon user:"+ vExUserName + " status:connected OK");
      if (_pTrace.isDebugEnabled()) {
          _pTrace.traceDebug("allowUser(): Set VPLMContext context as [@"
                  + Integer.toHexString(ctx.hashCode())+ "]");
      }
      // vplmContext is dereferenced without a check here, even though the earlier branches allow
      // it to be null.
      vplmContext._Ctx = ctx;
    } else {
      // The statistic records status 0 on failure as well as on success.
      _pTrace.traceStat("logon", "user=\"" + vExUserName + "\";status=\"" + 0 + "\"");
        if ( bPasswordExpired ) {
      // Trace the status of the connection
        _pTrace.traceDebug("operation:logon user:"+ vExUserName + " status:password expired");
        CATSidlException sidlExpCon = new CATSidlException("PLMProcessorLogon", "PLMProcessorMatrixAuth_00004");
        throw sidlExpCon;
        }
        // Trace the status of the connection
        _pTrace.traceDebug("operation:logon user:"+ vExUserName  +" status:failed to connect");
        // A plain login failure returns null instead of throwing, so connectFromSession then skips
        // registration and security setup.
        ctx = null;
    }

    return ctx;
  }

  /**
   * Get main context from the request of the supplied VPLM context.
   * @param vplmContext   The VPLM context carrying the request the context is available from
   * @return The context found is any, null otherwise
   */
  private static Context getMainContext(final VPLMContext vplmContext) {
      // Check that supplied request is valid, otherwise returns null.
      if (vplmContext._request == null) {
          return null;
      }

      // Get current request and related session is available
      HttpServletRequest servletRequest = vplmContext._request.getRequest();
      // false avoids creating a session just to look up the main context.
      HttpSession session = servletRequest == null ? null : servletRequest.getSession(false);

      return (session == null ? null : Framework.getMainContext(session));
  }

  /**
   * Filter supplied server name used for Matrix's connection.
   * If supplied server name is null or empty then a default value (i.e. ":bos") is returned.
   * @param serverName The server name to filter
   * @return The server name filtered
   */
  private static String filterServerName(final String serverName) {
      if (serverName == null || serverName.length() == 0) {
          return ":bos";
      } else {
          return serverName;
      }
  }

  /**
   * Filter supplied server host used for Matrix's connection connection.
   * If supplied host name is null or empty then computation is carried out (using environment variables to
   * compose the host name).
   * @param hostName The host name to filter
   * @return The host name filtered
   */
  private static String filterServerHost(String hostName) {
      // An empty host means a local connection. It is kept when neither a host argument nor
      // ODTEnoviaServer is supplied.
      String filteredHost = "";  // local connection

      if (hostName == null || hostName.length() == 0) {
          // Verify if ODT managed or not
          String nrecRoot = null ;
          // When THJava17AboveUpgrade is set, system properties take precedence over the
          // environment variables of the same name.
          if(System.getenv("THJava17AboveUpgrade") != null)
              nrecRoot = System.getProperty("NRecRootURI") != null ? System.getProperty("NRecRootURI") : Sys.getEnv ("NRecRootURI");
          else	
              nrecRoot = Sys.getEnv ("NRecRootURI");
          
          if (nrecRoot == null || nrecRoot.length() == 0) {
              nrecRoot = "/ematrix";
          }
          
          String odtEnoviaServer = null;
          if(System.getenv("THJava17AboveUpgrade") != null)
              odtEnoviaServer = System.getProperty("ODTEnoviaServer") != null ? System.getProperty("ODTEnoviaServer") : Sys.getEnv ("ODTEnoviaServer");
          else	
              odtEnoviaServer = Sys.getEnv ("ODTEnoviaServer");
          
          if(odtEnoviaServer != null && odtEnoviaServer.length() != 0) {
              // ODT Environment
              if(odtEnoviaServer.equals("localhost")) {
                  filteredHost = "localhost";
              } else {
                  filteredHost = "http://" + odtEnoviaServer + nrecRoot;
              }
          }
      } else {
          filteredHost = hostName;
      }

      return filteredHost;
  }

  /**
   * Filter supplied vault name.
   * If supplied vault name is null or empty then a default value (i.e. "vplm") is returned.
   * @param vault The vault to filter
   * @return The vault filtered
   */
  private static String filterServerVault(final String vault) {
      if (vault == null || vault.length() == 0) {
          return "vplm";
      } else {
          return vault;
      }
  }
  
  /**
   * Register context literally attach objects to session so that we can disconnect on exit.
   * This method puts contexts and credentials within session, and att an activation listener so we can 
   * quiet disconnect a context.
   * The session activation and passivation events are useful if you are writing a distributed application in which objects passed as attributes
   * of an HttpSession (which might be distributed) will be informed of these events. 
   * This occurs when objects are migrated between VMs for load balancing in a cluster or when persisting a session across machine shutdowns.
   * In this context, objects may be deserialized after migration and therefore deserves a return to a safe state 
   * which is done by detaching contextual objects (releasing context).    
   * @param session The session to attach objects
   * @param ctx The context to register
   * @param ivplmContext The VPLM context used when disconnecting the session
   */
  private static void registerContext(final CATISidlSession session, final Context ctx, final VPLMContext ivplmContext) {
      // we store the Matrix Context as a Context Member on the SIDL Session
      session.setAttribute(sContextSessionKey, ctx);

      // we also store individually user and password to deal with Matrix's thread management
      if (!supressCredentialsInSession()) {
          // User and password are stored unless the enovia.suppress.credentials resource is true.
          // unRegisterContext removes these keys either way.
          session.setAttribute(sUserSessionKey, ctx.getUser());
          session.setAttribute(sPasswordSessionKey, ctx.getPassword());
      }

      // Both activation and passivation disconnect the context, so a session that migrates or is
      // restored never holds a live context, and the next call must log in again. Failures are
      // printed and swallowed so the container event is not interrupted.
      CATISidlSessionActivationAdapter.attachActivationListenerToSession(session,sActListenerSessionKey, new CATISidlSessionActivationAdapter() {
          public void sessionDidActivate(CATISidlSession session) {
              quietDisconnect(session);
          }
          public void sessionWillPassivate(CATISidlSession session) {
              quietDisconnect(session);
          }
          private void quietDisconnect(CATISidlSession session) {
              try {
                  VPLMLogon.disconnectFromSession(session, ivplmContext);
              } catch (CATSidlException e) {
                  e.printStackTrace(System.err);
              }
          }
          
      });
  }

  /**
   * Remove literally objects from session
   * @param session The session to consider
   */
  private static void unRegisterContext(final CATISidlSession session) {
      session.removeAttribute(sContextSessionKey);
      session.removeAttribute(sUserSessionKey);
      session.removeAttribute(sPasswordSessionKey);
      session.removeAttribute(sActListenerSessionKey);
  }

  /**
   * Build and log a SIDL exception with parameter(s) and optionally its cause.
   * Exception "EXCEPTION[KEY]: static-message-cause+dynamic-message" where message pattern is <code>"EXCEPTION[KEY]: "</code>.
   * If using your own category log4j to log then use {{ trace... }} methods with
   * returned exception to produce same format. 
   * @param pTrace The processor traces to dump exception in, if null then default is used
   * @param message The message to dump associated with exception
   * @param resourceBundle The resource bundle to look into
   * @param key    The key to looking for
   * @param params The parameters to insert in message (optional, if null or empty then no parameter allocated)
   * @param throwable   The throwable object that caused this object to get thrown (optional -- can be null)
   * @param dumpCause     Set this to true to add exception cause information, to false add nothing
   * @return  The built and loggued Sidl exception
   */
  public static CATSidlException buildSidlException(final ProcessorTraces pTrace, final String message, final String resourceBundle,
          final String key,  final String[] params, final Throwable throwable, final boolean dumpCause) {
      // Build the final Sidl exception
      CATSidlException sidlExp = throwable != null ? new CATSidlException(throwable, resourceBundle, key) : new CATSidlException(resourceBundle, key);

      // parameter group 2 holds the arguments, group 4 the cause
      if (params != null && params.length > 0) {
          // Group 2 is sized to the number of params, and group 4 to two entries: the class name
          // and the message of the cause.
          sidlExp.setNbParam(2, params.length);
      }
      if (throwable != null && dumpCause) {
          sidlExp.setNbParam(4, 2);
      }

      if (params != null && params.length > 0) {
          for (int i = 0; i < params.length; i++) {
              sidlExp.setMessageParam(2, (i + 1), (params[i]));
          }
      }
      if (throwable != null && dumpCause) {
          sidlExp.setMessageParam(4, 1, throwable.getClass().getName());
          sidlExp.setMessageParam(4, 2, throwable.getMessage());
      }

      // A null pTrace falls back to the class-wide trace, so the exception is always logged before
      // it is returned.
      if (pTrace != null) {
          pTrace.traceException("EXCEPTION[" + key + "]: " + message, sidlExp);
      } else {
          _pTrace.traceException("EXCEPTION[" + key + "]: " + message, sidlExp);
      }
      return sidlExp;
  }

  /**
   * Utility method to cleanup M1 sets
   * @param session
   * @param vplmContext
   */
  private static void cleanupM1Sets(final HttpSession session, final VPLMContext vplmContext) throws CATSidlException {
      // Trace
      ProcessorTraces pTrace = null;
      // A per-context trace is created only when tracing is active, so pTrace stays null otherwise
      // and every use must check it.
      if (ProcessorTraces._isActive) {
          pTrace = ProcessorTraces.getInstance("VPLMLogon", vplmContext);
          pTrace.traceDebug("Cleaning up M1 sets");
      }

      // Get the Matrix Context on the Session
      Context ctx = (Context)session.getAttribute(sContextSessionKey);
      if (null != ctx) {
          try {
              // bind the session id to the context, then release its sets
              ContextUtil.setSessionId(session.getId(), ctx);
              SetPoolManager.Cleanup(ctx);
          } catch (MatrixException e) {
              e.printStackTrace(System.err);
              CATSidlException catSidlException = new CATSidlException(e, "PLMProcessorLogout", "PLMProcessorLogout_00001");
              catSidlException.setNbParam(1, 1);
              catSidlException.setMessageParam(1, 1, e.getMessage());
              throw catSidlException;
          }
      } else {
          if (pTrace != null) {
              pTrace.traceDebug("Not cleaning any set because theure is no context attached to the session");
          }
      }
  }
}
