package com.calnera.vplm.dataChecker;

/**
 * Exception related to VPMDataChecker.
 */
public class VPMDataCheckerException extends Exception
{

  /**
   * Checked exception; rules usually set the global return code before throwing it.
   */
  private static final long serialVersionUID = 1L;

    /** Constructor with a message. */
	public VPMDataCheckerException(String message)
	{
		super(message);
	}
    
    /** Constructor with a cause. */
	public VPMDataCheckerException(Throwable root)
	{
		super(root);
	}

    /** Constructor with a message and a cause. */
	public VPMDataCheckerException(String message, Throwable root)
	{
		super(message,root);
	}
}
