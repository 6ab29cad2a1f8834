/*
 * Declares a single transition control entry point that takes a database Context and string
 * arguments.
 */
package com.calnera.vplm.teamengineeringparameter.itf;

import matrix.db.Context;

public interface ITeamEngineeringTransitionControls
{
	public int runTransitionControl(Context context, String[] args) throws Exception;

}
