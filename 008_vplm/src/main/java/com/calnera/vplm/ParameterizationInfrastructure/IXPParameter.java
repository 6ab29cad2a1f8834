package com.calnera.vplm.ParameterizationInfrastructure;

import com.calnera.vplm.parameterizationUtilities.ParameterizationTrace;

import matrix.db.Context;

/**
 * Parameterization Parameter Interface
 * @ingroup Parameterization
 */
public interface IXPParameter {

    /**
     * Give arguments labels according to the getArguments() array elements order
     * @return The array of arguments labels
     * @see getArguments()
     */
    public String[] getArgumentsLabels();

    /**
     * Give the array of arguments, should be a union of all possible argument values defined by list of chosen values
     */
    public String[] getArguments();

    /**
     * Storage order corresponds to the getArgumentsLabels order
     *
     * @param iArguments
     * @return S_OK or S_ERROR
     * @see getArgumentsLabels()
     */
    public int setArguments(String[] iArguments);

    /**
     * Give the answer if the given IXPParameter is a conflictual instance
     *
     * @param iParameter
     * @return true if it is conflictual or not
     */
    public boolean isConflictual(IXPParameter iParameter);

    /**
     * Initialize the context for the Parameter
     *
     * @param iContext
     */
    public void setContext(Context iContext);

    /**
     * Dump the Parameter (only argument values and ResourceName)
     */
    public void debug();

    /**
     * Dump the Parameter (with ResourceName, ResourceValue, and each argument)
     *
     * @param iTrace
     */
    public void debug(ParameterizationTrace iTrace);

    /**
     * Set the previous version of self for later on upgrade actions
     *
     * @param iParameter
     */
    public void setPreviousVersion(IXPParameter iParameter);

    /**
     * @return the previous version of the current parameter
     */
    public IXPParameter getPreviousVersion();

    /**
     * Overloads equals with an IXPParameter argument rather than overriding Object.equals, so
     * hash-based collections and Object-typed calls do not use it.
     */
    public boolean equals(IXPParameter iParameter);

    /**
     * Same comparison as equals(IXPParameter) with the description left out.
     */
    public boolean equalsExceptDescription(IXPParameter iParameter);

    /**
     * Argument values held as one string, next to the array form of getArguments().
     */
    public String getRawArguments();

    public void setRawArguments(String iRawArguments);

    /**
     * Identifier of this parameter instance.
     */
    public String getID();

    public void setID(String iID);

    /**
     * Parameter implementation name, the kind of value ParameterizationProperties looks up under
     * IMPLEMENTATION.
     */
    public String getImplementation();

    /**
     * Handler implementation that owns this parameter, matched against HANDLERIMPLEMENTATION in
     * the configuration.
     */
    public String getHandlerImplementation();

    public void setHandlerImplementation(String iHandlerImplementation);

    public String getDescription();

    public void setDescription(String iDescription);

    /**
     * Deployed, stored and to-be-deleted are separate flags and may be set in any combination.
     */
    public void setIsDeployed(boolean iIsDeployed);

    public boolean isDeployed();

    public boolean isStored();

    public void setIsToBeDeleted(boolean iIsToBeDeleted);

    public boolean isToBeDeleted();

    /**
     * Takes a context name and a tag and answers with a string rather than a boolean.
     */
    public String isUsedBy(String iContextName, String iTag);

    /**
     * this method do something BUT does NOT check if the parameter is already in the array ...
     *
     * @param iParameterArray
     */
    public IXPParameter[] addMeTo(IXPParameter[] iParameterArray);
}
