package com.calnera.vplm.cockpit.bean.joinpoint;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Factory for JoinPoint and associated services.
 */
public class JoinPointFactoryItf {
	
	/* Error Log header */
	private static final String VPLMCOCKPIT_ERROR = "VPLMCockpit - Cannot use cockpit's services because of...\n\t";
	
	/* remote MBeanServerFactory acquisition */
	private static final String REMOTE_SERVER_FACTORY_CLASS = "com.calnera.vplm.cockpit.server.cockpit.CockpitRemoteMBeanServerFactory";
	private static final String REMOTE_SERVER_GETINSTANCE_METHOD = "getInstance";
	private static final String REMOTE_SERVER_GETSERVERCONNECTION_METHOD = "getServerConnection";
	
	/* Internal classes names */
	private static final String SERVER_CONNECTION_CLASS = "javax.management.MBeanServerConnection";
	private static final String JOINPOINT_FACTORY_CLASS = "com.calnera.vplm.cockpit.bean.joinpoint.JoinPointMBeanFactory";
	private static final String JOINPOINT_FACTORY_GETMBEAN_METHOD = "getOrRegisterCockpitMBean";
	
	/* Class will try to dynamic load framework the first time. If not success, static will be set to false */
	private static boolean doDynamicLoading = true;
	
	
	/**
	 * Acquires a JoinPoint giving the name 'name', without remote registration.
	 * 
	 * @param name Identifier of joinpoint.
	 * 
	 * @return requested joinpoint object, or null if cockpit's services are not available
	 */
	public static JoinPointItf getJoinPoint( String name ) {
		// Remote registration is off by default.
		return getJoinPoint( name, false );
	}
	
	/**
	 * Acquires a JoinPoint giving the name 'name'.
	 * 
	 * Cockpit's classes are loaded dynamically; if the joinpoint cannot be obtained, dynamic
	 * loading is disabled for all further calls and null is returned.
	 *  
	 * @param name Identifier of joinpoint.
	 * @param remote True to declare remote registration, False to create a local JoinPoint
	 * 
	 * @return requested joinpoint object, or null
	 */
	public static JoinPointItf getJoinPoint( String name, boolean remote ) {
		JoinPointItf pointRef = null;
		// try to load cockpit's classes
		if ( true == JoinPointFactoryItf.doDynamicLoading ) {
			// RuntimeExceptions thrown inside the invoked methods arrive wrapped in
			// InvocationTargetException; those are logged, not rethrown.
			try {
				
				// classes loading 
				Class<?> remoteServerFactory =  java.lang.Class.forName( JoinPointFactoryItf.REMOTE_SERVER_FACTORY_CLASS );
				if( null != remoteServerFactory ) {
	
					// get CockpitRemoteMBeanServerFactory instance
					Method factoryInstanceRef = remoteServerFactory.getMethod(JoinPointFactoryItf.REMOTE_SERVER_GETINSTANCE_METHOD,(Class[]) null);
					if( null != factoryInstanceRef ) {
	
						// getInstance is called as a static method, hence the null target.
						Object factoryRef = factoryInstanceRef.invoke((Object) null,(Object[]) null);
						if( null != factoryRef ) {
	
							// get server connection object
							Method connectionRef = remoteServerFactory.getMethod(JoinPointFactoryItf.REMOTE_SERVER_GETSERVERCONNECTION_METHOD,java.lang.Boolean.TYPE);
							if( null != connectionRef ) {
	
								// The boolean is boxed because Method.invoke takes Object
								// arguments; the lookup above still matches the primitive boolean
								// parameter.
								Object convert = true == remote ? Boolean.TRUE : Boolean.FALSE;
								Object groupware = connectionRef.invoke(factoryRef,convert);
								if( null != groupware ) {
	
									// Get the JoinPointMBeanFactory class and call the static creation method
									Class<?> serverConnectionRef = java.lang.Class.forName( JoinPointFactoryItf.SERVER_CONNECTION_CLASS );
									if( null != serverConnectionRef ) {
									
										Class<?> factory = java.lang.Class.forName( JoinPointFactoryItf.JOINPOINT_FACTORY_CLASS );
										if( null != factory ) {
											
											Method getmBeanRef = factory.getMethod( JoinPointFactoryItf.JOINPOINT_FACTORY_GETMBEAN_METHOD, new Class[] {
												serverConnectionRef, String.class});
											if( null != getmBeanRef ) {
											
												// The cast assumes the cockpit factory returns a
												// JoinPointItf; a ClassCastException is not caught
												// and reaches the caller.
												pointRef = (JoinPointItf) getmBeanRef.invoke((Object) null,
														             new Object[] { groupware, name });
												
												}
											}
										}
									}
								}
							}
						}
					}
				}
				catch (ClassNotFoundException e) {
			    	System.err.println(JoinPointFactoryItf.VPLMCOCKPIT_ERROR+e.getClass().getName()+" - "+e.getMessage());
			    }
			    catch (SecurityException e) {
			    	System.err.println(JoinPointFactoryItf.VPLMCOCKPIT_ERROR+e.getClass().getName()+" - "+e.getMessage());
			    }
			    catch (NoSuchMethodException e) {
			    	System.err.println(JoinPointFactoryItf.VPLMCOCKPIT_ERROR+e.getClass().getName()+" - "+e.getMessage());
			    }
			    catch (IllegalArgumentException e) {
			    	System.err.println(JoinPointFactoryItf.VPLMCOCKPIT_ERROR+e.getClass().getName()+" - "+e.getMessage());
			    }
			    catch (IllegalAccessException e) {
			    	System.err.println(JoinPointFactoryItf.VPLMCOCKPIT_ERROR+e.getClass().getName()+" - "+e.getMessage());
			    }
			    catch (InvocationTargetException e) {
			    	System.err.println(JoinPointFactoryItf.VPLMCOCKPIT_ERROR+e.getClass().getName()+" - "+e.getMessage());
			    }
				// A reflective call that returns null falls through every nested check without
				// logging, so the only trace is this switch.
				if( null == pointRef ){
					// Any failure, including a null at any step or an exception other than those
					// caught, leaves pointRef null and turns dynamic loading off for the rest of
					// the process, so every later call returns null at once without retrying.
					JoinPointFactoryItf.doDynamicLoading = false;
				}
			}
		return pointRef;
		}
}
