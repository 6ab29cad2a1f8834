/*
 * Base of the exchange wrappers: it holds a ParameterizationDefinition and its Context and builds
 * the kind -7 constant children when it is constructed. Subclasses pass their definition to this
 * constructor, so every exchange object exposes ID, NLS data, solutions and constants the same
 * way. getItems and getItem create new plain wrappers from the definition on every call, with no
 * caching.
 */
package com.calnera.vplm.applicationsIntegrationInfra.ui;

import com.calnera.vplm.applicationsIntegrationInfra.AppIntUIConnector;
import com.calnera.vplm.parameterizationDefinition.ConstantDefinition;
import com.calnera.vplm.parameterizationDefinition.ParameterizationDefinition;

import matrix.db.Context;

public class AppIntExchangeItem
implements AppIntUIConnector.IExchangeItem
{
    private final ParameterizationDefinition _definition;
    private final AppIntExchangeConstant [] _constants;
    /**
     * Kept for subclasses, which use it through getContext to fetch their own child definitions.
     */
    private final Context _context;
    
    /**
     * Every child of kind -7 must be a ConstantDefinition, or the cast below throws while the
     * object is being built.
     */
    public AppIntExchangeItem( Context ctx,
                               final ParameterizationDefinition
                                   iDef )
    {
        _context = ctx;
        _definition = iDef;
    
        // -7: constant definitions
        final ParameterizationDefinition [] children =
            iDef.getDefinitions( _context, -7 );
        
        // Sized to match the children, so an item with no constants has an empty array, never
        // null.
        _constants = new AppIntExchangeConstant[children.length];
        for ( int i=0 ; i < children.length ; ++i )
            _constants [ i ] =
                new AppIntExchangeConstant( ctx,
                                            (ConstantDefinition)
                                                children[i] );
    }

    protected Context getContext()
    {
        return _context;
    }
    
    // IExchangeItem implementation
    @Override
    public String  getID()
    {
        return _definition.getID();
    }
    @Override
    public String getNLSFileName()
    {
    	return _definition.getNlsFileName();
    }
    
    @Override
    public String  getNLSKey()
    {
        return _definition.getNlsKey();
    }
    
    @Override
    public String getTooltipNLSKey()
    {
    	return _definition.getTooltipNlsKey();
    }
    @Override
    public String[] getSolutions()
    {
        return _definition.getSolutions();
    }
    
    
    @Override
    public AppIntExchangeConstant[] getConstants()
    {
        return _constants.clone();
    }
    
    @Override
    public AppIntExchangeConstant getConstant( final  String constant )
    {
        // Linear scan for the first constant with an exact ID match; returns null when none
        // matches.
        for ( final AppIntExchangeConstant iConstant : _constants )
            if ( iConstant.getID().equals( constant ))
                return iConstant;
        return null;
    }
    
    @Override
    public AppIntUIConnector.IExchangeItem[] getItems(final String type)
    {
        // Each call fetches the definitions again and wraps them in new base AppIntExchangeItem
        // objects, not in the typed subclasses, so the results expose only the common item
        // interface.
        final ParameterizationDefinition [] children =
            _definition.getDefinitions( _context, type );

        final AppIntUIConnector.IExchangeItem [] result =
            new AppIntUIConnector.IExchangeItem [children.length];

        for ( int i=0 ; i < children.length ; ++i )
            result [ i ] =
                new AppIntExchangeItem( _context, children[i] );

        return result;
    }

    @Override
    public AppIntUIConnector.IExchangeItem getItem( final String type,
                                                    final String id )
    {
        final ParameterizationDefinition def =
            _definition.getDefinition( _context, type, id );
        // Returns null when the definition has no child of that type and ID.
        if ( def != null )
            return new AppIntExchangeItem( _context, def );
        return null;
    }
}
