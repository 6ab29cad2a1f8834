/*
 * Presents one parameter to the UI connector and binds it to a single AppIntParameter value
 * object. The constructor first searches handler.read() for an existing value with the same domain
 * and parameter ID. It then either refreshes it from handler.getData when auto-update is set, or
 * fetches it or creates and stores a default when none was found. The resulting object is handed
 * to every AppIntExchangeArgument, so all arguments read from the same value.
 */
package com.calnera.vplm.applicationsIntegrationInfra.ui;

import com.calnera.vplm.ParameterizationInfrastructure.IXPParameter;
import com.calnera.vplm.applicationsIntegrationInfra.AppIntHandler;
import com.calnera.vplm.applicationsIntegrationInfra.AppIntParameter;
import com.calnera.vplm.applicationsIntegrationInfra.AppIntUIConnector;
import com.calnera.vplm.parameterizationDefinition.ArgumentDefinition;
import com.calnera.vplm.parameterizationDefinition.ParameterDefinition;
import com.calnera.vplm.parameterizationDefinition.ParameterizationDefinition;
import com.calnera.vplm.parameterizationUtilities.ParameterizationTrace;

import matrix.db.Context;

public class AppIntExchangeParameter
extends AppIntExchangeItem
implements AppIntUIConnector.IExchangeParameter
{
    private final ParameterDefinition _definition;
    private final AppIntExchangeArgument [] _arguments;
    /**
     * Resolved only in the constructor; with auto-update set and no data returned by either read
     * or getData, it keeps its initial value.
     */
    private AppIntParameter _parameter = null;
    private static final ParameterizationTrace _trace = ParameterizationTrace.get("ParameterizationApplicationIntegration"); 
    private static void debug( String message )
    {
        _trace.traceText("AppIntExchangeParameter::" + message );
    }
    
    AppIntExchangeParameter( Context ctx,
                             final AppIntHandler handler,
                             final ParameterDefinition iDef )
    {
        super( ctx, iDef );
        debug("constructor::" + iDef.getID());
        _definition = iDef;
        // Only AppIntParameter entries count; the first one whose domain ID and parameter ID both
        // match is used, and the rest are ignored.
        for ( final IXPParameter iParam : handler.read() )
            if ( AppIntParameter.class.isInstance( iParam )
                 && ((AppIntParameter) iParam).getDomainID().equals
                     (_definition.getDomainID() )
                 && ((AppIntParameter) iParam).getParameterID().equals
                     ( _definition.getID() ))
            {
                _parameter = (AppIntParameter) iParam;
                break;
            }
        // Auto-update replaces the read value with handler data when such data exists.
        // Otherwise, data is fetched and, if still absent, a default parameter is created and
        // stored.
        if ( _definition.getAutoUpdate() )
        {
            // With auto-update, fresh handler data overrides the value found by read, but a null
            // result keeps that earlier value.
            final AppIntParameter updated = handler.getData( _definition );
            if ( updated != null )
                _parameter = updated;
        }
        else if ( _parameter == null )
        {
            _parameter = handler.getData( _definition );
            if ( _parameter == null )
            {
                _parameter =
                    new AppIntParameter( handler.getContext(), _definition );
                handler.store( _parameter, false );
            }
        }
        // -5: argument definitions
        final ParameterizationDefinition [] children =
            iDef.getDefinitions( this.getContext(), -5 );
        
        _arguments = new AppIntExchangeArgument[children.length];
        for ( int i=0 ; i < children.length ; ++i )
            _arguments [ i ] =
                new AppIntExchangeArgument( this.getContext(), _parameter,
                                            (ArgumentDefinition) children[i] );
    }
    
    // IExchangeParameter implementation
    @Override
    public AppIntExchangeArgument[] getArguments()
    {
        return _arguments.clone();
    }
    
    @Override
    public AppIntExchangeArgument getArgument( final  String argument )
    {
        for ( final AppIntExchangeArgument iArgument : _arguments )
            if ( iArgument.getID().equals( argument ))
                return iArgument;
        return null;
    }

    @Override
    public boolean isDeployed()
    {
        // Delegates to the shared value object resolved in the constructor.
        return _parameter.isDeployed();
    }
}
