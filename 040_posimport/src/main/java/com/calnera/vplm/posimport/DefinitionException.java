package com.calnera.vplm.posimport;

/**
 * General Exception class for a command definition error.
 * 
 */
@SuppressWarnings("serial")
public class DefinitionException extends ImportException
{
  // Constructors
  /**
   * Constructs a {@link DefinitionException} with no detail message.
   */
  public DefinitionException()
  {
    // Thrown for inconsistent definitions, such as duplicate attributes or overlapping version
    // ranges.
    super();
  }

  /**
   * Constructs a {@link DefinitionException} with detail message.
   */
  public DefinitionException(String str)
  {
    super(str);
  }

}
