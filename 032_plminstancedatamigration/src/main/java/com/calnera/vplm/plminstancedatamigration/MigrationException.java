/*
 * Unchecked exception for validation and consistency failures in the migration, carrying only a
 * message.
 */
package com.calnera.vplm.plminstancedatamigration;

public class MigrationException extends RuntimeException
{
  private static final long serialVersionUID = 1L; // serial identifier

  MigrationException(String message)
  {
    super(message);
  }
}
