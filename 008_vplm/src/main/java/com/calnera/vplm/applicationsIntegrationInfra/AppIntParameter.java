package com.calnera.vplm.applicationsIntegrationInfra;

import com.lanvebex.ootbConfiguration.deployment.itf.IOtbParameterArgs;
import com.calnera.vplm.ParameterizationInfrastructure.IXPParameter;
import com.calnera.vplm.ParameterizationInfrastructure.XPParameterBase;
import com.calnera.vplm.parameterizationDefinition.ArgumentDefinition;
import com.calnera.vplm.parameterizationDefinition.ConstantDefinition;
import com.calnera.vplm.parameterizationDefinition.ParameterDefinition;
import com.calnera.vplm.parameterizationDefinition.ParameterizationDefinition;
import com.calnera.vplm.parameterizationUtilities.ParameterizationTrace;

import matrix.db.Context;

/**
 * Parameter of an application-integration domain, identified by domain id and parameter id.
 * Labels, argument values and constant values are parallel arrays filled lazily from the parameter
 * definition on first access.
 */
public class AppIntParameter
    extends XPParameterBase
    implements IOtbParameterArgs
{
    private String _domainID = "";
    private String _parameterID = "";
    private ParameterDefinition _parameterDefinition = null;
    private String[] _labels = null;
    private String[] _arguments = null;
    private String[] _constantLabels = null;
    private String[] _constantValues = null;

    private final static ParameterizationTrace _trace = ParameterizationTrace.get("ParameterizationApplicationIntegration");
    private static void debug(final String iMessage) {
        _trace.traceText(iMessage);
    }

    public AppIntParameter(final Context iContext, final ParameterDefinition iParameterDefinition) {
        debug("AppIntParameter(Context iContext, ParameterDefinition iParameterDefinition)");
        setContext(iContext);
        _domainID = iParameterDefinition.getDomainID();
        _parameterID = iParameterDefinition.getID();
        _parameterDefinition = iParameterDefinition;
        initialize();
    }

    public AppIntParameter(final Context iContext, final String iDomainID, final String iParameterID) {
        debug("AppIntParameter(Context iContext, String iDomainID, String iParameterID)");
        setContext(iContext);
        _domainID = iDomainID;
        _parameterID = iParameterID;
        initialize();
    }

    public AppIntParameter() {
    }

    /**
     * Safe to call repeatedly: each array is only built while it is still null, so values set
     * through setArgument are kept. If the domain files cannot be loaded or the definition is
     * missing, everything stays null and later calls retry the lookup.
     */
    private void initialize() {
        if (_parameterDefinition == null) {
            if (!ParameterizationDefinition.loadAllFilesFromDomain(getContext(), _domainID))
                return;
            _parameterDefinition = ParameterDefinition.getParameterDefinition(getContext(), _domainID, _parameterID);
            if (_parameterDefinition == null)
                return;
        }
        // Labels and arguments are read from the same -5 definition list in the same order, so
        // index i of _labels names the value at index i of _arguments.
        if (_parameterDefinition != null) {
            if (_labels == null) {
                // -5: argument definitions
                final ParameterizationDefinition[] aDefinitions = _parameterDefinition.getDefinitions(
                        getContext(), -5);
                _labels = new String[aDefinitions.length];
                for (int i = 0; i < aDefinitions.length; i++) {
                    _labels[i] = ((ArgumentDefinition)aDefinitions[i]).getID();
                }
            }
            if (_arguments == null) {
                final ParameterizationDefinition[] aDefinitions = _parameterDefinition.getDefinitions(
                        getContext(), -5);
                _arguments = new String[aDefinitions.length];
                for (int i = 0; i < aDefinitions.length; i++) {
                    _arguments[i] = ((ArgumentDefinition)aDefinitions[i]).getDefault();
                }
            }
            // Both constant arrays are rebuilt together when either is null, so they always have
            // the same length.
            if (_constantLabels == null || _constantValues == null) {
                // -7: constant definitions
                final ParameterizationDefinition[] aDefinitions = _parameterDefinition.getDefinitions(
                        getContext(), -7);
                _constantLabels = new String[aDefinitions.length];
                _constantValues = new String[aDefinitions.length];
                for (int i = 0; i < aDefinitions.length; i++) {
                    _constantLabels[i] = ((ConstantDefinition)aDefinitions[i]).getID();
                    _constantValues[i] = ((ConstantDefinition)aDefinitions[i]).getValue();
                }
            }
        }
    }

    public String getDomainID() {
        return _domainID;
    }

    public String getParameterID() {
        return _parameterID;
    }

    /**
     * With implementation caching enabled the key is "IMPLEMENTATION!" plus the implementation, so
     * parameters sharing an implementation share a key. Otherwise it is "IDS!domain!parameter",
     * e.g. "IDS!D1!P1".
     */
    public String getParameterImplementationID() {
        if (_parameterDefinition != null && _parameterDefinition.getImplementationCache())
            return "IMPLEMENTATION!" + _parameterDefinition.getImplementation();
        return "IDS!" + _domainID + "!" + _parameterID;
    }

    /**
     * Only the ids change; an already loaded definition and the arrays are kept, so they may still
     * describe the previous ids.
     */
    public void setIDs(final String iDomainID, final String iParameterID) {
        _domainID = iDomainID;
        _parameterID = iParameterID;
    }

    public ParameterDefinition getParameterDefinition() {
        initialize();
        return _parameterDefinition;
    }

    public boolean hasADefinition() {
        initialize();
        return _parameterDefinition != null;
    }

    /**
     * Get the labels of the parameter's arguments.
     *
     * @return The parameter's arguments labels.
     */
    @Override
    public String[] getArgumentsLabels() {
        initialize();
        if (_labels == null)
            return null;
        // A copy is returned, so callers cannot alter the stored labels.
        return _labels.clone();
    }

    /**
     * Get the values of the parameter's arguments.
     *
     * @return The parameter's arguments.
     */
    @Override
    public String[] getArguments() {
        // Like the other getters this calls initialize first, and returns null if no argument
        // values have been loaded or set yet.
        initialize();
        if (_arguments == null)
            return null;
        return _arguments.clone();
    }

    /**
     * Set the parameter's arguments.
     *
     * @param iArguments
     *      The array of arguments values.
     *
     * @return Argument assignment error code. Values: 0 in the case of a success, non-zero if any error occurs.
     */
    @Override
    public int setArguments(final String[] iArguments) {
        // The caller's array is copied, so later changes to it do not reach the parameter. Its
        // length is not checked; a length different from the labels makes getArgument and
        // setArgument fail by index.
        _arguments = iArguments.clone();
        return 0;
    }

    /**
     * Compares two Parameters.
     *
     * @param iParameter
     *      the parameter object.
     *
     * @return boolean result of comparison. True if the parameter is conflictual = if a parameter with the same IDS and class is already in the collection.
     */
    @Override
    public boolean isConflictual(final IXPParameter iParameter) {
        if (iParameter == null)
            return false;
        // Class names are compared before the casts below, so the casts only run on another
        // AppIntParameter.
        if (!this.getClass().getName().equals(iParameter.getClass().getName()))
            return false;
        if (!_domainID.equals(((AppIntParameter)iParameter)._domainID))
            return false;
        if (!_parameterID.equals(((AppIntParameter)iParameter)._parameterID))
            return false;
        return true;
    }

    /**
     * Returns the index of an element in a String array.
     *
     * @param iLabel
     *      The string to test.
     * @param iArray
     *      The array where to search. Must be either _labels or _constantLabels.
     *
     * @return
     *      The index of the string in the array. -1 if not found.
     */
    private int getIndex(final String iLabel, final String[] iArray) {
        // initialize runs before the search because the array passed in may still be null on first
        // access. The caller's reference was taken before this call, though, so it can still be
        // null here.
        initialize();
        if (iArray == null) {
            return -1;
        }
        for (int i = 0; i < iArray.length; i++) {
            // A null entry in the array throws NullPointerException; a null iLabel simply never
            // matches.
            if (iArray[i].equals(iLabel))
                return i;
        }
        return -1;
    }

    /**
     * Get the value of a given argument.
     *
     * @param iLabel
     *      The given argument's label.
     *
     * @return argument's value as a String.
     */
    @Override
    public String getArgument(String iLabel) {
        initialize();
        final int idx = getIndex(iLabel, _labels);
        // Also rejects the index when labels and values differ in length, for example after
        // setArguments was given an array of another size.
        if (idx < 0 || idx >= _labels.length || _labels.length != _arguments.length)
            return null;
        return _arguments[idx];
    }

    /**
     * Get the value of a given constant.
     *
     * @param iLabel
     *      The given constant's label.
     *
     * @return constant's value as a String.
     */
    @Override
    public String getConstant(String iLabel) {
        initialize();
        final int idx = getIndex(iLabel, _constantLabels);
        if (idx < 0 || idx >= _constantLabels.length || _constantLabels.length != _constantValues.length)
            return null;
        return _constantValues[idx];
    }

    /**
     * Set the value of the given argument.
     *
     * @param iLabel
     *      The given argument's label.
     * @param iValue
     *      The new value the argument will take.
     *
     * @return
     *      Operation result; A value of 0 indicates that the operation succeeded.
     */
    @Override
    public int setArgument(String iLabel, String iValue) {
        initialize();
        final int idx = getIndex(iLabel, _labels);
        // Returns -1 for an unknown label or mismatched arrays, and leaves the value unchanged.
        if (idx < 0 || idx >= _labels.length || _labels.length != _arguments.length)
            return -1;
        _arguments[idx] = iValue;
        return 0;
    }

    /**
     * Get the list of the parameter's arguments names.
     *
     * @return The parameter's arguments names.
     */
    @Override
    public String[] getArgumentsNames() {
        initialize();
        return _labels.clone();
    }

    /**
     * Get the list of the parameter's constants names.
     *
     * @return The parameter's constants names.
     */
    @Override
    public String[] getConstantsNames() {
        initialize();
        return _constantLabels.clone();
    }

    /**
     * Indicates whether the value of the given argument is checked ("Enabled").
     *
     * @param iLabel
     *      The given argument's label.
     * @return
     *      True if the value is "Enabled".
     */
    @Override
    public boolean isChecked(String iLabel) {
        initialize();
        // Only the exact value "Enabled" counts as checked; an unknown label returns null and
        // therefore false.
        return "Enabled".equals(getArgument(iLabel));
    }

    /**
     * Change the value of the given argument, passing from "Enabled" to "Disabled" or the opposite (depending on the boolean value).
     *
     * @param iLabel
     *      The given argument's label.
     * @param iChecked
     *      The new value the argument will take.
     *
     * @return
     *      Operation result; A value of 0 indicates that the operation succeeded.
     */
    @Override
    public int setChecked(String iLabel, boolean iChecked) {
        initialize();
        if (iChecked)
            return setArgument(iLabel, "Enabled");
        return setArgument(iLabel, "Disabled");
    }
}
