/*
 * Registers BatchReportRest as the sole REST service under /resources/batchReport by returning it
 * from getServices.
 */
package com.calnera.vplm.restReport;

import com.lanvebex.platform.restServices.ModelerBase;

import jakarta.ws.rs.ApplicationPath;

@ApplicationPath("/resources/batchReport")
public class ApplicationConfig extends ModelerBase {

	@Override
	public Class<?>[] getServices()
	{
		Class<?>[] services = new Class[1];
		services[0] = BatchReportRest.class;

		return services;
	}
}
