/*
 * Command-line entry point that turns arguments into settings for an MQL generation run and then
 * starts it. main first scans every argument into local variables and lists, reading name lists
 * from files as it meets them. It then maps the context name to a numeric code and stops early on
 * help or on any error. Only after that does it build one MQLGeneratorAPI, pass it only the
 * options that were given, and call run last. readListFromFile is the one helper; it adds to a
 * list that main owns, so names from several options of the same kind end up in one list.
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
 * Holds only static members; main never builds an instance of this class, and all state lives in
 * locals of main.
 */
public class MQLGeneratorBatch
{
    /**
     * Package-private, so code outside this package can only use the class through main.
     */
    MQLGeneratorBatch() {}
    
    // reads a list of names from a file (one name per line);
    // a trimmed line is added to the list if it is not empty and, when startsWithTag
    // is not null, does not start with startsWithTag
    static void readListFromFile(String filename, List<String> list, String startsWithTag) throws IOException
    {
        // InputStreamReader is built without a charset, so the platform default encoding decodes
        // the file. A missing file raises FileNotFoundException, which leaves main before any
        // other argument is checked.
        BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(filename)));
        String line;
        // readLine returns null only at end of file, which ends the loop; blank lines come back as
        // empty strings and are handled below.
        while(null != (line = in.readLine())) {
            line = line.trim();
            if(line.length() <= 0) continue;
            // The tag is tested after trimming, so an indented comment line still counts: with tag
            // "#", the line "   # old" becomes "# old" and is skipped.
            if((startsWithTag != null) && line.startsWith(startsWithTag)) continue;
            // Appends to the caller's list without clearing it or removing duplicates, so a name
            // listed twice, or given both on the command line and in a file, appears twice.
            list.add(line);
        }
    }
    
    /**
     * Printed to standard output when help is asked for, and to standard error just before the
     * wrong-arguments exception.
     */
    final static String usage =
        "MQLGeneratorBatch -context {DMC | RELEASE | RELEASEODT}\n" +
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
        "                  [-pubsubclasses    aaa ...]\n" +
        "                  [-addedMetadataFile    yyy]\n" +
        "                  [-modifiedMetadataFile yyy]\n" +
        "                  [-deletedMetadataFile  yyy]\n" +
        "                  [-pubsubclassesFile    yyy]\n" + 
        "                  [-pubsubSuiteName aaa]\n" +
        "                  [-pubsubSuiteShortName aaa]\n" +
        "                  [-creatorName aaa]\n" +
        "                  [-excludeFromIndexFile aaa]\n" +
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
        "-pubsubSuiteShortName   suite short name (few characters defining a prefix )\n" +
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
        "";
    
    /**
     * Throws MQLGeneratorException for bad arguments, and lets IOException from a list file escape
     * unchanged. Nothing is passed to the generator until every argument has been parsed.
     */
    public static void main(String args[]) throws Exception
    {
        // Stays 0 unless a recognised context name is given; it is only passed on when contextName
        // is set.
        int context = 0;
        boolean error = false, help = false;
        List<String> addedMetadata = new ArrayList<String>();
        List<String> modifiedMetadata = new ArrayList<String>();
        List<String> deletedMetadata = new ArrayList<String>();
        List<String> pubsubClasses = new ArrayList<String>();
        List<String> excludeFromIndex = new ArrayList<String>();
        boolean fromScratchGeneration = false;
        String inputMetadataDir = null;
        String outputMappingDirectory = null, outputMappingFile = null;
        String outputMqlFile = null, outputDelayedMqlFile = null, outputIndexConfigFile = null;
        String outputSchemaDirectory = null, outputSchemaFile = null;
        String inputSchemaDirectory = null, inputSchemaFile = null;
        String versionName = null, applicationName = null;
        String pubsubSuiteName = null, pubsubSuiteShortName = null, creatorName = null; 
        String schemaManifestFileName = null;
        String contextName = null;
        
        // Parsing stops at the first error or help flag, so later arguments are never looked at.
        // For example, "-h -bogus" prints usage and returns, while "-bogus -h" reports an error.
        for(int i=0; (i<args.length)&&(!error)&&(!help); i++) {
            if(args[i].equals("-h")) help = true;
            else if(args[i].equals("-help")) help = true;
            else if(args[i].equals("-fromScratch")) fromScratchGeneration = true;
            else if(args[i].equals("-context")) {
                // An option's value is missing when no argument follows it, or when the next
                // argument is non-empty and starts with '-'. So "-context -fromScratch" is an
                // error, while an empty string is taken as a value. The ++i consumes the value so
                // the loop's i++ moves to the next option.
                if((i+1>=args.length)||((args[i+1].length()>0)&&(args[i+1].charAt(0)=='-'))) { error=true; System.err.println("missing argument after option -contextName"); }
                else { contextName = args[++i]; }
            }
            else if(args[i].equals("-newMetadataDir")) {
                // Single-valued options overwrite each other, so if one is repeated the last value
                // wins.
                if((i+1>=args.length)||((args[i+1].length()>0)&&(args[i+1].charAt(0)=='-'))) { error=true; System.err.println("missing argument after option -newMetadataDir"); }
                else { inputMetadataDir = args[++i]; }
            }
            else if(args[i].equals("-outputMappingDirectory")) {
                if((i+1>=args.length)||((args[i+1].length()>0)&&(args[i+1].charAt(0)=='-'))) { error=true; System.err.println("missing argument after option -outputMappingDirectory"); }
                else { outputMappingDirectory = args[++i]; }
            }
            else if(args[i].equals("-outputMappingFile")) {
                if((i+1>=args.length)||((args[i+1].length()>0)&&(args[i+1].charAt(0)=='-'))) { error=true; System.err.println("missing argument after option -outputMappingFile"); }
                else { outputMappingFile = args[++i]; }
            }
            else if(args[i].equals("-outputMqlFile")) {
                if((i+1>=args.length)||((args[i+1].length()>0)&&(args[i+1].charAt(0)=='-'))) { error=true; System.err.println("missing argument after option -outputMqlFile"); }
                else { outputMqlFile = args[++i]; }
            }
            else if(args[i].equals("-outputDelayedMqlFile")) {
                if((i+1>=args.length)||((args[i+1].length()>0)&&(args[i+1].charAt(0)=='-'))) { error=true; System.err.println("missing argument after option -outputDelayedMqlFile"); }
                else { outputDelayedMqlFile = args[++i]; }
            }
            else if(args[i].equals("-outputSchemaDirectory")) {
                if((i+1>=args.length)||((args[i+1].length()>0)&&(args[i+1].charAt(0)=='-'))) { error=true; System.err.println("missing argument after option -outputSchemaDirectory"); }
                else { outputSchemaDirectory = args[++i]; }
            }
            else if(args[i].equals("-outputSchemaFile")) {
                if((i+1>=args.length)||((args[i+1].length()>0)&&(args[i+1].charAt(0)=='-'))) { error=true; System.err.println("missing argument after option -outputSchemaFile"); }
                else { outputSchemaFile = args[++i]; }
            }
            else if(args[i].equals("-outputIndexConfigFile")) {
                if((i+1>=args.length)||((args[i+1].length()>0)&&(args[i+1].charAt(0)=='-'))) { error=true; System.err.println("missing argument after option -outputIndexConfigFile"); }
                else { outputIndexConfigFile = args[++i]; }
            }
            else if(args[i].equals("-inputSchemaDirectory")) {
                if((i+1>=args.length)||((args[i+1].length()>0)&&(args[i+1].charAt(0)=='-'))) { error=true; System.err.println("missing argument after option -inputSchemaDirectory"); }
                else { inputSchemaDirectory = args[++i]; }
            }
            else if(args[i].equals("-inputSchemaFile")) {
                if((i+1>=args.length)||((args[i+1].length()>0)&&(args[i+1].charAt(0)=='-'))) { error=true; System.err.println("missing argument after option -inputSchemaFile"); }
                else { inputSchemaFile = args[++i]; }
            }
            else if(args[i].equals("-versionName")) {
                if((i+1>=args.length)||((args[i+1].length()>0)&&(args[i+1].charAt(0)=='-'))) { error=true; System.err.println("missing argument after option -versionName"); }
                else { versionName = args[++i]; }
            }
            else if(args[i].equals("-applicationName")) {
                if((i+1>=args.length)||((args[i+1].length()>0)&&(args[i+1].charAt(0)=='-'))) { error=true; System.err.println("missing argument after option -applicationName"); }
                else { applicationName = args[++i]; }
            }
            else if(args[i].equals("-pubsubSuiteName")) {
                if((i+1>=args.length)||((args[i+1].length()>0)&&(args[i+1].charAt(0)=='-'))) { error=true; System.err.println("missing argument after option -pubsubSuiteName"); }
                else { pubsubSuiteName = args[++i]; }
            }
            else if(args[i].equals("-pubsubSuiteShortName")) {
                if((i+1>=args.length)||((args[i+1].length()>0)&&(args[i+1].charAt(0)=='-'))) { error=true; System.err.println("missing argument after option -pubsubSuiteShortName"); }
                else { pubsubSuiteShortName = args[++i]; }
            }
            else if(args[i].equals("-creatorName")) {
                if((i+1>=args.length)||((args[i+1].length()>0)&&(args[i+1].charAt(0)=='-'))) { error=true; System.err.println("missing argument after option -creatorName"); }
                else { creatorName = args[++i]; }
            }
            else if(args[i].equals("-schemaManifestFileName")) {
                if((i+1>=args.length)||((args[i+1].length()>0)&&(args[i+1].charAt(0)=='-'))) { error=true; System.err.println("missing argument after option -schemaManifestFileName"); }
                else { schemaManifestFileName = args[++i]; }
            }
            else if(args[i].equals("-addedMetadataFile")) {
                // The file is read while parsing, so its names join addedMetadata together with
                // any names given by -addedMetadata, in argument order.
                if((i+1>=args.length)||((args[i+1].length()>0)&&(args[i+1].charAt(0)=='-'))) { error=true; System.err.println("missing argument after option -addedMetadataFile"); }
                else { readListFromFile(args[++i], addedMetadata, null); }
            }
            else if(args[i].equals("-modifiedMetadataFile")) {
                if((i+1>=args.length)||((args[i+1].length()>0)&&(args[i+1].charAt(0)=='-'))) { error=true; System.err.println("missing argument after option -modifiedMetadataFile"); }
                else { readListFromFile(args[++i], modifiedMetadata, null); }
            }
            else if(args[i].equals("-deletedMetadataFile")) {
                if((i+1>=args.length)||((args[i+1].length()>0)&&(args[i+1].charAt(0)=='-'))) { error=true; System.err.println("missing argument after option -deletedMetadataFile"); }
                else { readListFromFile(args[++i], deletedMetadata, null); }
            }
            else if(args[i].equals("-pubsubClassesFile")) {
                if((i+1>=args.length)||((args[i+1].length()>0)&&(args[i+1].charAt(0)=='-'))) { error=true; System.err.println("missing argument after option -pubsubClassesFile"); }
                else { readListFromFile(args[++i], pubsubClasses, null); }
            }
            else if(args[i].equals("-excludeFromIndexFile")) {
                // Only this list treats lines starting with "#" as comments; the other list files
                // keep such lines as names.
                if((i+1>=args.length)||((args[i+1].length()>0)&&(args[i+1].charAt(0)=='-'))) { error=true; System.err.println("missing argument after option -excludeFromIndexFile"); }
                else { readListFromFile(args[++i], excludeFromIndex, "#"); }
            }
            else if(args[i].equals("-addedMetadata")) {
                // Takes every following argument up to the next one starting with '-', and moves i
                // along with each. For "-addedMetadata a b -fromScratch", i stops on "b" and the
                // outer i++ lands on "-fromScratch". If no value follows, nothing is added and no
                // error is raised.
                for(int j=i+1; (j<args.length)&&(args[j].charAt(0)!='-'); j++) {
                    addedMetadata.add(args[j]);
                    i++;
                }
            }
            else if(args[i].equals("-modifiedMetadata")) {
                // Same collection rule as -addedMetadata; the values are added to names already
                // read by -modifiedMetadataFile.
                for(int j=i+1; (j<args.length)&&(args[j].charAt(0)!='-'); j++) {
                    modifiedMetadata.add(args[j]);
                    i++;
                }
            }
            else if(args[i].equals("-deletedMetadata")) {
                // Same collection rule; the values are added to names from -deletedMetadataFile.
                for(int j=i+1; (j<args.length)&&(args[j].charAt(0)!='-'); j++) {
                    deletedMetadata.add(args[j]);
                    i++;
                }
            }
            else if(args[i].equals("-pubsubClasses")) {
                // Same collection rule; the values are added to names from -pubsubClassesFile.
                for(int j=i+1; (j<args.length)&&(args[j].charAt(0)!='-'); j++) {
                    pubsubClasses.add(args[j]);
                    i++;
                }
            }
            else { error=true; System.err.println("unexpected option or argument : "+args[i]); }
        }
               
        // context codes as understood by MQLGeneratorAPI.setContext
        if(contextName != null) {
            // Names are matched exactly and case-sensitively. For example, "RELEASE" gives 2,
            // while "release" matches nothing and sets error.
            if (contextName.equals("DMC"))
            {
                context = 1;
            } else if (contextName.equals("RELEASE"))
            {
                context = 2;
            }
            else if (contextName.equals("RELEASECUSTO"))
            {
                // Accepted here in addition to the names shown in the usage text.
                context = 3;
            }
            else if (contextName.equals("RELEASEODT"))
            {
                context = 4;
            }
            else if (contextName.equals("CORRUPTION"))
            {
                // Accepted here as well, with a code outside the 1 to 4 run used by the other
                // names.
                context = 99;
            }
            else 
                error = true;
        }
        
        // Help is checked before error, so "-h" still returns normally with usage on standard
        // output even when the context name is unknown. This can only happen for the context name,
        // because the loop stops as soon as help is set.
        if (help) {
            System.out.print(usage);
            return;
        }

        if(error) {
            System.err.print(usage);
            // Usage goes to standard error before the exception, so the caller sees both the
            // expected syntax and a failing exit.
            throw new MQLGeneratorException("wrong arguments");
        }
        
        // Created only after all arguments are valid, so a bad command line never reaches the
        // generator.
        MQLGeneratorAPI api = new MQLGeneratorAPI();
        
        // Each setter is called only for an option that was given, so whatever the API holds by
        // default stays in place for the rest.
        if(fromScratchGeneration) api.setFromScratchGeneration();
        // Guarded by contextName rather than by context, because 0 means no context was named.
        if(contextName != null) api.setContext(context);
        if(outputMappingDirectory != null) api.setOutputMappingDirectory(outputMappingDirectory);
        if(outputMappingFile != null) api.setOutputMappingFile(outputMappingFile);
        if(outputMqlFile != null) api.setOutputMqlFile(outputMqlFile);
        if(outputDelayedMqlFile != null) api.setOutputDelayedMqlFile(outputDelayedMqlFile);
        if(outputSchemaDirectory != null) api.setOutputSchemaDirectory(outputSchemaDirectory);
        if(outputSchemaFile != null) api.setOutputSchemaFile(outputSchemaFile);
        if(outputIndexConfigFile != null) api.setOutputIndexConfigFile(outputIndexConfigFile);
        if(inputSchemaDirectory != null) api.setInputSchemaDirectory(inputSchemaDirectory);
        if(inputSchemaFile != null) api.setInputSchemaFile(inputSchemaFile);
        if(versionName != null) api.setVersionName(versionName);
        if(applicationName != null) api.setApplicationName(applicationName);
        if(pubsubSuiteName != null) api.setSuiteName(pubsubSuiteName);
        if(pubsubSuiteShortName != null) api.setSuiteShortName(pubsubSuiteShortName);
        if(creatorName != null) api.setCreatorName(creatorName);
        if(schemaManifestFileName != null) api.setSchemaManifestFileName(schemaManifestFileName);
        // An empty -newMetadataDir value is allowed through the value check above and is handled
        // in the else branch.
        if(inputMetadataDir != null) {
            // Splits on File.pathSeparator, which is ";" on Windows and ":" on Unix. On Unix "a:b"
            // gives {"a","b"}. An empty string would split into one empty name, so the else branch
            // passes an empty array instead.
            if(inputMetadataDir.length() > 0) api.setInputMetadataDirectories(inputMetadataDir.split(File.pathSeparator));
            else api.setInputMetadataDirectories(new String[0]);
        }
        // Only non-empty lists are passed, so "-addedMetadata" with no names acts as if the option
        // were absent. The same holds for the four lines that follow.
        if(addedMetadata.size()>0)    api.setAddedMetadata((String[])(addedMetadata.toArray(new String[addedMetadata.size()])));
        if(modifiedMetadata.size()>0) api.setModifiedMetadata((String[])(modifiedMetadata.toArray(new String[modifiedMetadata.size()])));
        if(deletedMetadata.size()>0)  api.setDeletedMetadata((String[])(deletedMetadata.toArray(new String[deletedMetadata.size()])));
        if(pubsubClasses.size()>0)    api.setPubsubClasses((String[])(pubsubClasses.toArray(new String[pubsubClasses.size()])));
        // Holds only lines from -excludeFromIndexFile, trimmed and with "#" lines dropped; the
        // command line has no direct form of this option.
        if(excludeFromIndex.size()>0) api.setExcludeFromIndex((String[])(excludeFromIndex.toArray(new String[excludeFromIndex.size()])));
        
        // Called last, after every setter, so the run sees the complete configuration; its
        // exceptions leave main unchanged.
        api.run();
    }
}
