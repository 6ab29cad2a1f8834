package com.calnera.vplm.dataChecker;

/**
 * Exception related to VPMDataChecker.
 */
class VPMDataCheckerRuntimeException extends RuntimeException
{

  /**
   * Unchecked counterpart of VPMDataCheckerException, for paths that cannot declare a checked
   * exception.
   */
  private static final long serialVersionUID = 1L;

  /** Constructor with a message. */
	public VPMDataCheckerRuntimeException(String message)
	{
		super(message);
	}
    
    /** Constructor with a cause. */
	public VPMDataCheckerRuntimeException(Throwable root)
	{
		super(root);
	}

    /** Constructor with a message and a cause. */
	public VPMDataCheckerRuntimeException(String message, Throwable root)
	{
		super(message,root);
	}
}
