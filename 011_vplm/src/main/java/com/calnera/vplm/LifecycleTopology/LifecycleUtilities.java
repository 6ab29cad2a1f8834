/*
 * Provides a private debug helper that writes class-tagged messages to a shared named trace.
 */
package com.calnera.vplm.LifecycleTopology;

import com.calnera.vplm.parameterizationUtilities.ParameterizationTrace;

public class LifecycleUtilities {
	private static final ParameterizationTrace _trace = ParameterizationTrace
			.get("ParamsTrace");
	private static final String className = "LifecycleUtilities";

	private static void debug(String msgToLog) {
		// Messages appear as "LifecycleUtilities::text" in the trace output.
		_trace.traceText(className + "::" + msgToLog);
	}

}
