// Stand-in for the SIDL servlet's request: the session, the request body as a SIDL input stream, a servlet request answering for the session, and the request's object table.
package com.lanvebex.m1sidlserver.m1sidlservlet;

import com.lanvebex.m1sidlserver.m1sidlservlet.itf.CATISidlInputStream;
import com.lanvebex.m1sidlserver.m1sidlservlet.itf.CATISidlRequest;
import com.lanvebex.m1sidlserver.m1sidlservlet.itf.CATISidlSession;

import jakarta.servlet.http.HttpServletRequest;

import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

public class SidlServletRequest implements CATISidlRequest {

    private final SidlServletSession _session;
    private final CATISidlInputStream _in;
    private final HttpServletRequest _request;
    private final Map<String, Object> _table = new HashMap<>();

    public SidlServletRequest(SidlServletSession session, InputStream body) {
        _session = session;
        _in = new SidlServletStreams.Input(body);
        // The servlet request here is a proxy that answers fixed values (loopback address, POST,
        // /sidl, no headers or parameters) and throws UnsupportedOperationException for every
        // other HttpServletRequest method, whereas a container's request implements the whole
        // interface from the actual HTTP request.
        _request = (HttpServletRequest) Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(),
                new Class<?>[] { HttpServletRequest.class }, (proxy, method, args) -> {
                    switch (method.getName()) {
                    case "getSession": return _session.getHttpSession();
                    case "getRemoteAddr": return "127.0.0.1";
                    case "getMethod": return "POST";
                    case "getRequestURI": return "/sidl";
                    case "getRequestURL": return new StringBuffer("http://localhost/sidl");
                    case "getHeader": case "getQueryString": case "getAttribute": case "getParameter": return null;
                    case "getContentLength": return -1;
                    case "hashCode": return System.identityHashCode(proxy);
                    case "equals": return proxy == args[0];
                    case "toString": return "HttpServletRequest of " + _session.getId();
                    default: throw new UnsupportedOperationException(method.getName());
                    }
                });
    }

    public CATISidlSession getSession() {
        return _session;
    }

    public CATISidlInputStream getInputStream() {
        return _in;
    }

    public HttpServletRequest getRequest() {
        return _request;
    }

    public void setDTMObjectInTable(String key, Object value) {
        _table.put(key, value);
    }

    public Object getDTMObjectInTable(String key) {
        return _table.get(key);
    }
}
