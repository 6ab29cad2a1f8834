package com.calnera.vplm.posimport;

/**
 * Class that contains definition information about a 
 * given command attribute
 */
public class CommandAttributeDefinition {

    // Attribute definition
    private String _name        = ""; 
    /**
     * The flags default to optional and case-sensitive, and a null authorized list means no
     * restriction is stored.
     */
    private boolean _isMandatory = false;
    private String[] _authorizedValues = null;
    private boolean _isCaseSensitive = true;

    /**
     * Constructor
     */
    public CommandAttributeDefinition(String paramName,boolean paramIsMandatory,String[] paramAuthorizedValues,boolean paramIsCaseSensitive) 
    {
        // Initialization
        _name = paramName;
        _isMandatory = paramIsMandatory;
        
        // Allocates authorized values array
        if (paramAuthorizedValues!=null)
        {
            // Copied so the caller cannot later change the accepted values; an empty array is kept
            // distinct from null.
            _authorizedValues = new String[paramAuthorizedValues.length];
            System.arraycopy(paramAuthorizedValues,0,_authorizedValues,0,paramAuthorizedValues.length);
        }
        
        // Is the case sensitive flag
        _isCaseSensitive = paramIsCaseSensitive;
    }
    
    /**
     * Returns the list of authorized values for this 
     * attribute
     * 
     * @return a copy of the authorized values, or null if none
     */
    public String[] getAuthorizedValues()
    {
        String[] returnValue = null;
        
        // Allocates memory and copy for returned array 
        if (_authorizedValues!=null)
        {
            // A copy is returned so callers cannot change the stored list.
            returnValue = new String[_authorizedValues.length];
            System.arraycopy(_authorizedValues,0,returnValue,0,_authorizedValues.length);
        }

        // End of method
        return returnValue;
    }
    
    /**
     * Returns true if the case matters for the command content;
     * otherwise returns false
     * 
     * @return the case sensitive flag
     */
    public boolean isCaseSensitive()
    {
        return _isCaseSensitive;
    }
    
    /**
     * Returns true if the attribute is mandatory for the given
     * command; otherwise returns false
     * 
     * @return the mandatory flag
     */
    public boolean isMandatory()
    {
        return _isMandatory;
    }
    
    /**
     * Returns the current attribute name
     * 
     * @return the attribute name
     */
    public String getName()
    {
        return _name;
    }

}
