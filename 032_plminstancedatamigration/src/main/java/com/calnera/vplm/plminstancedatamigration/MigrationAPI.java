/*
 * Public entry point that collects the migration settings through setters, checks them and starts
 * a Migration. run requires url and user and exactly one of password or authentication file. It
 * then builds ConnectionParameters, adds a file dumper when an output file is set and passes
 * everything to Migration.run. Vault and application keep the values given in their field
 * initialisers, since no setter changes them.
 */
package com.calnera.vplm.plminstancedatamigration;

import java.io.IOException;
import java.util.ArrayList;

import matrix.util.MatrixException;

public final class MigrationAPI
{
  private String   outputMqlFile       = null;
  /**
   * Modeler names to load, empty by default; with an empty array the run still connects and writes
   * only the header comments.
   */
  private String[] metadata            = new String[0]; //file paths without extension
  private String   url                 = null;
  private String   user                = null;
  private String   password            = null;
  private String   authenticationFile  = null;
  private String   vault               = "vplm";
  private String   application         = "VPLM";

  public void setOutputMqlFile(String param)
  {
    this.outputMqlFile = param;          
  }
  public void setMetadata(String[] param)
  {
    this.metadata = param;
  }
  public void setUrl(String param)
  {
    this.url = param;
  }
  public void setUser(String param)
  {
    this.user = param;
  }
  public void setPassword(String param)
  {
    this.password = param;
  }
  public void setAuthenticationFile(String param)
  {
    this.authenticationFile = param;
  }
  
  public String getOutputMqlFile() 
  {
    return this.outputMqlFile;          
  }
  public String[] getMetadata()
  {
    // Returns a copy, so callers cannot change the stored array; setMetadata keeps the caller's
    // own array.
    return this.metadata.clone();
  }
  public String getUrl()
  {
    return this.url;
  }
  public String getUser()
  {
    return this.user;
  }
  public String getPassword()
  {
    return this.password;
  }
  public String getAuthenticationFile()
  {
    return this.authenticationFile;
  }

  public void run()throws IOException,MatrixException,MigrationException
  {
    // Migration is created before the checks, so its constructor sets up the dictionary even when
    // a parameter turns out to be missing.
    Migration migration = new Migration();

    // check parameters
    if (this.url==null)
      throw new MigrationException("Error: url has not been specified");
    if (this.user==null)
      throw new MigrationException("Error: user has not been specified");
    if (this.vault==null)
      throw new MigrationException("Error: vault has not been specified");
    if (this.application==null)
      throw new MigrationException("Error: application has not been specified");
    if ((this.password==null)&&(this.authenticationFile==null))
      throw new MigrationException("Error: neither password nor authentication file has been specified");
    if ((this.password!=null)&&(this.authenticationFile!=null))
      throw new MigrationException("Error: password and authentication file cannot be both specified");

    ConnectionParameters params = new ConnectionParameters(this.url,
                                                           this.user,
                                                           this.password,
                                                           this.authenticationFile,
                                                           this.vault,
                                                           this.application);
                                    
    ArrayList dumpers = new ArrayList();
    // Without an output file the dumper array is empty, so the migration runs but writes nothing.
    if (this.outputMqlFile!=null)
      dumpers.add(new MQLDumperFile(migration, this.outputMqlFile));
    MQLDumper[] dumperTable = (MQLDumper[])dumpers.toArray(new MQLDumper[dumpers.size()]);

    migration.run(params, this.metadata, dumperTable);
  }
}
