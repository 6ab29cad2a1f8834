package com.calnera.vplm.cockpit.bean.joinpoint;

/**
 * JoinPoint interface. This interface is for real JoinPoint implementations, which will connect
 * to the cockpit's framework, either remotely or locally.
 */
public interface JoinPointItf {

	/**
	 * Entry point for method execution analysis.
	 * 
	 * This point must be called by the application during normal entry to the execution
	 * of a method.
	 * 
	 * @return Monitoring context, to associate with other point calls.
	 */
	Long entryPoint();
	
	/**
	 * Exception point for method execution analysis.
	 * 
	 * This point must be called by the application during exceptional exit from the
	 * execution of a method.
	 * 
	 * @param context Context associated with entry point.
	 */
	void exceptionPoint(Long context);
	
	/**
	 * Error point for method execution analysis.
	 * 
	 * This point must be called by the application during exceptional exit from the
	 * execution of a method.
	 * 
	 * @param context Context associated with entry point.
	 */
	void errorPoint(Long context);
	
	/**
	 * Exit point for method execution analysis.
	 * 
	 * This point must be called by the application during normal exit from the
	 * execution of a method.
	 * 
	 * @param context Context associated with entry point.
	 */
	void exitPoint(Long context);
}
