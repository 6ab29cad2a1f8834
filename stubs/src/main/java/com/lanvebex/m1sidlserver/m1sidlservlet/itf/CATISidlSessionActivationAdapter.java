// Stand-in for the SIDL server's session activation listener: kept as a session attribute, told when the session moves.
package com.lanvebex.m1sidlserver.m1sidlservlet.itf;

public abstract class CATISidlSessionActivationAdapter {

    public abstract void sessionDidActivate(CATISidlSession session);

    public abstract void sessionWillPassivate(CATISidlSession session);

    public static void attachActivationListenerToSession(CATISidlSession session, String key,
            CATISidlSessionActivationAdapter listener) {
        session.setAttribute(key, listener);
    }
}
