/*
 * An ImpExpException thrown by Operation.getOperation when a token matches none of the four
 * operation symbols.
 */
package com.calnera.vplm.posimpexp;

/**
 * @level public
 */
public class UnknownOperationException extends ImpExpException
{
    public UnknownOperationException ()
    {
        super ();
    }

    /**
    * Constructor
    * @level public
    */
    public UnknownOperationException (String message)
    {
        super (message);
    }
}
