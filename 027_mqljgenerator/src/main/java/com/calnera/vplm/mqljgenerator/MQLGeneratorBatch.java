/*
 * Turns a command line into one configured MQLGeneratorAPI run. The main method scans the
 * arguments once, storing single values in local strings and gathering metadata names and
 * exclusion names into lists, some read from files by readListFromFile. It then maps the context
 * name to a MQLGeneratorAPI.Context constant, prints the usage text and stops if help was asked
 * for, or throws if any argument was rejected. Otherwise it passes only the options that were
 * given to the API setters, leaving every other setting at whatever the API already holds. run is
 * called last, after all settings are in place.
 */
package com.calnera.vplm.mqljgenerator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds only static members: main and its file-reading helper keep all parsing state in local
 * variables, so no instance state is shared between calls.
 */
public class MQLGeneratorBatch {
	/**
	 * Package-private, and main never creates an instance; all work goes through the static main.
	 */
	MQLGeneratorBatch() {
	}

	/**
	 * Printed to standard output when -h or -help is given, and to standard error just before the
	 * wrong-arguments exception is thrown. main also accepts the context names RELEASECUSTO and
	 * CORRUPTION, which this text does not list.
	 */
	static final String usage = "MQLGeneratorBatch -context {DMC | RELEASE | RELEASEODT}\n" +
	                            "                  -newMetadataDir xxx[;xxx[;...]]\n" +
	                            "                  {-outputMappingDirectory xxx | -outputMappingFile yyy}\n" +
	                            "                  {\n" +
	                            "                    -outputMqlFile yyy\n" +
	                            "                    [-outputDelayedMqlFile zzz]\n" +
	                            "                  |\n" +
	                            "                    {\n" +
	                            "                      {-outputSchemaDirectory xxx | -outputSchemaFile yyy}\n" +
	                            "                      -versionName zzz\n" +
	                            "                      -applicationName aaa\n" +
	                            "                      -schemaManifestFileName aaa\n" +
	                            "                      [ {-inputSchemaDirectory xxx | -inputSchemaFile yyy} ]\n" +
	                            "                    }\n" +
	                            "                  }\n" +
	                            "                  [-outputIndexConfigFile aaa]\n" +
	                            "                  [-fromScratch]\n" +
	                            "                  [-addedMetadata    aaa ...]\n" +
	                            "                  [-modifiedMetadata aaa ...]\n" +
	                            "                  [-deletedMetadata  aaa ...]\n" +
	                            "                  [-pubsubClasses    aaa ...]\n" +
	                            "                  [-addedMetadataFile    yyy]\n" +
	                            "                  [-modifiedMetadataFile yyy]\n" +
	                            "                  [-deletedMetadataFile  yyy]\n" +
	                            "                  [-pubsubClassesFile    yyy]\n" +
	                            "                  [-pubsubSuiteName aaa]\n" +
	                            "                  [-pubsubSuiteShortName aaa]\n" +
	                            "                  [-creatorName aaa]\n" +
	                            "                  [-excludeFromIndexFile aaa]\n" +
	                            "                  [-excludeFromMQLFile aaa]\n" +
	                            "                  [-overrideDic aaa]\n" +
	                            "\n" +
	                            "Detail:\n" +
	                            "\n" +
	                            "-context                Specifies the context use\n" +
	                            "-newMetadataDir         Directory concatenation where the new metadata files are\n" +
	                            "                        searched (use the separator compatible with the OS);\n" +
	                            "                        prerequisite metadata files, if not found in the\n" +
	                            "                        concatenation, are searched in the loaded resource jars.\n" +
	                            "                        The old metadata files are searched in the loaded\n" +
	                            "                        resource jars\n" +
	                            "-addedMetadata          (optional) Specifies the added metadata files ; if none\n" +
	                            "                        of -addedMetadata, -modifiedMetadata or -deletedMetadata\n" +
	                            "                        is specified, the metadata found in the directory specified\n" +
	                            "                        by -newMetadataDir are scanned to determine added and\n" +
	                            "                        modified metadata files\n" +
	                            "-modifiedMetadata       (optional) Specifies the modified metadata files\n" +
	                            "                        (cf. -addedMetadata option)\n" +
	                            "-deletedMetadata        (optional) Specifies the deleted metadata files\n" +
	                            "                        (cf. -addedMetadata option)\n" +
	                            "-fromScratch            (optional) runs a from scratch generation, i.e. old\n" +
	                            "                        metadata set is considered as empty\n" +
	                            "-outputMappingDirectory output directory where the mapping files are dumped\n" +
	                            "-outputMappingFile      output zip file name where the mapping files are dumped\n" +
	                            "-outputMqlFile          output file where the MQL orders are dumped\n" +
	                            "-outputDelayedMqlFile   (optional) output file where the delayed MQL orders are dumped;\n" +
	                            "                        delayed MQL orders are expensive orders like 'enable index' orders;\n" +
	                            "                        if option not set, these orders are dumped in standard MQL output file\n" +
	                            "-outputSchemaDirectory  output directory where the manifest file and schema\n" +
	                            "                        definition files are dumped\n" +
	                            "-outputSchemaFile       output zip file where the manifest file and schema\n" +
	                            "                        definition files are dumped\n" +
	                            "-outputIndexConfigFile  output file where index config declaratives are dumped\n" +
	                            "-inputSchemaDirectory   directory where the previous manifest file and schema\n" +
	                            "                        definition files are stored ; needed if -fromScratch\n" +
	                            "                        option is not set\n" +
	                            "-inputSchemaFile        zip file where the previous manifest file and schema\n" +
	                            "                        definition files are stored ; needed if -fromScratch\n" +
	                            "                        option is not set\n" +
	                            "-versionName            version name put in the generated schema files\n" +
	                            "-applicationName        application name put in the generated schema files\n" +
	                            "-pubsubSuiteName        suite name put in PubSub declarations\n" +
	                            "-pubsubSuiteShortName   suite short name (few characters defining a prefix)\n" +
	                            "                        used in PubSub declarations\n" +
	                            "-creatorName            (optional) specifies the matrix creator user name; default\n" +
	                            "                        is \"creator\".\n" +
	                            "-schemaManifestFileName schema manisfest file name\n" +
	                            "-pubsubClasses          (optional) Specifies the names of the metadata classes that\n" +
	                            "                        should be taken into account by Publish/Subscribe mechanism.\n" +
	                            "-pubsubClassesFile      (optional) same as -pubsubClasses except that it reads the\n" +
	                            "                        data from the specified file (one name per line)\n" +
	                            "-addedMetadataFile      (optional) same as -addedMetadata except that it reads the\n" +
	                            "                        data from the specified file (one name per line)\n" +
	                            "-modifiedMetadataFile   (optional) same as -modifiedMetadata except that it reads the\n" +
	                            "                        data from the specified file (one name per line)\n" +
	                            "-deletedMetadataFile    (optional) same as -deletedMetadata except that it reads the\n" +
	                            "                        data from the specified file (one name per line)\n" +
	                            "-excludeFromIndexFile   (optional) not documented\n" +
	                            "-excludeFromMQLFile     (optional) not documented\n" +
	                            "-overrideDic            (optional) not documented\n";
	
	// Adds each non-empty trimmed line of the file to the list, skipping lines starting with commentPrefix (if any)
	static void readListFromFile(String file, List<String> list, String commentPrefix) throws IOException {
        // The reader decodes bytes with the platform default charset, because InputStreamReader is
        // built here without one. A missing or unreadable file raises an IOException out of main.
        BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
        String s;
        // readLine returns null only at end of stream, which ends the loop; the line terminator is
        // already stripped from each returned line.
        while (null != (s = r.readLine())) {
            // Trimming comes before both tests below. A line holding only spaces is therefore
            // dropped, and an indented line such as "  # note" still counts as a comment when the
            // prefix is "#".
            s = s.trim();
            // A null commentPrefix turns comment filtering off. The metadata and pubsub list files
            // are read this way, while the two exclusion files pass "#". Lines are appended to the
            // caller's list without clearing it or removing duplicates, so names from several
            // sources add up.
            if (   s.length() > 0
                && (commentPrefix == null || ! s.startsWith(commentPrefix)))
                    list.add(s);
        }
        // Reached only after the whole file has been read, once readLine has returned null.
        r.close();
    }

	public static void main(String args[]) throws Exception {
		// Stays null until the context name has been resolved after the scan; it is given to the
		// API only when a name was supplied.
		MQLGeneratorAPI.Context context = null;
		// Turned false by the first rejected argument, and also by an unknown context name. The
		// scan stops as soon as it is false, so later arguments are never examined.
		boolean ok = true;
		// Set by -h or -help. It stops the scan at once and wins over ok: usage goes to standard
		// output and main returns normally, even if the context name was unknown.
		boolean displayHelp = false;

		// These lists collect names from both the inline options and the matching -...File
		// options. Example: "-addedMetadata A -addedMetadataFile f" where f holds "B" gives [A,
		// B].
		List<String> addedMetadata = new ArrayList<String>();
        List<String> modifiedMetadata = new ArrayList<String>();
        List<String> deletedMetadata = new ArrayList<String>();
        List<String> pubsubClasses = new ArrayList<String>();
        List<String> excludeFromIndex = new ArrayList<String>();
        List<String> excludeFromMQL = new ArrayList<String>();
		// Only -fromScratch sets this flag; the option takes no value.
		boolean fromScratch = false;
		String contextName = null;
        String newMetadataDirs = null;
		String outputMappingDirectory = null;
		String outputMappingFile = null;
		String outputMqlFile = null;
		String outputDelayedMqlFile = null;
        String outputIndexConfigFile = null;
		String outputSchemaDirectory = null;
		String outputSchemaFile = null;
        String inputSchemaDirectory = null;
        String inputSchemaFile = null;
		String versionName = null;
		String applicationName = null;
        String suiteName = null;
        String suiteShortName = null;
        String creatorName = null;
		String schemaManifestFileName = null;
        // The single-value options below keep the last value given when an option is repeated,
        // because each assignment overwrites the one before.
        String overrideDicFileName = null;

        // The loop index also moves forward inside the branches, by ++i for single-value options
        // and i++ for list options. This keeps consumed values from being read again as options.
        for (int i = 0; i < args.length && ok && ! displayHelp; i++) {
			if (args[i].equals("-h")) {
				displayHelp = true;
			} else if (args[i].equals("-help")) {
				displayHelp = true;
			} else if (args[i].equals("-fromScratch")) {
				fromScratch = true;
			} else if (args[i].equals("-context")) {
				// ++i steps onto the value before it is checked. The value is rejected when no
				// argument is left or when it starts with '-'. Example: "-context -fromScratch"
				// fails here. An empty string is accepted as a value, because the length test is
				// false and skips the charAt call.
				if (++i >= args.length || args[i].length() > 0 && args[i].charAt(0) == '-') {
					ok = false;
					System.err.println("missing argument after option -contextName");
				} else
					contextName = args[i];
			} else if (args[i].equals("-newMetadataDir")) {
				if (++i >= args.length || args[i].length() > 0 && args[i].charAt(0) == '-') {
					ok = false;
					System.err.println("missing argument after option -newMetadataDir");
				} else
					newMetadataDirs = args[i];
			} else if (args[i].equals("-outputMappingDirectory")) {
				if (++i >= args.length || args[i].length() > 0 && args[i].charAt(0) == '-') {
					ok = false;
					System.err.println("missing argument after option -outputMappingDirectory");
				} else
					outputMappingDirectory = args[i];
			} else if (args[i].equals("-outputMappingFile")) {
				if (++i >= args.length || args[i].length() > 0 && args[i].charAt(0) == '-') {
					ok = false;
					System.err.println("missing argument after option -outputMappingFile");
				} else
					outputMappingFile = args[i];
			} else if (args[i].equals("-outputMqlFile")) {
				if (++i >= args.length || args[i].length() > 0 && args[i].charAt(0) == '-') {
					ok = false;
					System.err.println("missing argument after option -outputMqlFile");
				} else
					outputMqlFile = args[i];
			} else if (args[i].equals("-outputDelayedMqlFile")) {
				if (++i >= args.length || args[i].length() > 0 && args[i].charAt(0) == '-') {
					ok = false;
					System.err.println("missing argument after option -outputDelayedMqlFile");
				} else
					outputDelayedMqlFile = args[i];
			} else if (args[i].equals("-outputSchemaDirectory")) {
				if (++i >= args.length || args[i].length() > 0 && args[i].charAt(0) == '-') {
					ok = false;
					System.err.println("missing argument after option -outputSchemaDirectory");
				} else
					outputSchemaDirectory = args[i];
			} else if (args[i].equals("-outputSchemaFile")) {
				if (++i >= args.length || args[i].length() > 0 && args[i].charAt(0) == '-') {
					ok = false;
					System.err.println("missing argument after option -outputSchemaFile");
				} else
					outputSchemaFile = args[i];
			} else if (args[i].equals("-outputIndexConfigFile")) {
				if (++i >= args.length || args[i].length() > 0 && args[i].charAt(0) == '-') {
					ok = false;
					System.err.println("missing argument after option -outputIndexConfigFile");
				} else
					outputIndexConfigFile = args[i];
			} else if (args[i].equals("-inputSchemaDirectory")) {
				if (++i >= args.length || args[i].length() > 0 && args[i].charAt(0) == '-') {
					ok = false;
					System.err.println("missing argument after option -inputSchemaDirectory");
				} else
					inputSchemaDirectory = args[i];
			} else if (args[i].equals("-inputSchemaFile")) {
				if (++i >= args.length || args[i].length() > 0 && args[i].charAt(0) == '-') {
					ok = false;
					System.err.println("missing argument after option -inputSchemaFile");
				} else
					inputSchemaFile = args[i];
			} else if (args[i].equals("-versionName")) {
				if (++i >= args.length || args[i].length() > 0 && args[i].charAt(0) == '-') {
					ok = false;
					System.err.println("missing argument after option -versionName");
				} else
					versionName = args[i];
			} else if (args[i].equals("-applicationName")) {
				if (++i >= args.length || args[i].length() > 0 && args[i].charAt(0) == '-') {
					ok = false;
					System.err.println("missing argument after option -applicationName");
				} else
					applicationName = args[i];
			} else if (args[i].equals("-pubsubSuiteName")) {
				if (++i >= args.length || args[i].length() > 0 && args[i].charAt(0) == '-') {
					ok = false;
					System.err.println("missing argument after option -pubsubSuiteName");
				} else
					suiteName = args[i];
			} else if (args[i].equals("-pubsubSuiteShortName")) {
				if (++i >= args.length || args[i].length() > 0 && args[i].charAt(0) == '-') {
					ok = false;
					System.err.println("missing argument after option -pubsubSuiteShortName");
				} else
					suiteShortName = args[i];
			} else if (args[i].equals("-creatorName")) {
				if (++i >= args.length || args[i].length() > 0 && args[i].charAt(0) == '-') {
					ok = false;
					System.err.println("missing argument after option -creatorName");
				} else
					creatorName = args[i];
			} else if (args[i].equals("-schemaManifestFileName")) {
				if (++i >= args.length || args[i].length() > 0 && args[i].charAt(0) == '-') {
					ok = false;
					System.err.println("missing argument after option -schemaManifestFileName");
				} else
					schemaManifestFileName = args[i];
			} else if (args[i].equals("-addedMetadataFile")) {
				// The whole file is read right away during the scan. An IOException therefore ends
				// main before any later argument is checked and before the API is created.
				if (++i >= args.length || args[i].length() > 0 && args[i].charAt(0) == '-') {
					ok = false;
					System.err.println("missing argument after option -addedMetadataFile");
				} else
					readListFromFile(args[i], addedMetadata, null);
			} else if (args[i].equals("-modifiedMetadataFile")) {
				if (++i >= args.length || args[i].length() > 0 && args[i].charAt(0) == '-') {
					ok = false;
					System.err.println("missing argument after option -modifiedMetadataFile");
				} else
					readListFromFile(args[i], modifiedMetadata, null);
			} else if (args[i].equals("-deletedMetadataFile")) {
				if (++i >= args.length || args[i].length() > 0 && args[i].charAt(0) == '-') {
					ok = false;
					System.err.println("missing argument after option -deletedMetadataFile");
				} else
					readListFromFile(args[i], deletedMetadata, null);
			} else if (args[i].equals("-pubsubClassesFile")) {
				if (++i >= args.length || args[i].length() > 0 && args[i].charAt(0) == '-') {
					ok = false;
					System.err.println("missing argument after option -pubsubClassesFile");
				} else
					readListFromFile(args[i], pubsubClasses, null);
			} else if (args[i].equals("-excludeFromIndexFile")) {
				// Uses "#" as the comment prefix, unlike the metadata list files, so lines
				// starting with "#" after trimming are left out of the exclusion list.
				if (++i >= args.length || args[i].length() > 0 && args[i].charAt(0) == '-') {
					ok = false;
					System.err.println("missing argument after option -excludeFromIndexFile");
				} else
					readListFromFile(args[i], excludeFromIndex, "#");
			} else if (args[i].equals("-excludeFromMQLFile")) {
				if (++i >= args.length || args[i].length() > 0 && args[i].charAt(0) == '-') {
					ok = false;
					System.err.println("missing argument after option -excludeFromMQLFile");
				} else
					readListFromFile(args[i], excludeFromMQL, "#");
			} else if (args[i].equals("-overrideDic")) {
				if (++i >= args.length || args[i].length() > 0 && args[i].charAt(0) == '-') {
					ok = false;
					System.err.println("missing argument after option -overrideDic");
				} else
					overrideDicFileName = args[i];
			} else if (args[i].equals("-addedMetadata")) {
				// Takes every following argument up to the next one starting with '-'. Zero names
				// are allowed: "-addedMetadata -fromScratch" adds nothing and raises no error.
				for (int j = i + 1; j < args.length; j++) {
					if (args[j].charAt(0) == '-')
						break;
					addedMetadata.add(args[j]);
					// Moves the outer index past each name taken. Without it, the names would be
					// read again as options and rejected as unexpected arguments.
					i++;
				}
			} else if (args[i].equals("-modifiedMetadata")) {
				for (int j = i + 1; j < args.length; j++) {
					if (args[j].charAt(0) == '-')
						break;
					modifiedMetadata.add(args[j]);
					i++;
				}
			} else if (args[i].equals("-deletedMetadata")) {
				for (int j = i + 1; j < args.length; j++) {
					if (args[j].charAt(0) == '-')
						break;
					deletedMetadata.add(args[j]);
					i++;
				}
			} else if (args[i].equals("-pubsubClasses")) {
				for (int j = i + 1; j < args.length; j++) {
					if (args[j].charAt(0) == '-')
						break;
					pubsubClasses.add(args[j]);
					i++;
				}
			} else {
				// Any token the branches above do not match is rejected. This includes a stray
				// value, for example a second word after "-context DMC".
				ok = false;
				System.err.println("unexpected option or argument : " + args[i]);
			}
		}
		// Runs after the scan even when help was asked for or an error occurred. An unknown name
		// sets ok to false without printing its own message, so only the usage text and the
		// exception report it.
		if (contextName != null) {
		    if ("DMC".equals(contextName))
		        context = MQLGeneratorAPI.Context.DMC;
		    else if ("RELEASE".equals(contextName))
		        context = MQLGeneratorAPI.Context.RELEASE;
		    else if ("RELEASECUSTO".equals(contextName))
		        context = MQLGeneratorAPI.Context.RELEASECUSTO;
		    else if ("RELEASEODT".equals(contextName))
		        context = MQLGeneratorAPI.Context.RELEASEODT;
		    else if ("CORRUPTION".equals(contextName))
		        context = MQLGeneratorAPI.Context.CORRUPTION;
		    else
		        ok = false;
		}

		if (displayHelp) {
			System.out.print(usage);
			return;
		}

		// A failed parse prints the usage to standard error and throws instead of returning. The
		// exception leaves main, so no API object is created and no setter is called.
		if (!ok) {
			System.err.print(usage);
			throw new MQLGeneratorException("wrong arguments");
		}

		// Each setter below runs only when its option was given, so anything not given keeps
		// whatever MQLGeneratorAPI holds by default. Usage rules, such as choosing a mapping
		// directory or a mapping file, are not checked here.
		MQLGeneratorAPI api = new MQLGeneratorAPI();
		if (fromScratch)
			api.setFromScratchGeneration();
		// Testing contextName instead of context is enough here: an unrecognised name has already
		// made ok false and thrown, so a non-null name always means context was set.
		if (contextName != null)
		    api.setContext(context);
        if (outputMappingDirectory != null)
			api.setOutputMappingDirectory(outputMappingDirectory);
        if (outputMappingFile != null)
			api.setOutputMappingFile(outputMappingFile);
        if (outputMqlFile != null)
			api.setOutputMqlFile(outputMqlFile);
        if (outputDelayedMqlFile != null)
            api.setOutputDelayedMqlFile(outputDelayedMqlFile);
        if (outputSchemaDirectory != null)
			api.setOutputSchemaDirectory(outputSchemaDirectory);
        if (outputSchemaFile != null)
			api.setOutputSchemaFile(outputSchemaFile);
        if (outputIndexConfigFile != null)
            api.setOutputIndexConfigFile(outputIndexConfigFile);
        if (inputSchemaDirectory != null)
			api.setInputSchemaDirectory(inputSchemaDirectory);
        if (inputSchemaFile != null)
			api.setInputSchemaFile(inputSchemaFile);
        if (versionName != null)
			api.setVersionName(versionName);
        if (applicationName != null)
			api.setApplicationName(applicationName);
        if (suiteName != null)
            api.setSuiteName(suiteName);
        if (suiteShortName != null)
            api.setSuiteShortName(suiteShortName);
        if (creatorName != null)
            api.setCreatorName(creatorName);
        if (schemaManifestFileName != null)
			api.setSchemaManifestFileName(schemaManifestFileName);
        if (overrideDicFileName != null)
            api.setOverrideDicFileName(overrideDicFileName);
        // The directory string is split on File.pathSeparator, which is ';' on Windows and ':' on
        // Unix. Example on Unix: "a:b" gives ["a", "b"]. An empty value takes the else branch,
        // because splitting "" would give one empty entry instead of none.
        if (newMetadataDirs != null) {
            if (newMetadataDirs.length() > 0) {
                api.setInputMetadataDirectories(newMetadataDirs.split(File.pathSeparator));
            } else
                api.setInputMetadataDirectories(new String[0]);
        }
        // An empty list is never passed. Giving no names therefore behaves the same as leaving the
        // option out, which keeps the API's own default in effect. Each list is copied into an
        // array of exactly its size.
        if (! addedMetadata.isEmpty())
            api.setAddedMetadata(addedMetadata.toArray(new String[addedMetadata.size()]));
        if (! modifiedMetadata.isEmpty())
            api.setModifiedMetadata(modifiedMetadata.toArray(new String[modifiedMetadata.size()]));
        if (! deletedMetadata.isEmpty())
            api.setDeletedMetadata(deletedMetadata.toArray(new String[deletedMetadata.size()]));
        if (! pubsubClasses.isEmpty())
            api.setPubsubClasses(pubsubClasses.toArray(new String[pubsubClasses.size()]));
        // The exclusion lists are filled only from their files, with "#" lines and blank lines
        // already removed. No inline form of these options exists.
        if (! excludeFromIndex.isEmpty())
            api.setExcludeFromIndex(excludeFromIndex.toArray(new String[excludeFromIndex.size()]));
        if (! excludeFromMQL.isEmpty())
            api.setExcludeFromMQL(excludeFromMQL.toArray(new String[excludeFromMQL.size()]));

        // Called once, after every setter above, so the generation sees the complete
        // configuration. Any exception it throws passes out of main unchanged.
        api.run();
	}
}
