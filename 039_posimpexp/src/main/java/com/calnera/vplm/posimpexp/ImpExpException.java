package com.calnera.vplm.posimpexp;

import com.calnera.apps.domain.util.FrameworkException;

/**
 * Exception for import/export tool
 * @level public
 */
public class ImpExpException extends FrameworkException
{
    /**
    * Constructor with no param
    * @level public
    */
    public ImpExpException ()
    {
        // Checked exception used for all tool failures; it carries only a message, not a cause.
        super ();
    }

    /**
    * Constructor
    * @level public
    */
    public ImpExpException (String message)
    {
        super (message);
    }
}
