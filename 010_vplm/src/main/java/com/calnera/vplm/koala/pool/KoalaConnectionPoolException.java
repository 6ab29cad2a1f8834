package com.calnera.vplm.koala.pool;

/** Error raised by the Koala connection pool, e.g. when the
 * maximum pool size is reached.
 */
public class KoalaConnectionPoolException extends RuntimeException
{
	// Error code by default
	public final static int ErrorCode_Connection_Pool_Undefined = 0;
	
	// The maximum pool size is reached to perform a new connection 
	public final static int ErrorCode_Connection_Pool_MaximunPoolSizeIsReached = 1;
	
	/**
	 * Holds ErrorCode_Connection_Pool_Undefined until setErrorCode is called.
	 */
	private int _errorCode = ErrorCode_Connection_Pool_Undefined;
	
	public KoalaConnectionPoolException(String message)
	{
		// Unchecked, so it passes through getConnection callers without needing a catch.
		super(message);
	}
	
	
	/** Get the current error code
	 * @return
	 */
	public int getErrorCode()
	{
		return _errorCode;
	}
	
	/**
	 * Set the current error code 
	 * @param errorCode
	 */
	public void setErrorCode(int errorCode)
	{
		this._errorCode=errorCode;
	}
}
