/*
 * Resets the team security cache when a database transaction ends, on both commit and abort, by
 * calling the resetCache method of a server-side program. Errors are only logged, at debug level.
 */
package com.calnera.vplm.teamengineering.services;

import matrix.db.Context;
import matrix.db.JPO;
import matrix.db.TransactionListener;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * Transaction Listener for Security Cache
 */
public class TETransactionServices implements TransactionListener {

	private static final XLogger _log = XLoggerFactory.getXLogger("TETransactionServices");

	public void onCommit(Context context)  
	{
		_log.debug("TETransactionServices - onCommit");
		try {
			JPO.invokeLocal(context, "TeamSecurityServices_mxJPO", null, "resetCache", null);
		} catch (Throwable e) {
			// Any Throwable is swallowed here, so a failed reset never reaches the caller or
			// changes the commit.
			_log.debug("TETransactionServices - Error: Transaction Listener call failed onCommit : {}",e.getMessage());
		}
	}

	
	/**
	 * @param context
	 *
	 * This method is executed on abort of the transaction 
	 * 
	 */
	public void onAbort(Context context)  
	{
		_log.debug("TETransactionServices - onAbort");
		try {
			// Abort runs the same reset as commit, so both outcomes leave the cache cleared.
			JPO.invokeLocal(context, "TeamSecurityServices_mxJPO", null, "resetCache", null);
		} catch (Throwable e) {
			_log.debug("TETransactionServices - Error: Transaction Listener call failed onAbort : {}",e.getMessage());
		}
	}

}
