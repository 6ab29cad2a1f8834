/*
 * Holds one checked exception type whose static constants give, for each of five index bridge
 * errors, a message id and its three parts: Request, Diagnostic and Advice. getMessage turns an id
 * into one readable line by matching it against the five ids in turn and joining that error's
 * three parts. The constants and getMessage keep no state, so any caller can use them without an
 * instance.
 */
package com.calnera.vplm.koala.exceptions;

/**
 * Exceptions raised by the index bridge but identified by the kernel
 */

public class IndexBridgeException extends Exception 
{	
	/**
	 * Component name kept next to the message ids; getMessage does not read it.
	 */
	public static final String ErrorComponent="PLMProcessorIndex";
	
	/**
	 * Each error id is a string equal to its own constant name, so callers can pass either the
	 * constant or its literal text. The Request, Diagnostic and Advice constants with the same
	 * prefix are the parts that getMessage joins.
	 */
	public static final String	ErrorMsgId_IndexBridge_DaemonPool_InitFailed="ErrorMsgId_IndexBridge_DaemonPool_InitFailed";
	public static final String	ErrorMsgId_IndexBridge_DaemonPool_InitFailed_Request="Index Bridge processor problem";
	public static final String	ErrorMsgId_IndexBridge_DaemonPool_InitFailed_Diagnostic="Invalid Index Bridge processor configuration";
	public static final String	ErrorMsgId_IndexBridge_DaemonPool_InitFailed_Advice="The index bridge procesor must be configurated to compute index request";
	
	public static final String	ErrorMsgId_IndexBridge_ConnectionPool_ServerURL_InvalidURLReturnedByConnectionPool="ErrorMsgId_IndexBridge_ConnectionPool_ServerURL_InvalidURLReturnedByConnectionPool";
	/**
	 * Four of the five errors use this same Request text, so only the Diagnostic and Advice parts
	 * tell them apart.
	 */
	public static final String	ErrorMsgId_IndexBridge_ConnectionPool_ServerURL_InvalidURLReturnedByConnectionPool_Request="Index Bridge processor problem";
	public static final String	ErrorMsgId_IndexBridge_ConnectionPool_ServerURL_InvalidURLReturnedByConnectionPool_Diagnostic="Invalid request used beetween Index Bridge Serveur and Index Server";
	public static final String	ErrorMsgId_IndexBridge_ConnectionPool_ServerURL_InvalidURLReturnedByConnectionPool_Advice="Check the Index bridge configuration file";
	
	public static final String	ErrorMsgId_IndexBridge_ConnectionPool_MaximunConReached="ErrorMsgId_IndexBridge_ConnectionPool_MaximunConReached";
	public static final String	ErrorMsgId_IndexBridge_ConnectionPool_MaximunConReached_Request="Index Bridge processor problem";
	public static final String	ErrorMsgId_IndexBridge_ConnectionPool_MaximunConReached_Diagnostic="The maximum connection from index bridge Processor to index server is reached";
	public static final String	ErrorMsgId_IndexBridge_ConnectionPool_MaximunConReached_Advice="Wait and retry in few seconds";
	
	
	public static final String	ErrorMsgId_IndexBridge_ConnectionPool_InternalError="ErrorMsgId_IndexBridge_ConnectionPool_InternalError";
	public static final String	ErrorMsgId_IndexBridge_ConnectionPool_InternalError_Request="Internal problem in Index Bridge processor";
	public static final String	ErrorMsgId_IndexBridge_ConnectionPool_InternalError_Diagnostic="Connection pool problem detected";
	public static final String	ErrorMsgId_IndexBridge_ConnectionPool_InternalError_Advice="Check server log";
	
	public static final String	ErrorMsgId_IndexBridge_ConnectionServer_ConnectionRefusedByServer="ErrorMsgId_IndexBridge_ConnectionServer_ConnectionRefusedByServer";
	public static final String	ErrorMsgId_IndexBridge_ConnectionServer_ConnectionRefusedByServer_Request="Index Bridge processor problem";
	public static final String	ErrorMsgId_IndexBridge_ConnectionServer_ConnectionRefusedByServer_Diagnostic="the index bridge processor cannot reach Index server";
	public static final String	ErrorMsgId_IndexBridge_ConnectionServer_ConnectionRefusedByServer_Advice="The Index server is not active. There will be recovery by the Index daemon";
	
    /**
     * Gets a message for a given Id
     * @param ErrorMsgId the message identifier
     * @return the message found
     */ 
    public static String getMessage(String ErrorMsgId)
    {
        // Stays null when no branch matches, so an unknown id or a null id makes getMessage return
        // null.
        String IL_Message= null;
        
		// The call is made on the constant, not on the argument, so a null ErrorMsgId yields false
		// here instead of a NullPointerException. The match ignores case, so an all lower-case
		// form of the id also matches.
		if (ErrorMsgId_IndexBridge_ConnectionPool_InternalError.equalsIgnoreCase(ErrorMsgId))
		{	        	
			// Parts are joined in Request, Diagnostic, Advice order with single spaces. For this
			// id the result is "Internal problem in Index Bridge processor Connection pool problem
			// detected Check server log".
			IL_Message = ErrorMsgId_IndexBridge_ConnectionPool_InternalError_Request 
					   +" "+ErrorMsgId_IndexBridge_ConnectionPool_InternalError_Diagnostic
					   +" "+ErrorMsgId_IndexBridge_ConnectionPool_InternalError_Advice;
		}
		else
		// Connection pool cannot instanciate a new connection
		if (ErrorMsgId_IndexBridge_ConnectionPool_MaximunConReached.equalsIgnoreCase(ErrorMsgId))
		{	        	
			// For this id the result is "Index Bridge processor problem The maximum connection
			// from index bridge Processor to index server is reached Wait and retry in few
			// seconds".
			IL_Message = ErrorMsgId_IndexBridge_ConnectionPool_MaximunConReached_Request 
					   +" "+ErrorMsgId_IndexBridge_ConnectionPool_MaximunConReached_Diagnostic
					   +" "+ErrorMsgId_IndexBridge_ConnectionPool_MaximunConReached_Advice;
		}
	   else
		// URL server invalid
		if (ErrorMsgId_IndexBridge_ConnectionPool_ServerURL_InvalidURLReturnedByConnectionPool.equalsIgnoreCase(ErrorMsgId))
		{	        	
			IL_Message = ErrorMsgId_IndexBridge_ConnectionPool_ServerURL_InvalidURLReturnedByConnectionPool_Request 
					   +" "+ErrorMsgId_IndexBridge_ConnectionPool_ServerURL_InvalidURLReturnedByConnectionPool_Diagnostic
					   +" "+ErrorMsgId_IndexBridge_ConnectionPool_ServerURL_InvalidURLReturnedByConnectionPool_Advice;
		}
		else
		// Cannot connect the index server		
		if (ErrorMsgId_IndexBridge_ConnectionServer_ConnectionRefusedByServer.equalsIgnoreCase(ErrorMsgId))
		{	        	
			// This Advice text tells the reader that the index daemon will recover once the server
			// is active again.
			IL_Message = ErrorMsgId_IndexBridge_ConnectionServer_ConnectionRefusedByServer_Request 
					    +" "+ErrorMsgId_IndexBridge_ConnectionServer_ConnectionRefusedByServer_Diagnostic
					    +" "+ErrorMsgId_IndexBridge_ConnectionServer_ConnectionRefusedByServer_Advice;
		}
		else
		// Invalid pool size
		if (ErrorMsgId_IndexBridge_DaemonPool_InitFailed.equalsIgnoreCase(ErrorMsgId))
		{	        	
			// The comment above this branch speaks of pool size, but the Diagnostic text for this
			// id speaks of an invalid processor configuration.
			IL_Message = ErrorMsgId_IndexBridge_DaemonPool_InitFailed_Request 
				    	+" "+ErrorMsgId_IndexBridge_DaemonPool_InitFailed_Diagnostic
				    	+" "+ErrorMsgId_IndexBridge_DaemonPool_InitFailed_Advice;
		}
	    
		// Only one branch can run, because the ids differ from each other even when case is
		// ignored.
		return IL_Message;
	}
}
