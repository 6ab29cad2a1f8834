package com.calnera.vplm.parameterizationUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Thin wrapper around an slf4j logger
 */
public final class ParameterizationTrace {

	/**
	 * Underlying logger
	 */
	private final Logger _logger;

	/**
	 * Create a trace for the given logger category
	 */
	public static synchronized ParameterizationTrace get(String iCategory) {
		// Each call builds a new wrapper; instances are not cached per category.
		return new ParameterizationTrace(LoggerFactory.getLogger(iCategory));
	}

	private ParameterizationTrace(Logger iLogger) {
		_logger = iLogger;
	}

	/**
	 * Log a message at debug level
	 * @param aText trace message
	 */
	public synchronized void traceText(String aText) {
		// Output appears only when the category is enabled at debug level.
		_logger.debug(aText);
	}
}
