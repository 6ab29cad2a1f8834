/*
 * Static wrappers route messages to one logger named VPLMTrace: print and println both log at
 * trace level, and the err variants at error level.
 */
package com.calnera.vplm.trace;

import com.calnera.jsystem.util.Sys;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public abstract class VPLMTrace {

    private static final XLogger LOGGER = XLoggerFactory.getXLogger("VPLMTrace");
	/**
	 * Set once at class load, from whether Sys.getEnv returns a value for VPLMTrace; none of the
	 * methods here read it.
	 */
	public static final boolean isActive = (Sys.getEnv("VPLMTrace") != null);
	
	public static void println(String s) {
	    LOGGER.trace(s);
	}
	
	public static void print(String s) {
	    LOGGER.trace(s);	    
	}
		
	public static void err_println(String s) {
	    LOGGER.error(s);
	}

	public static void err_print(String s) {
	    LOGGER.error(s);
	}
	
}
