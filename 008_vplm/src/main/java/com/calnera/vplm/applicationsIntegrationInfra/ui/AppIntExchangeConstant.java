/*
 * Presents one constant definition to the UI connector. AppIntExchangeItem builds one of these for
 * each kind -7 child, and the value is copied once, when it is constructed.
 */
package com.calnera.vplm.applicationsIntegrationInfra.ui;

import com.calnera.vplm.applicationsIntegrationInfra.AppIntUIConnector;
import com.calnera.vplm.parameterizationDefinition.ConstantDefinition;
import com.calnera.vplm.parameterizationUtilities.ParameterizationTrace;

import matrix.db.Context;

public class AppIntExchangeConstant
extends AppIntExchangeItem
implements AppIntUIConnector.IExchangeConstant
{
    private final String _value;
    private static final ParameterizationTrace _trace = ParameterizationTrace.get("ParameterizationApplicationIntegration"); 
    private static void debug( String message )
    {
        _trace.traceText("AppIntExchangeConstant::" + message );
    }
    
    /**
     * Package-private; the base item constructor creates these, so every exchange item carries its
     * constants.
     */
    AppIntExchangeConstant( Context ctx,
                            ConstantDefinition iDef )
    {
        super( ctx, iDef );
        debug("constructor");
        // Cached here, so getValue does not consult the definition again.
        _value = iDef.getValue();
    }
    
    @Override
    public String getValue()
    {
        return _value;
    }
}
