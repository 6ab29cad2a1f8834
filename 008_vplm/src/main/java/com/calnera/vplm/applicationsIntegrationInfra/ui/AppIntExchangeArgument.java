/*
 * Presents one argument definition to the UI connector. Static attributes such as input, type,
 * default and flags come from the ArgumentDefinition. getValue reads the live value from the
 * AppIntParameter shared with the owning AppIntExchangeParameter. The allowed values come from the
 * definition's kind -6 children and are loaded the first time they are needed.
 */
package com.calnera.vplm.applicationsIntegrationInfra.ui;

import com.calnera.vplm.applicationsIntegrationInfra.AppIntParameter;
import com.calnera.vplm.applicationsIntegrationInfra.AppIntUIConnector;
import com.calnera.vplm.parameterizationDefinition.ArgumentDefinition;
import com.calnera.vplm.parameterizationDefinition.ParameterizationDefinition;
import com.calnera.vplm.parameterizationUtilities.ParameterizationTrace;

import matrix.db.Context;

public class AppIntExchangeArgument
extends AppIntExchangeItem
implements AppIntUIConnector.IExchangeArgument
{
    private final ArgumentDefinition _definition;
    /**
     * Shared with the owning parameter and with its sibling arguments, so a value stored there
     * shows up here with no copy.
     */
    private final AppIntParameter _parameter;
    private static final ParameterizationTrace _trace = ParameterizationTrace.get("ParameterizationApplicationIntegration"); 
    private static void debug( String message )
    {
        _trace.traceText("AppIntExchangeArgument::" + message );
    }
    
    /**
     * Package-private: instances are built only inside the ui package, which in this code is by
     * AppIntExchangeParameter for each of its kind -5 children.
     */
    AppIntExchangeArgument( Context ctx,
                            AppIntParameter parameter,
                            final ArgumentDefinition iDef )
    {
        super( ctx, iDef );
        debug("constructor::" + iDef.getID());
        _definition = iDef;
        _parameter = parameter;
    }

    
    // IExchangeArgument implementation
    @Override
    public String getInput()
    {
        return _definition.getInput();
    }
    @Override
    public String getArgumentType()
    {
        return _definition.getArgumentType();
    }
    @Override
    public int getMaxLength()
    {
        return _definition.getMaxLength();
    }
    @Override
    public String getDefault()
    {
        return _definition.getDefault();
    }

    /**
     * Four parallel caches: index i of each holds the ID, NLS key, tooltip NLS key and NLS file of
     * the same value definition. They stay null until initValues runs.
     */
    String [] _valuesList = null;
    String [] _valuesNLSKeyList = null;
    String [] _valuesTooltipNLSKeyList = null;
    String [] _valuesNLSFileName = null;
    private void initValues()
    {
    	// -6: value definitions
    	ParameterizationDefinition[] values = _definition.getDefinitions( this.getContext(), -6 );
    	// One call fills all four arrays together, so whichever getter runs first also fills the
    	// other three caches.
    	_valuesList = new String[values.length];
    	_valuesNLSKeyList = new String[values.length];
    	_valuesTooltipNLSKeyList = new String[values.length];
    	_valuesNLSFileName = new String[values.length];
    	for ( int i=0 ; i< values.length; i++ )
    	{
    		_valuesList[i] = values[i].getID();
    		_valuesNLSKeyList[i] = values[i].getNlsKey();
    		_valuesTooltipNLSKeyList[i] = values[i].getTooltipNlsKey();
    		_valuesNLSFileName[i] = values[i].getNlsFileName();
    	}
    }
    
    @Override
    public String[] getValuesList()
    {
    	// Each getter checks only its own cache; since initValues fills all four, the definitions
    	// are fetched only once per instance.
    	if (_valuesList == null)
    	{
    		initValues();
    	}
    	// A copy is returned, so a caller that changes the array cannot change the cached list.
    	return _valuesList.clone();
    }
    @Override
    public String[] getValuesNLSKeyList()
    {
    	if (_valuesNLSKeyList == null)
    	{
    		initValues();
    	}
    	return _valuesNLSKeyList.clone(); 
    }
    
    @Override
    public String[] getValuesTooltipNLSKeyList()
    {
    	if (_valuesTooltipNLSKeyList == null)
    	{
    		initValues();
    	}
    	return _valuesTooltipNLSKeyList.clone(); 
    }


    @Override
    public String[] getValuesNLSFileName()
    {
    	if (_valuesNLSFileName == null)
    	{
    		initValues();
    	}
    	return _valuesNLSFileName.clone(); 
    }


    @Override
    public String getValue()
    {
        // Looks up this argument's current value in the shared parameter by argument ID, on every
        // call, and does no caching.
        return _parameter.getArgument( this.getID() );
    }
    
    @Override
    public boolean getEditable()
    {
    	return _definition.getEditable();
    }
    
    @Override
    public boolean getInactive()
    {
    	return _definition.getInactive();
    }
}
