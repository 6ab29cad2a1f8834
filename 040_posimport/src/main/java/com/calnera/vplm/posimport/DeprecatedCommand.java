package com.calnera.vplm.posimport;

import com.calnera.vplm.posimpexp.Operation;

/**
 * Base class for Deprecated Commands.
 * 
 */
public class DeprecatedCommand extends Command
{
  /**
   * Command that should be executed instead of this deprecated command during the same import.
   */
  private Command    _replacementCommand = null;
  
  /**
   * Constructor.
   * @param engine The import engine that owns this command.
   * @param definition The definition used for this command creation.
   * @param parent The parent command (may be null).
   * @param operation The operation for this command.
   * @param values The values for this command.
   */
  public DeprecatedCommand(
                           ImportEngine engine,
                           CommandDefinition definition,
                           Command parent,
                           Operation operation,
                           String[] values)
  {
    // The replacement starts null and must be set through setReplacementCommand before getObject
    // or setObject are used.
    super(engine, definition, parent, operation, values);
  }
  
  /**
   * Returns null until a replacement has been set.
   */
  public Command getReplacementCommand()
  {
    return _replacementCommand;
  }
  
  /**
   * @see com.calnera.vplm.posimport.Command#getObject()
   */
  @Override
  public Object getObject()
  {
    // Object access is forwarded to the replacement, so it throws NullPointerException while no
    // replacement is set.
    return _replacementCommand.getObject();
  }
  
  @Override
  public void setObject(Object object)
  {
    _replacementCommand.setObject(object);
  }
  
  /**
   * Null is refused, so once set the replacement can never be cleared.
   */
  public void setReplacementCommand(Command command)
  {
    if (null != command)
    {
      _replacementCommand = command;
    }
    else
    {
      throw new IllegalArgumentException("Command must not be null");
    }
  }
}
