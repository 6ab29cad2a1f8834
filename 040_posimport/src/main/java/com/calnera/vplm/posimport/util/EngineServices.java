/*
 * Inherits the engine base services unchanged; the private constructor blocks instantiation from
 * outside.
 */
package com.calnera.vplm.posimport.util;

import com.calnera.vplm.posimpexp.util.EngineBaseServices;

public final class EngineServices extends EngineBaseServices {
	private EngineServices() {
	}
}
