package com.calnera.vplm.TeamAttributeSynchronization;

import com.calnera.vplm.parameterizationUtilities.ParameterizationTrace;

public class AttributeDescription
{
    private String  _name               = "";
    private String  _matrix1Name        = "";
    private String  _type               = "";
    /**
     * Length is kept as text; "0" is the value until a caller sets one.
     */
    private String  _length             = "0";
    private String[] _authorizedValues   = new String[0];
    private boolean _isCustomAttribute  = false;
    private boolean _isReadOnly  = false;
    private boolean _isMandatory  = false;

    /**
     * Get the name of the attribute represented by this description.
     * @return the attribute name
     */
    public String getName( )
    {
        return _name;
    }

    /**
     * Set the name of the attribute represented by this description.
     * @param name the attribute name
     */
    public void setName( String name )
    {
        _name = name;
    }

    /**
     * Get the name of the attribute as stored in Matrix1 for this attribute description.
     * @return a <code>String</code> with the corresponding attribute name
     */
    protected String getMatrix1Name( )
    {
        return _matrix1Name;
    }

    /**
     * Set the name of the attribute as stored in Matrix1 for this attribute description.
     * @param matrix1Name a <code>String</code> with the corresponding attribute name
     */
    protected void setMatrix1Name( String matrix1Name )
    {
        _matrix1Name = matrix1Name;
    }

    public String getType( )
    {
        return _type;
    }

    public void setType( String type )
    {
        _type = type;
    }

    public String getLength( )
    {
        return _length;
    }

    public void setLength( String length )
    {
        _length = length;
    }

    /**
     * Returns a copy, so callers may change the result without touching this description's values.
     * Never null unless a caller has set null, since the field starts as an empty array.
     */
    public String[] getAuthorizedValues( )
    {
        return _authorizedValues.clone( );
    }

    /**
     * Stores a copy of the array, so later changes to the caller's array do not leak in. A null
     * argument throws NullPointerException and leaves the previous values in place.
     */
    public void setAuthorizedValues( String[] authorizedValues )
    {
        this._authorizedValues = authorizedValues.clone( );
    }        
    
    public boolean isCustomAttribute( )
    {
        return _isCustomAttribute;
    }
    
    public void setIsCustomAttribute( boolean isCustomAttribute )
    {
        _isCustomAttribute = isCustomAttribute;
    }
    
    public boolean isReadOnly( )
    {
        return _isReadOnly;
    }
    
    public void setIsReadOnly( boolean isReadOnly )
    {
        _isReadOnly = isReadOnly;
    }
    
    public boolean isMandatory( )
    {
        return _isMandatory;
    }
    
    public void setIsMandatory( boolean isMandatory )
    {
        _isMandatory = isMandatory;
    }
    
    public void print( ParameterizationTrace trace )
    {
        trace.traceText( "AttributeDescription.print      name = " + getName( ) );
        trace.traceText( "AttributeDescription.print         type            = " + getType( ) );
        trace.traceText( "AttributeDescription.print         length          = " + getLength( ) );
        trace.traceText( "AttributeDescription.print         Matrix1Name     = " + getMatrix1Name( ) );
        trace.traceText( "AttributeDescription.print         CustomAttribute = " + isCustomAttribute( ) );
        trace.traceText( "AttributeDescription.print         ReadOnly        = " + isReadOnly( ) );
        trace.traceText( "AttributeDescription.print         Mandatory       = " + isMandatory( ) );
        
        // Only lists authorized values when there is at least one; an empty list prints no header.
        if( getAuthorizedValues( ).length > 0 )
        {
            // This header line prints the custom-attribute flag rather than the values; the values
            // follow one per line.
            trace.traceText( "AttributeDescription.print         AuthValues      = " + isCustomAttribute( ) );
            String[] authValues = getAuthorizedValues( );
            int length = authValues.length;
            for( int i = 0; i < length; i++ )
            {
                trace.traceText( "AttributeDescription.print                        " + authValues[i] );
            }
            
        }
        
    }

}
