/*
 * Runs every SIDL stream request through one template. The final execute(request, response) reads
 * the session's Context and ClientInfo and parses login parameters from the request stream unless
 * isLogin() is true. Unless avoidFrameContext() is true, it swaps in a per-request frame context,
 * then wraps everything in a VPLMContext. That context is checked by checkCtx, completed by the
 * SecurityTokenManager and handed to the subclass's abstract execute under a lock on the Context.
 * Monitoring events bracket the whole call, failures are recorded and re-thrown, and a frame
 * context is shut down in finally.
 */
package com.calnera.vplm.corecommands;

import com.lanvebex.SecurityTokenManagement.SecurityTokenManager;
import com.lanvebex.i3dx.log.I3DXAuditLog;
import com.lanvebex.m1sidlserver.m1sidlservlet.itf.CATISidlInputStream;
import com.lanvebex.m1sidlserver.m1sidlservlet.itf.CATISidlRequest;
import com.lanvebex.m1sidlserver.m1sidlservlet.itf.CATISidlResponse;
import com.lanvebex.m1sidlserver.m1sidlservlet.itf.CATISidlSession;
import com.lanvebex.m1sidlserver.m1sidlservlet.itf.CATISidlStreamProcessor;
import com.lanvebex.m1sidlserver.m1sidlservlet.itf.CATSidlException;
import com.lanvebex.vplm.util.PLMStatisticImpl;
import com.calnera.servlet.Framework;
import com.calnera.vplm.security.VPLMCrypUtilFactory;
import com.calnera.vplm.security.VPLMCryptUtilAES;
import com.calnera.vplm.security.itf.VPLMICryptUtil;
import com.calnera.vplm.session.ClientInfo;
import com.calnera.vplm.session.VPLMContext;
import com.calnera.vplm.session.VPLMContextFactory;
import com.calnera.vplm.session.VPLMSession;
import com.calnera.vplm.session.VPLMTrace;

import jakarta.servlet.http.HttpServletRequest;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import matrix.db.Context;
import matrix.util.Mime64;

import org.slf4j.MDC;
import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * Base class for any sidl processor
 */
public abstract class SidlProcessor implements CATISidlStreamProcessor {
    /**
     * Written to only when debug is enabled, after the MDC fields for the current frame context
     * have been filled, so each "UPDATE" line carries them.
     */
    private final static XLogger _i3DXMonitoringLogger = XLoggerFactory.getXLogger("i3DXMonitoringServer");

    final static int VPLMVersion    = 1;
    /**
     * The first int of the request stream must equal one of these two values: 2 selects plain
     * Base64 credentials, 3 selects a password that is Base64-decoded and then AES-decrypted.
     */
    final static int ClientVersion2 = 2;
    final static int ClientVersion3 = 3;
    /**
     * Session attribute under which execute looks up the Context shared by the whole session.
     */
    final static String sContextSessionKey = "ematrix.context";

    /**
     * Created per instance with getClass(), so the logger name is that of the concrete subclass,
     * not of SidlProcessor.
     */
    private final XLogger _log = XLoggerFactory.getXLogger(this.getClass());


    /**
     * Implement the service  TO BE IMPLEMENTED
     */
public abstract void execute(final VPLMContext ctx, final CATISidlRequest request,final CATISidlResponse response)
        throws Exception;

    /**
     * execute final
     *
     */
    public final void execute(final CATISidlRequest request, final CATISidlResponse response)
    throws Exception

    {
        // Trace init
        final ProcessorTraces traces = ProcessorTraces.getInstance("SidlProcessor", null);

        // Look for Matrix context
        final CATISidlSession session = request.getSession();
        // A null session or a missing attribute both leave mxCtx null, and user then reads
        // "<unknown>" in the trace passed to VPLMContextFactory.
        Context mxCtx = (null != session) ? ((Context) (session.getAttribute(SidlProcessor.sContextSessionKey))) : null;
        String user = (null == mxCtx) ? "<unknown>" : mxCtx.getUser();
        
        //  Monitoring init
        final String clsName = this.getClass().getName();
        // Keeps the simple class name: "a.b.StatelessSaveProcessor" gives
        // "StatelessSaveProcessor"; with no dot, lastIndexOf returns -1, and the +1 keeps the
        // whole name.
        final String procName = clsName.substring(clsName.lastIndexOf(".") + 1);
        PLMStatisticImpl monitoring = null;

        // Declared outside the try so the finally block can reach its Context to update monitoring
        // and shut it down.
        VPLMContext vplmctx_new = null;

        try {
            // Built inside the try so a failure here still reaches the catch blocks; that is why
            // every later use of monitoring is null-checked.
            monitoring = new PLMStatisticImpl(null, this, session, mxCtx);
            monitoring.beginEvent( request.getRequest() );

            // Extract client info
            final ClientInfo clientInfo = getInfoClient(session);

            // Look for session info in case of new session
            final VPLMSession vplmSession = isLogin() ? null : extractSessionInfosFromRequest(traces, request);

            // With no Context yet, no frame context is fetched and no audit event is logged;
            // checkCtx later decides whether that is acceptable.
            if (null != mxCtx) {
                // True keeps the session's main Context for this request; false replaces it with a
                // frame context that the finally block shuts down.
                if (avoidFrameContext()) {
                    if (ProcessorTraces._isActive)  traces.traceDebug("execute(): Using Main context [@" + Integer.toHexString(mxCtx.hashCode()) + "]");
                } else {
                    // Retrieve filename if any
                    String fileName = null;
                    if (null != vplmSession) {
                        final String value = vplmSession.get("odtName");
                        if (null != value) {
                            // The file name handed to getFrameContext is built from odtName, e.g.
                            // odtName "abc" gives "Odt_abc"; with no VPLMSession or no odtName it
                            // stays null.
                            fileName = "Odt_" + value;
                        }
                    }
                    // Retrieve session context
                    final Context sessionCtx = Framework.getFrameContext(request.getRequest(), null, fileName);
                    if (ProcessorTraces._isActive)  traces.traceDebug("execute(): Cloning context [@" + Integer.toHexString(mxCtx.hashCode()) + "] as [@" + Integer.toHexString(sessionCtx.hashCode()) + "]");
                    // From here on mxCtx is the frame context; the session attribute still holds
                    // the main one.
                    mxCtx = sessionCtx;
                    if (null == mxCtx) {
                        throw new RuntimeException("Could not retrieve Frame Context");
                    }
                }

                // Keep track of context
                if (_i3DXMonitoringLogger.isDebugEnabled()) {
                    if (null != vplmSession) {
                        MDC.put("frameContextId", mxCtx.getSession().getSessionId());
                        MDC.put("userName", vplmSession.get("user"));
                        MDC.put("role", mxCtx.getRole());
                        MDC.put("clientStepName", vplmSession.get("plmql_requestid"));
                        MDC.put("tenant", mxCtx.getSession().getTenant());

                        final String odtName = vplmSession.get("odtName");
                        if (null != odtName) {
                            MDC.put("odtName", odtName);
                        }
                        final String clientStack = vplmSession.get("clientStack");
                        if (null != clientStack)  {
                            MDC.put("clientStack", clientStack);
                        }
                    }
                    _i3DXMonitoringLogger.debug("UPDATE");
                }
                
                // log the context 
                Map contextProperties = new HashMap();
                contextProperties.put("servlet_type","SIDL");
                contextProperties.put("service_name", this.getClass().getName());
                contextProperties.put("kernel_user", mxCtx.getUser() );
                contextProperties.put("kernel_tenant", mxCtx.getTenant() );
                contextProperties.put("framecontext_id", mxCtx.getSession().getSessionId());
                contextProperties.put("role",mxCtx.getRole());
                I3DXAuditLog.logEvent("ER_CONTEXT_BUILT", contextProperties);                
            } else {
                if (ProcessorTraces._isActive)  traces.traceDebug("execute(): NO context yet");
            }

            // Allocate vplmcontext
            vplmctx_new = VPLMContextFactory.create(mxCtx, clientInfo, new VPLMTrace(user, session.toString()), vplmSession, request);

            //Check the context
            checkCtx(vplmctx_new, request, session);

            // Propagate logged user account to the new context
            SecurityTokenManager tokenManager = new SecurityTokenManager();
            HttpServletRequest httpRequest = request.getRequest();
            // The second argument is true exactly when a frame context is in use, i.e. when
            // avoidFrameContext() returns false.
            tokenManager.completeContextIfNecessary(vplmctx_new._Ctx, avoidFrameContext() ? false : true, httpRequest.getSession(), httpRequest);

            // Requests that end up with the same Context object, such as the shared main one when
            // avoidFrameContext() is true, run their subclass execute one at a time.
            if (null != vplmctx_new._Ctx) {
                synchronized (vplmctx_new._Ctx) {
                    execute(vplmctx_new, request, response);
                }
            } else {
                execute(vplmctx_new, request, response);
            }
        } catch(CATSidlException e) {
            if (null != monitoring) {
                monitoring.setFailure(e);
            }
            traces.traceException("Execution failed", e);
            throw e;
        } catch(IOException e) {
            if (null != monitoring) {
                monitoring.setFailure(e);
            }
            traces.traceException("Execution failed", e);
            throw e;
        } catch(Throwable e){
            if (null != monitoring) {
                monitoring.setFailure(e);
            }
            // Takes the user from ClientInfo only if the VPLMContext was already built; an
            // exception thrown earlier traces "user=unknown".
            String _user = "unknown";
            if ( (vplmctx_new != null) && ( vplmctx_new._ClientInfo !=null) ){
                _user = vplmctx_new._ClientInfo.getUser();
            }
            traces.traceException("user="+_user, e);
            // Every other Throwable, Errors included, leaves as a checked Exception with the
            // message "Could not perform request" and the original as cause.
            throw new Exception("Could not perform request", e);
        } finally {
            // Runs on success and on failure; cleanup errors are only traced, so they never
            // replace the exception or result of the call itself.
            if ((null != vplmctx_new) && (null != vplmctx_new._Ctx)) {
                try {
                    if (null != monitoring) {
                        monitoring.updateContext(vplmctx_new);
                    }
                    if (avoidFrameContext()) {
                        if (ProcessorTraces._isActive)  traces.traceDebug("execute(): end - Context [@" + Integer.toHexString(vplmctx_new._Ctx.hashCode()) + "] is main");
                    } else {
                        if (ProcessorTraces._isActive)  traces.traceDebug("execute(): end - Shutdown context [@" + Integer.toHexString(vplmctx_new._Ctx.hashCode()) + "]");
                        // Only a frame context is shut down here; the main context belongs to the
                        // session and must outlive the request.
                        vplmctx_new._Ctx.shutdown();
                        // Cleared so nothing later can reach the closed Context through this
                        // VPLMContext.
                        vplmctx_new._Ctx = null;
                    }
                } catch(Throwable e) {
                    traces.traceException("WARNING: execution failed during end - Continue anyway", e);
                }
            } else {
                if (ProcessorTraces._isActive)  traces.traceDebug("execute(): end - NO more Context");
            }
            // Closes the event opened by beginEvent on every path, once monitoring was built.
            if (null != monitoring) {
                monitoring.endEvent();
            }
        }
    }

    /**
     * Rules: a null Context with a parsed VPLMSession forces re-authentication; a null Context
     * without a session is accepted only for login processors. The same split applies to a Context
     * whose transaction type is 3, which the code treats as aborting.
     */
    public void checkCtx(VPLMContext ctx, CATISidlRequest request, CATISidlSession session) throws Exception {
        if (ctx._Ctx == null) {
            if (ctx._VPLMSession != null) {
                // The customer must re-authenticate : Impossible Server Reconnection
                System.err.println("SidlProcessor: The customer must re-authenticate : Impossible Server Reconnection. The Context and the VPLMContext are null");
                _log.error("SidlProcessor: The customer must re-authenticate : Impossible Server Reconnection. The Context and the VPLMContext are null");

                throw new CATSidlException("PLMProcessorLogon", "PLMProcessorMatrixAuth_00001");
            }
            else if (!isLogin()) {
                throw new CATSidlException("PLMProcessorBase", "PLMProcessorBase_CtxIsNull");
            }
        }
        // transaction type 3: the transaction is aborting
        else  if (ctx._Ctx.getTransactionType() == 3) {
            if (ctx._VPLMSession != null) {
                // The customer must re-authenticate : Impossible Server Reconnection
                System.err.println("SidlProcessor: The customer must re-authenticate : Impossible Server Reconnection. The Context aborted");
                _log.error("SidlProcessor: The customer must re-authenticate : Impossible Server Reconnection. The Context aborted");
                throw new CATSidlException("PLMProcessorLogon", "PLMProcessorMatrixAuth_00001");
            }
            else if (!isLogin()) {
                throw new CATSidlException("PLMProcessorBase", "PLMProcessorBase_CtxTransactionAborting");
            }
        }
    }
    
    /**
     * Default false: each request gets its own frame context; subclasses return true to work on
     * the session's main Context.
     */
    public boolean avoidFrameContext() {
       return false;
   }

    /**
     * Default false; returning true makes execute skip parsing the request stream and lets
     * checkCtx accept a request that has no Context yet.
     */
    public boolean isLogin() throws Exception  {
        return(false);
    }
    
    
    /**
     * Returns null when the attribute is absent; a value of another type fails the cast with
     * ClassCastException.
     */
    private ClientInfo getInfoClient(final CATISidlSession session) {
        return (ClientInfo) (session.getAttribute("ematrix.vplmclientcontext"));
    }

    /**
     * Look for session info in request (case of new session)
     */
    private VPLMSession extractSessionInfosFromRequest(final ProcessorTraces traces, final CATISidlRequest request) throws Exception
    {
        // Without a stream no session info is parsed and null is returned, which checkCtx treats
        // like a missing session.
        final CATISidlInputStream myCATISidlInputStream = request.getInputStream();
        if (myCATISidlInputStream == null) {
            traces.traceErr("extractSessionInfosFromRequest input stream is null");
            return null;
        }

        VPLMSession vplmSession = null;
        String pwd = null;
        String usr = null;
        byte bPwd[] = null;
        // Stream layout: int version, int count, then that many "name=value" strings; a logon
        // operation is followed inline by a "ga" tag, a length string and that many bytes, then a
        // "bu" tag, a length string and bytes.
        final int Version = myCATISidlInputStream.readInt();
        if (Version == ClientVersion2) {
            final Integer VersioncInt = new Integer(Version);
            final int NbParams = myCATISidlInputStream.readInt();
            int i = 1;
            vplmSession = new VPLMSession();
            vplmSession.put("processorVersion",VersioncInt.toString());
            // The i++ inside the logon branch makes its ga and bu blocks count toward NbParams;
            // e.g. NbParams 5 with the logon row first covers the logon, both blocks and two more
            // rows.
            for (i = 1; i <= NbParams; i++) {
                final String param_row = myCATISidlInputStream.readString();
                // Only the first two pieces are used: "a=b" gives name a and value b, "a=b=c"
                // keeps only "b", and "a=" gives value null because split drops trailing empty
                // strings.
                final String param[] = param_row.split("=");
                String param_name = null;
                String param_value = null;
                int k = 0;
                if (k < param.length)param_name = param[k++];
                if (k < param.length)param_value = param[k++];
                if (param_name.equals("operation") && (param_value.equals("PLMLogonBasicAuth") || param_value.equals("PLMLogonBasicAuthForBackOffice"))) {
                    // Reset to empty strings so "user" and "pwd" hold "" rather than null when a
                    // length string is null.
                    usr = "";
                    pwd = "";
                    String ga = myCATISidlInputStream.readString();
                    if ((ga == null) || ga.equals("ga") == false) {
                        /* PLMProcessorSidlBAuth_00001 = The tag “ga” is expected. */
                        final CATSidlException e = new CATSidlException("PLMProcessorSidl", "PLMProcessorSidlBAuth_00001");
                        traces.traceException("extractSessionInfosFromRequest invalid tag ga on basic authentication", e);
                        throw e;
                    }
                    final String tagSusrl = myCATISidlInputStream.readString();
                    if(tagSusrl != null) {
                        // The length arrives as a decimal string, and exactly that many bytes are
                        // then requested from the stream.
                        final int ilen = Integer.parseInt(tagSusrl);
                        final byte[] readBytes = new byte[ilen];
                        myCATISidlInputStream.read(readBytes, 0, ilen);
                        final String encryptedstring = new String(readBytes);
                        if (encryptedstring != null) {
                            // '.' stands in for '=' padding in the stream, so "YQ.." becomes
                            // "YQ==", which decodes to "a" as UTF-8.
                            usr = encryptedstring.replace(".", "=");
                            usr = new String(Mime64.decode(usr), "UTF8");
                        }
                    }

                    i++;
                    String bu = myCATISidlInputStream.readString();
                    if ((bu == null) || bu.equals("bu") == false) {
                        /* PLMProcessorSidlBAuth_00002 = The tag “bu” is expected. */
                        final CATSidlException e = new CATSidlException("PLMProcessorSidl", "PLMProcessorSidlBAuth_00002");
                        traces.traceException("extractSessionInfosFromRequest invalid tag bu on basic authentication", e);
                        throw e;
                    }
                    final String epwd64 = myCATISidlInputStream.readString();
                    if(epwd64 != null) {
                        final int ilen = Integer.parseInt(epwd64);
                        final byte[] readBytes = new byte[ilen];
                        myCATISidlInputStream.read(readBytes, 0, ilen);
                        String encryptedstring = new String(readBytes);
                        if (encryptedstring != null) {
                            encryptedstring = encryptedstring.replace(".", "=");
                            pwd = new String(Mime64.decode(encryptedstring), "UTF8");

                        }
                    }
                    i++;
                    // Credentials go into the session under "user" and "pwd"; every other row is
                    // stored under its own name at the else branch.
                    vplmSession.put("user",usr);
                    vplmSession.put("pwd",pwd);

                } //operation PLMLogonBasicAuth
                else
                {
                    vplmSession.put(param_name,param_value);

                }
            }//for

        }
        else if (Version == ClientVersion3)
        {
            final Integer VersioncInt = new Integer(Version);
            final int NbParams = myCATISidlInputStream.readInt();
            int i = 1;
            vplmSession = new VPLMSession();
            vplmSession.put("processorVersion",VersioncInt.toString());
            for (i = 1; i <= NbParams; i++)
            {
                final String param_row = myCATISidlInputStream.readString();
                final String param[] = param_row.split("=");
                String param_name = null;
                String param_value = null;
                int k = 0;
                if (k < param.length)param_name = param[k++];
                if (k < param.length)param_value = param[k++];
                // Only this operation name triggers the encrypted-credential reading; any other
                // row, including other operations, is stored as a plain parameter.
                if (param_name.equals("operation") && param_value.equals("PLMLogonDSAuth"))
                {
                    usr = "";
                    final String ga = myCATISidlInputStream.readString();
                    if ((ga == null) || ga.equals("ga") == false) {
                        /* PLMProcessorSidlDSCAuth_00001 = The tag “ga” is expected. */
                        final CATSidlException e = new CATSidlException("PLMProcessorSidl", "PLMProcessorSidlDSCAuth_00001");
                        traces.traceException("extractSessionInfosFromRequest invalid tag ga on DS Pwd Crypt authentication", e);
                        throw e;
                    }

                    String tagSusrl = myCATISidlInputStream.readString();
                    if(tagSusrl != null) {
                        final int ilen = Integer.parseInt(tagSusrl);
                        final byte[] readBytes = new byte[ilen];
                        myCATISidlInputStream.read(readBytes, 0, ilen);
                        String encryptedstring = new String(readBytes);
                        if (encryptedstring != null) {
                            encryptedstring = encryptedstring.replace(".", "=");
                            usr = new String(Mime64.decode(encryptedstring), "UTF8");
                        }
                    }

                    i++;
                    final String bu = myCATISidlInputStream.readString();
                    if ((bu == null) || bu.equals("bu") == false) {
                        /* PLMProcessorSidlDSCAuth_00002 = The tag “bu” is expected. */
                        final CATSidlException e = new CATSidlException("PLMProcessorSidl", "PLMProcessorSidlDSCAuth_00002");
                        traces.traceException("extractSessionInfosFromRequest invalid tag bu on DS Pwd Crypt authentication", e);
                        throw e;
                    }
                    tagSusrl = myCATISidlInputStream.readString();

                    if(tagSusrl != null)
                    {
                        final int ilen = Integer.parseInt(tagSusrl);
                        final byte[] readBytes = new byte[ilen];

                        myCATISidlInputStream.read(readBytes, 0, ilen);
                        String encryptedstring = new String(readBytes);
                        if (encryptedstring != null)
                        {

                            // Here the password is only Base64-decoded, with no '.' replacement;
                            // decryption waits until after the loop, because its key inputs arrive
                            // as ordinary parameters that may come later in the stream.
                            bPwd = Mime64.decode(encryptedstring);
                        }
                    }
                    i++;
                    vplmSession.put("user",usr);

                } //operation PLMLogonDSAuth
                else
                {
                    vplmSession.put(param_name,param_value);

                }
            }  //for

            // Stays empty when no PLMLogonDSAuth row or no password bytes were read.
            pwd = "";
            if (bPwd != null)
            {
                final VPLMICryptUtil crypto = VPLMCrypUtilFactory.getInstance("AES"); //default is AES
                final String clientInfoIP = vplmSession.get("clientInfoIP");
                final String clientInfoMac = vplmSession.get("clientInfoMac");
                final String scrKey = vplmSession.get("scrKey");
                // The AES key comes from getKeyDS over the session's clientInfoIP, clientInfoMac
                // and scrKey values, so those parameters must be present in the same request.
                final byte bt[] = crypto.decrypt(bPwd, crypto.getSecretKeySpec(((VPLMCryptUtilAES)crypto).getKeyDS(clientInfoIP, clientInfoMac, scrKey)));
                pwd = new String(bt);
            }
            // trace the session content before the password is stored in it
            if (traces.isTraceEnabled()) traces.traceTrace("extractSessionInfosFromRequest ClientVersion:3 vplmSession content:" + vplmSession.toXML());
            // Stored only after the trace line above, so the traced XML never holds the decrypted
            // password.
            vplmSession.put("pwd",pwd);
        } //ClientVersion3
        else     // The client version does not match with the server version
        {
            // The message gets two parameters: "1" and the version actually read from the stream.
            CATSidlException e = new CATSidlException("PLMProcessorSidl", "PLMProcessorSidlVersion_00001");
            e.setNbParam(1,2);
            e.setMessageParam(1,1,new Integer(1).toString());
            e.setMessageParam(1, 2, new Integer(Version).toString());
            traces.traceException("extractSessionInfosFromRequest invalid version:" + Version, e);
            throw e;
        }
        // Null only when the stream itself was null; every other path either returns a filled
        // session or throws.
        return vplmSession;
    }
}
