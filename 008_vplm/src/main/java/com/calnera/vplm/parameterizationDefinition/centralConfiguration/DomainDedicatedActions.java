/*
 * Acts only for an application-integration domain and the "AttributeDef" action, and any other
 * domain or action returns true with no change. It walks a FamilyDefinition tree and, through MQL
 * and NTParamUtilities calls, ensures the matching interfaces, type links and package links exist.
 * At the "Part" node it also creates a synchronization command and a separator command and puts
 * both into a menu. Each node then recurses into its children, and the results are combined with
 * AND, so a node that returns false makes the whole call return false.
 */
package com.calnera.vplm.parameterizationDefinition.centralConfiguration;

import com.calnera.vplm.parameterizationDefinition.FamilyDefinition;
import com.calnera.vplm.parameterizationDefinition.ParameterizationDefinition;
import com.calnera.vplm.parameterizationUtilities.MatrixUtilities;
import com.calnera.vplm.parameterizationUtilities.NTParamUtilities;

import matrix.db.Context;
import matrix.util.UUID;

public class DomainDedicatedActions {

	/**
	 * When parentChildNames is given, its first element becomes the node's full name. Each
	 * recursion passes the current full name on unchanged, so all descendants use the name worked
	 * out by the top call.
	 */
	public static boolean doAction(Context context, boolean isAppIntDomain, String actionName, FamilyDefinition def, String... parentChildNames) {
		if ((!isAppIntDomain) || (!"AttributeDef".equals(actionName))) return true;
		String current = def.getID();
		boolean result = true;

		//Add Synchronization menu only when the current FamilyDefinition is the Part node
		if ("Part".equals(current)) {
		    //Adding the command for Synchronization
			if (!CentralConfigurationManager.commandExists(context,"APPXPSynchronization"))
			{
				// The command is added only after commandExists reports it missing, which keeps
				// repeated runs from adding it again.
				MatrixUtilities.executeMQL(context, "add command $1 description $2 label $3 href $4 alt $5 user $6 setting $7 $8 setting $9 $10 setting $11 $12" , "APPXPSynchronization", "Parameterization Synchronization feature", "emxPlmOnline.label.Synchronization", "${COMMON_DIR}/emxPLMOnlineAdminXPSynchronization.jsp", "Synchronization", "VPLMAdmin",  "Image", "iconParameterizationSynchronization.gif", "Registered Suite"  , "VPLMAdministration", "Target Location", "pagecontent" );
			}
			//Copy the AEFSeparator command if it does not exist
			if (!CentralConfigurationManager.commandExists(context,"AEFSeparatorParameterization0") && CentralConfigurationManager.commandExists(context,"AEFSeparator")) MatrixUtilities.executeMQL(context, "copy command $1 $2", "AEFSeparator", "AEFSeparatorParameterization0");
			//Insert the AEFSeparatorParameterization0 command into the APPXPDataModelMenu if it is not in
			if (!CentralConfigurationManager.commandIsInMenu(context, "AEFSeparatorParameterization0", "APPXPDataModelMenu") && CentralConfigurationManager.commandExists(context,"AEFSeparatorParameterization0")) MatrixUtilities.executeMQL(context, "modify menu $1 add command $2", "APPXPDataModelMenu", "AEFSeparatorParameterization0");
			//Insert the command APPXPSynchronization into the APPXPDataModelMenu if it is not in
			if (!CentralConfigurationManager.commandIsInMenu(context, "APPXPSynchronization", "APPXPDataModelMenu") && CentralConfigurationManager.commandExists(context,"APPXPSynchronization")) {CentralConfigurationManager.print("Inserting command APPXPSynchronization in menu APPXPDataModelMenu");MatrixUtilities.executeMQL(context, "modify menu $1 add command $2", "APPXPDataModelMenu", "APPXPSynchronization");}
		}

		// If the varargs are null or empty, the definition's own ID is used.
		String currentNameFull = (parentChildNames == null || parentChildNames.length < 1)?current:parentChildNames[0];

		// appType must be exactly "VPM". The "package" and "type" constants default to "" when
		// they are absent.
		boolean isVPM = "VPM".equals(def.getConstantValue(context, "appType"));
		String pack = def.getConstantValue(context, "package", "");
		String itfName = def.getConstantValue(context, "type", "");
		// This branch skips interface work when the type is blank, or when a VPM definition has a
		// blank package. The child recursion below still runs in both cases.
		if (("".equals(itfName.trim())) || (isVPM && ("".equals(pack.trim())))) {
			// do nothing: no type, or a VPM definition without package, creates no interface
		} else {
			String packageName = NTParamUtilities.getPackageName(isVPM);

			String newITFName = NTParamUtilities.getExtensionName(currentNameFull);
			boolean AddNewTypeToIntf = true;

			// A non-empty "interfaceID" constant replaces the name derived from currentNameFull
			// and switches to the alternate package name. It also stops the type from being added
			// to the interface.
			String parentFamilyConstantForInterface = def.getConstantValue(context, "interfaceID", "");
			if (null != parentFamilyConstantForInterface && !"".equals(parentFamilyConstantForInterface)) {
				newITFName = parentFamilyConstantForInterface;
				AddNewTypeToIntf = false;
				packageName = NTParamUtilities.getPackageName(isVPM,true);
			}

			// Returning false here skips this node's children as well as the rest of the interface
			// and package steps.
			if (!"".equals(packageName) && (!NTParamUtilities.packageExists(context, packageName))) {
				CentralConfigurationManager.print("Warning Package " + packageName + " does not exist :: please ignore this message if the target release to which we are upgrading is >= R2015x");
				return false;
			}

			String currentInterfaceName = "VPLMitf/" + newITFName;

			// An interface already stored under the "VPLMitf/" prefix is renamed to the bare name.
			// Otherwise a new interface is created with a freshly generated UUID.
			if (NTParamUtilities.interfaceExists(context, currentInterfaceName)) {
				MatrixUtilities.executeMQL(context, "modify interface $1 name $2", currentInterfaceName, newITFName);
				CentralConfigurationManager.print("    modify interface name from " + currentInterfaceName + " to " + newITFName);
			} else {
				String uuid = UUID.getNewUUIDHEXString();
				if (NTParamUtilities.addInterface(context, newITFName, uuid)) {
					CentralConfigurationManager.print("    add interface " + newITFName + " (UUID=" + uuid + ")");
				}
			}
			// Because of short-circuit evaluation, addTypeToInterface is called only when
			// AddNewTypeToIntf is true.
			if (AddNewTypeToIntf && NTParamUtilities.addTypeToInterface(context, newITFName, itfName)) {
				CentralConfigurationManager.print("    add type " + itfName + " to interface " + newITFName);
			}
			// Package links are added only when both the package chosen here and the definition's
			// own package are non-blank.
			if ((!"".equals(packageName)) && (!"".equals(pack.trim()))) {
				if (NTParamUtilities.addUsespackagesToPackage(context, packageName, pack)) {
					CentralConfigurationManager.print("    modify package " + packageName + " to use package " + pack);
				}
				if (NTParamUtilities.addInterfaceToPackage(context, packageName, newITFName)) {
					CentralConfigurationManager.print("    add interface " + newITFName + " to package " + packageName);
				}
			}
		}

		ParameterizationDefinition[] children = def.getDefinitions(context, -3);
		for (ParameterizationDefinition pd : children) {
			String[] childNames = new String[1];
			childNames[0] = currentNameFull;
			// Each child is cast to FamilyDefinition, so a child of another type throws
			// ClassCastException. The &= does not short-circuit, so every child is still processed
			// after one returns false.
			result &= doAction(context, isAppIntDomain, actionName, (FamilyDefinition) pd, childNames);
		}
		return result;
	}
}
