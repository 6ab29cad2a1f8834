/*
 * Holds one product-to-part attribute synchronization: the two attribute names and a direction
 * code, exchanged as a string array of two or three entries. getArguments leaves out the direction
 * when it is bidirectional, and setArguments reads a missing or unknown third entry as
 * bidirectional, so the two round-trip. isConflictual compares two such parameters by shared
 * attribute names and their directions.
 */
package com.calnera.vplm.TeamAttributeSynchronization;

import com.calnera.vplm.ParameterizationInfrastructure.IXPParameter;
import com.calnera.vplm.ParameterizationInfrastructure.XPParameterBase;

public class SynchronizationParameter extends XPParameterBase
{
    /**
     * Direction codes; 0 is also the field default, so a new parameter is bidirectional.
     */
    public static final int     BIDIRECTIONAL          = 0;
    public static final int     PART_TO_PRODUCT        = 1;
    public static final int     PRODUCT_TO_PART        = 2;

    /**
     * Text written as the third argument; setArguments matches it case-sensitively.
     */
    public static final String  STR_BIDIRECTIONAL      = "BIDIRECTIONAL";
    public static final String  STR_PART_TO_PRODUCT    = "PART_TO_PRODUCT";
    public static final String  STR_PRODUCT_TO_PART    = "PRODUCT_TO_PART";
    
    private String              _productAttributeName  = "";
    private String              _partAttributeName     = "";
    /**
     * Not validated by setSynchroDirection, so any int may be stored here.
     */
    private int                 _synchroDirection      = 0;

    
    public String getProductAttributeName( )
    {
        return _productAttributeName;
    }

    public void setProductAttributeName( String productAttributeName )
    {
        _productAttributeName = productAttributeName;
    }

    public String getPartAttributeName( )
    {
        return _partAttributeName;
    }

    public void setPartAttributeName( String partAttributeName )
    {
        _partAttributeName = partAttributeName;
    }

    public int getSynchroDirection( )
    {
        return _synchroDirection;
    }

    public void setSynchroDirection( int synchroDirection )
    {
        this._synchroDirection = synchroDirection;
    }

    /**
     * Lists three labels even when getArguments returns only two entries.
     */
    public String[] getArgumentsLabels()
    {
        return new String[] {"ProductAttribute", "PartAttribute", "Direction"};
    }
    
    public String[] getArguments()
    {
        String[] arguments = null;
        
        // Sizes the array by direction, e.g. PART_TO_PRODUCT on (A, B) gives {A, B,
        // "PART_TO_PRODUCT"}, while BIDIRECTIONAL gives {A, B}.
        if( _synchroDirection != BIDIRECTIONAL )
            arguments = new String[3];
        else
            arguments = new String[2];
            
        arguments[0] = _productAttributeName;
        arguments[1] = _partAttributeName;
        
        if( _synchroDirection != BIDIRECTIONAL )
        {
            // Runs only for non-bidirectional codes; an out-of-range code such as 7 falls to
            // default and is written as "BIDIRECTIONAL", so reading it back stores 0.
            switch( _synchroDirection )
            {
                case BIDIRECTIONAL:
                {
                    arguments[2] = STR_BIDIRECTIONAL;
                    break;
                }
                case PART_TO_PRODUCT:
                {
                    arguments[2] = STR_PART_TO_PRODUCT;
                    break;
                }
                case PRODUCT_TO_PART:
                {
                    arguments[2] = STR_PRODUCT_TO_PART;
                    break;
                }
                default:
                {
                    arguments[2] = STR_BIDIRECTIONAL;
                    break;
                }
            }
        }
        
        return arguments;
    }

    /**
     * Needs at least two entries, since indexes 0 and 1 are read unchecked; entries past the third
     * are ignored and the return value is always 0.
     */
    public int setArguments( String[] arguments )
    {
        _productAttributeName = arguments[0];
        _partAttributeName = arguments[1];
        
        if( arguments.length > 2 )
        {
            if( STR_PART_TO_PRODUCT.equals( arguments[2] ) )
                _synchroDirection = PART_TO_PRODUCT;
            else if( STR_PRODUCT_TO_PART.equals( arguments[2] ) )
                _synchroDirection = PRODUCT_TO_PART;
            else
                _synchroDirection = BIDIRECTIONAL;
        }
        else
            _synchroDirection = BIDIRECTIONAL;

        return 0;
    }

    // A bidirectional synchronization conflicts with any parameter sharing an attribute.
    // A one-way synchronization conflicts with the same attribute pair, or with a shared
    // attribute unless the other parameter goes the opposite way.
    public boolean isConflictual( IXPParameter xpParameter )
    {
        // A null parameter, or one whose class name differs, including a subclass, never
        // conflicts.
        if (xpParameter == null)
        {
            return false;
        }

        if (!(this.getClass( ).getName( ).equals(xpParameter.getClass( ).getName( ))))
        {
            return false;
        }
        
        // These casts depend on the class-name check above.
        String productAttributeName = ((SynchronizationParameter) xpParameter).getProductAttributeName( );
        String partAttributeName = ((SynchronizationParameter) xpParameter).getPartAttributeName( );
        int    synchroDirection = ((SynchronizationParameter) xpParameter).getSynchroDirection( );
        boolean result = false;
       
        // Either shared name conflicts, whatever the other parameter's direction.
        if( _synchroDirection == BIDIRECTIONAL )
        {
            if( _productAttributeName.equals( productAttributeName ) || _partAttributeName.equals( partAttributeName ) )
                result = true;
        }
        else if( _synchroDirection == PART_TO_PRODUCT )
        {
            // The same pair conflicts in any direction; e.g. this (A, B) part-to-product against
            // (A, C) product-to-part shares A but is opposite, so false, while against (A, C)
            // bidirectional it is true.
            if( _productAttributeName.equals( productAttributeName ) && _partAttributeName.equals( partAttributeName ) )
                result = true;
            else if( _productAttributeName.equals( productAttributeName ) || _partAttributeName.equals( partAttributeName ) )
            {
                if( synchroDirection == PRODUCT_TO_PART )
                    result = false;
                else
                    result = true;
            }
        }
        else if( _synchroDirection == PRODUCT_TO_PART )
        {
            // Mirrors the part-to-product case, with part-to-product as the only non-conflicting
            // direction for a shared name.
            if( _productAttributeName.equals( productAttributeName ) && _partAttributeName.equals( partAttributeName ) )
                result = true;
            else if( _productAttributeName.equals( productAttributeName ) || _partAttributeName.equals( partAttributeName ) )
            {
                if( synchroDirection == PART_TO_PRODUCT )
                    result = false;
                else
                    result = true;
            }
        }
        
        // An out-of-range own direction matches no branch above and leaves the result false.
        return result;
    }
}
