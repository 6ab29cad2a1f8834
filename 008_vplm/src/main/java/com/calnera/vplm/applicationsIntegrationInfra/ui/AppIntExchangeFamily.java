/*
 * Presents one family to the UI connector. At construction it builds an AppIntExchangeParameter
 * for each kind -4 child and an AppIntExchangeColumn for each kind -8 child, both in definition
 * order. Building each parameter resolves or creates its stored data through the handler, so the
 * family's constructor can write data. Layout values such as the icon, text sizes, widget and
 * status sizes and the collapsed flag are read from the definition on each call.
 */
package com.calnera.vplm.applicationsIntegrationInfra.ui;

import com.calnera.vplm.applicationsIntegrationInfra.AppIntHandler;
import com.calnera.vplm.applicationsIntegrationInfra.AppIntUIConnector;
import com.calnera.vplm.parameterizationDefinition.ColumnDefinition;
import com.calnera.vplm.parameterizationDefinition.FamilyDefinition;
import com.calnera.vplm.parameterizationDefinition.ParameterDefinition;
import com.calnera.vplm.parameterizationDefinition.ParameterizationDefinition;
import com.calnera.vplm.parameterizationUtilities.ParameterizationTrace;

import matrix.db.Context;

public class AppIntExchangeFamily
extends AppIntExchangeItem
implements AppIntUIConnector.IExchangeFamily
{
    private final FamilyDefinition _definition;
    private final AppIntExchangeParameter [] _parameters;
    private final AppIntExchangeColumn [] _columns;
    private static final ParameterizationTrace _trace = ParameterizationTrace.get("ParameterizationApplicationIntegration"); 
    private static void debug( String message )
    {
        _trace.traceText("AppIntExchangeFamily::" + message );
    }

    /**
     * Package-private; AppIntExchangeDomain creates one for each of its family definitions and
     * passes its handler down.
     */
    AppIntExchangeFamily( Context ctx,
                          final AppIntHandler handler,
                          final FamilyDefinition iDef )
    {
        super( ctx, iDef );
        debug("constructor::iDef.getID()" + iDef.getID() );
        _definition = iDef;

        AppIntExchangeParameter [] params =
            new AppIntExchangeParameter[0];
        
        // -4: parameter definitions
        for ( final ParameterizationDefinition iParam :
                  iDef.getDefinitions( ctx, -4 ))
        {
            // Appends by copying into an array one slot larger, which keeps the order in which
            // getDefinitions returns the parameters.
            final int size = params.length;
            final AppIntExchangeParameter [] tempTab =
                new AppIntExchangeParameter [ size + 1 ];
            for ( int i=0; i < size ; ++i )
                tempTab [ i ] = params [ i ];
            // Each child must be a ParameterDefinition, or the cast throws. Creating the parameter
            // here resolves its stored value through the handler right away.
            tempTab[ size ] =
                new AppIntExchangeParameter( ctx, handler, 
                                             ((ParameterDefinition) iParam ));
            params = tempTab;
        }
        _parameters = params;

        AppIntExchangeColumn [] cols =
            new AppIntExchangeColumn[0];
        
        // -8: column definitions
        for ( final ParameterizationDefinition iCol :
                  iDef.getDefinitions( ctx, -8 ))
        {
            final int size = cols.length;
            final AppIntExchangeColumn [] tempTab =
                new AppIntExchangeColumn [ size + 1 ];
            for ( int i=0; i < size ; ++i )
                tempTab [ i ] = cols [ i ];
            // Columns take their context from the handler, not from ctx, as the column constructor
            // reads it there.
            tempTab[ size ] =
                new AppIntExchangeColumn( handler, 
                                          ((ColumnDefinition) iCol ));
            cols = tempTab;
        }
        _columns = cols;
    }

    // IExchangeFamily implementation
    @Override
    public AppIntUIConnector.IExchangeColumn[] getColumns()
    {
        // Copies are returned, so callers cannot replace entries in the family's own arrays.
        return _columns.clone();
    }
    @Override
    public AppIntUIConnector.IExchangeColumn getColumn( final String column )
    {
        // Returns the first column whose ID equals the given one exactly, or null.
        for ( final AppIntExchangeColumn iCol : _columns )
            if ( iCol.getID().equals( column ))
                return iCol;
        return null;
    }

    @Override
    public AppIntExchangeParameter[] getParameters()
    {
        return _parameters.clone();
    }
    @Override
    public AppIntExchangeParameter getParameter( final  String param )
    {
        // Returns the first parameter with that exact ID, or null; duplicate IDs mean later
        // entries are never found.
        for ( final AppIntExchangeParameter iParam : _parameters )
            if ( iParam.getID().equals( param ))
                return iParam;
        return null;
    }

    @Override
    public String getIcon()
    {
        return _definition.getIcon();
    }

    @Override
    public int getParameterTextSize()
    {
        return _definition.getParameterTextSize();
    }

    @Override
    public int getArgumentTextSize()
    {
        return _definition.getArgumentTextSize();
    }

    @Override
    public int getWidgetSize()
    {
        return _definition.getWidgetSize();
    }

    @Override
    public int getStatusSize()
    {
        return _definition.getStatusSize();
    }

    @Override
    public boolean startCollapsed()
    {
        return _definition.getStartCollapsed();
    }
}
