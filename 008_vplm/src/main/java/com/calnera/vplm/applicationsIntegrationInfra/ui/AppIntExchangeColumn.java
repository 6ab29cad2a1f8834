/*
 * Presents a column definition to the UI connector, taking the context from the handler and the
 * widget size once, when it is constructed.
 */
package com.calnera.vplm.applicationsIntegrationInfra.ui;

import com.calnera.vplm.applicationsIntegrationInfra.AppIntHandler;
import com.calnera.vplm.applicationsIntegrationInfra.AppIntUIConnector;
import com.calnera.vplm.parameterizationDefinition.ColumnDefinition;

public class AppIntExchangeColumn
extends AppIntExchangeItem
implements AppIntUIConnector.IExchangeColumn
{
    private final int _widgetSize;

    public AppIntExchangeColumn( final AppIntHandler handler,
                                 final ColumnDefinition
                                     definition )
    {
        super( handler.getContext(), definition );
        // The widget size is copied at construction, so later changes to the definition do not
        // show here.
        _widgetSize = definition.getWidgetSize();
    }
    
    @Override
    public int getWidgetSize()
    {
        return _widgetSize;
    }
}
