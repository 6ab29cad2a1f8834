/*
 * Holds, unchanged after construction, the settings needed to open the M1 context.
 * Migration.m1Connect reads it and logs in with the password when one is set, otherwise with the
 * authentication file.
 */
package com.calnera.vplm.plminstancedatamigration;

class ConnectionParameters
{
  final String url;
  final String user;
  final String password;
  final String authenticationFile;
  final String vault;
  final String application;

  /**
   * No value is checked for null here, because MigrationAPI.run validates the values before
   * building this object.
   */
  ConnectionParameters(String url, String user, String password, String authenticationFile, String vault, String application)
  {
    this.url                = url;
    this.user               = user;
    this.password           = password;
    this.authenticationFile = authenticationFile;
    this.vault              = vault;
    this.application        = application;
  }
  String getUrl()                { return this.url      ; }
  String getUser()               { return this.user     ; }
  String getPassword()           { return this.password ; }
  String getAuthenticationFile() { return this.authenticationFile; }
  String getVault()              { return this.vault    ; }
  String getApplication()        { return this.application; }
}
