/*
 * Audit and monitoring probe for one server call. The two audit loggers are handed to
 * ProbeBeginEnd, and this class adds user, client and session fields plus SLF4J MDC entries for
 * the monitoring logger. The constructor clears stale MDC keys left on the thread and seeds the
 * request id, start time, process name and, when an object is given, the service name. beginEvent
 * and endEvent then log BEGIN and END, and endEvent removes the keys again. Apart from the session
 * key, all MDC work happens only while the monitoring logger has debug enabled, and because the
 * MDC is per thread, construction and endEvent belong on the same thread.
 */
package com.lanvebex.vplm.util;

import com.lanvebex.m1sidlserver.m1sidlservlet.itf.CATISidlSession;
import com.lanvebex.plmsecurity.util.Logger;
import com.lanvebex.plmsecurity.util.ProbeBeginEnd;
import com.lanvebex.vplm.util.itf.CATIPLMStatistic;
import com.calnera.vplm.session.ClientInfo;
import com.calnera.vplm.session.VPLMContext;
import com.calnera.vplm.session.VPLMSession;

import jakarta.servlet.http.HttpServletRequest;

import java.lang.management.ManagementFactory;
import java.time.Instant;

import matrix.db.Context;

import org.slf4j.MDC;
import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class PLMStatisticImpl extends ProbeBeginEnd implements CATIPLMStatistic {

    /** Used to write into the PROC logger. */
    private static final Logger _logAuditEnd = Logger.getLogger("proc.audit.end");

    /** Used to write into the PROC logger. */
    private static final Logger _logAuditBegin = Logger.getLogger("proc.audit.begin");
    
    /**
     * Monitoring logger; its debug level switches on all the MDC bookkeeping below.
     */
    private static final XLogger _i3DXMonitoringLogger = XLoggerFactory.getXLogger("i3DXMonitoringServer");
    
    public static final String SERVER_KEY = "serverProcess";
    public static final String REQUESTID_KEY = "requestId";
    public static final String STARTTIME_KEY = "startTime";
    public static final String FRAMECONTEXTID_KEY = "frameContextId";
    public static final String SESSION_KEY = "sessionId";
    public static final String USER_KEY = "userName";
    public static final String ROLE_KEY = "role";
    public static final String ENDTIME_KEY = "endTime";
    public static final String URL_KEY = "url";
    public static final String HTTPMETHOD_KEY = "httpMethod";
    public static final String SERVICENAME_KEY = "serviceName";
    public static final String REQUESTSIZE_KEY = "requestSize";
    public static final String RESPONSESIZE_KEY = "responseSize";
    public static final String CLIENTSTEPNAME_KEY = "clientStepName";
    public static final String TENANT_KEY = "tenant";
    public static final String STATUSCODE_KEY = "statusCode";
    /**
     * Static, so shared by all instances and threads; it is set false when an MDC request_id is
     * seen, and endEvent reads it to decide whether to remove the tenant key.
     */
    private static boolean removeTenant = true;
    
    /**
     * Constructor with default values
     * 
     * @param methodDescription the method/service to be logged
     */
    public PLMStatisticImpl(String methodDescription) {
        // All constructors funnel into the four-argument one, with nulls for the omitted parts.
        this(methodDescription, null, null, null);
    }
    
    /**
     * Constructor with an object parameter
     * 
     * @param methodDescription the method/service to be logged
     * @param object the object to audit
     */
    public PLMStatisticImpl(String methodDescription,Object object) {
        this(methodDescription, object, null, null);
    }
    
    /**
     * Constructor with object and session parameters
     * 
     * @param methodDescription the method/service to be logged
     * @param object the object to audit
     * @param session the CATISidlSession
     */
    public PLMStatisticImpl(String methodDescription,Object object,CATISidlSession session) {
        this(methodDescription, object, session, null);
    }
    
    /**
     * Constructor with object, session and context parameters
     * 
     * @param methodDescription the method/service to be logged
     * @param object the object to audit
     * @param session the CATISidlSession context
     * @param context the Context to fill the fields
     */
    public PLMStatisticImpl(String methodDescription,Object object,CATISidlSession session, Context context) {
        super(methodDescription, object, _logAuditBegin, _logAuditEnd);
        
        if(_i3DXMonitoringLogger.isDebugEnabled()) {
            // The MDC is per thread, so values from an earlier request on this thread are cleared
            // before new ones are set; STARTTIME_KEY and SERVER_KEY are simply overwritten below.
            MDC.remove(FRAMECONTEXTID_KEY);
            MDC.remove(ENDTIME_KEY);
            MDC.remove(SERVICENAME_KEY);
            MDC.remove(REQUESTSIZE_KEY);
            MDC.remove(RESPONSESIZE_KEY);
            MDC.remove(URL_KEY);
            MDC.remove(HTTPMETHOD_KEY);
            MDC.remove(SESSION_KEY);
            MDC.remove(USER_KEY);
            MDC.remove(ROLE_KEY);
            MDC.remove(REQUESTID_KEY);
            MDC.remove(CLIENTSTEPNAME_KEY);
            MDC.remove(STATUSCODE_KEY);

            MDC.put(REQUESTID_KEY,this.getMDC("hash"));
            MDC.put(STARTTIME_KEY, Instant.now().toString());
            if (object != null) {
                MDC.put(SERVICENAME_KEY,object.getClass().getSimpleName());
            }
            // Runtime name of this JVM, identifying the server process.
            MDC.put(SERVER_KEY,ManagementFactory.getRuntimeMXBean().getName());

            // With a request_id already in the MDC the tenant entry is left in place; otherwise
            // any stale one is dropped.
            if (MDC.get("request_id") != null) {
                removeTenant = false;
            }else {
                MDC.remove(TENANT_KEY);
            }
        }
        
        if (session != null) {
            String user = (String) session.getAttribute("ematrix.user");
            if (user != null)
                setUser(user);

            ClientInfo clientInfo = (ClientInfo) session.getAttribute("ematrix.vplmclientcontext");
            if (clientInfo != null) {
                setClientIP(clientInfo.getIP());
                setClientMac(clientInfo.getMac());
                setClientHost(clientInfo.getHostName());
            }

            // The session id goes under both session and sessionId; session is set even when
            // monitoring is off, and endEvent always removes it.
            final String sessionId = session.getId();
            setSessionId(sessionId);
            MDC.put("session", sessionId);
            MDC.put(SESSION_KEY, sessionId);
        }
        
        if(context != null) {
            setContext(context);
        }
    }

    /**
     * A Context on ctx takes precedence, and the user is read from the VPLMSession only when no
     * Context is set. Client IP, MAC and host are applied in either case.
     */
    public void updateContext(VPLMContext ctx) {
        if (ctx == null) {
            return;
        }
        Context c = ctx._Ctx;
        if (c != null) {
            setContext(c);
        } else {
            VPLMSession s = ctx._VPLMSession;
            if (s != null) {
                String user = s.get("user");
                if (user != null) {
                    setUser(user);
                }
            }
        }

        ClientInfo clientInfo = ctx._ClientInfo;
        if (clientInfo != null) {
            setClientIP(clientInfo.getIP());
            setClientMac(clientInfo.getMac());
            setClientHost(clientInfo.getHostName());
        }
    }

    /**
     * The # prefixed audit fields are written only for non-null values, so a missing value leaves
     * any earlier one untouched.
     */
    private void setUser(String user) {
        if (user != null) {
            put("#user", user);
        }
    }

    private void setClientIP(String ip) {
        if (ip != null) {
            put("#clientIP", ip);
        }
    }

    private void setClientMac(String mac) {
        if (mac != null) {
            put("#clientMAC", mac);
        }
    }

    private void setClientHost(String clientHost) {
        if (clientHost != null) {
            put("#clientHost", clientHost);
        }
    }

    /**
     * Save in audit the given string value
     * 
     * @param key the key associated to the value
     * @param value the observation to be saved
     */
    public void addStringField(String key, String value) {
        // Unlike the private setters, this passes null values straight to put.
        put(key, value);
    }
    
    
    @Override
    public void beginEvent(HttpServletRequest request) {
        // The request id is read again after the superclass has handled the request, and BEGIN is
        // then logged with the refreshed MDC.
        super.beginEvent(request);
        if (_i3DXMonitoringLogger.isDebugEnabled()) {
            MDC.put(REQUESTID_KEY,this.getMDC("hash"));
            _i3DXMonitoringLogger.debug("BEGIN");
        }
    }
    
    @Override
    public void endEvent() {
        if(_i3DXMonitoringLogger.isDebugEnabled()) {
            // The end time is stored before super.endEvent() so it is already in the MDC while
            // that call runs.
            MDC.put(ENDTIME_KEY,Instant.now().toString());
        }
        super.endEvent();
        if(_i3DXMonitoringLogger.isDebugEnabled()) {
            // A status code set earlier is kept; otherwise the END record reports 200.
            if (MDC.get(STATUSCODE_KEY) == null) {
                MDC.put(STATUSCODE_KEY, "200");
            }
        }
        
        // Not guarded, but it logs nothing unless debug is enabled.
        _i3DXMonitoringLogger.debug("END");
        
        // The plain session key is removed unconditionally because the constructor sets it
        // regardless of the logger level.
        MDC.remove("session");
        if(_i3DXMonitoringLogger.isDebugEnabled()) {
            MDC.remove(SERVER_KEY);
            MDC.remove(REQUESTID_KEY);
            MDC.remove(STARTTIME_KEY);
            MDC.remove(FRAMECONTEXTID_KEY);
            MDC.remove(SESSION_KEY);
            MDC.remove(USER_KEY);
            MDC.remove(ROLE_KEY);
            MDC.remove(ENDTIME_KEY);
            MDC.remove(URL_KEY);
            MDC.remove(HTTPMETHOD_KEY);
            MDC.remove(SERVICENAME_KEY);
            MDC.remove(REQUESTSIZE_KEY);
            MDC.remove(RESPONSESIZE_KEY);
            MDC.remove(CLIENTSTEPNAME_KEY);
            MDC.remove(STATUSCODE_KEY);
            if (removeTenant) {
                MDC.remove(TENANT_KEY);
            }
        }
    }

}
