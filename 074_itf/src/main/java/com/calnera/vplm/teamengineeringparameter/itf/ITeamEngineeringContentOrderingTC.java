/*
 * Declares a transition control that runs with a database Context and string arguments, plus a
 * demotion variant and the list of types it covers.
 */
package com.calnera.vplm.teamengineeringparameter.itf;

import java.util.List;

import matrix.db.Context;

public interface ITeamEngineeringContentOrderingTC {

	int runTransitionControl(Context context, String[] args) throws Exception;

	int runTransitionControlOnDemotion(Context context, String[] args) throws Exception;

	List<String> getDemoteCtrlTypes() throws Exception;
}
