// Stand-in for the SIDL servlet's session: attributes shared with the HTTP session it stands on.
package com.lanvebex.m1sidlserver.m1sidlservlet;

import com.lanvebex.m1sidlserver.m1sidlservlet.itf.CATISidlSession;

import jakarta.servlet.http.HttpSession;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SidlServletSession implements CATISidlSession {

    private static int _ids = 0;

    private final String _id;
    private final Map<String, Object> _attributes = new ConcurrentHashMap<>();
    private final HttpSession _httpSession;
    private boolean _valid = true;

    public SidlServletSession() {
        synchronized (SidlServletSession.class) {
            _id = "sidl" + (++_ids);
        }
        // Unlike a container's HttpSession, this proxy throws UnsupportedOperationException for
        // any other method, such as getCreationTime, isNew always gives false, and after
        // invalidate its attribute methods keep working instead of throwing IllegalStateException.
        _httpSession = (HttpSession) Proxy.newProxyInstance(HttpSession.class.getClassLoader(),
                new Class<?>[] { HttpSession.class }, (proxy, method, args) -> {
                    switch (method.getName()) {
                    case "getId": return _id;
                    case "getAttribute": return getAttribute((String) args[0]);
                    case "setAttribute": setAttribute((String) args[0], args[1]); return null;
                    case "removeAttribute": removeAttribute((String) args[0]); return null;
                    case "getAttributeNames": return Collections.enumeration(_attributes.keySet());
                    case "invalidate": _attributes.clear(); _valid = false; return null;
                    case "isNew": return false;
                    case "hashCode": return System.identityHashCode(proxy);
                    case "equals": return proxy == args[0];
                    case "toString": return "HttpSession " + _id;
                    default: throw new UnsupportedOperationException(method.getName());
                    }
                });
    }

    public HttpSession getHttpSession() {
        return _valid ? _httpSession : null;
    }

    public Object getAttribute(String name) {
        return _attributes.get(name);
    }

    public void setAttribute(String name, Object value) {
        if (value == null)
            _attributes.remove(name);
        else
            _attributes.put(name, value);
    }

    public void removeAttribute(String name) {
        _attributes.remove(name);
    }

    public String getId() {
        return _id;
    }

    /** No client certificate here: every user name is accepted. */
    public void CheckX509UserName(String user) {
    }

    @Override
    public String toString() {
        return _id;
    }
}
