package com.calnera.vplm.corecommands;

import com.lanvebex.m1sidlserver.m1sidlservlet.itf.CATISidlRequest;
import com.lanvebex.m1sidlserver.m1sidlservlet.itf.CATISidlSession;
import com.lanvebex.m1sidlserver.m1sidlservlet.itf.CATISidlSessionActivationAdapter;
import com.lanvebex.m1sidlserver.m1sidlservlet.itf.CATSidlException;
import com.lanvebex.plmsecurity.util.Logger;
import com.lanvebex.vplmsecurity.PLMSecurityLogin;
import com.lanvebex.vplmsecurity.PLMSecurityManager;
import com.lanvebex.vplmsecurity.PLMSecurityToken;
import com.calnera.expand.SetPoolManager;
import com.calnera.fcs.common.Resources;
import com.calnera.jsystem.util.Sys;
import com.calnera.servlet.Framework;
import com.calnera.servlet.MatrixUser;
import com.calnera.vplm.session.ClientInfo;
import com.calnera.vplm.session.VPLMContext;
import com.calnera.vplm.session.VPLMContextFactory;
import com.calnera.vplm.session.VPLMSession;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import matrix.db.Context;
import matrix.util.MatrixException;

/**
 * J2EE class to manage login/logout to web server, servlets, ...
 */
public class VPLMLogon
{

    /**
     * These keys are written by registerContext and cleared by unRegisterContext. The literal
     * "ematrix.context" used elsewhere in this class must stay equal to sContextSessionKey.
     */
    public static final String sContextSessionKey = "ematrix.context";
    public static final String sUserSessionKey = "ematrix.user";
    public static final String sPasswordSessionKey = "ematrix.password";
    public static final String sActListenerSessionKey = "ematrix.actlistener";

    public static final String LogonParamNameBAUser = "ga";
    public static final String LogonParamNameBAPwd = "bu";

    // Default logon parameters from SIDL's VPLMSession
    public static final String LogonParamNameUser = "user";
    public static final String LogonParamNamePwd = "pwd";
    public static final String LogonParamNameVault = "vault";
    public static final String LogonParamNameServerName = "servername";
    public static final String LogonParamNameServerHost = "serverhost";
    public static final String LogonParamNameSecurityContext = "securitycontext";
    public static final String LogonParamNameSecurityLocation = "securitylocation";
    /**
     * connectFromSession writes the resulting token back under this key.
     */
    public static final String LogonParamNameSecurityToken = "securityToken";
    public static final String LogonParamNameClientInfoIP = "clientInfoIP";
    public static final String LogonParamNameClientInfoMac = "clientInfoMac";
    public static final String LogonParamNameClientInfoHost = "clientInfoHost";
    public static final String LogonParamNameVPLMServerVersion = "vplmServerVersion";
    public static final String LogonParamNameClientId = "clientId";
    /**
     * The presence of this key switches reConnect to the key-based login.
     */
    public static final String LogonParamNamePLMKey = "plmkey";
    public static final String LogonParamNameClientScrKey = "scrKey";
    /**
     * This value is appended to the user name for internal contexts.
     */
    public static final String LogonParamNameClientOrganization = "onlineinstance";
    /**
     * This value is set as the 3DIndexKey custom data before an internal context connects.
     */
    public static final String LogonParamNameBoz = "boz";

    /**
     * This class has only static members and is never instantiated.
     */
    private VPLMLogon() {
    }

    // Invalide session or not
    private final static String _gsSessionInvalidate = Sys.getEnvEx("DSYSessionInvalidate");
    /**
     * This is read once at class load. Sessions are invalidated when DSYSessionInvalidate is unset
     * or equals "false" in any case. Any other value, "true" included, leaves sessions alive after
     * the last release.
     */
    private static boolean _bInvalidateSession = (_gsSessionInvalidate == null) || (_gsSessionInvalidate.equalsIgnoreCase("false"));

    // Logger
    private static final transient Logger _log = Logger.getLogger("proc.sidl.VPLMLogon");

    // Processor traces
    private static final transient ProcessorTraces _pTrace = ProcessorTraces.getInstance("VPLMLogon", null);

    /**
     * Dump a few informations
     */
    public static void debugDump(String name, CATISidlSession session, VPLMContext vplmCntx) {
    	debugDump(name, session, vplmCntx, null);
    }
    /**
     * Dump a few informations
     */
    public static void debugDump(String name, CATISidlSession session, VPLMContext vplmCntx, Context loggedInCntx) {
        // This runs at trace level only and reads the same session key that registerContext
        // writes.
        _log.trace("### Dump ["+name+"]:");
        if ( loggedInCntx != null )
        	_log.trace("### |- context: "+Integer.toHexString(loggedInCntx.hashCode()));
        if ( session == null )
            _log.trace("### |- session: null");
        else {
            _log.trace("### |- session   : "+Integer.toHexString(session.hashCode()));
            Context cntx = (Context)(session.getAttribute("ematrix.context"));
            _log.trace("### |  +- context: "+((cntx == null) ? "null" : Integer.toHexString(cntx.hashCode())));
            if ( cntx != null ) {
                _log.trace("### |     +- user: "+cntx.getUser()) ;
                _log.trace("### |     +- role: "+cntx.getRole()) ;
            }
        }
        if ( vplmCntx == null ) {
            _log.trace("### +- VPLMContext: null");
        }
        else {
        	_log.trace("### +- VPLMContext: "+Integer.toHexString(vplmCntx.hashCode()));
        	Context cntx = vplmCntx._Ctx;
            _log.trace("###    +- context: "+((cntx == null) ? "null" : Integer.toHexString(cntx.hashCode())));
            if ( cntx != null ) {
            	_log.trace("###       +- user: "+cntx.getUser()) ;
            	_log.trace("###       +- role: "+cntx.getRole()) ;
            }
        }
    }
    
    /**
     * Get the value of the enovia.suppress.credentials attribute
     * true to suppress the sensible informations (token, ctx key, ...) from the user session
     */
	private static boolean supressCredentialsInSession() {
		// This defaults to false, so credentials are stored on the session unless the resource is
		// set.
		return Resources.get("enovia.suppress.credentials", false); 
	}

	/**
     * Reconnect the session
     * @throws CATSidlException
     */
	public static void reConnect(VPLMContext vplmCntx, CATISidlSession session)
	throws CATSidlException
	{
		// vplmCntx and its _VPLMSession are dereferenced unchecked throughout, so both must be
		// non-null.
		if (_pTrace.isDebugEnabled())
	      _pTrace.traceDebug("reconnect() with VPLMSession: " + vplmCntx._VPLMSession.toStringWithFilter());

	    Context cntx = null;
	    CATISidlRequest request  = vplmCntx._request;
	    VPLMSession VSess = vplmCntx._VPLMSession;

	    // Get Matrix information from VPLMSession, all are required
	    String user   = VSess.get(LogonParamNameUser);
	    String pwd    = VSess.get(LogonParamNamePwd);
	    String vault  = VSess.get(LogonParamNameVault);
	    String sname  = VSess.get(LogonParamNameServerName);
	    String shost  = VSess.get(LogonParamNameServerHost);
	    String stoken = VSess.get(LogonParamNameSecurityToken);
	    String sKey = VSess.get(LogonParamNamePLMKey);

	    //Get clientinfo params
	    String ip = VSess.get(VPLMLogon.LogonParamNameClientInfoIP);
	    String mac = VSess.get(VPLMLogon.LogonParamNameClientInfoMac);
	    String hostName = VSess.get(VPLMLogon.LogonParamNameClientInfoHost);
	    // Client info is rebuilt from the session values on every reconnect, replacing whatever
	    // vplmCntx held.
	    vplmCntx._ClientInfo = new ClientInfo(user, ip, mac, hostName);

	    //Get clientid
	    String clientId = VSess.get(VPLMLogon.LogonParamNameClientId);

	    try{
	      // The X509 user check runs before the old context is disconnected, so a rejected user
	      // leaves the current connection in place.
	      session.CheckX509UserName(user);
	    }
	    catch (Exception e)
	    {
	      CATSidlException ex = new CATSidlException(e, "PLMProcessorLogon", "PLMProcessorPLMSecurityManager_00001");
	      ex.setNbParam(1, 1);
	      ex.setMessageParam(1, 1, e.getMessage());
	      throw ex;
	    }

	    // An existing context is dropped before reconnecting. A failed disconnect is only printed
	    // and the reconnect carries on. disconnectFromSession works on the context stored on the
	    // session, not on vplmCntx._Ctx.
	    if (vplmCntx._Ctx != null) {
	    	try {
	    		disconnectFromSession(session, vplmCntx);
	    	} catch (CATSidlException ce) {
	    		ce.printStackTrace(System.err);
	    	}
	    }

	    // This context will be used for framework.getMainContext(...)
	    Context extctx = null;

	    try {
	    	String sname2 = filterServerName(sname);
	    	String shost2 = filterServerHost(shost);
	    	String vault2 = filterServerVault(vault);
	    	// If a PLM key is present, it wins: user and pwd from the session are ignored, and the
	    	// credentials come from the key. That path registers the context itself through
	    	// connectFromSession.
	    	if (sKey != null) { //Using PLMKey flow!
	    		cntx = connectFromSession(session, vplmCntx, sKey, vault2, sname2, shost2, new StringBuffer(""));
	    	} else {
	    		if (request != null) {
	    			PLMSecurityLogin sl = new PLMSecurityLogin();
	    			try {
	    				extctx = sl.getLoggedInContext(request.getRequest());
	    				if (extctx != null) {
	    					extctx.setCustomData("frameContext", "true");
	    				}
	    			} catch (Exception e) {
	    				// Ignored: no external context, an internal one is created
	    			}
	    		}
	    		cntx = allowUser(vplmCntx, extctx, new MatrixUser(user, pwd), vault2, sname2, shost2);
	    	}
	    } catch (MatrixException ex) {
	        // Response depending on error code
	        String jniError = ex.toJniFormat();
	        CATSidlException sex = null;
	        // The error is picked by searching for fixed codes in the JNI-formatted message text.
	        // Any other code falls back to the generic message that shows the matrix error.
	        if ( jniError.indexOf("1500037") > 0 ) {
	            sex = new CATSidlException(ex, "PLMProcessorLogon", "PLMProcessorMatrixAuth_00002");
	        }
	        else if ( jniError.indexOf("1500178") > 0 ) {
	            sex = new CATSidlException(ex, "PLMProcessorLogon", "PLMProcessorMatrixAuth_00003");
	        }
	        else {
	            // Unknown error, displays matrix error
	            sex = new CATSidlException(ex, "PLMProcessorLogon", "PLMProcessorMatrixAuth_00001");
	        }
	        ex.printStackTrace(System.err);
	        sex.setNbParam(1,1);
	        sex.setMessageParam(1,1,ex.getLocalizedMessage());
	        throw sex;
	    }
	    // A null cntx here means the connection failed without an exception. reConnect then
	    // returns normally, with no registration and no token.
	    if (null!=cntx){
	    	// In the PLM key flow, connectFromSession has already registered this context. Calling
	    	// it again overwrites the same attributes and attaches a new activation listener.
	    	registerContext(session, cntx, vplmCntx); // Attach to session & disconnect on activation/passivation

			try {
				new PLMSecurityManager(cntx).setSecurityToken(stoken);
			} catch (SecurityException ex) {
				ex.printStackTrace(System.err);
				CATSidlException sex = new CATSidlException(ex, "PLMProcessorLogon", "PLMProcessorPLMSecurityManager_00001");
				sex.setNbParam(1, 1);
				sex.setMessageParam(1, 1, ex.getMessage());
				throw sex;
			}
	    }
	}

	/**
	 * Get Context using the logon parameters of the HashTable.
	 * @param params			The logon parameters.
	 * @return the context.
	 * @throws MatrixException
	 */
	public static Context connect(Hashtable params) throws MatrixException {
		// Create a VPLMSession with 'params' values
		VPLMSession VSess = new VPLMSession();
		String user_ = (String) params.get(LogonParamNameUser);
		if (user_ != null) {
			VSess.put(LogonParamNameUser, user_);
		}
		String pwd_ = (String) params.get(LogonParamNamePwd);
		if (pwd_ != null) {
			VSess.put(LogonParamNamePwd, pwd_);
		}
		String secContext = (String)params.get(LogonParamNameSecurityContext);
		if (secContext != null) {
			VSess.put(LogonParamNameSecurityContext, secContext);
		}
		// The security location is passed to the connection but is not stored in the VPLMSession,
		// unlike the other parameters.
		String secLoc = (String)params.get(LogonParamNameSecurityLocation);
		String servername_ = (String) params.get(LogonParamNameServerName);
		if (servername_ != null) {
			VSess.put(LogonParamNameServerName, servername_);
		}
		String serverhost_ = (String) params.get(LogonParamNameServerHost);
		if (serverhost_ != null) {
			VSess.put(LogonParamNameServerHost, serverhost_);
		}
		String vault = (String) params.get(LogonParamNameVault);
		if (vault != null) {
			VSess.put(LogonParamNameVault, vault);
		}
		String clientinfoIP = (String) params.get(LogonParamNameClientInfoIP);
		if (clientinfoIP != null) {
			VSess.put(LogonParamNameClientInfoIP, clientinfoIP);
		}
		String clientinfoMac = (String) params.get(LogonParamNameClientInfoMac);
		if (clientinfoMac != null) {
			VSess.put(LogonParamNameClientInfoMac, clientinfoMac);
		}
		String clientinfoHost = (String) params.get(LogonParamNameClientInfoHost);
		if (clientinfoHost != null) {
			VSess.put(LogonParamNameClientInfoHost, clientinfoHost);
		}
		String clientId = (String) params.get(LogonParamNameClientId);
		if (clientId != null) {
			VSess.put(LogonParamNameClientId, clientId);
		}
		// Without a request and session, no external login context is looked up and nothing is
		// attached to a session. The caller owns the returned context.
		VPLMContext c = VPLMContextFactory.create(null, new ClientInfo(user_, clientinfoIP, clientinfoMac, clientinfoHost), null, VSess);
		CATISidlSession session = null;
		Context userContext = null;
		StringBuffer securityToken = new StringBuffer();
		try {
			userContext = connectFromSession(session, c, user_, pwd_, vault, servername_, serverhost_, secContext, secLoc, securityToken);
		} catch (CATSidlException ce) {
			ce.printStackTrace();
			// Only the message text survives the conversion to MatrixException; the SIDL message
			// id is lost.
			throw new MatrixException(ce.getMessage());
		}
		return userContext;
	}

	/**
	 * Get Context from user, password, using Session if provided.
	 * @param session			The Session.
	 * @param vplmCntx			The VPLMContext
	 * @param user				The user name.
	 * @param pwd				The user password.
	 * @param vault				The vault name to login on.
	 * @param sname				The server name.
	 * @param shost				The server host.
	 * @param secContext		The user security context.
	 * @param token				Receives the security token.
	 * @return the context.
	 * @throws CATSidlException
	 */
    public static Context connectFromSession(CATISidlSession session, VPLMContext vplmCntx, String user, String pwd, String vault, String sname, String shost, String secContext, StringBuffer token) throws CATSidlException {
		return connectFromSession(session, vplmCntx, user, pwd, vault, sname, shost, secContext, null, token);
    }



	/**
	 * Get Context from user, password, using Session if provided.
	 * @param session			The Session.
	 * @param vplmCntx			The VPLMContext
	 * @param user				The user name.
	 * @param pwd				The user password.
	 * @param vault				The vault name to login on.
	 * @param sname				The server name.
	 * @param shost				The server host.
	 * @param secContext		The user security context.
	 * @param secLoc			The security location.
	 * @param token				Receives the security token.
	 * @return the context.
	 * @throws CATSidlException
	 */
    public static Context connectFromSession(CATISidlSession session, VPLMContext vplmCntx, String user, String pwd, String vault, String sname, String shost, String secContext, String secLoc, StringBuffer token) throws CATSidlException {
        if (_pTrace.isDebugEnabled()) {
            _pTrace.traceStat("connectFromSession", vplmCntx.toString());
        }

        Context cntx  = null;
        MatrixUser uctx = null;

        // This context will be used for framework.getMainContext(...)
        Context extctx = null;

        try {
            // Create user for connection
            debugDump("connectFromSession(): before isLoggedIn", session, vplmCntx);
            // An already logged-in context from the HTTP request is preferred. Any failure getting
            // it is swallowed, and an internal context is created instead.
            if ( vplmCntx != null && vplmCntx._request != null ) {
                PLMSecurityLogin sl = new PLMSecurityLogin();
                try {
                    extctx = sl.getLoggedInContext(vplmCntx._request.getRequest());
                    if ( extctx != null ) {
                        // Put custom data in context, to indicate context is from a frame
                        extctx.setCustomData("frameContext", "true");
                    }
                }
                catch (Exception ex) {
                	// Ignored: no external context, an internal one is created
                }
            }

            // Login on matrix user
            uctx = new MatrixUser(user, pwd);

            String sname2 = filterServerName(sname);
            String shost2 = filterServerHost(shost);
            String vault2 = filterServerVault(vault);

            debugDump("connectFromSession(): before allowUser", session, vplmCntx, extctx);
            cntx = allowUser(vplmCntx, extctx, uctx, vault2, sname2, shost2);
            debugDump("connectFromSession(): after allowUser", session, vplmCntx, cntx);
        } catch (MatrixException ex) {
            ex.printStackTrace(System.err);
            // Response depending on error code
            String jniError = ex.toJniFormat();
            CATSidlException sex = null;
            if ( jniError.indexOf("1500037") > 0 ) {
                sex = new CATSidlException(ex, "PLMProcessorLogon", "PLMProcessorMatrixAuth_00002");
            }
            else if ( jniError.indexOf("1500178") > 0 ) {
                sex = new CATSidlException(ex, "PLMProcessorLogon", "PLMProcessorMatrixAuth_00003");
            }
            else {
                // Unknown error, displays matrix error
                sex = new CATSidlException(ex, "PLMProcessorLogon", "PLMProcessorMatrixAuth_00001");
            }
            sex.setNbParam(1,1);
            sex.setMessageParam(1,1,ex.getLocalizedMessage());
            throw sex;
        }

        // With no session, as when called from connect(Hashtable), nothing is registered. The
        // security context is then applied directly to the new context.
        if (null!=cntx){
        	Context scntx = cntx;
        	if (null!=session){

        		// If context is allready put on session, don't do it twice.
        		scntx = (Context)(session.getAttribute("ematrix.context"));
        		if (scntx==null){
        			_pTrace.traceDebug("registerContext()");
        			registerContext(session, cntx, vplmCntx); // Attach to session & disconnect on activation/passivation
        			scntx = cntx;
        		}
        		else
        			_pTrace.traceDebug("registerContext() - skip (already done)");

        		debugDump("connectFromSession(): after registerContext", session, vplmCntx);
        	}
        	// There are three cases. "preferred" lets the security manager choose, and it stores
        	// both the chosen context id and the token in the VPLMSession. A null or empty value
        	// changes nothing and leaves token untouched. Any other value is applied with secLoc
        	// and stores only the token.
        	if ("preferred".equals(secContext)) {
        		VPLMSession VSess = vplmCntx._VPLMSession;
        		try {
        			PLMSecurityToken stoken = new PLMSecurityManager(scntx).setUserContext("");
        			// The token is appended, not replaced, so callers pass an empty buffer.
        			token.append(stoken.toString());
        			if (null!=VSess){
        				VSess.put(LogonParamNameSecurityContext, stoken.getSecurityContextId());
        				VSess.put(LogonParamNameSecurityToken, token.toString());
        			}
        		} catch (SecurityException ex) {
        			ex.printStackTrace(System.err);
        			CATSidlException sex = new CATSidlException(ex, "PLMProcessorLogon", "PLMProcessorPLMSecurityManager_00001");
        			sex.setNbParam(1, 1);
        			sex.setMessageParam(1, 1, ex.getMessage());
        			throw sex;
        		}
        	} else if (secContext == null || secContext.length() == 0) {
        		/* Nothing to do */
        	} else {
        		VPLMSession VSess = vplmCntx._VPLMSession;
        		try {
        			PLMSecurityToken stoken = new PLMSecurityManager(scntx).setUserContext(secContext, secLoc);
        			token.append(stoken.toString());
        			if (null!=VSess){
        				VSess.put(LogonParamNameSecurityToken, token.toString());
        			}
        		} catch (SecurityException ex) {
        			ex.printStackTrace(System.err);
        			CATSidlException sex = new CATSidlException(ex, "PLMProcessorLogon", "PLMProcessorPLMSecurityManager_00001");
        			sex.setNbParam(1, 1);
        			sex.setMessageParam(1, 1, ex.getMessage());
        			throw sex;
        		}
        	}
        }
        return cntx;
    }

    public static void completeExistingContextIfNecessary(Context context, VPLMContext vplmCtx, String vaultName) throws MatrixException {
    	if (context == null)
    		return;
    	// The lock keeps two threads from completing the same context at once.
    	synchronized (context) {
    		_pTrace.traceDebug("completeExistingContext(): context [@" + Integer.toHexString(context.hashCode()) + "]");
    		if (context.getApplication() == null) {
    			_pTrace.traceDebug("completeExistingContext(): Set VPLM application");
     			context.setApplication("VPLM");
    		}
    		// A given vaultName always overwrites the vault. "vplm" is used only when the context
    		// has none and no name is given.
    		if (context.getVault() == null || vaultName != null) {
    			String vltName = vaultName != null? vaultName: "vplm";
    			_pTrace.traceDebug("completeExistingContext(): Set vault to: " + vltName);
    			context.setVault(vltName);
    		}

    		// vplmCtx must be non-null whenever context is non-null.
    		ClientInfo clientInfo = vplmCtx._ClientInfo;
    		if (clientInfo != null) {
    			_pTrace.traceDebug("completeExistingContext(): Set Client Information: {ip=" + clientInfo.getIP() + ",host=" + clientInfo.getHostName() + "}");
    			context.setIPAddress(clientInfo.getIP());
    			context.setClientHost(clientInfo.getHostName());
    			context.setMACAddress(clientInfo.getMac());
    		}
    	}
    }

    /**
     * Disconnect context
     * @param cntx
     */
    public static void disconnect(Context cntx) throws MatrixException {
        if (_pTrace.isDebugEnabled())
            _pTrace.traceDebug("disconnect(): context [@" + Integer.toHexString(cntx.hashCode()) + "]");
        // The context is shut down without a null check, so cntx must be non-null.
        cntx.shutdown();
    }

    /**
     * Disconnect context stored in session.
     * @param session		The session.
     * @throws CATSidlException
     */
    public static void disconnectFromSession(CATISidlSession session, VPLMContext vplmCtx) throws CATSidlException {
        if (_pTrace.isDebugEnabled())
            _pTrace.traceDebug("disconnectFromSession()");

        // Try to get ematrix context
        Context  cntx = (Context)(session.getAttribute("ematrix.context"));

        // Do not do anything if context is null
        if ( null == cntx )
            return;

        // Try to disconnect
        boolean ok = false;
        VPLMSession VSess = vplmCtx._VPLMSession;
        // The user name is read before shutdown so the status trace in finally can still report
        // it.
        String user = cntx.getUser();
        try {
            // Give context to managers to cleanup
            SetPoolManager.Cleanup(cntx);

            disconnect(cntx);
            ok = true;
        } catch (MatrixException ex) {
        	ex.printStackTrace(System.err);
            CATSidlException sex = new CATSidlException(ex,"PLMProcessorLogout","PLMProcessorLogout_00001");
            sex.setNbParam(1,1);
            sex.setMessageParam(1,1,ex.getMessage());
            throw sex;
        } finally {
            // Unregister context: need to perform this even on exception
            _pTrace.traceDebug("disconnectFromSession(): unregister context on session");
            // The activation listener is also removed here, so it won't fire again for a context
            // that is already gone.
            unRegisterContext(session);

            if (_pTrace.isDebugEnabled())
                _pTrace.traceStat("disconnectFromSession", "user=\""+user+"\";status=\""+((ok) ? "true" : "false")+"\"");
        }
    }

    /**
     * Control system for disconnection
     * Add a reference counter for connection to implement a simple FIFO (connect then disconnect in the stack)
     * Basic logic is :
     * 1. call 'sessionAddRef' each time you add a reference of the session/context (can be each servlet call)
     * 2. call 'sessionRelease' each time you release a reference of the session/context (and shutdown context is reference reach zero)
     */
    public static void sessionAddRef(CATISidlSession session, VPLMContext vplmCtx) throws IllegalArgumentException {

        // Check session is still valid
        HttpSession httpSession = getSession(vplmCtx);

        // Get the number of references and add 1
        synchronized (httpSession) {
            // Get the counter from session
            Integer nRefCount = (Integer)(httpSession.getAttribute("nRefCount"));
            // A session without a counter starts at 0, so the first call stores 1. The counter is
            // updated under a lock on the HttpSession so that concurrent add and release calls
            // don't lose updates.
            if (nRefCount == null)
                nRefCount = new Integer(0);
            nRefCount = new Integer(nRefCount.intValue() + 1);
            if (_pTrace.isDebugEnabled())
                _pTrace.traceDebug("sessionAddRef(): session ["+httpSession.getId()+"] reference count is now: "+nRefCount);
            httpSession.setAttribute("nRefCount", nRefCount);
        }
    }

    public static int sessionGetRef(CATISidlSession session, VPLMContext vplmCtx) {
		int res = 0;

        try
        {
            // Check session is still valid
            HttpSession httpSession = getSession(vplmCtx);

            // Get the number of references
            synchronized (httpSession) {
                // Get the counter from session
                Integer nRefCount = (Integer)(httpSession.getAttribute("nRefCount"));
                if (nRefCount == null)
                    nRefCount = new Integer(0);
                if (_pTrace.isDebugEnabled()) {
                    _pTrace.traceDebug("sessionGetRef(): session ["+httpSession.getId()+"] reference count is: "+nRefCount);
                }
                res = nRefCount.intValue();
            }
        }
        catch (IllegalArgumentException exc)
        {
            // A missing request or session is reported as count 0 with a warning instead of
            // throwing, unlike sessionAddRef and sessionRelease.
            _pTrace.traceException("WARNING: "+exc.getMessage()+" - Considering ref count is 0", exc);
        }
		return res;
	}

    /**
     * Check session can be relased and release it (shutdown the context if counter reach zero)
     * @param session
     * @param vplmCtx
     * @throws IllegalArgumentException
     * @throws IllegalStateException
     * @throws CATSidlException
     * @return the new reference count.
     */
    public static int sessionRelease(CATISidlSession session, VPLMContext vplmCtx) throws IllegalArgumentException, IllegalStateException, CATSidlException {
        // Check session is okay !
        HttpSession httpSession = getSession(vplmCtx);
        int result = -1;

        // Try to release the session: first release matrix context related to session and last invalidate the session !
        synchronized (httpSession) {
            // Get the reference counter
            Integer nRefCount = (Integer)(httpSession.getAttribute("nRefCount"));
            // Releasing without a matching sessionAddRef, or releasing twice past zero, throws
            // instead of letting the counter go negative.
            if ( (nRefCount == null) || (nRefCount.intValue() <= 0) ) {
                // Nothing associated to that session
                throw new IllegalStateException("Session ["+httpSession.getId()+"] was already released / or had no associated counter");
            }

            // Decrease the counter and check the value
            nRefCount = new Integer(nRefCount.intValue() - 1);
            // Example: at count 2 a release returns 1 and keeps everything; the next release
            // returns 0 and disconnects. When invalidation is off, the attribute stays at 0, so a
            // later sessionAddRef starts again at 1.
            result = nRefCount.intValue();
            if (_pTrace.isDebugEnabled())
                _pTrace.traceDebug("sessionRelease(): session ["+httpSession.getId()+"] reference count is now: "+nRefCount);
            httpSession.setAttribute("nRefCount", nRefCount);

            // Should we release the session now ?
            if (nRefCount.intValue() == 0) {
                // Release all associated matrix contexts
                CATSidlException exc = null;
                try {
                    // A failed disconnect is held in exc and rethrown only after the invalidate
                    // decision, so the session is still invalidated when shutdown fails.
                    disconnectFromSession(session, vplmCtx);
                } catch (CATSidlException e) {
                    exc = e;
                }

                // The counter was already stored as 0 above, before this choice is made.
                if ( _bInvalidateSession ) {
                    // Invalidate the session
                    if (_pTrace.isDebugEnabled())
                        _pTrace.traceDebug("sessionRelease(): session invalidate");
                    httpSession.invalidate();
                }
                else {
                    // Leave the session alive
                    if (_pTrace.isDebugEnabled())
                        _pTrace.traceDebug("sessionRelease(): session ends");
                }

                // Raise delayed CATSidlException (see above)
                if ( exc != null )
                    throw exc;
            }
        }

        // Return the new ref count.
        return result;
    }

    private static HttpSession getSession(VPLMContext vplmCtx) throws IllegalArgumentException {
        if ( vplmCtx == null )
            throw new IllegalArgumentException("VPLMContext is null");
        else if ( vplmCtx._request == null )
            throw new IllegalArgumentException("VPLMContext has no request");
        else {
            final HttpServletRequest req = vplmCtx._request.getRequest();
            if ( req == null )
                throw new IllegalArgumentException("Request is missing");
            // false means no session is created here; having no session is an error for the
            // reference counting.
            HttpSession session = req.getSession(false);
            if ( session == null )
                throw new IllegalArgumentException("Session is missing");
            return session;
        }
    }

    private static Context allowUser(VPLMContext vplmCntx, Context extCntx, MatrixUser uctx, String vault, String sname, String shost) throws matrix.util.MatrixException, CATSidlException {
        boolean status = false;
        Context cntx  = null;
        Context mctx = null;
        String usr = (extCntx == null) ? uctx.getName() : extCntx.getUser();

        if (_pTrace.isDebugEnabled()) {
        	_pTrace.traceDebug("allowUser(): allowUser(ctx="+extCntx+", user="+usr+", vault="+vault+", server="+sname+", host="+shost+")");
        }
    	if (_pTrace.isDebugEnabled()){
    		_pTrace.traceDebug("allowUser Arguments "+"user="+usr +" ivault="+vault+" serverName="+sname+" serverHost="+shost);
    	    	_pTrace.traceDebug("allowUser getCurrentContext context is creating... ");
    	}
    	if (extCntx == null) {
		      //
		      // Create a matrix context associate to current context
			   if (vplmCntx!=null){
			 	  VPLMSession VSess = vplmCntx._VPLMSession;
				  if (VSess != null) {
					  // Only for internal contexts, the online instance is appended to the user
					  // name with "@@". Example: user "u1" and instance "i2" connect as "u1@@i2".
					  String onlineInstance = VSess.get(LogonParamNameClientOrganization);
					  if (onlineInstance !=null) {
						  StringBuilder userNameBuilder = new StringBuilder(usr);
						  userNameBuilder.append("@@");
						  userNameBuilder.append(onlineInstance);
						  usr = userNameBuilder.toString();
						  if (_pTrace.isDebugEnabled()) {
							  _pTrace.traceDebug("allowUser "+ "onlineinstance information found in VPLMSession session. onlineinstance value="+onlineInstance+" The user value is set to="+usr);
							  _pTrace.traceDebug("allowUser getCurrentContext context is creating... ");
						  }

					  }
				  }

			   }
	        mctx = new Context(sname, shost);
	        mctx.setUser(usr);
	        mctx.setPassword(uctx.getPassword());
	        if (_pTrace.isDebugEnabled()) {
	            _pTrace.traceDebug("allowUser(): Internal context [@"+Integer.toHexString(mctx.hashCode())+"]");
	        }
    	} else {
	        if (_pTrace.isDebugEnabled()) {
	            _pTrace.traceDebug("allowUser(): External context [@"+Integer.toHexString(extCntx.hashCode())+"]");
	        }
	        // With an external login, its user name is still used for tracing, but the context
	        // worked on is the session's main context, not extCntx itself.
	        mctx = getMainContext(vplmCntx);
    	}
	      mctx.setApplication("VPLM");
	      mctx.setVault(vault);
	      if (vplmCntx != null && vplmCntx._ClientInfo != null) {
	        final ClientInfo ci = vplmCntx._ClientInfo;
	        mctx.setIPAddress(ci.getIP());
	        mctx.setClientHost(ci.getHostName());
	        mctx.setMACAddress(ci.getMac());
	      }

	      // Only an internal context gets the 3DIndexKey and is connected here; the main context
	      // taken for an external login is used as it is. The custom data is set before connect().
	      if (extCntx == null) {
	        // Set 3D index key if BOZ value is provided
	        if (vplmCntx != null) {
	          VPLMSession VSess = vplmCntx._VPLMSession;
	          if (VSess != null) {
	            String boz = VSess.get(LogonParamNameBoz);
	            if (boz != null) {
	              mctx.setCustomData("3DIndexKey", boz);
	            }
	          }
	        }
	        mctx.connect();

	        // When ADL_ODT_IN is set, mctx is replaced by a frame context of the connection just
	        // made. The checkContext, the password status and vplmCntx._Ctx below then all refer
	        // to that frame context.
	        if (null != System.getenv("ADL_ODT_IN")) {
	          System.out.println("[DEBUG4ODT]" + "###NLL###" + " com.calnera.vplm.corecommands.VPLMLogon.allowUser() : connect() successful for context with sessionId : " +mctx.getSession().getSessionId());
	          mctx = mctx.getFrameContext(":TestHarnessODT:"+System.getenv("ODT_LOG_NAME"));//Geting a Frame Context switch to new session
	          System.out.println("[DEBUG4ODT]" + "###NLL###" + " com.calnera.vplm.corecommands.VPLMLogon.allowUser() : switched to framecontext with sessionId : " +mctx.getSession().getSessionId());
	        }
	      }

	      // checkContext returns false instead of throwing for a context that did not connect.
	      status = mctx.checkContext();

	      // Manage locked password condition
	      boolean plocked = mctx.getPasswordStatus() != 0;

	      if ( status && !plocked ) {
	        String msg = "operation:logon user:"+usr+" status:connected OK";
	        _pTrace.traceStat("logon", "user=\""+usr+"\";status=\"0\"");
	        _pTrace.traceDebug(msg);
	      if (_pTrace.isDebugEnabled()) {
            _pTrace.traceDebug("allowUser(): Set VPLMContext context as [@"+Integer.toHexString(mctx.hashCode())+"]");
          }
	        vplmCntx._Ctx = mctx;
	        cntx = mctx;
	      } else {
	        _pTrace.traceStat("logon", "user=\""+usr+"\";status=\"0\"");
	        if ( plocked ) {
	          String msg = "operation:logon user:"+usr+" status:password expired";
	          _pTrace.traceDebug(msg);
	          throw new CATSidlException("PLMProcessorLogon","PLMProcessorMatrixAuth_00004");
	        }
	        else {
	          String msg = "operation:logon user:"+usr+" status:failed to connect";
	          _pTrace.traceDebug(msg);
	        }
	      }

        return cntx;
    }

    /**
     * Helper to get main matrix context
     * @param vplmCntx
     * @return
     */
    private static Context getMainContext(VPLMContext vplmCntx) {
        // vplmCntx must be non-null. The result is null when there is no request or no existing
        // HTTP session.
        if ( vplmCntx._request != null ) {
            // Extract request & nsession
            final HttpServletRequest request = vplmCntx._request.getRequest();
            HttpSession httpSession = (request == null) ? null : request.getSession(false);

            // Extract the main context from httpsession
            return (httpSession == null) ? null : Framework.getMainContext(httpSession);
        }
        return null;
    }

    /**
     * Apply filter on servername (to set a default one by example).
     * @param sname				The Servername to filter.
     * @return the filtered value.
     */
    private static String filterServerName(String sname) {
    	String result = sname;
    	if ( result == null || result.length() == 0 ) {
    		// Null and empty names both fall back to ":bos".
    		result = ":bos";
    	}
    	return result;
    }

    /**
     * Apply filter on serverhost (to set a default one by example).
     * @param shost				The Serverhost to filter.
     * @return the filtered value.
     */
    private static String filterServerHost(String shost) {
    	String result = shost;
    	if ( result == null || result.length() == 0 ) {
    		String urlPrefix = Sys.getEnv("NRecRootURI");
    		if ( urlPrefix == null || urlPrefix.length() == 0 )
	    		urlPrefix = "/ematrix";
    		String enovia = Sys.getEnv("ODTEnoviaServer");
    		if ( enovia != null && enovia.length() != 0 ) {
    			if ( enovia.equals("localhost") ) {
    				result = "localhost";
    			}
    			else {
    				result = "http://"+enovia+urlPrefix;
    			}
    		}
    		else {
    			// With nothing configured, the host is the empty string, not null. A non-empty
    			// shost is always returned unchanged.
    			result = ""; // No server configured
    		}
    	}
    	return result;
    }

    /**
     * Apply filter on vault (to set a default one by example).
     * @param vault				The vault to filter.
     * @return the filtered value.
     */
    private static String filterServerVault(String vault) {
    	String result = vault;
    	if ( result == null || result.length() == 0 ) {
    		// Null and empty vaults both fall back to "vplm".
    		result = "vplm";
    	}
    	return result;
    }

    // Register context and credentials on session
    private static void registerContext(CATISidlSession session, final Context cntx, final VPLMContext vplmContext) {
        // Set eMatrix context attribute
        session.setAttribute(sContextSessionKey, cntx);
        // Unless suppression is turned on, the user name and password are kept as plain session
        // attributes.
        if (!supressCredentialsInSession()) {
        	session.setAttribute(sUserSessionKey, cntx.getUser());
        	session.setAttribute(sPasswordSessionKey, cntx.getPassword());
        }

        // Set activation adapter
        CATISidlSessionActivationAdapter.attachActivationListenerToSession(session, sActListenerSessionKey, new CATISidlSessionActivationAdapter() {
            public void sessionDidActivate(CATISidlSession session){
                quietDisconnect(session);
            }
            public void sessionWillPassivate(CATISidlSession session) {
                quietDisconnect(session);
            }
            private void quietDisconnect(CATISidlSession sidlSession) {
                try {
                    // The VPLMContext captured at registration is used, not the one current when
                    // the event fires.
                    disconnectFromSession(sidlSession, vplmContext);
                }
                catch (CATSidlException ex) {
                    // Listener callbacks can't throw the checked exception, so failures are only
                    // printed.
                    ex.printStackTrace(System.err);
                }
            }
        });
    }

    private static void unRegisterContext(CATISidlSession ses) {
        // All four keys are removed, including the listener. The user and password keys are
        // removed even when suppression meant they were never set.
        ses.removeAttribute(sContextSessionKey);
        ses.removeAttribute(sUserSessionKey);
        ses.removeAttribute(sPasswordSessionKey);
        ses.removeAttribute(sActListenerSessionKey);
    }

    public static Context getRegisteredContext(CATISidlSession session) {
        return (Context)(session.getAttribute(sContextSessionKey));
    }

    public static Context connectFromSession(CATISidlSession session, VPLMContext vplmCtx, String plmKey, String vault, String sname, String shost, StringBuffer token) throws CATSidlException {
               final String plmKeyIn = plmKey;
               // Create user for connection
               String user = null;
               String password = null;
               String secContext = null;
               Context cntx = null;
               try {
                   String className = "com.calnera.infra.ws.keymgt.PLMKeyBlackBoxFactory";
                   String methodName = "createInstance";
                   // The key factory is loaded by name at runtime. createInstance is called as a
                   // static method, so the target passed to invoke is not used.
                   final Class iClass = Class.forName(className);
                   final Method im = iClass.getMethod(methodName);
                   final Object iObj = im.invoke(iClass);
                   Method  m = iClass.getMethod("createPLMKeyBlackBox");
                   Object o = m.invoke(iObj);

                   Object allType = null;
                   Class credType = null;
                   try {
                     // Failures here are only printed. credType and allType then stay null and are
                     // still passed to the lookup below.
                     credType =
                     Class.forName("com.calnera.infra.ws.keymgt.def.CredentialsType");
                     Field f = credType.getField("AllType");
                     allType = f.get(credType);
                   } catch (ClassNotFoundException e) {
                     e.printStackTrace();
                   } catch (SecurityException e) {
                     e.printStackTrace();
                   } catch (NoSuchFieldException e) {
                     e.printStackTrace();
                   } catch (IllegalArgumentException e) {
                     e.printStackTrace();
                   } catch (IllegalAccessException e) {
                     e.printStackTrace();
                   }
                   final Hashtable credHT =
                   (Hashtable)o .getClass().getMethod("getCredentialsFromPLMKey",String.class, credType).invoke(o, plmKeyIn,
                                         allType);
                   // Missing keys in the returned table give null user, password or security
                   // context, which are passed on as they are.
                   user = (String)credHT.get("user");
                   password = (String)credHT.get("password");
                   secContext = (String)credHT.get("SecurityContext");
                   StringBuffer secContextSToken = new StringBuffer("");
                   // The key flow goes through the overload without a location, so secLoc is
                   // always null here.
                   cntx = connectFromSession(session, vplmCtx, user, password, vault, sname, shost, secContext, secContextSToken);
                   if (token != null) {
                     token.append(secContextSToken);
                   }
               } catch (CATSidlException ex) {
                   // This is rethrown unchanged so that the specific message ids chosen inside
                   // connectFromSession are kept. Only other failures get the generic one.
                   throw ex;
      } catch (Exception ex) {
        ex.printStackTrace(System.err);
        // This also catches InvocationTargetException. Anything thrown inside the reflectively
        // invoked key methods arrives wrapped and ends up with the generic message.
        CATSidlException sex = new CATSidlException(ex, "PLMProcessorLogon", "PLMProcessorMatrixAuth_00001");
        sex.setNbParam(1, 1);
        sex.setMessageParam(1, 1, ex.getLocalizedMessage());
        throw sex;
      }
      return cntx;
    }

    /**
     * buildSidlException: Build CATSidlException, log messages and traces
     *
     * @param pTrace          Traces to use (default traces if null)
     * @param functionName    Name of the function where it occures
     * @param componentName   Message catalog name
     * @param corrId          Message ID to log
     * @param parameters      Array of parameters
     * @param cTh             Catched Throwable
     * @param addStackTrace   Add the throwable class and message as parameters
     */
    public static CATSidlException buildSidlException(ProcessorTraces pTrace,
                                                      String functionName,
                                                      String componentName,
                                                      String corrId,
                                                      String parameters[],
                                                      Throwable cTh,
                                                      boolean addStackTrace)
    {

      CATSidlException ex=null;
      if( cTh == null)
      {
        ex = new CATSidlException(componentName,corrId);
      }
      else
      {
        ex = new CATSidlException(cTh,componentName,corrId);
      }
      if (parameters !=null && parameters.length > 0 )
      {
        // Caller parameters go in message group 2, numbered from 1. Example: {"a","b"} sets two
        // parameters, (2,1)="a" and (2,2)="b".
        ex.setNbParam(2,parameters.length);
      }
      if ((cTh!=null) && addStackTrace)
      {
        // When requested, group 4 holds two values, the throwable's class name and its message.
        ex.setNbParam(4,2);
      }

      if ( parameters !=null && parameters.length > 0)
      {
        int iParam=0;
        while( iParam < parameters.length)
        {
          ex.setMessageParam(2,iParam+1,parameters[iParam]);
          iParam++;
        }
      }

      if ((cTh!=null) && addStackTrace)
      {
        ex.setMessageParam(4,1,cTh.getClass().getName());
        ex.setMessageParam(4,2,cTh.getMessage());
      }

      String streamOut = "EXCEPTION["+corrId+"]: "+functionName;

      // Without a given trace, the class's own traces are used. The exception is returned, not
      // thrown; the caller throws it.
      if (pTrace!= null)
        pTrace.traceException(streamOut, ex);
      else
        _pTrace.traceException(streamOut, ex);

      return ex;
   }




}
