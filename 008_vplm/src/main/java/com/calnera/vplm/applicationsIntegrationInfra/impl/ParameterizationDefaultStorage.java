package com.calnera.vplm.applicationsIntegrationInfra.impl;

import com.lanvebex.ootbConfiguration.deployment.itf.IOtbParameter;
import com.lanvebex.ootbConfiguration.deployment.itf.IOtbParameterArgs;

import matrix.db.Context;
import matrix.util.MatrixException;

/**
 * Default storage for parameterization.
 *
 * This default storage does nothing: both methods report a failure.
 */

public final class ParameterizationDefaultStorage
implements IOtbParameter
{
	/**
	 * Any non-zero result reports failure; -1 is returned unconditionally, so this storage never
	 * initializes a parameter.
	 */
	@Override
	public int initParameter(Context ctx, IOtbParameterArgs defArgs)
	throws MatrixException
	{
		return -1;
	}

	/**
	 * Same contract as initParameter: always -1, nothing is written.
	 */
	@Override
	public int deployParameter(Context ctx, IOtbParameterArgs defArgs)
	throws MatrixException
	{
		return -1;
	}
}
