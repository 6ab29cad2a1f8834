/*
 * Keeps the inherited command and domain descriptions in the content of a database page, as Java
 * properties text, reading and writing it through MQL calls made via MatrixUtilities. read clears
 * both description arrays and then rebuilds them from numbered keys such as
 * "CommandDescription.0.resourceNames.1", passing each entry to addResourceToCommand or
 * addResourceToDomain. store turns the current arrays back into the same key layout, then adds,
 * modifies or deletes the page. The page name is static and shared by every instance, so a call to
 * setPageNameForODT changes which page all later reads and stores use.
 */
package com.calnera.vplm.parameterizationDefinition.centralConfiguration;

import com.calnera.vplm.parameterizationUtilities.MatrixUtilities;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Properties;

import matrix.db.Context;

public class CentralConfigurationPage extends CentralConfiguration {
	/**
	 * This is not final because setPageNameForODT switches it between the default name and a
	 * per-ODT name, and the change affects all instances at once.
	 */
	private static           String PAGE_NAME        = "ParameterizationCentralConfiguration";
	private static final     String PAGE_DESCRIPTION = "Page for Parameterization Central Configuration";
	private static final     String PAGE_COMMENT     = "Page for Parameterization Central Configuration";

   /** Set PAGE_NAME to a unique name for an ODT context, or restore the default name (deleting the ODT page) when null. **/
   public static final void setPageNameForODT(Context context, String odtContextName) {
      if (odtContextName == null) {
         // When clearing, the page is deleted only if the current name has the ODT prefix and the
         // database lists a page of exactly that name, so the default page is never deleted here.
         if      ((PAGE_NAME.startsWith("PageForParamODT_")) &&
             (PAGE_NAME.equals(MatrixUtilities.executeMQL(context, "list page $1", PAGE_NAME).trim())))
                  MatrixUtilities.executeMQL(context, "del page $1", PAGE_NAME);
         PAGE_NAME = "ParameterizationCentralConfiguration";
      }
      else     PAGE_NAME = "PageForParamODT_" + odtContextName;
   }

	private static final String getPageName() { return PAGE_NAME; }




	/**
	 * A null MQL result counts as no page; otherwise the listed name is trimmed and compared
	 * without regard to case.
	 */
	private boolean pageExists(Context context) {
		String name = MatrixUtilities.executeMQL(context, "list page $1", getPageName());
		if ((name != null) && (getPageName().equalsIgnoreCase(name.trim()))) return true;
		return false;
	}

	public void read(Context context) {
		// Both arrays are reset first, so a missing or unreadable page leaves an empty
		// configuration rather than the descriptions from before.
		setCommandDescriptions(new CommandDescription[0]);
		setDomainDescriptions(new DomainDescription[0]);

		if (!pageExists(context)) {
			debug("read - No page " + getPageName() + " found.");
			return;
		}

		String content = MatrixUtilities.executeMQL(context, "print page $1 select content dump", getPageName());
		if (content == null) {
			debug("read - Error with page " + getPageName() + " content.");
			return;
		}
		Properties props = new Properties();
		try {
			props.load(new ByteArrayInputStream(content.getBytes()));
		} catch (Exception e) {
			debug("read - Page " + getPageName() + " properties could not be loaded.");
			e.printStackTrace();
			return;
		}
		String commandName;
		// Indices are read in order from 0 and stop at the first index with no commandName. If the
		// page holds entries 0, 1 and 3, only 0 and 1 are loaded.
		for (int i = 0; (commandName = props.getProperty("CommandDescription." + i + ".commandName")) != null; i++) {
			String domainName = props.getProperty("CommandDescription." + i + ".domainName");
			String definitionPath = props.getProperty("CommandDescription." + i + ".definitionPath");
			// An entry with no domain or definition path is skipped, but the loop still goes on to
			// the next index.
			if ((domainName == null) || (definitionPath == null)) continue;
			String resourceName;
			String regSuite;
			for (int j = 0; (resourceName = props.getProperty("CommandDescription." + i + ".resourceNames." + j)) != null; j++) {
			    regSuite = props.getProperty("CommandDescription." + i + ".registeredSuite." + j);
		            // A resource with no registeredSuite key falls back to "VPLMAdministration",
		            // so pages that hold only resource names still load.
		            if (regSuite == null) regSuite = "VPLMAdministration";
				debug("read - addResourceToCommand(" + commandName + ", " + domainName + ", " + definitionPath + ", " + resourceName + ", " + regSuite + ")");
				addResourceToCommand(commandName, domainName, definitionPath, resourceName, regSuite);
			}
		}
		String domainName;
		for (int i = 0; (domainName = props.getProperty("DomainDescription." + i + ".domainName")) != null; i++) {
			// A missing flag reads as "FALSE", and "true" in any letter case turns the flag on.
			boolean isAppIntDomain = ("TRUE".equalsIgnoreCase(props.getProperty("DomainDescription." + i + ".isAppIntDomain", "FALSE")));
			String resourceName;
			String regSuite;
			for (int j = 0; (resourceName = props.getProperty("DomainDescription." + i + ".resourceNames." + j)) != null; j++) {
			    regSuite = props.getProperty("DomainDescription." + i + ".registeredSuite." + j);
		            if (regSuite == null) regSuite = "VPLMAdministration";
				debug("read - addResourceToDomain(\"" + domainName + "\", " + isAppIntDomain + ", \"" + resourceName + "\", \"" + regSuite + "\")");
				addResourceToDomain(domainName, isAppIntDomain, resourceName, regSuite);
			}
		}
	}

	public void store(Context context) {
		CommandDescription[] cmdsDesc = getCommandDescriptions();
		DomainDescription[] domsDesc = getDomainDescriptions();
		// With nothing to store and a page present, the page is deleted instead of being written
		// empty. With no page present, execution goes on and creates a page that holds only the
		// header comments.
		if ((cmdsDesc.length == 0) && (domsDesc.length == 0) && pageExists(context)) {
			MatrixUtilities.executeMQL(context, "delete page $1", getPageName());
			return;
		}
		Properties props = new Properties();
		// The keys follow the layout that read expects, and i is the array position, so a later
		// read gets back entries numbered without gaps.
		for (int i = 0; i < cmdsDesc.length; i++) {
			props.setProperty("CommandDescription." + i + ".commandName", cmdsDesc[i].getName());
			props.setProperty("CommandDescription." + i + ".domainName", cmdsDesc[i].getDomainName());
			props.setProperty("CommandDescription." + i + ".definitionPath", cmdsDesc[i].getDefinitionPath());
			String[] resourceNames = cmdsDesc[i].getResourceNames();
			String[] regSuites = cmdsDesc[i].getRegSuites();
			for (int j = 0; j < resourceNames.length; j++) {
				props.setProperty("CommandDescription." + i + ".resourceNames." + j, resourceNames[j]);
				// regSuites is indexed with resourceNames' j, which relies on the two arrays being
				// the same length, as addResource and removeResource keep them.
				props.setProperty("CommandDescription." + i + ".registeredSuite." + j, regSuites[j]);
			}
		}
		for (int i = 0; i < domsDesc.length; i++) {
			props.setProperty("DomainDescription." + i + ".domainName", domsDesc[i].getName());
			props.setProperty("DomainDescription." + i + ".isAppIntDomain", domsDesc[i].isAppIntDomain() ? "TRUE" : "FALSE");
			String[] resourceNames = domsDesc[i].getResourceNames();
			String[] regSuites = domsDesc[i].getRegSuites();
			for (int j = 0; j < resourceNames.length; j++) {
				props.setProperty("DomainDescription." + i + ".resourceNames." + j, resourceNames[j]);
				props.setProperty("DomainDescription." + i + ".registeredSuite." + j, regSuites[j]);
			}
		}
		String configurationString = "";
		try {
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			// Properties.store writes PAGE_COMMENT and a timestamp as comment lines, then the
			// escaped key=value lines in no fixed order. read does not depend on line order.
			props.store(os, PAGE_COMMENT);
			configurationString = os.toString();
			debug("store - configurationString = " + configurationString);
		} catch (Exception e) {
			debug("store - Exception");
			e.printStackTrace();
			// If writing fails, the page is left as it was and no MQL change is made.
			return;
		}
		// An existing page only has its content replaced. A new page is created with MIME type
		// text/plain and PAGE_COMMENT as its description.
		if (pageExists(context))
			MatrixUtilities.executeMQL(context, "modify page $1 content $2", getPageName(),  configurationString);
		else
			MatrixUtilities.executeMQL(context, "add page $1 content $2 mime $3 description $4", getPageName(), configurationString, "text/plain", PAGE_COMMENT);
	}

}
