package com.calnera.vplm.parameterizationDefinition.centralConfiguration;

import com.calnera.vplm.parameterizationDefinition.DefinitionException;
import com.calnera.vplm.parameterizationDefinition.DomainDefinition;
import com.calnera.vplm.parameterizationDefinition.FamilyDefinition;
import com.calnera.vplm.parameterizationDefinition.ParameterizationDefinition;
import com.calnera.vplm.parameterizationUtilities.MatrixUtilities;
import com.calnera.vplm.parameterizationUtilities.ParameterizationTrace;
import com.calnera.vplm.parameterizationUtilities.StringUtilities;

import java.util.ArrayList;
import java.util.List;

import matrix.db.Context;

/**
 * The CentralConfigurationManager is the class which manages the Central
 * Configuration Page logic It translates the informations from the XML files
 * into concrete structures in the Web UI
 */
public class CentralConfigurationManager {
	public static final String PARAMETERIZATION_REGSUITE = "VPLMAdministration";
	/**
	 * Meaningful only as the sole entry of the list. Inside a longer list it triggers a separate
	 * full pass.
	 */
	private static final String ALL_DECLARED_FLAG = "ALL_DECLARED"; // When used as input resource list, it selects all the already declared resources
	private static final String NO_UI_FLAG = "NO_UI"; // When used as input resource list, the next declarations will not appear in UI

	private static final String COMMANDS_PREFIX = "Parameterization";
	private static final String PARAMETERIZATION_CHANNEL = "ParametrizationXPChannel";
	private static final String PARAMETERIZATION_GENERAL_COMMAND = "APPXPParamImportExport";

	public static final String DOMAIN_ATTRIBUTEDEF = "AttributeDef";
	private static final String COMMAND_ATTRIBUTEDEF_BASE = "APPXPParametrizationDMBase";
	static final String MENU_ATTRIBUTEDEF = "APPXPDataModelMenu";
	private static final String MENU_ATTRIBUTEPREFIX = "APPXPDataModelMenu_";
	private static final String JSP_ATTRIBUTEDEF = "emxPLMOnlineAdminXPDataModel.jsp";

	static final String COMMAND_SYNCHRONIZATION = "APPXPSynchronization";
	static final String JSP_SYNCHRONIZATION = "emxPLMOnlineAdminXPSynchronization.jsp";
	static final String CMD_SYNCHRONIZATION_ICON = "iconParameterizationSynchronization.gif";

	private static final String DOMAIN_LIFECYCLETOPOLOGY = "LifecycleTopology";
	private static final String COMMAND_LIFECYCLETOPOLOGY_BASE = "APPXPParametrizationLCBase";
	private static final String MENU_LIFECYCLETOPOLOGY = "APPXPLifecycleMenu";
	private static final String MENU_LIFECYCLETOPOLOGYPREFIX = "APPXPLifecycleMenu_";
	private static final String JSP_LIFECYCLETOPOLOGY = "emxPLMOnlineAdminXPLifecycleEditor.jsp";

	private static final String DOMAIN_OBJECTIDENTIFICATION = "ObjectIdentification";
	private static final String JSP_OBJECTIDENTIFICATION = "emxPLMOnlineAdminXPParamIdentification.jsp";

	/**
	 * Create a standard command name from a domain name Unique specifications
	 * are made for Attribute and Lifecycle
	 * 
	 * @param iDomainName
	 *            The domain name
	 * @return The expected command name
	 */
	static String createCommandName(final String iDomainName) {
		// Attribute and Lifecycle domains share fixed base command names instead of the generated
		// one. Their families get their own commands through the two-argument form.
		if (DOMAIN_ATTRIBUTEDEF.equals(iDomainName)) {
			return COMMAND_ATTRIBUTEDEF_BASE;
		}
		if (DOMAIN_LIFECYCLETOPOLOGY.equals(iDomainName)) {
			return COMMAND_LIFECYCLETOPOLOGY_BASE;
		}
		// Domain-only names put an underscore right after the prefix. For example, domain "X"
		// gives "Parameterization_X".
		return COMMANDS_PREFIX + "_" + iDomainName;
	}

	/**
	 * Create a standard command name from a domain name and a family name
	 * 
	 * @param iDomainName
	 *            The domain name
	 * @param iFamilyName
	 *            The family name
	 * @return The expected command name
	 */
	static String createCommandName(final String iDomainName, final String iFamilyName) {
		if ((iFamilyName == null) || (("").equals(iFamilyName.trim()))) {
			return COMMANDS_PREFIX + "_" + iDomainName;
		}
		// Family names put no underscore between prefix and domain. For example, domain "X" with
		// family "F" gives "ParameterizationX_F". A blank family falls back to the domain-only
		// form.
		return COMMANDS_PREFIX + iDomainName + "_" + iFamilyName;
	}

	/**
	 * Create a standard menu name from a base prefix and a collaborative
	 * application Used for Attribute and Lifecycle commands
	 * 
	 * @param iCollabAppsMenuPrefix
	 *            Prefix of the menu
	 * @param iCollabApps
	 *            Collaborative application name
	 * @return The expected menu name
	 */
	static String createCollabAppsMenuName(final String iCollabAppsMenuPrefix, final String iCollabApps) {
		return iCollabAppsMenuPrefix + iCollabApps;
	}

	private static final ParameterizationTrace _trace = ParameterizationTrace.get("ParameterizationInfrastructure");

	/**
	 * Debug function
	 * 
	 * @param iMessage
	 *            The message to display
	 */
	protected final static void debug(final String iMessage) {
		_trace.traceText("CentralConfigurationManager::" + iMessage);
	}

	/**
	 * Print function
	 * 
	 * @param iMessage
	 *            The message to display
	 */
	final static void print(final String iMessage) {
		System.out.println(iMessage);
	}

	/**
	 * Get the last stored central configuration status
	 * 
	 * @param iContext
	 *            The current user context
	 * @return The central configuration
	 */
	private static CentralConfiguration getStoredCentralConfiguration(final Context iContext) {
		// The stored page is read anew on every call. Each public query reflects the last stored
		// state, not pending changes.
		final CentralConfiguration aReturn = new CentralConfigurationPage();
		aReturn.read(iContext);
		return aReturn;
	}

	private static boolean directModeResource = false;

	/**
	 * The flag is static, so it applies to every caller in the process until it is reset.
	 */
	public static void setDirectCallMode(final boolean iDirectMode) {
		directModeResource = iDirectMode;
	}

	public static synchronized boolean getDynamicCallMode() {
		return directModeResource;
	}

	/**
	 * Add a given declaration file to current Web Page configuration
	 * 
	 * @param iContext
	 *            The current user context
	 * @param iResources
	 *            The resources to add, or ALL_DECLARED specifier, or NO_UI
	 *            specifier
	 * @throws DefinitionException
	 *             When a declaration file contains invalid data definition.
	 */
	public static void addDefinitionFile(final Context iContext, final String[] iResources)
			throws DefinitionException {
		manageDefinitionFile(iContext, iResources, true);
	}

	/**
	 * Remove a Definition File from current Web Page configuration.
	 * 
	 * @param iContext
	 *            The current user context
	 * @param iResources
	 *            The resources to remove, or ALL_DECLARED specifier, or NO_UI
	 *            specifier
	 * @throws DefinitionException
	 *             Never.
	 */
	public static void removeDefinitionFile(final Context iContext, final String[] iResources)
			throws DefinitionException {
		manageDefinitionFile(iContext, iResources, false);
	}

	/**
	 * Enter a list of local filenames to be processed in the suite configuration
	 * 
	 * @param iContext
	 *            The current user context
	 * @param iResources
	 *            The resources to add/delete, or ALL_DECLARED specifier, or
	 *            NO_UI specifier
	 * @param addFlag
	 *            true to add files, false to remove them
	 * @exception DefinitionException
	 *                When a declaration file contains invalid data definition.
	 */
	public static void manageDefinitionFile(final Context iContext, final String[] iResources, final boolean addFlag)
			throws DefinitionException {
		// Resources should not be null or empty
		if ((iResources == null) || (iResources.length == 0)) {
			return;
		}

		// Flushing definitions to force reloading them
		ParameterizationDefinition.flush();

		// Forcing the display solution to '' in order to include
		// local UI elements
		MatrixUtilities.forceSolution("");

		// Getting the current configuration symbolic reference
		final CentralConfiguration aConfig = getStoredCentralConfiguration(iContext);

		// A lone ALL_DECLARED entry stands for every resource already recorded in the stored
		// configuration. The names are collected first and then handled in one recursive call.
		// When adding, the existing commands, submenus and stored configuration are cleared before
		// that call, so every resource is declared again from scratch.
		if ((iResources.length == 1) && (ALL_DECLARED_FLAG.equals(iResources[0]))) {
			// We have to add (or remove) all already declared resources before
			// going further: We recall the program to handle all of them at
			// once

			// We retrieve the declared resources
			final DomainDescription[] aDescriptions = aConfig.getDomainDescriptions();

			// We build the resources list
			String[] aResourceList = new String[0];
			for (final DomainDescription aDescription : aDescriptions) {
				// Names are gathered across all domain descriptions into a single list.
				aResourceList = StringUtilities.mergeStringTabs(aResourceList, aDescription.getResourceNames());
			}

			if (addFlag) {
				// Before redeclaring, we remove the corresponding commands
				// and parameterization menus, and we flush the
				// configuration

				// Refreshing the declared commands
				for (final CommandDescription aCCPCommand : aConfig.getCommandDescriptions()) {
					final String aCommandName = aCCPCommand.getName();
					if (commandExists(iContext, aCommandName)) {
						// If the command exists in the data model,
						// we remove it
						print("Removing command : " + aCommandName);
						// Deleting the commands lets them be recreated with current definitions
						// during the recursive pass.
						MatrixUtilities.executeMQL(iContext, "delete command $1", aCommandName);
					}
				}

				// Refreshing the declared menus
				final String[] aMenuPrefixes = { MENU_ATTRIBUTEDEF, MENU_LIFECYCLETOPOLOGY };
				for (final String aMenuPrefix : aMenuPrefixes) {
					// The submenus of the standard menus are deleted
					if (menuExists(iContext, aMenuPrefix)) {
						final String[] aUIMenuList = listMenuChildren(iContext, aMenuPrefix, "menu");
						for (final String anUIMenu : aUIMenuList) {
							// Only the menu children of the base menus are deleted. The base menus
							// themselves are kept.
							MatrixUtilities.executeMQL(iContext, "delete menu $1", anUIMenu);
						}
					}
				}

				// A storage of an empty configuration allows
				// to flush the Central Configuration data
				aConfig.flush();
				// Storing the flushed configuration empties the persisted data before
				// redeclaration.
				aConfig.store(iContext);
			}
			// We recall the program once with all the declared resources
			manageDefinitionFile(iContext, aResourceList, addFlag);
			return;
		}

		// Should the next declarations appear in UI:
		boolean bShowInUI = true;

		// The list of selected filenames is scanned
		for (final String aResourceName : iResources) {
			// ALL_DECLARED mixed with other entries triggers a separate full pass over the
			// declared resources. The loop then goes on with the next entry.
			if (ALL_DECLARED_FLAG.equals(aResourceName)) {
				// Pending changes are stored so that the full pass starts from them
				aConfig.store(iContext);
				// We call the procedure with only the ALL_DECLARED flag
				manageDefinitionFile(iContext, new String[] { ALL_DECLARED_FLAG }, addFlag);
				// The configuration stored by the full pass is read again
				aConfig.flush();
				aConfig.read(iContext);
			} else if (NO_UI_FLAG.equals(aResourceName)) {
				// We have encountered a new flag. Next
				// commands will not be added to UI.
				bShowInUI = false;
				debug("Next resources will not be added to UI");
			} else {
				debug("Resource : " + aResourceName);
				// In direct mode the resource authorization check is skipped for every resource,
				// in both add and remove. Outside direct mode the check runs only when adding.
				if (getDynamicCallMode()) {
					print("Direct Mode, Bypassing Authorizations");
				} else if (addFlag && !CentralConfigurationAdministration.resourceAuthorized(iContext, aResourceName)) {
					// If the user of the script has declared this resource to
					// be declared as forbidden, then
					// we simply omit this resource
					print("Resource '" + aResourceName + "' is not authorized.");
					continue;
				}

				// A resource that cannot be loaded is skipped entirely. Its domains are neither
				// added nor removed, and the configuration keeps whatever it had for it.
				if (!ParameterizationDefinition.addResource(iContext, aResourceName)) {
					print("Resource '" + aResourceName + "' was not found");
					continue;
				}

				// The resource declarations must be put in the W/C
				// configuration.
				// This configuration is described as a table of
				// domain commands
				// Each domain command is associated to its proper
				// definition file.
				// But as domains can be called upon by several
				// definition files,
				// a same domain command can now be called upon and
				// written by different files,
				// all these files are now registered in the
				// command.

				// First : we retrieve the list of the definitions
				// written in the resource,
				// keeping only the first level definitions (we
				// strip out the resources referenced in the resource)

				// We scan now each definition, checking which of
				// them is a domain definition

				for (final ParameterizationDefinition aDefinition : ParameterizationDefinition
						.getFirstDefinitions(iContext, -2)) {
					final String aDomainName = aDefinition.getID();
					debug("    Domain : " + aDomainName);
					print("Found domain : " + aDomainName);

					// Attribute and Lifecycle domains are managed through
					// their families, the other domains through a single
					// command
					final boolean anAdminDomain = DOMAIN_ATTRIBUTEDEF.equals(aDomainName)
							|| DOMAIN_LIFECYCLETOPOLOGY.equals(aDomainName);

					// Only Attribute and Lifecycle are handled per family, inside collabapps
					// menus. Every other domain maps to a single command in the parameterization
					// channel.
					if (!anAdminDomain) {
						// A standard command name is built for the
						// definition file ID
						final String aCommandName = createCommandName(aDomainName);

						// The command is added to the UI only if
						// the parameterization channel exists
						if (addFlag && channelExists(iContext, PARAMETERIZATION_CHANNEL)) {
							// We must check if the command is new or
							// if it exists
							final boolean bCreation = !commandExists(iContext, aCommandName);
							if (bCreation) { // The command is new and
												// must be created
								if (!CentralConfigurationAdministration.creationAuthorized(iContext, aResourceName,
										aDomainName)) {
									print("Creation of domain '" + aDomainName
											+ "' from resource '" + aResourceName
											+ "' is not authorized.");
									// Skips only this domain. Other domains of the same resource
									// are still processed.
									continue;
								}

								// The execution JSP is accessible through
								// the domain definition for standard
								// domain definitions
								// For object identification it is a specific one
								String aJspName = "";
								// Object identification uses its own JSP rather than the one from
								// the domain definition.
								if (DOMAIN_OBJECTIDENTIFICATION.equals(aDomainName)) {
									aJspName = JSP_OBJECTIDENTIFICATION;
								} else {
									// For standard domains, the first-level definition is expected
									// to be a DomainDefinition. Any other kind would fail this
									// cast.
									aJspName = ((DomainDefinition) aDefinition).getJSP();
								}

								// Creating the command with added specifications
								final String aRequest = "add command $1 description $2 label $3 href $4 alt $5 property $6 value $7 setting $8 $9";
								final List<String> aParms = new ArrayList<String>();
								aParms.add(aCommandName);
								aParms.add("Application Integration Parameterization " + aDomainName);
								aParms.add(aDefinition.getNlsKey());
								// The domain is passed as a query parameter, so one JSP serves
								// every standard domain.
								aParms.add("${COMMON_DIR}/" + aJspName + "?domain=" + aDomainName);
								aParms.add(aDomainName);
								aParms.add("fStatus");
								aParms.add("0");

								aParms.add("Registered Suite");
								aParms.add(aDefinition.getRegSuite());
								print("Adding command " + aCommandName);
								MatrixUtilities.executeMQL(iContext, aRequest, aParms.toArray(new String[] {}));
							} else { // The command already exists
								if (!CentralConfigurationAdministration.insertionAuthorized(iContext, aResourceName,
										aDomainName)) {
									print("Insertion in domain '" + aDomainName
											+ "' from resource '" + aResourceName + "' is not authorized.");
									continue;
								}
							}

							if (bShowInUI
									&& !commandIsInChannel(iContext, aCommandName, PARAMETERIZATION_CHANNEL)) {
								// Finding the name of the command before
								// which this command must be added

								// By default, the command is placed before
								// the "Import/export" channel command
								String aDefaultCommandName = PARAMETERIZATION_GENERAL_COMMAND;

								// Current Order Array
								final String[] aCurrentOrderList = CentralConfigurationAdministration
										.getCommandOrder(iContext);

								// The Import/Export command is appended to the order list
								String[] aDeclaredOrderList = StringUtilities.addString(aCurrentOrderList,
										PARAMETERIZATION_GENERAL_COMMAND);

								// Once the order array is retrieved,
								// we look, after the current command in the list,
								// for the first command that is also in the channel
								boolean bCommandFound = false;
								// The command is placed before the first later command in the
								// declared order that is already in the channel. The Import/Export
								// command is appended at the end, so it is the last fallback.
								// Example: order [A, B, C] + Import/Export, current command A, B
								// absent from the channel, C present: the command goes before C.
								// If the command is not in the order list at all, the
								// Import/Export command is used.
								for (final String aCommand : aDeclaredOrderList) {
									if (bCommandFound) {
										if (commandIsInChannel(iContext, aCommand, PARAMETERIZATION_CHANNEL)) {
											aDefaultCommandName = aCommand;
											break;
										}
									}
									// The flag is set only after the check, so the command itself
									// can never be chosen as its own anchor.
									bCommandFound = bCommandFound || aCommand.equals(aCommandName);
								}

								// We add the command in UI
								print("Inserting command " + aCommandName + " in channel " + PARAMETERIZATION_CHANNEL + " (before " + aDefaultCommandName + ")");
								MatrixUtilities.executeMQL(iContext, "modify channel $1 place $2 before $3",
										PARAMETERIZATION_CHANNEL, aCommandName, aDefaultCommandName);
							}

							// Once the command is checked in UI,
							// then the resource is added to Web UI
							// definitions
							aConfig.addResource(aDomainName, aCommandName, true, aDefinition.getDefinitionPath(),
									aResourceName, aDefinition.getRegSuite());
						} else if (!addFlag) { // We are deleting a
												// resource and not adding it.

							// We simply remove the file from the
							// eventually existing resource
							aConfig.removeResource(aDomainName, aCommandName, aResourceName);
							// We remove any existing command
							if (commandExists(iContext, aCommandName)) {
								// If the domain still has resources, the command must
								// be maintained
								if (aConfig.domainHasResources(aDomainName)) {
									// A change of registered suite has occurred
									// It is taken into account...
									final String aNewRegSuite = aConfig
											.getDomainFirstRegisteredSuite(aDomainName);
									MatrixUtilities.executeMQL(iContext,
											"modify command $1 remove setting $2", aCommandName,
											"Registered Suite");
									MatrixUtilities.executeMQL(iContext,
											"modify command $1 add setting $2 $3", aCommandName,
											"Registered Suite", aNewRegSuite);
								} else {
									print("Removing command " + aCommandName
											+ (bShowInUI ?
												" from channel " + PARAMETERIZATION_CHANNEL :
												""));
									// We remove the command
									MatrixUtilities.executeMQL(iContext, "delete command $1", aCommandName);
								}
							}
						} // Handling of Domains/Command
					} else {
						// Start of family handling
						debug("handling " + aResourceName + " for AttrLC domains");

						// The families of the domain are retrieved
						// in order to dispatch them into collabapps menus
						if (getDynamicCallMode()) {
							print("Direct Mode, Bypassing Authorizations");
						} else if (addFlag && !CentralConfigurationAdministration.insertionAuthorized(iContext, aResourceName,
								aDomainName)) {
							print("Insertion in domain '" + aDomainName
									+ "' from resource '" + aResourceName + "' is not authorized.");
							// Skips all families of this domain for this resource.
							continue;
						}
						// Family definitions of the domain
						for (final ParameterizationDefinition aFamilyDefinition : aDefinition.getDefinitions(iContext,
								-3)) {
							final String aFamilyName = aFamilyDefinition.getID();
							print("Found family : " + aFamilyName);

							// Special domain actions could occur:
							// Only real family definitions can be retrieved
							// here
							if (DomainDedicatedActions.doAction(iContext, addFlag, aDomainName,
									(FamilyDefinition) aFamilyDefinition)) {

								// Looking at the specified collabApps

								String aCollabApps = ((FamilyDefinition) aFamilyDefinition).getCollabApps();
								// Without declared collabapps, the family is filed under a default
								// menu chosen from its appType.
								if (("").equals(aCollabApps)) {
									// If no collabapps is defined, the
									// program deduces it from the
									// appType

									final String aAppType = aFamilyDefinition.getConstantValue(iContext, "appType");
									// Any appType other than exactly "VPM", including an empty
									// one, maps to the engineering menu.
									if ("VPM".equals(aAppType)) {
										aCollabApps = "GlobalDesign";
									} else {
										aCollabApps = "GlobalEngineeringAndManufacturing";
									}
								}

								// We retrieve the standard command name for
								// this domain and for this family
								final String aCommandName = createCommandName(aDomainName, aFamilyName);

								// For each family, we have to manage a family
								// command
								// which is inserted in a collabAppsMenu...

								final String aMenuPrefix;
								final String aMenuNameBase;
								final String aCommandLabel;
								final String aCommandHREF;

								if (DOMAIN_ATTRIBUTEDEF.equals(aDomainName)) {
									aMenuNameBase = MENU_ATTRIBUTEDEF;
									aMenuPrefix = MENU_ATTRIBUTEPREFIX;
									aCommandLabel = "Attributes parameterization for collection " + aFamilyName;
									aCommandHREF = "${COMMON_DIR}/" + JSP_ATTRIBUTEDEF
											+ "?collectionID=" + aFamilyName;

								} else if (DOMAIN_LIFECYCLETOPOLOGY.equals(aDomainName)) {
									aMenuNameBase = MENU_LIFECYCLETOPOLOGY;
									aMenuPrefix = MENU_LIFECYCLETOPOLOGYPREFIX;
									aCommandLabel = "Lifecycle edition for collection " + aFamilyName;
									aCommandHREF = "${COMMON_DIR}/" + JSP_LIFECYCLETOPOLOGY
											+ "?policyName="
											+ aFamilyName + "&LCAction=LCLoad";

								} else { // No specific Operation for other domain than
											// AttrDef or LCTopology
									continue;
								}

								// The collaborative application menu is
								// built based on the collabapp name

								final String aCollabAppsMenuName = createCollabAppsMenuName(aMenuPrefix, aCollabApps);

								// In creation mode, we act only if the base menu exists
								if (addFlag && menuExists(iContext, aMenuNameBase)) {
									// The menu is created only if it does not exist
									if (!menuExists(iContext, aCollabAppsMenuName)) {
										final String aRequest = "add menu $1 label $2 setting $3 $4 setting $5 $6";
										final List<String> aParms = new ArrayList<String>();
										aParms.add(aCollabAppsMenuName);
										aParms.add(("").equals(aCollabApps) ?
												"UNKNOWN" :
												"OOTBParameterization." + aCollabApps);
										aParms.add("Image");
										aParms.add("iconParamSubMenu" + aCollabApps + ".gif");
										aParms.add("Registered Suite");
										aParms.add(PARAMETERIZATION_REGSUITE);

										print("Adding menu " + aCollabAppsMenuName);
										MatrixUtilities.executeMQL(iContext, aRequest, aParms.toArray(new String[] {}));
									}
									// This collabapps menu must be added to UI
									// so that the commands it contains be
									// visible.
									// We check this is the case, continuing only
									// if it is not
									if (bShowInUI && !menuIsInMenu(iContext, aMenuNameBase, aCollabAppsMenuName)) {
										// We check where the collabapps menu must
										// be added to
										// have the right position,
										// using the collabapps menu order
										int aDefaultPosition = 3; // Default position in the base menu

										// Looking at the collabapps list order
										final String[] aMenuOrderList = CentralConfigurationAdministration
												.getCollabAppsMenuOrder(iContext, aMenuPrefix);
										for (final String aMenuName : aMenuOrderList) {
											// When we found the menu that corresponds
											// to the command, then
											// we get out of this loop
											if (aCollabAppsMenuName.equals(aMenuName)) {
												break;
											}
											// Otherwise,
											// if this menu is already in the
											// menu, then
											// the definitive position has to
											// be incremented
											if (menuIsInMenu(iContext, aMenuNameBase, aMenuName)) {
												aDefaultPosition++;
											}
										}

										print("Inserting menu " + aCollabAppsMenuName + " in menu " + aMenuNameBase
												+ " (at position " + aDefaultPosition + ")");
										// And the new collabapps menu is put
										// in the list at the position that
										// was just before calculated
										MatrixUtilities.executeMQL(iContext, "modify menu $1 add menu $2 order menu $3 $4",
												aMenuNameBase, aCollabAppsMenuName,
												aCollabAppsMenuName, String.valueOf(aDefaultPosition));
									}
									// The family Command is created
									// if it did not exist
									// else it is simply checked and enriched if
									// necessary
									if (!commandExists(iContext, aCommandName)) {
										final String aRequest = "add command $1 description $2 label $3 href $4 alt $5 property $6 value $7 setting $8 $9 setting $10 $11";
										final List<String> aParms = new ArrayList<String>();
										aParms.add(aCommandName);
										aParms.add(aCommandLabel);
										aParms.add(aFamilyDefinition.getNlsKey());
										aParms.add(aCommandHREF);
										aParms.add(aCommandLabel);
										aParms.add("fStatus");
										aParms.add("0");

										// The registered suite flag
										aParms.add("Registered Suite");
										aParms.add(aFamilyDefinition.getRegSuite());
										// The command is displayed in the page content
										aParms.add("Target Location");
										aParms.add("pagecontent");
										// Command Creation is finished, we apply
										// the modification
										print("Adding command " + aCommandName);
										MatrixUtilities.executeMQL(iContext, aRequest, aParms.toArray(new String[] {}));
									} else {
										// If command already exists, it is
										// checked that it is still targeted to
										// the same location
										final String aTargetLocationValue = MatrixUtilities.executeMQL(iContext,
												"print command $1 select $2 dump",
												aCommandName, "setting[Target Location].value");
										// A null answer leaves the command unchanged. Adding an
										// existing setting overwrites its value.
										if ((aTargetLocationValue != null)
												&& !"pagecontent".equals(aTargetLocationValue.trim())) {
											// If something differs, adding the
											// same setting modifies its value
											MatrixUtilities.executeMQL(iContext, "modify command $1 add setting $2 $3",
													aCommandName, "Target Location", "pagecontent");
										}
									}
									// Once the command is added, it is put into
									// the menu
									if (bShowInUI && !commandIsInMenu(iContext, aCommandName, aCollabAppsMenuName)) {
										print("Inserting command " + aCommandName + " in menu " + aCollabAppsMenuName);
										MatrixUtilities.executeMQL(iContext, "modify menu $1 add command $2",
												aCollabAppsMenuName, aCommandName);
									}
									// Eventually, the definition is registered
									// in aConfig for this given command
									aConfig.addResource(aDomainName, aCommandName, false,
											aFamilyDefinition.getDefinitionPath(), aResourceName,
											aFamilyDefinition.getRegSuite());
								} else if (!addFlag) {
									// In removal mode, we simply try to remove
									// the resource from the configuration
									aConfig.removeResource(aDomainName, aCommandName, aResourceName);
									// If the command does not exist, there is
									// nothing to do
									if (commandExists(iContext, aCommandName)) {
										// If the command still has definition
										// files to be kept alive, it is kept
										// in the configuration
										if (aConfig.commandHasResources(aCommandName)) {
											// A change of registered suite has
											// occurred
											// It is taken into account...
											final String aNewRegSuite = aConfig
													.getCommandFirstRegisteredSuite(aCommandName);
											MatrixUtilities.executeMQL(iContext,
													"modify command $1 remove setting $2", aCommandName,
													"Registered Suite");
											MatrixUtilities.executeMQL(iContext,
													"modify command $1 add setting $2 $3", aCommandName,
													"Registered Suite", aNewRegSuite);

										} else {
											// Otherwise, it is removed and gone
											// for good
											print("Removing command "
													+ aCommandName
													+ (bShowInUI ?
														" from menu " + aMenuNameBase :
														""));
											MatrixUtilities.executeMQL(iContext, "delete command $1",
													aCommandName);
										}
									}

									// Attempting to remove the menu
									if (menuExists(iContext, aCollabAppsMenuName)) {
										final String[] aRemainingCommands =
												listMenuChildren(iContext, aCollabAppsMenuName, "command");
										// The collabapps menu is deleted only when its last
										// command is gone. Menus that still hold commands from
										// other families stay.
										if (aRemainingCommands.length == 0) {
											// If no commands remain in the menu
											// it is suppressed
											print("Removing menu " + aCollabAppsMenuName);
											MatrixUtilities.executeMQL(iContext, "delete menu $1", aCollabAppsMenuName);
										}
									}
								} // Creation or removal with
									// menu/command exists
							} // FamilyDefinition add/remove mode definite
						}
					}
				} // End of domain scanner

				// Both caches are flushed after each resource, so the next resource's first-level
				// definitions are read fresh.
				CentralConfigurationAdministration.flush();
				ParameterizationDefinition.flush();
			} // For each resource handling
		} // For each resource... do

		// All resources were handled: the display solution is released
		MatrixUtilities.releaseSolution();

		// The configuration page information are stored
		aConfig.store(iContext);
	}

	/**
	 * Check if a menu is already in a menu structure
	 * 
	 * @param iContext
	 *            The current user context
	 * @param iMenuName
	 *            The name of the main menu to check
	 * @param iTestedMenu
	 *            The name of the tested menu
	 * @return true if tested menu is in the main menu
	 */
	private static boolean menuIsInMenu(final Context iContext, final String iMenuName, final String iTestedMenu) {
		return objectIsInObject(iContext, "menu", iMenuName, "menu", iTestedMenu);
	}

	/**
	 * Check if a command is already in the Parameterization Channel
	 * 
	 * @param iContext
	 *            The current user context
	 * @param iCommandName
	 *            The tested command
	 * @param iChannelName
	 *            The name of the Channel to check
	 * @return true if tested command is in the channel
	 */
	private static boolean commandIsInChannel(final Context iContext, final String iCommandName,
			final String iChannelName) {
		return objectIsInObject(iContext, "channel", iChannelName, "command", iCommandName);
	}

	/**
	 * Check if a command is already in a menu
	 * 
	 * @param iContext
	 *            The current user context
	 * @param iCommandName
	 *            The name of the command to check
	 * @param iMenuName
	 *            The name of the tested menu
	 * @return true if tested command is in the menu
	 */
	static boolean commandIsInMenu(final Context iContext, final String iCommandName, final String iMenuName) {
		return objectIsInObject(iContext, "menu", iMenuName, "command", iCommandName);
	}

	/**
	 * Check if an object is already in the given Object
	 * 
	 * @param iContext
	 *            The current user context
	 * @param iObjectType
	 *            The type of the object which contains the other object
	 * @param iObjectName
	 *            The name of the main object to check
	 * @param iChildObjectType
	 *            The type of the searched object
	 * @param iChildObjectName
	 *            The name of the searched object
	 * @return true if tested object is in the main object
	 */
	private static boolean objectIsInObject(final Context iContext,
			final String iObjectType,
			final String iObjectName,
			final String iChildObjectType,
			final String iChildObjectName) {
		// Blank or null arguments return false without querying.
		if ((iContext == null)
				|| (iChildObjectType == null)
				|| ("").equals(iChildObjectType.trim())
				|| (iChildObjectName == null)
				|| ("").equals(iChildObjectName.trim())
				|| (iObjectType == null)
				|| ("").equals(iObjectType.trim())
				|| (iObjectName == null)
				|| ("").equals(iObjectName.trim())) {
			return false;
		}
		final String aReturn = MatrixUtilities.executeMQL(iContext, "print $1 $2 select $3 dump", iObjectType,
				iObjectName, iChildObjectType + "[" + iChildObjectName + "]");
		// Containment is reported as TRUE by the select. Any other or empty answer counts as
		// absent.
		return (aReturn == null) ? false : "TRUE".equalsIgnoreCase(aReturn.trim());
	}

	/**
	 * Checks if a command exists in P&amp;O data model
	 * 
	 * @param iContext
	 *            The current user context
	 * @param iCommandName
	 *            The name of the command to check
	 * @return true if command exists
	 */
	static boolean commandExists(final Context iContext, final String iCommandName) {
		return objectExists(iContext, "command", iCommandName);
	}

	/**
	 * Checks if a menu exists in P&amp;O data model
	 * 
	 * @param iContext
	 *            The current user context
	 * @param iMenuName
	 *            The name of the menu to check
	 * @return true if menu exists
	 */
	private static boolean menuExists(final Context iContext, final String iMenuName) {
		return objectExists(iContext, "menu", iMenuName);
	}

	/**
	 * Checks if a channel exists in P&amp;O data model
	 * 
	 * @param iContext
	 *            The current user context
	 * @param iChannelName
	 *            The name of the channel to check
	 * @return true if channel exists
	 */
	private static boolean channelExists(final Context iContext, final String iChannelName) {
		return objectExists(iContext, "channel", iChannelName);
	}

	/**
	 * List the children of a given menu for the given type of child
	 * 
	 * @param iContext
	 *            The current user context
	 * @param iMenuName
	 *            The name of the menu to list
	 * @param iChildType
	 *            The type of the child (command/menu/property)
	 * @return The list of children, empty if none
	 */
	private static String[] listMenuChildren(final Context iContext, final String iMenuName, final String iChildType) {
		if ((iContext == null) || (iMenuName == null) || (iChildType == null) || ("").equals(iMenuName.trim())) {
			return new String[0];
		}
		final String aReturn = MatrixUtilities.executeMQL(iContext, "print menu $1 select $2 $3 $4", iMenuName, iChildType, "dump", "|");
		// Children are dumped with "|" as separator. An empty answer gives an empty array.
		return ((aReturn == null) || ("").equals(aReturn.trim())) ?
				new String[0] :
				StringUtilities.splitString(aReturn, "|");

	}

	/**
	 * Checks if an object of given type and given name exist in data model
	 * 
	 * @param iContext
	 *            The current user context
	 * @param iObjectType
	 *            The type of tested object
	 * @param iObjectName
	 *            The name of tested object
	 * @return true if object exists
	 */
	private static boolean objectExists(final Context iContext, final String iObjectType, final String iObjectName) {
		if ((iContext == null)
				|| (iObjectType == null)
				|| ("").equals(iObjectType.trim())
				|| (iObjectName == null)
				|| ("").equals(iObjectName.trim())) {
			return false;
		}
		// The object exists if the "list" request returns its name
		final String aResult = MatrixUtilities.executeMQL(iContext, "list $1 $2", iObjectType, iObjectName);
		// The object exists only if the list output is exactly the trimmed requested name. A
		// pattern match returning several names counts as absent.
		return (aResult == null) ? false : aResult.trim().equals(iObjectName);
	}

	/**
	 * @See CentralConfiguration#print().
	 */
	public static void print(final Context iContext) {
		getStoredCentralConfiguration(iContext).print();
	}

	/**
	 * The names of the domains registered by Applications Integration.
	 * 
	 * @param iContext
	 *            The current user context
	 * @return The list; can be empty.
	 */
	public static String[] getApplicationsDomainIDs(final Context iContext) {
		final CentralConfiguration aConfiguration = getStoredCentralConfiguration(iContext);
		String[] aReturn = new String[0];
		// The definitions registered by ApplicationsIntegration only are
		// retrieved
		for (final DomainDescription aDescription : aConfiguration.getDomainDescriptions()) {
			// Only domains flagged as Applications Integration domains are listed.
			if (aDescription.isAppIntDomain()) {
				aReturn = StringUtilities.addString(aReturn, aDescription.getName());
			}
		}
		return aReturn;
	}

	/**
	 * The command name associated to a parameterization Web UI behaviour,
	 * identified by its domain name.
	 * 
	 * @param iContext
	 *            The current user context
	 * @param iDomainName
	 *            The Domain name.
	 * @return The command name, empty if the domain has no corresponding
	 *         command.
	 */
	public static String getCommandName(final Context iContext, final String iDomainName) {
		final CentralConfiguration aConfiguration = getStoredCentralConfiguration(iContext);
		for (final CommandDescription aCommandDescription : aConfiguration.getCommandDescriptions()) {
			// The first command registered for the domain is returned. Later ones with the same
			// domain are ignored.
			if (aCommandDescription.getDomainName().equals(iDomainName)) {
				return aCommandDescription.getName();
			}
		}
		return "";
	}

	/**
	 * The command name associated to a Definition file.
	 * 
	 * @param iContext
	 *            The current user context
	 * @param iDefinition
	 *            The parameterization definition
	 * @return The command name; empty if not in the Web UI.
	 */
	public static String getCommandName(final Context iContext, final ParameterizationDefinition iDefinition) {
		final CentralConfiguration aConfiguration = getStoredCentralConfiguration(iContext);
		for (final CommandDescription aCommandDescription : aConfiguration.getCommandDescriptions()) {
			// Matched by definition path, not by domain.
			if (aCommandDescription.getDefinitionPath().equals(iDefinition.getDefinitionPath())) {
				return aCommandDescription.getName();
			}
		}
		return "";
	}

	/**
	 * The definition file names associated to a parameterization Web UI
	 * behaviour, identified by its domain name.
	 * 
	 * @param iContext
	 *            The current user context
	 * @param iDomainName
	 *            The Domain name.
	 * @return The list; can be empty if no startup file is associated to the
	 *         Web UI behaviour.
	 */
	public static String[] getDefinitionFileNames(final Context iContext, final String iDomainName) {
		final CentralConfiguration aConfiguration = getStoredCentralConfiguration(iContext);
		for (final DomainDescription aDomainDescription : aConfiguration.getDomainDescriptions()) {
			if (aDomainDescription.getName().equals(iDomainName)) {
				// A clone is returned so callers cannot alter the description's own array.
				return aDomainDescription.getResourceNames().clone();
			}
		}
		return new String[0];
	}

	/**
	 * Constants used when creating the submenu icon name
	 */
	private static final String SUBMENU_ICON_PREFIX = "iconParamSubMenu";
	private static final String SUBMENU_ICON_SUFFIX = ".gif";

}
