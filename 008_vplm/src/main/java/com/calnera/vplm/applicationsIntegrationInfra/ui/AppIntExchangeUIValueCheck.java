/*
 * Adapts a UI value-check definition for the UI connector. It exposes the definition's JS and four
 * parallel arrays built from the definition's child Value definitions. The arrays are built
 * together on the first call to any of the four getters. Each getter returns a clone of its cached
 * array.
 */
package com.calnera.vplm.applicationsIntegrationInfra.ui;

import com.calnera.vplm.applicationsIntegrationInfra.AppIntHandler;
import com.calnera.vplm.applicationsIntegrationInfra.AppIntUIConnector;
import com.calnera.vplm.parameterizationDefinition.DefinitionFactory;
import com.calnera.vplm.parameterizationDefinition.ParameterizationDefinition;
import com.calnera.vplm.parameterizationDefinition.UIValueCheckDefinition;
import com.calnera.vplm.parameterizationUtilities.ParameterizationTrace;

import matrix.db.Context;

public class AppIntExchangeUIValueCheck extends AppIntExchangeItem implements AppIntUIConnector.IExchangeUIValueCheck {

    private final UIValueCheckDefinition _definition;
	private static final ParameterizationTrace _trace	= ParameterizationTrace.get("ParameterizationApplicationIntegration");
	private static void debug(String text) {_trace.traceText("AppIntExchangeConstant::"+text);}

    /**
     * The handler argument is accepted but not kept; only the context and definition are used.
     */
    AppIntExchangeUIValueCheck(Context context, AppIntHandler handler, UIValueCheckDefinition definition) {
		super(context, definition);
		debug("constructor");
		_definition = definition;
	}
	
	// inherited from AppIntUIConnector.IExchangeUIValueCheck
	public String getJS() {
		return _definition.getJS();
	}

    String[] _errorsList = null;
    String[] _errorsNLSKeyList = null;
    String[] _errorsTooltipNLSKeyList = null;
    String[] _errorsNLSFileName = null;
    
	/**
	 * Fills all four arrays in one pass, so index i in each array describes the same child Value
	 * definition. With no children the arrays are empty but non-null, so they are not rebuilt on
	 * later calls.
	 */
	private void initValues() {
		ParameterizationDefinition[] values = _definition.getDefinitions(getContext(), DefinitionFactory.TYPE_VALUE);
		_errorsList = new String[values.length];
		_errorsNLSKeyList = new String[values.length];
		_errorsTooltipNLSKeyList = new String[values.length];
		_errorsNLSFileName = new String[values.length];
		for(int i=0; i < values.length; i++)
		{
			_errorsList[i] = values[i].getID();
			_errorsNLSKeyList[i] = values[i].getNlsKey();
			_errorsTooltipNLSKeyList[i] = values[i].getTooltipNlsKey();
			_errorsNLSFileName[i] = values[i].getNlsFileName();
		}
	}
	/**
	 * Each getter tests only its own array, but initValues sets all four at once. The clone stops
	 * callers from changing the cached copy.
	 */
	public String[] getErrorsList() {
		if (_errorsList == null)
			initValues();
		return _errorsList.clone();
	}
	public String[] getErrorsNLSKeyList()  {
		if (_errorsNLSKeyList == null)
			initValues();
		return _errorsNLSKeyList.clone();
	}
	
	public String[] getErrorsTooltipNLSKeyList() {
		if (_errorsTooltipNLSKeyList == null)
			initValues();
		return _errorsTooltipNLSKeyList.clone();
	}

	public String[] getErrorsNLSFileName() {
		if (_errorsNLSFileName == null)
			initValues();
		return _errorsNLSFileName.clone();
	}

}
