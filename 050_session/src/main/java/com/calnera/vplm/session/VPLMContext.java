package com.calnera.vplm.session;

import com.lanvebex.m1sidlserver.m1sidlservlet.itf.CATISidlRequest;

import matrix.db.Context;

/**
 * Gestion du context utilisateur, la version etendue remplace la version classique
 */
public class VPLMContext {
    /**
     * Lien vers le context standart MQL
     */
    public Context _Ctx;

    /**
     * Information sur le client courant (Version etendue)
     */
    public ClientInfo _ClientInfo;

    /**
     * Flux sortant
     */
    @Deprecated
    public final VPLMTrace _Out;

    /**
     * Session (Version etendue)
     */
    public VPLMSession _VPLMSession;

    /**
     * Mode de connexion
     */
    public final boolean _OdtMode;

    /**
     * Null unless the six-argument constructor is used, so readers must handle a missing request.
     */
    public CATISidlRequest _request = null;

    /**
     * Initialise un context etendu
     */
    protected VPLMContext(Context ctx, ClientInfo ci, VPLMTrace trace, VPLMSession vplm, boolean OdtMode) {
        _Ctx = ctx;
        _ClientInfo = ci;
        // _Out and _OdtMode are final, so both constructors must assign them exactly once.
        _Out = trace;
        _VPLMSession = vplm;
        _OdtMode = OdtMode;
        // Repeats the field initializer; this constructor always leaves the context without a
        // request.
        _request = null;
    }

    /**
     * Initialise un context etendu
     */
    protected VPLMContext(Context ctx, ClientInfo ci, VPLMTrace trace, VPLMSession vplm, CATISidlRequest request,
            boolean OdtMode) {
        _Ctx = ctx;
        _ClientInfo = ci;
        _Out = trace;
        _VPLMSession = vplm;
        _OdtMode = OdtMode;
        // Stored as given; a null argument gives the same state as the five-argument constructor.
        _request = request;
    }
}
