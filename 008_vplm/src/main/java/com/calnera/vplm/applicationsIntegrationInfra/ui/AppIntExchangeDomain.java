/*
 * Presents a domain to the UI connector as a tree: at construction it builds one
 * AppIntExchangeFamily for each kind -3 child and one AppIntExchangeUIValueCheck for each kind -9
 * child, and keeps both in definition order. Building the families also builds their parameters,
 * which read and may store parameter data through the handler, so constructing a domain is not
 * free of side effects. The script file names of the checks are gathered into a separate list.
 * Lookups scan these arrays by ID.
 */
package com.calnera.vplm.applicationsIntegrationInfra.ui;

import com.calnera.vplm.applicationsIntegrationInfra.AppIntHandler;
import com.calnera.vplm.applicationsIntegrationInfra.AppIntUIConnector;
import com.calnera.vplm.parameterizationDefinition.DomainDefinition;
import com.calnera.vplm.parameterizationDefinition.FamilyDefinition;
import com.calnera.vplm.parameterizationDefinition.ParameterizationDefinition;
import com.calnera.vplm.parameterizationDefinition.UIValueCheckDefinition;
import com.calnera.vplm.parameterizationUtilities.ParameterizationTrace;
import com.calnera.vplm.parameterizationUtilities.StringUtilities;

public class AppIntExchangeDomain
extends AppIntExchangeItem
implements AppIntUIConnector.IExchangeDomain
{
    private final DomainDefinition _definition;
    /**
     * Filled once in the constructor and never changed; the getters hand out copies.
     */
    private final AppIntExchangeFamily [] _families;
    private final AppIntExchangeUIValueCheck [] _uiValueChecks;
    /**
     * Script names of the UI value checks; this can be shorter than _uiValueChecks when several
     * checks share one script.
     */
    private final String [] _jsNames;
 
    private static final ParameterizationTrace _trace = ParameterizationTrace.get("ParameterizationApplicationIntegration"); 
    private static void debug( String message )
    {
        _trace.traceText("AppIntExchangeDomain::" + message );
    }

    public AppIntExchangeDomain( final AppIntHandler handler,
                                 final DomainDefinition
                                     definition )
    {
        super( handler.getContext(), definition );
        debug("constructor::iDef.getID()" + definition.getID() );
        _definition = definition;

        AppIntExchangeFamily [] families = new AppIntExchangeFamily[0];
        
        // -3: family definitions
        for ( final ParameterizationDefinition iChild :
                  definition.getDefinitions( handler.getContext(), -3 ))
        {
            // Grows the array by one slot for each child, copying the earlier entries, so
            // definition order is kept: with three families the array goes from size 0 to 1, 2 and
            // 3.
            final int size = families.length;
            final AppIntExchangeFamily [] tempTab =
                new AppIntExchangeFamily [ size + 1 ];
            for ( int i=0; i < size ; ++i )
                tempTab [ i ] = families [ i ];
            // The cast assumes every kind -3 child is a FamilyDefinition; any other type throws
            // ClassCastException and stops the construction.
            tempTab[ size ] =
                new AppIntExchangeFamily( handler.getContext(),
                                          handler, 
                                          ((FamilyDefinition) iChild ));
            families = tempTab;
        }
        _families = families;
    
        AppIntExchangeUIValueCheck[] uiValueChecks =
            new AppIntExchangeUIValueCheck[0];
        String [] checkNames = new String[0];
        
        // -9: UI value check definitions
        for ( final ParameterizationDefinition iChild :
                  definition.getDefinitions( handler.getContext(), -9 ))
        {
            final int size = uiValueChecks.length;
            final AppIntExchangeUIValueCheck [] tempTab =
                new AppIntExchangeUIValueCheck [ size + 1 ];
            for ( int i=0; i < size ; ++i )
                tempTab [ i ] = uiValueChecks [ i ];
            tempTab[ size ] =
                new AppIntExchangeUIValueCheck( handler.getContext(),
                                                handler, 
                                                (UIValueCheckDefinition) iChild );
            uiValueChecks = tempTab;
            // A name is added only when StringUtilities.stringIsIn does not find it already in
            // checkNames, so repeated script names are not added again.
            String name = ((UIValueCheckDefinition) iChild).getJS();
            if (! StringUtilities.stringIsIn( name, checkNames ))
            	checkNames = StringUtilities.addString( checkNames, name);
        }
        _jsNames = checkNames;
        _uiValueChecks = uiValueChecks;
    }


    @Override
    public String getCheckJSFiles()[]
    {
        return _jsNames.clone();
    }
    
    @Override
    public AppIntExchangeUIValueCheck [] getUIValueChecks()
    {
        return _uiValueChecks.clone();
    }

    @Override
    public AppIntExchangeUIValueCheck getUIValueCheck(final String check)
    {
        // Linear scan that returns the first check with an exact ID match, or null when none
        // matches or the ID is null.
        for ( final AppIntExchangeUIValueCheck iCheck : _uiValueChecks )
            if ( iCheck.getID().equals( check ))
                return iCheck;
        return null;
    }

    @Override
    public AppIntExchangeFamily[] getFamilies()
    {
        return _families.clone();
    }
    
    @Override
    public AppIntExchangeFamily getFamily( final  String family )
    {
        // Same lookup rule as getUIValueCheck: first exact ID match, otherwise null.
        for ( final AppIntExchangeFamily iFamily : _families )
            if ( iFamily.getID().equals( family ))
                return iFamily;
        return null;
    }

    @Override
    public boolean requiresReloadCache()
    {
        // Read from the definition on every call, not cached.
        return _definition.getReloadCache();
    }
}
