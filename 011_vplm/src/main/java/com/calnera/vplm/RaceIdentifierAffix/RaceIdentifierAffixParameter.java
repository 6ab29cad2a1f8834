/*
 * Deploys an identifier affix and a naming separator as a two-phase IOtbParameter. initParameter
 * reads the current values into the argument object under AffixArg and SeparatorArg. On premise
 * the affix comes from the class named by the "className" constant; on cloud it is the tenant ID,
 * and init returns 10 so that a redeploy step is launched. deployParameter reads those arguments
 * back, writes the affix and separator, and then rewrites name prefixes and suffixes on the
 * eService Object Generator objects of CBP parameters in the ObjectIdentifier family. Deploy
 * returns -1 when either argument is null, so init must have set them first.
 */
package com.calnera.vplm.RaceIdentifierAffix;

import com.lanvebex.ootbConfiguration.deployment.impl.OneClickObjectSeparator;
import com.lanvebex.ootbConfiguration.deployment.itf.IOtbParameter;
import com.lanvebex.ootbConfiguration.deployment.itf.IOtbParameterArgs;
import com.calnera.vplm.applicationsIntegrationInfra.AppIntUIConnector;
import com.calnera.vplm.parameterizationUtilities.MatrixUtilities;
import com.calnera.vplm.parameterizationUtilities.ParameterizationTrace;
import com.calnera.vplm.teamengineeringparameter.itf.ITeamEngineeringParameter;

import java.util.ArrayList;
import java.util.List;

import matrix.db.Context;
import matrix.util.MatrixException;

public final class RaceIdentifierAffixParameter implements IOtbParameter {

	/**
	 * The constant key and the two argument keys through which initParameter hands values to
	 * deployParameter.
	 */
	private static final String CLASS_NAME = "className";
	private static final String AFFIX_ARG = "AffixArg";
	private static final String SEPARATOR_ARG = "SeparatorArg";
	private static final ParameterizationTrace _trace = ParameterizationTrace.get("ParameterizationApplicationIntegration");

	/**
	 * Trace utility
	 * 
	 * @param iMsg
	 *            , the message to dump
	 */
	private static void debug (String iMsg) {
		_trace.traceText("RaceIdentifierAffixParameter::" + iMsg);
	}

	/**
	 * initParameter
	 * 
	 * @param ctx
	 * @param args
	 * @return int
	 */
	public int initParameter (Context ctx,
			IOtbParameterArgs args)
			throws MatrixException {
		debug("initParameter::");

		String className = args.getConstant(CLASS_NAME);
		debug("initParameter::Classname = " + className);
		int status = 0;
		String affix = null;
		// Cloud is assumed until a null or empty tenant ID marks the on-premise case.
		int teamOnCloud = 1;

		String strTenantId = ctx.getTenant();
		if (strTenantId == null || "".equals(strTenantId)) {
			debug("initParameter::We are in onPremise case");
			teamOnCloud = 0;
		} else {
			debug("initParameter::Retrieved Tenant ID = " + strTenantId);
		}
		try {
			// We are not on Cloud, dealing with Identifier Affix parameter
			if (teamOnCloud == 0) {
				debug("initParameter::On Premise case");

				// The affix class is created by reflection with its no-argument constructor; a
				// missing class or a failed construction is caught below and gives status -1.
				ITeamEngineeringParameter raceIdParam = (ITeamEngineeringParameter) Class.forName(className).newInstance();
				if (raceIdParam == null) {
					return -1;
				}
				affix = raceIdParam.GetValue(ctx);
				if (affix == null) {
					debug("Deployed Affix value seems to be null");
					return -1;
				}
			} else { // we are on the cloud
				debug("initParameter::Cloud Context ::" + strTenantId);
				// On cloud the tenant ID itself is the affix.
				affix = strTenantId;
			}
			// A non-zero result from setArgument counts as failure, but the separator is still
			// read afterwards.
			if (args.setArgument(AFFIX_ARG, affix) != 0) {
				debug("initParameter::problem while setting AffixArg with " + affix);
				status = -1;
			}
		} catch (Exception e) {
			e.printStackTrace();
			status = -1;
		}

		// In any case, we gather the deployed separator value, and store it in the parameter object

		String separatorValue = "";
		// The separator is read even when the affix step failed; a null value returns -1 at once,
		// before the cloud return of 10.
		OneClickObjectSeparator separatorObject = new OneClickObjectSeparator();
		separatorValue = separatorObject.getValue(ctx, "OneClickParameter_NamingSeparator");
		if (separatorValue == null) {
			debug("initParameter::problem while retrieving deployed Separator ...");
			return -1;
		}
		String separator = separatorValue;
		if (args.setArgument(SEPARATOR_ARG, separator) != 0) {
			debug("initParameter::problem while setting Separator with " + separator);
			status = -1;
		} else {
			debug("initParameter::Separator Argument well initialized " + separator);
		}
		debug("initParameter::Arguments, Affix = " + affix + " and separator " + separator);

		debug("initParameter::Returning " + status);
		// On cloud, 10 is returned whatever status the affix and separator steps left.
		if (teamOnCloud != 0) {
			debug("initParameter::Launching a redeploy step as affix initialized from the tenantID");
			return 10;
		}
		return status;
	}

	/**
	 * deployParameter
	 * 
	 * @param ctx
	 * @param args
	 * @return int
	 */
	public int deployParameter (Context ctx,
			IOtbParameterArgs args) throws MatrixException {
		debug("deployParameter::");

		int retValue = 0;

		ITeamEngineeringParameter raceIdParam = null;
		String className = "";
		String affix = "";

		try {
			// We first proceed with the Identifier Affix parameter
			className = args.getConstant(CLASS_NAME);
			debug("deployParameter::className = " + className);
			raceIdParam = (ITeamEngineeringParameter) Class.forName(className).newInstance();
			if (raceIdParam == null) {
				retValue = -1;
			}
			affix = args.getArgument(AFFIX_ARG);
			if (affix == null) {
				retValue = -1;
			}
			// The "TBD" value is deployed as an empty affix, and an empty affix later adds nothing
			// to the name prefix.
			if ("TBD".equals(affix)) {
				affix = "";
			}
			debug("deployParameter::Setting " + affix + " for " + raceIdParam.GetName());
			// A non-zero result from SetValue marks failure but lets the separator and naming
			// steps still run.
			if (raceIdParam.SetValue(ctx, affix) != 0) {
				debug("deployParameter::Affix Deployed Successfully: " + affix);
				retValue = -1;
			} else {
				debug("deployParameter::Affix Deployed Successfully: " + affix);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception in the affix phase returns -1 before the separator or naming objects
			// are touched.
			return -1;
		}

		OneClickObjectSeparator separatorObject = null;
		String separatorValue = "";
		// Retrieve the separator value to be deployed argument
		separatorValue = args.getArgument(SEPARATOR_ARG);
		if (separatorValue == null) {
			debug("deployParameter::Separator Value Argument is null");
			return -1;
		}
		debug("deployParameter::Separator Value to be deployed::" + separatorValue + "::");
		separatorObject = new OneClickObjectSeparator();
		String stringValueToBeDeployed = separatorValue;
		int setValueStatus = separatorObject.setValue(ctx, stringValueToBeDeployed);
		if (setValueStatus != 0) {
			debug("deployParameter::Problem while deploying separator value " + setValueStatus);
			retValue = -1;
		} else {
			debug("deployParameter::Sepataor Value modified successfully " + setValueStatus);
		}

		// And finally the naming definition in eService Object Generator
		if (updateNamingParams(ctx, affix, separatorValue) != 0) {
			debug("deployParameter::Problem while deploying separator value " + setValueStatus);
			retValue = -1;
		}
		return retValue;
	}

	/**
	 * updateNamingParams
	 * 
	 * @param ctx
	 * @param prefix
	 * @param separator
	 * @return int
	 * Updates the naming objects of the CBP parameters of the ObjectIdentifier family,
	 * using their "appType", "sogName" and "sogRevision" constants.
	 * 
	 */
	private int updateNamingParams (Context ctx,
			String prefix,
			String separator) {
		debug("updateNamingParams::with: " + prefix);
		int retValue = 0;

		final String PREFIXARG = "PrefixArg";
		final String SUFFIXARG = "SuffixArg";
		final String APPTYPE_STR = "appType";
		final String SOGNAME_STR = "sogName";
		final String SOGREVISION_STR = "sogRevision";
		AppIntUIConnector intConnector = new AppIntUIConnector(ctx);

		// We extract the naming param values
		AppIntUIConnector.IExchangeFamily[] families = intConnector.getDomain("ObjectIdentification").getFamilies();
		AppIntUIConnector.IExchangeFamily family = null;

		for (int i = 0; i < families.length; i++) {
			family = families[i];
			if ("ObjectIdentifier".equals(family.getID())) {
				debug("updateNamingParams::ObjectIdentifier Family");
				AppIntUIConnector.IExchangeParameter[] parameters = family.getParameters();
				for (int j = 0; j < parameters.length; j++) {
					String paramId = parameters[j].getID();
					if ("IdentifierAffix".equalsIgnoreCase(paramId)) {
						// The case is handled directly by the parameter Java code ...
						continue;
					}
					debug("updateNamingParams::Naming Parameter:" + paramId);

					AppIntUIConnector.IExchangeArgument[] arguments = parameters[j].getArguments();
					String prefixExistingValue = "";
					String suffixExistingValue = "";
					AppIntUIConnector.IExchangeArgument argument = null;
					// If an argument ID appears more than once, the last value wins; a missing
					// prefix or suffix argument stays empty.
					for (int k = 0; k < arguments.length; k++) {
						argument = arguments[k];
						// getting the values
						if (argument.getID().equalsIgnoreCase(PREFIXARG)) {
							prefixExistingValue = argument.getValue();
						} else if (argument.getID().equalsIgnoreCase(SUFFIXARG)) {
							suffixExistingValue = argument.getValue();
						}

					}
					String appTypeValue = parameters[j].getConstant(APPTYPE_STR).getValue();
					// Only parameters whose appType constant equals "CBP" in any case get their
					// naming object rewritten; missing sogName or sogRevision constants give empty
					// strings.
					if ("CBP".equalsIgnoreCase(appTypeValue)) {
						debug("updateNamingParams::CBP case");
						// In that case we have to update the naming object
						String sogName = "";
						String sogRevision = "";
						AppIntUIConnector.IExchangeConstant sogNameCons = parameters[j].getConstant(SOGNAME_STR);
						if (sogNameCons != null) {
							sogName = sogNameCons.getValue();
						}
						AppIntUIConnector.IExchangeConstant sogRevisionCons = parameters[j].getConstant(SOGREVISION_STR);
						if (sogRevisionCons != null) {
							sogRevision = sogRevisionCons.getValue();
						}

						// With affix "ABC", separator "-", existing prefix "PRJ" and suffix "X",
						// the new prefix is "PRJ-ABC-" and the suffix "-X"; with an empty affix
						// the prefix is just "PRJ-".
						String prefixValue = prefix;
						if (!"".equals(prefixValue)) {
							prefixValue += separator;
						}
						if (!"".equals(prefixExistingValue)) {
							prefixExistingValue += separator;
						}
						if (!"".equals(suffixExistingValue)) {
							suffixExistingValue = separator + suffixExistingValue;
						}
						int modifyStatus = modifyNamingObject(ctx, sogName, sogRevision, prefixExistingValue + prefixValue, suffixExistingValue);
						if (modifyStatus != 0) {
							// a problem
							retValue = modifyStatus;
						}
					}
				}
			}
		}
		debug("updateNamingParams::Returning " + retValue);
		return retValue;
	}

	/*
	 * modifyNamingObject
	 * @param ctx
	 * @param generator
	 * @param object
	 * @param prefix
	 * @param suffix
	 * @return int
	 */
	private int modifyNamingObject (Context ctx,
			String generator,
			String object,
			String prefix,
			String suffix) {
		debug("modifyNamingObject::" + generator + " with " + prefix + "::" + suffix);
		final String GENERATOR_ARGUMENT = "eService Object Generator";
		final String PREFIX_ARGUMENT = "eService Name Prefix";
		final String SUFFIX_ARGUMENT = "eService Name Suffix";
		// The MQL modify command takes the business object's type, name and revision, then one
		// attribute name and its value; prefix and suffix are set by two separate calls.
		final String COMMAND = "mod bus $1 $2 $3 $4 $5";

		final int SIZEOFARGS = 5;
		List list = new ArrayList(SIZEOFARGS);
		list.add(GENERATOR_ARGUMENT);
		list.add(generator);
		list.add(object);
		list.add(PREFIX_ARGUMENT);
		list.add(prefix);

		debug("modifyNamingObject::Launching Cmd " + COMMAND + " with args " + list);
		// A null MQL output is treated as a failed command.
		String execMQLOutput = MatrixUtilities.executeMQL(ctx, COMMAND, (String[]) list.toArray(new String[0]));

		if (execMQLOutput == null) {
			debug("modifyNamingObject::Serious Problem with the previous Command");
		}

		// The list is reused for the suffix call, which runs even when the prefix call failed.
		list.clear();
		list.add(GENERATOR_ARGUMENT);
		list.add(generator);
		list.add(object);
		list.add(SUFFIX_ARGUMENT);
		list.add(suffix);

		debug("modifyNamingObject::Launching Cmd " + COMMAND + " with args " + list);
		String execMQLOutput1 = MatrixUtilities.executeMQL(ctx, COMMAND, (String[]) list.toArray(new String[0]));

		if (execMQLOutput1 == null) {
			debug("deployParameter::Serious Problem with the previous Command");
		}

		// Success is reported only when both commands returned output; otherwise -1.
		if (execMQLOutput != null && execMQLOutput1 != null) {
			debug("modifyNamingObject::returning S_OK!");
			return 0;
		} else {
			debug("modifyNamingObject::Serious Problem, Deployment failure");
			return -1;
		}
	}
}
