/*
 * Registers the REST application under /resources/viper, whose service list has ViperRest as its
 * single class.
 */
package com.calnera.vplm.viper;

import com.lanvebex.platform.restServices.ModelerBase;

import jakarta.ws.rs.ApplicationPath;

@ApplicationPath("/resources/viper")
public class ApplicationConfig extends ModelerBase {

	@Override
	public Class<?>[] getServices() {
		return new Class<?>[] { ViperRest.class };
	}
}
