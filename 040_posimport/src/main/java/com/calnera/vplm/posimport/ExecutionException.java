package com.calnera.vplm.posimport;

/**
 * General Exception class for a command execution error.
 * 
 */
@SuppressWarnings("serial")
public class ExecutionException extends ImportException
{
  // Constructors
  /**
   * Constructs an {@link ExecutionException} with no detail message.
   */
  public ExecutionException()
  {
    // Thrown for errors raised while a command is being executed, as distinct from definition
    // errors.
    super();
  }

  /**
   * Constructs an {@link ExecutionException} with detail message.
   */
  public ExecutionException(String str)
  {
    super(str);
  }

}
