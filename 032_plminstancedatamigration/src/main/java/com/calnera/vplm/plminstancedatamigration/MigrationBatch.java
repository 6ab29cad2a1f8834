/*
 * Command-line front end that parses options into local variables, checks the required ones,
 * copies them into a MigrationAPI and runs it. "-h" prints the usage text and stops. Any parse
 * error or missing required option prints the usage to standard error and throws
 * MigrationException. Unlike MigrationAPI, this front end also requires -outputMqlFile.
 */
package com.calnera.vplm.plminstancedatamigration;

import java.util.ArrayList;
import java.util.List;

public abstract class MigrationBatch {


  static final String usage
    = "MigrationBatch -metadata metadata1 [metadata2 [...]]\n"
    + "               -outputMqlFile fff\n"
    + "               -url           uuu\n"
    + "               -user          UUU\n"
    + "             { -password      ppp | -authenticationFile aaa }\n"
    + "\n"
    + "Detail:\n"
    + "\n"
    + "-metadata            Specifies the metadata files to process (without the \".metadata\" extension)\n"
    + "-outputMqlFile       output file where the MQL orders are dumped\n"
    + "-url                 connection url (e.g. http://localhost:8080/enovia)\n"
    + "-user                M1 admin user name\n"
    + "-password            user password\n"
    + "-authenticationFile  authentication file\n";

  public static void main(String args[])throws Exception
  {
    boolean argumentsOK      = true;
    boolean printHelp        = false;

    List    metadata           = new ArrayList();
    String  outputMqlFile      = null;
    String  url                = null;
    String  user               = null;
    String  password           = null;
    String  authenticationFile = null;

    // Parsing stops at the first bad argument or at -h, so later arguments are not examined.
    for(int i=0; (i<args.length) && argumentsOK && !printHelp; i++) {

      if (args[i].equals("-h")) {
        printHelp = true;

      } else if (args[i].equals("-outputMqlFile")) {
        i++;
        // A value that starts with "-" is treated as the next option, so "-url -user" reports a
        // missing url.
        if ((i<args.length) && (args[i].charAt(0)!='-')) {
          outputMqlFile = args[i];
        } else {
          argumentsOK  = false;
          System.err.println("missing argument after option -outputMqlFile");
        }

      } else if (args[i].equals("-url")) {
        i++;
        if ((i<args.length) && (args[i].charAt(0)!='-')) {
          url = args[i];
        } else {
          argumentsOK  = false;
          System.err.println("missing argument after option -url");
        }

      } else if (args[i].equals("-user")) {
        i++;
        if ((i<args.length) && (args[i].charAt(0)!='-')) {
          user = args[i];
        } else {
          argumentsOK  = false;
          System.err.println("missing argument after option -user");
        }

      } else if (args[i].equals("-password")) {
        i++;
        // The length test comes first, which keeps charAt(0) from being called on an empty value.
        if ((i<args.length) && ((args[i].length()==0) || (args[i].charAt(0)!='-'))) {  // un mot de passe vide est accepté
          password = args[i];
        } else {
          argumentsOK  = false;
          System.err.println("missing argument after option -password");
        }

      } else if (args[i].equals("-authenticationFile")) {
        i++;
        if ((i<args.length) && ((args[i].length()==0) || (args[i].charAt(0)!='-'))) {  // une valeur vide est acceptée
          authenticationFile = args[i];
        } else {
          argumentsOK  = false;
          System.err.println("missing argument after option -authenticationFile");
        }

      } else if (args[i].equals("-metadata")) {
        // Takes every following argument up to the next one that starts with "-", and advances i
        // for each one so the outer loop resumes at that option. For example, "-metadata A B -url
        // u" adds A and B and leaves i on B, so the loop's increment moves to "-url". An empty
        // list of names is accepted.
        for(int j=i+1; (j<args.length) && (args[j].charAt(0) !='-'); j++) {
          metadata.add(args[j]);
          i++;
        }

      } else {
        argumentsOK  = false;
        System.err.println("unexpected option or argument : "+args[i]);
      }
    }

    if (printHelp) {
      System.out.print(usage);
    } else {
      if (argumentsOK)
        argumentsOK = (outputMqlFile!=null) && (url!=null) && (user!=null) && (((password!=null)&&(authenticationFile==null)) || ((password==null)&&(authenticationFile!=null)));
      if (!argumentsOK) {
        System.err.print(usage);
        throw new MigrationException("wrong arguments");
      } else {
        MigrationAPI api = new MigrationAPI();
        if (outputMqlFile!=null) api.setOutputMqlFile(outputMqlFile);
        if (url!=null)           api.setUrl(url);
        if (user!=null)          api.setUser(user);
        if (password!=null)      api.setPassword(password);
        if (authenticationFile!=null) api.setAuthenticationFile(authenticationFile);
        // Names are passed only when at least one was given; otherwise the API keeps its empty
        // default.
        if (metadata.size()>0) api.setMetadata((String[])metadata.toArray(new String[metadata.size()]));

        api.run();
      }
    }

  } // end of main
}
