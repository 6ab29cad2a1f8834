package com.calnera.vplm.posimport;

import com.lanvebex.plmsecurity.util.Logger;
import com.calnera.vplm.posimpexp.Environment;
import com.calnera.vplm.posimpexp.Operation;
import com.calnera.vplm.posimpexp.util.Status;
import com.calnera.vplm.posimport.common.SyntaxCommandDefinition;
import com.calnera.vplm.posimport.util.Report;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Root class for all command definitions.
 * 
 */
public abstract class CommandDefinition
{
  /** The Logger of this class */
  protected static Logger _monitor = Logger.getLogger("CommandDefinition");
  
  /** User's command name */
  private String    _name = "";
  /** Allowed names of parent command */
  private HashSet   _parentNames = null;
  /** First version in which this definition is applicable */
  private long      _beginVersion = ImportEngine.VERSION_DEFAULT;
  /** Last version in which this definition is applicable */
  private long      _endVersion = ImportEngine.VERSION_DEFAULT;
  
  /** Allowed POS operations for this definition */
  private Set                       _operations = new HashSet();
  /** Flag to indicate whether 'null' value must be ignored or not */
  private boolean         _isIgnoreNull = false;
  /** Flag to indicate whether separator must be ignored or not for variable name resolution */
  private boolean         _isIgnoreSeparator = false;
  /** Keywords supported by this definition */
  private HashSet         _keywords = new HashSet();
  /** Attributes supported by this definition */
  private ArrayList       _lstAttributeDefinition = null;
  
  /**
   * Constructor.
   * @param name User's name of the command.
   * @param beginVersion First version in which this definition is applicable.
   * @param endVersion Last version in which this definition is applicable.
   * @param keywords Keywords supported by this definition.
   * @param operations POS operations supported by this definition.
   * @param parentNames Allowed names of parent command.
   * @throws IllegalArgumentException If any of the input is null (parent name must be either null or not empty).
   */
  public CommandDefinition(String name, long beginVersion, long endVersion, String keywords[], Operation operations[], String[] parentNames)
  {
    _monitor.traceEntry(
                          "CommandDefinition",
                    new Object[] {
                                    name,
                                    new Long(beginVersion),
                                    new Long(endVersion),
                                    keywords,
                                    operations,
                                    parentNames});

    // A zero-length name is rejected, and so is an empty parent array; null parentNames means the
    // command takes no parent.
    if (   null == name
        || 0 >= name.length()
        || null == keywords
        || null == operations
        || (null != parentNames && 0 >= parentNames.length))
    {
      _monitor.traceExit("CommandDefinition", null);
      throw new IllegalArgumentException(
            (null == name || 0 == name.length() || null == keywords || null == operations)
                                       ? "Name, keywords and operations must not be null"
                                       : "Parent name must be either null or not empty");
    }

    _name = name;
    _beginVersion = beginVersion;
    _endVersion = endVersion;
    // Keywords are stored upper-cased, so callers of isApplicable and compare must pass upper-case
    // keywords to get a match.
    for (int i = 0; i < keywords.length; i++)
    {
      // A null element in keywords throws NullPointerException here, before initialize() can
      // report it.
      _keywords.add(keywords[i].toUpperCase());
    }
    for (int i = 0; i < operations.length; i++)
    {
      _operations.add(operations[i]);
    }
    // The null/non-null distinction is kept: a null set means "no parent", which initialize() and
    // isApplicable treat differently from any set of names.
    if (null != parentNames)
    {
      _parentNames = new HashSet();
      for (int i = 0; i < parentNames.length; i++)
      {
        _parentNames.add(parentNames[i]);
      }
    }
    _isIgnoreNull = false;
    _isIgnoreSeparator = false;

    // Runs after all fields are set because it validates their combination; an invalid definition
    // never finishes construction.
    initialize();
    
    _monitor.traceExit("CommandDefinition", this);
  }
  
  /**
   * Adds the specified attribute to the attribute definition list.
   * @param name Name of this attribute.
   * @param isMandatory Whether this attribute is mandatory or not.
   * @param authorizedValues Authorized values of this attribute.
   * @param isCaseSensitive Whether this attribute value is case sensitive or not.
   */
  protected void addAttributeDefinition(String name, boolean isMandatory, String authorizedValues[], boolean isCaseSensitive)
                                                                                                                           throws ImportException
  {
    addAttributeDefinition(new CommandAttributeDefinition(name, isMandatory, authorizedValues, isCaseSensitive));
  }
  
  /**
   * Adds the specified attribute to the attribute definition list.
   * @param attributeDefinition The added attribute definition.
   */
  private void addAttributeDefinition(CommandAttributeDefinition attributeDefinition)
                                                                                    throws ImportException
  {
    _monitor.traceEntry("addAttributeDefinition", new Object[] {attributeDefinition});

    if (null == attributeDefinition)
    {
      _monitor.traceText("Error: null attribute definition");
      _monitor.traceExit("addAttributeDefinition", null);
      throw new IllegalArgumentException("Attribute definition must not be null");
    }
    
    // Relies on _lstAttributeDefinition being non-null, which holds only when called from
    // internalInitializeAttributeDefinitions() through initializeAttributeDefinitions().
    for (int i = 0; i < _lstAttributeDefinition.size(); i++)
    {
      CommandAttributeDefinition     currentAttributeDefinition = (CommandAttributeDefinition)_lstAttributeDefinition.get(i);
      
      if (currentAttributeDefinition.getName().equals(attributeDefinition.getName()))
      {
        // Names must be unique because values are matched to attributes by position and looked up
        // by name; a duplicate would make the second unreachable in getValue.
        throw new DefinitionException("Attribute " + attributeDefinition.getName() + " already defined");
      }
    }
    
    _lstAttributeDefinition.add(attributeDefinition);
    
    _monitor.traceExit("addAttributeDefinition", null);
  }
  
  /**
   * Checks the specified values according to the list of attributes attached to this command definition. 
   * Checking consists of: Number of values, mandatory attributes, authorized (or not) values of attributes.
   * @param engine The import engine that use this command definition.
   * @param values Values to be checked.
   * @return The checked values.
   * @throws MissingValueException If the number of input values is not sufficient OR
   *                                        if a missing value for mandatory attribute exists.
   * @throws UnauthorizedValueException If an unauthorized value is found for a given attribute.
   */
  protected String[]  checkValues(ImportEngine engine, String[] values)
                                                                       throws ImportException
  {
    _monitor.traceEntry("checkValues", new Object[] {engine, values});

    String[]         checkedValues = null;
    
    if (null == engine || null == values)
    {
      _monitor.traceText("Error: null engine and/or values");
      Report.report(
                              engine,
                              getName(),
                              "",
                              Status.ERROR,
                    Report.getMessage("Could not process command: Unexpected error"));
      _monitor.traceExit("checkValues", null);
      throw new IllegalArgumentException((null == engine ? "Engine" : "Values") + " must not be null");
    }

    // The result always has the same length as the input, so extra values are kept and only
    // reported as warnings.
    checkedValues = new String[values.length];
     
    // Attribute definitions are built lazily on first use, not in the constructor.
    initializeAttributeDefinitions();

    Environment                 environment = engine.getEnvironment();
    
    for (int i = 0; i < values.length; i++)
    {
      // Values are matched to attribute definitions by position: value #i belongs to attribute #i.
      if (i < _lstAttributeDefinition.size())
      {
        CommandAttributeDefinition   definition = (CommandAttributeDefinition)_lstAttributeDefinition.get(i);
      
        if (i < values.length)
        {
          // A value equal to the environment's null marker becomes Java null unless this
          // definition ignores null, so a mandatory attribute given the marker fails below.
          if (null != values[i] && values[i].equals(environment.getNull()) && !_isIgnoreNull)
          {
            checkedValues[i] = null;
          }
          else
          {
            checkedValues[i] = values[i];
          }
        }
  
        // An empty string counts as missing for a mandatory attribute, the same as null.
        if (definition.isMandatory() && (checkedValues.length <= i || null == checkedValues[i] || 0 >= checkedValues[i].length()))
        {
          // Missing mandatory value 
          _monitor.traceText("Error: missing value for attribute #" + i + ": [" + definition.getName() + "]");
          Report.report(
              engine,
              getName(),
              "",
              Status.ERROR,
              Report.getMessage("Could not parse command: Missing value for attribute '/P01'",
              new String[] {Report.getAttributeMessage(definition.getName())}));
          _monitor.traceExit("checkValues", null);
          throw new MissingValueException("Missing value for attribute #" + i + ": " + definition.getName()); 
        }

        // Empty or null optional values skip the authorized-value check entirely.
        if (checkedValues.length > i && null != checkedValues[i] && 0 < checkedValues[i].length())
        {
          String[]    authorizedValues = definition.getAuthorizedValues();
          // Only check authorized values if defined
          if (null != authorizedValues)
          {
            boolean  isAuthorizedValue = false;
             
            for (int j = 0; j < authorizedValues.length; j++)
            {
              // An exact match always passes; the case-insensitive match is tried only when the
              // attribute is not case sensitive.
              if (   authorizedValues[j].equals(checkedValues[i])
                  || (!definition.isCaseSensitive() && authorizedValues[j].equalsIgnoreCase(checkedValues[i])))
              {
                isAuthorizedValue = true;
                break;
              }
            }
            
            if (!isAuthorizedValue)
            {
              // Unauthorized value
              _monitor.traceText("Error: unauthorized value [" + values[i] + "] for attribute #" + i + ": [" + definition.getName() + "]");
              Report.report(
                  engine,
                  getName(),
                  "",
                  Status.ERROR,
                  Report.getMessage("Could not process command: Unauthorized value \"/P01\" for attribute '/P02'",
                            new String[] {
                                          null != checkedValues[i] ? checkedValues[i] : "",
                                          Report.getAttributeMessage(definition.getName())
                                         }));
              _monitor.traceExit("checkValues", null);
              throw new UnauthorizedValueException("Unauthorized value " + checkedValues[i] + " for attribute #" + i + ": " + definition.getName()); 
            }
          }
        }
      }
      else
      {
        _monitor.traceText("Warning: exceeding number of value(s)");
        
        // Extra values beyond the defined attributes produce a warning, not an error, and are
        // still returned.
        Report.report(
            engine,
            getName(),
            "",
            Status.WARNING,
            Report.getMessage("Extra value #/P01: \"/P02\"",
            new String[] {new Integer(i).toString(), null != checkedValues[i] ? checkedValues[i] : ""}));
  
      }
    }
    
    // Covers attributes with no value at all. Example: 2 values and 4 definitions check
    // definitions #2 and #3, failing if either is mandatory.
    for (int i = checkedValues.length; i < _lstAttributeDefinition.size(); i++)
    {
      CommandAttributeDefinition   definition = (CommandAttributeDefinition)_lstAttributeDefinition.get(i);
      
      if (definition.isMandatory())
      {
        _monitor.traceText("Error: missing value for attribute #" + i + ": [" + definition.getName() + "]");
        Report.report(
            engine,
            getName(),
            "",
            Status.ERROR,
            Report.getMessage("Could not parse command: Missing value for attribute '/P01'",
            new String[] {Report.getAttributeMessage(definition.getName())}));
        _monitor.traceExit("checkValues", null);
        throw new MissingValueException("Missing value for attribute #" + i + ": " + definition.getName()); 
      }
    }
    _monitor.traceExit("checkValues", checkedValues);
    
    return checkedValues;
  }
  
  /**
   * Check if this command definition is compatible with another one.
   * @param definition Other command definition.
   * @return Whether this command definition is compatible with given one or not.
   */
  public boolean compare(CommandDefinition definition)
                                                   throws ImportException
  {
    _monitor.traceEntry("compare", new Object[] {definition});

    boolean  result = false;
    
    if (null == definition)
    {
      _monitor.traceText("Error: null input definition");
      _monitor.traceExit("compare", null);
      throw new IllegalArgumentException("Definition must not be null");
    }

    // Common keyword
    Iterator  iterator = definition.getKeywords().iterator();
    boolean commonKeyword = false;
    while (iterator.hasNext())
    {
      if (_keywords.contains(iterator.next()))
      {
        commonKeyword = true;
        break;
      }
    }
    if (commonKeyword)
    {
      Set      operations = definition.getOperations();
      
      // Sharing CREATEUPDATE or DELETE is enough; ADD or REMOVE also needs matching parents,
      // checked below.
      if (   (_operations.contains(Operation.CREATEUPDATE) && operations.contains(Operation.CREATEUPDATE))
          || (_operations.contains(Operation.DELETE) && operations.contains(Operation.DELETE)))
      {
        // Common operation
        result = true;
      }
      else if (   (_operations.contains(Operation.ADD) && operations.contains(Operation.ADD))
               || (_operations.contains(Operation.REMOVE) && operations.contains(Operation.REMOVE)))
      {
        Set  parentNames = definition.getParentNames();
        
        // Two definitions without parents are compatible; one with and one without never are.
        if (null == _parentNames && null == parentNames)
        {
          result = true;
        }
        else if (null != _parentNames && null != parentNames)
        {
            // At least one common parent
          iterator = parentNames.iterator();
          while (iterator.hasNext())
          {
            if (_parentNames.contains(iterator.next()))
            {
              result = true;
              break;
            }
          }
        }
        else
        {
          _monitor.traceText("Info: operation mismatch");
        }
      }
    }
    
    _monitor.traceExit("compare", result);
    
    return result;
  }

  /**
   * Compares the version of this definition versus the specified one.
   * @param definition The definition to be compared.
   * @return true if this definition is newer than the specified one, false otherwise.
   * @throws DefinitionException If both definitions have overlapping versions range.
   * @throws IllegalArgumentException If input definition is null.
   */
  public boolean compareVersion(CommandDefinition definition)
                                                             throws ImportException
  {
    _monitor.traceEntry("compareVersion", new Object[] {definition});

    boolean  compare = false;
    
    if (null == definition)
    {
      _monitor.traceText("Error: null input definition");
      _monitor.traceExit("compareVersion", null);
      throw new IllegalArgumentException("Definition must not be null");
    }

    long  beginVersion = definition.getBeginVersion();
    long  endVersion = definition.getEndVersion();
    
    // Ranges are inclusive on both ends. Example: 1-3 and 3-5 overlap at 3 and throw; 1-2 and 3-5
    // do not.
    if (   (beginVersion == _beginVersion && endVersion == _endVersion)
        || (beginVersion <= _beginVersion && _beginVersion <= endVersion)
        || (_beginVersion <= beginVersion && beginVersion <= _endVersion))
    {
      _monitor.traceText("Error: overlapping versions");
      _monitor.traceExit("compareVersion", null);
      throw new DefinitionException("Overlapping versions " + _beginVersion + "-" + _endVersion + " and "
                                     + beginVersion + "-" + endVersion);
    }
    
    // With overlap excluded, the input range lies wholly before or after this one, so comparing
    // its end to this begin is enough.
    if (endVersion < _beginVersion)
    {
      _monitor.traceText("Definition is newer");
      compare = true;
    }
    else
    {
      _monitor.traceText("Input definition is newer");
    }

    _monitor.traceExit("compareVersion", compare);
    
    return compare;
  }

  /**
   * Creates a new command with the specified parent, operation and list of values.
   * @param engine The engine to be set to the new created command.
   * @param parent The parent to be set to the new created command.
   * @param operation The operation to be set to the new created command.
   * @param values The values to be set to the new created command.
   * @return A new command with the specified parent, operation and list of values.
   */
  public Command createCommand(ImportEngine engine, Command parent, Operation operation, String[] values)
                                                                                                         throws ImportException
  {
    _monitor.traceEntry("createCommand", new Object[] {engine, parent, operation, values});

    Command result = null;
    
    if (null == engine)
    {
      _monitor.traceText("Error: null input engine");
      _monitor.traceExit("createCommand", null);
      throw new IllegalArgumentException("Engine must not be null");
    }
    
    // Checks applicability with the first stored keyword and this definition's end version, so
    // only the operation and parent name can make it fail.
    if (!isApplicable(
                      operation,
                      null != parent
                                 ? parent.getName()
                                 : null))
    {
      _monitor.traceText("Error: operation not applicable to command");
      _monitor.traceExit("createCommand", null);
      throw new IllegalArgumentException("Operation not applicable to command");
    }
    
    // Values are checked and reported before the command is built; a check failure throws and no
    // command is created.
    result = internalCreateCommand(
                                   engine,
                                   parent,
                                   operation,
                                   checkValues(engine, values));
    
    _monitor.traceExit("createCommand", result);
    
    return result;
  }

  /**
   * Executes the specified command.
   * @param command The command to be executed.
   */
  public void executeCommand(Command command)
                                             throws ImportException
  {
    _monitor.traceEntry("executeCommand", new Object[] {command});

    if (null == command)
    {
      throw new IllegalArgumentException("Command must not be null");
    }
 
    // Execute command only in non simulation mode or if command is a syntax command (syntax check must be performed even in simulation mode!)
    if ((command.getEngine()).isExecute() || SyntaxCommandDefinition.class.isAssignableFrom(getClass()))
    {
      internalExecuteCommand(command);
    }
    
    _monitor.traceExit("executeCommand", null);
  }
  
  /**
   * Execute replacement command for the specified command.
   * @param deprecatedCommand The deprecated command.
   * @param newName The name of the replacement command.
   * @param newOperation The operation of the replacement command.
   * @param newVersion The version of the replacement command.
   * @param newParentName The parent name of the replacement command.
   * @param newValues The values of the replacement command.
   * @throws ImportException In case of execution error.
   */
  protected void  internalExecuteReplacementCommand(
                                                                         Command deprecatedCommand,
                                                                         String newName,
                                                                         Operation newOperation,
                                                                         long newVersion,
                                                                         String newParentName,
                                                                         String[] newValues)
                                                                                          throws ImportException
  {
    if (null == deprecatedCommand)
    {
      throw new IllegalArgumentException();
    }
    
    CommandDefinition         definition = null;
    
    try
    {
      // Throws NoDefinitionFoundException when no definition fits; it is reported and rethrown
      // unchanged.
      definition = deprecatedCommand.getEngine().getCatalog().getDefinition(
                                                                           newName,
                                                                           newOperation,
                                                                           newVersion,
                                                                           newParentName);
    }
    catch(NoDefinitionFoundException ex)
    {
      _monitor.traceText("Error: couldn't get definition");
      Report.report(
                              deprecatedCommand.getEngine(),
                              "",
                              "",
                              Status.ERROR,
                Report.getMessage("Could not process command: /P01",
                          new String[]
                          {
                           ex.getMessage()
                          }));
      _monitor.traceExit("createCommand", ex);
      throw ex;
    }
    
    // Both the deprecated command and its parent are cast to DeprecatedCommand, so a parent of any
    // other type throws ClassCastException.
    Command                         parentCommand =  deprecatedCommand.getParent();
    // Create new command and execute it
    Command replacementCommand = definition.createCommand(
                                                                      deprecatedCommand.getEngine(),
                                                                                      (null != parentCommand
                                                                                         ? ((DeprecatedCommand)parentCommand).getReplacementCommand()
                                                                                         : null),
                                                                      newOperation,
                                                                      newValues);
    
    ((DeprecatedCommand)deprecatedCommand).setReplacementCommand(replacementCommand);
    replacementCommand.execute();
  }

  /**
   * Modifiers are deprecated when preceded by deprecated commands, so this method propagates the new values to the replacement command,
   * and executes the replacement command.
   * @param deprecatedCommand The deprecated command.
   * @param newName The name of the replacement command.
   * @param newOperation The operation of the replacement command.
   * @param newVersion The version of the replacement command.
   * @param newParentName The parent name of the replacement command.
   * @param newValues The values of the replacement command.
   * @throws ImportException In case of execution error.
   */
  protected void  internalExecuteModifierReplacementCommand(
                                                                         Command deprecatedCommand,
                                                                         String newName,
                                                                         Operation newOperation,
                                                                         long newVersion,
                                                                         String newParentName,
                                                                         String[] newValues)
                                                                                          throws ImportException
  {
    if (null == deprecatedCommand)
    {
      throw new IllegalArgumentException();
    }
    
    CommandDefinition         definition = null;
    
    try
    {
      definition = deprecatedCommand.getEngine().getCatalog().getDefinition(
                                                                           newName,
                                                                           newOperation,
                                                                           newVersion,
                                                                           newParentName);
    }
    catch(NoDefinitionFoundException ex)
    {
      _monitor.traceText("Error: couldn't get definition");
      Report.report(
                              deprecatedCommand.getEngine(),
                              "",
                              "",
                              Status.ERROR,
                Report.getMessage("Could not process command: /P01",
                          new String[]
                          {
                           ex.getMessage()
                          }));
      _monitor.traceExit("createCommand", ex);
      throw ex;
    }
    
    // Create modifier replacement command and execute it
    Command replacementCommand = definition.createCommand(
                                                                      deprecatedCommand.getEngine(),
                                                                                      ((DeprecatedCommand)deprecatedCommand).getReplacementCommand(),
                                                                      newOperation,
                                                                      newValues);
    
    replacementCommand.execute();
  }

  /**
   * Returns the command first version in which this definition is applicable.
   * @return The command first version in which this definition is applicable.
   */
  public long getBeginVersion()
  {
    return _beginVersion;
  }
  
  /**
   * Returns the command last version in which this definition is applicable.
   * @return The command last version in which this definition is applicable.
   */
  public long getEndVersion()
  {
    return _endVersion;
  }
  
  /**
   * Returns the set of keywords.
   * @return The set of keywords.
   */
  public Set getKeywords()
  {
    return _keywords;
  }
  
  /**
   * Returns the identifier of the specified command. This identifier is used for reporting.
   * @param command The specified command.
   * @return The identifier of the specified command. This identifier is used for reporting.
   */
  protected abstract String getId(Command command)
                                                  throws ImportException;

  /**
   * Returns the command user's name.
   * @return The command user's name.
   */
  public String getName()
  {
    return _name;
  }

  /**
   * Returns the set of operations.
   * @return The set of operations.
   */
  public Set getOperations()
  {
    return _operations;
  }

  /**
   * Returns the set of accepted parent's names.
   * @return The set of accepted parent's names.
   */
  public Set getParentNames()
  {
    return _parentNames;
  }
  
  /**
   * Gets the value of the specified attribute from the parent command.
   * Note that an exception will be thrown if the value is mandatory and was not found.
   * @param command The command from which we must get the parent command.
   * @param attributeName The attribute name.
   * @return The value of the specified attribute from the specified list of values.
   * @throws IllegalArgumentException If the command is null.
   * @throws DefinitionException If the command of this definition is not this definition (invalid definition). 
   * @throws MissingValueException If the value is mandatory and was not found.
   */
  public String getParentValue(Command command, String attributeName)
                                                      throws ImportException
  {
    return getParentValue(command, attributeName, true);
  }

  /**
   * Gets the value of the specified attribute from the parent command.
   * Note that an exception will be thrown if the value is mandatory and was not found.
   * @param command The command from which we must get the parent command.
   * @param attributeName The attribute name.
   * @param isWithReport Whether report errors or not.
   * @return The value of the specified attribute from the specified list of values.
   * @throws IllegalArgumentException If the command is null.
   * @throws DefinitionException If the command of this definition is not this definition (invalid definition). 
   * @throws MissingValueException If the value is mandatory and was not found.
   */
  public String getParentValue(Command command, String attributeName, boolean isWithReport)
                                                      throws ImportException
  {
    _monitor.traceEntry("getParentValue", new Object[] {command, attributeName});
    
    String      value = null;
    
    // With isWithReport true, the report dereferences the null command and throws
    // NullPointerException instead of the IllegalArgumentException below.
    if (null == command)
    {
      _monitor.traceText("Error: null input command");
      if (isWithReport)
      {
        Report.report(
                          command.getEngine(),
                          getName(),
                          "",
                          Status.ERROR,
                Report.getMessage("Could not process command: Unexpected error"));
      }
      _monitor.traceExit("getParentValue", null);
      throw new IllegalArgumentException("Command must not be null");
    }
    else if (command.getDefinition() != this)
    {
      _monitor.traceText("Error: invalid command definition");
      if (isWithReport)
      {
        Report.report(
                        command.getEngine(),
                        getName(),
                        "",
                        Status.ERROR,
                        Report.getMessage("Could not process command: Unexpected error"));
      }
      _monitor.traceExit("getParentValue", null);
      throw new DefinitionException("Invalid command definition " + command.getDefinition().getName());
    }

    Command        parent = command.getParent();

    // With no parent, null is returned without error, even when the attribute is mandatory on the
    // parent's definition.
    if (null != parent)
    {
      value = parent.getDefinition().getValue(parent, attributeName, isWithReport);
    }
    
    _monitor.traceExit("getParentValue", value);
    
    return value;
  }
  
  /**
   * Gets the value of the specified attribute from the specified command.
   * Note that an exception will be thrown if the value is mandatory and was not found.
   * @param command The command from which we must get the list of attributes.
   * @param attributeName The attribute name.
   * @return The value of the specified attribute of the specified command.
   * @throws IllegalArgumentException If the command is null.
   * @throws MissingValueException If the value is mandatory and was not found.
   */
  public String getValue(Command command, String attributeName) throws ImportException
  {
    return getValue(command, attributeName, true);
  }
  
  /**
   * Gets the value of the specified attribute from the specified command.
   * Note that an exception will be thrown if the value is mandatory and was not found.
   * @param command The command from which we must get the list of attributes.
   * @param attributeName The attribute name.
   * @param isWithReport Whether report errors or not.
   * @return The value of the specified attribute of the specified command.
   * @throws IllegalArgumentException If the command is null.
   * @throws MissingValueException If the value is mandatory and was not found.
   */
  protected String getValue(Command command, String attributeName, boolean isWithReport)
                                                  throws ImportException
  {
    _monitor.traceEntry("getValue", new Object[] {command, attributeName});
    
    String                    value = null;

    // As in getParentValue, reporting on a null command throws NullPointerException before the
    // IllegalArgumentException is reached.
    if (null == command)
    {
      _monitor.traceText("Error: null input command");
      if (isWithReport)
      {
        Report.report(
              command.getEngine(),
                          getName(),
                          "",
                          Status.ERROR,
                Report.getMessage("Could not process command: Unexpected error"));
      }
      _monitor.traceExit("getValue", null);
      throw new IllegalArgumentException("Command must not be null");
    }

    value = getValue(command, command.getValues(), attributeName, isWithReport);
    
    _monitor.traceExit("getValue", value);
    
    return value;
  }
  
  /**
   * Gets the value of the specified attribute from the specified list of values.
   * Note that an exception will be thrown if the value is mandatory and was not found.
   * @param command The command used for reporting.
   * @param values The list of values from which we must get the value.
   * @param attributeName The attribute name.
   * @param isWithReport Whether report errors or not.
   * @return The value of the specified attribute from the specified list of values.
   * @throws IllegalArgumentException If command, values or attribute name is null.
   * @throws MissingValueException If the value is mandatory and was not found.
   */
  private String getValue(Command command, String[] values, String attributeName, boolean isWithReport)
                                                              throws ImportException
  {
    _monitor.traceEntry("getValue", new Object[] {command, values, attributeName});
    
    String            value = null;
    
    if (null == command || null == values || null == attributeName)
    {
      _monitor.traceText("Error: null input command and/or values and/or name");
      _monitor.traceExit("getValue", null);
      throw new IllegalArgumentException((null == command ? "Command" : null == values ? "Values" : "Name") + " must not be null");
    }

    initializeAttributeDefinitions();
    boolean  isFound = false;
    int i = 0;
    // The first attribute with this name is used; addAttributeDefinition keeps names unique.
    for (i = 0; !isFound  &&  i < _lstAttributeDefinition.size(); ++i)
    {
      CommandAttributeDefinition   definition = (CommandAttributeDefinition)_lstAttributeDefinition.get(i);
      
      if (!definition.getName().equals(attributeName))
      {
        continue;
      }
      // A value list shorter than the attribute list leaves value null for trailing attributes.
      if (i < values.length)
      {
        value = values[i];
       }

      // An empty value is treated like a missing one.
      if ((null == value || 0 >= value.length()) && definition.isMandatory())
      {
        if (isWithReport)
        {
          Report.report(
                              command.getEngine(),
                              getName(),
                                  getId(command),
                                  Status.ERROR,
                        Report.getMessage("Could not parse command: Missing value for attribute '/P01'",
                                  new String[] {
                                                Report.getAttributeMessage(attributeName)
                                               }));
        }
        _monitor.traceExit("getValue", null);
        throw new MissingValueException("Unvaluated mandatory attribute " + definition.getName());
      }

      if (null != value && 0 < value.length())
      {
        // Non-case-sensitive values are returned upper-cased, so callers compare against
        // upper-case constants.
        if(!definition.isCaseSensitive())
        {
          value = value.toUpperCase();
        }
      }
      else
      {
        // Empty optional values come back as null, never as "".
        value = null;
      }
      isFound = true;
      break;
    }

    // An unknown attribute name always throws MissingValueException, whether or not it is
    // mandatory.
    if (!isFound)
    {
      _monitor.traceText("Error: value not found");
      if (isWithReport)
      {
        Report.report(
            command.getEngine(),
            getName(),
                getId(command),
                Status.ERROR,
                Report.getMessage("Could not parse command: Could not get value of attribute '/P01'",
                new String[] {Report.getAttributeMessage(attributeName)}));
      }
      _monitor.traceExit("getValue", null);
      throw new MissingValueException("No value found for attribute " + attributeName);
    }

    _monitor.traceExit("getValue", value);
    
    return value;
  }
  
  /**
   * Whether the command definition has parent or not.
   * @return Whether the command definition has parent or not.
   */
  public boolean hasParent() throws ImportException
  {
    return null != getParentNames();
  }

  /**
   * Validates the keywords, versions, operations and parent names of this definition.
   * @throws IllegalArgumentException If keywords and/or operations are empty or invalid, if begin version is greater than end version,
   *                                  or if parent names are invalid or don't match the operations.
   */
  private void initialize()
  {
    _monitor.traceEntry("initialize", null);
    // Enforces: at least one keyword and operation, begin <= end, no null operation, parent names
    // non-empty, not blank and not this command's own name, and parents given exactly when ADD or
    // REMOVE is allowed.
    if (   0 >= _keywords.size()
        || _beginVersion > _endVersion
        || 0 >= _operations.size()
        || _operations.contains(null)
        || (   null != _parentNames
            && (   0 >= _parentNames.size()
                || _parentNames.contains(null)
                || _parentNames.contains("")
                || _parentNames.contains(_name)))
        || (    (   _operations.contains(Operation.ADD)
                 || _operations.contains(Operation.REMOVE))
                && null == _parentNames)
        || (   !_operations.contains(Operation.ADD)
            && !_operations.contains(Operation.REMOVE)
            && null != _parentNames))
    {
      _monitor.traceExit("initialize", null);
      throw new IllegalArgumentException("Invalid keyword(s), operation(s) and/or parent name(s)");
    }
    
    _monitor.traceExit("initialize", null);
  }
  
  /**
   * Initializes the attribute definitions according to the internal specific attribute definitions.
   * Calls internalInitializeAttributeDefinitions() for this purpose.
   */
  protected void initializeAttributeDefinitions()
                                                  throws ImportException
  {
    // Runs the subclass fill only once; the list is created first so addAttributeDefinition can
    // append to it.
    if (null == _lstAttributeDefinition)
    {
      _lstAttributeDefinition = new ArrayList();
    
      internalInitializeAttributeDefinitions();
    }
  }
  
  /**
   * Constructs a new command of this type using specified parent, operation and values.
   * @param engine The import engine that uses this command definition.
   * @param parent Parent of the new command.
   * @param operation Operation of the new command.
   * @param checkedValues Values of the new command. These values are already checked for this definition.
   * @return A new command of this type using specified parent, operation and values.
   */
  protected Command internalCreateCommand(
                                                              ImportEngine engine,
                          Command parent,
                                              Operation operation,
                                              String[] checkedValues)
  {
    _monitor.traceEntry("internalCreateCommand", new Object[] {engine, parent, operation, checkedValues});

    Command   command = new Command(engine, this, parent, operation, checkedValues);
    
    _monitor.traceExit("internalCreateCommand", command);
    
    return command;
  }

  /**
   * Execute the specified command. Implemented by child classes that deal with custom commands.
   * @param command Command that this definition must execute.
   */
  protected abstract void internalExecuteCommand(Command command)
                                                                 throws ImportException;
  
  /**
   * Initializes the definition's attribute definitions.
   * <br>Written by subclasses (overloading this method) to fill the attribute definitions list.
   */
  protected abstract void internalInitializeAttributeDefinitions()
                                                                 throws ImportException;
  
  /**
   * Preloads specified command typing data, in order to find unresolved symbolic links.
   * @param command Command to be loaded.
   */
  protected void internalPreloadCommand(Command command)
                                                        throws ImportException
  {
    if (null == command)
    {
      throw new IllegalArgumentException("Command must not be null");
    }
  }
  
  /**
   * Whether this definition is applicable or not for the specified operation and command's parent.
   * @param operation Operation to be checked.
   * @param parentName Parent's name to be checked (may be null).
   * @return Whether this definition is applicable for the specified operation and parent or not.
   */
  public boolean isApplicable(
                                                                 Operation operation,
                                             String parentName)
  {
    // The constructor guarantees at least one keyword, so next() cannot fail; the end version
    // always lies within the range.
    return isApplicable((String)_keywords.iterator().next(), operation, _endVersion, parentName);
  }
  
  
  /**
   * Whether this definition is applicable or not for the specified keyword, operation, version and command's parent.
   * @param keyword Keyword to be checked.
   * @param operation Operation to be checked.
   * @param version Version to be checked.
   * @param parentName Parent's name to be checked (may be null).
   * @return Whether this definition is applicable for the specified keyword, operation, version and parent or not.
   */
  protected boolean isApplicable(
                                                                 String keyword,
                                                                 Operation operation,
                                                                 long version,
                                                                 String parentName)
  {
    boolean         isApplicable = false;
    
    // Parent name matters only when ADD or REMOVE is allowed; then a parent must be given exactly
    // when parent names are defined, and be one of them.
    if (   _keywords.contains(keyword)
        && _operations.contains(operation)
        && (   (   !_operations.contains(Operation.ADD)
                && !_operations.contains(Operation.REMOVE))
            || (    ((null == _parentNames  &&  null == parentName)  ||  (null != _parentNames  &&  null != parentName  &&  _parentNames.contains(parentName)))))
        && _beginVersion <= version
        && version <= _endVersion)
    {
      isApplicable =  true;            
    }
    return isApplicable;
  }
  
  /**
   * Whether 'null' value is ignored for this command and its attributes or not.
   * @return Whether 'null' value is ignored for this command and its attributes or not.
   */
  public boolean isIgnoreNull()
  {
    return _isIgnoreNull;
  }

  /**
   * Whether separator is ignored for this command and its attributes or not.
   * @return Whether separator is ignored for this command and its attributes or not.
   */
  public boolean isIgnoreSeparator()
  {
    return _isIgnoreSeparator;
  }
  
  /**
   * Whether if this command definition is newer than another or not.
   * @return Whether if this command definition is newer than another or not.
   * @throws DefinitionException If both definitions have overlapping versions range OR if both definitions are not compatible.
   * @throws IllegalArgumentException If input definition is null.
   */
  public boolean isNewer(CommandDefinition definition)
                                                      throws ImportException
  {
    _monitor.traceEntry("isNewer", new Object[] {definition});
    
    boolean         newer = false;
    
    if (null == definition)
    {
      _monitor.traceExit("isNewer", null);
      throw new IllegalArgumentException("Definition must not be null");
    }
    
    // Compatibility is checked first so only definitions competing for the same keyword, operation
    // and parent are version-ordered.
    if (!compare(definition))
    {
      _monitor.traceText("Error: incompatible definitions [" + getName() + "] and [" + definition.getName() + "]");
      _monitor.traceExit("isNewer", null);
      throw new DefinitionException("Incompatible definitions " + getName() + " and " + definition.getName());
    }
    
    newer = compareVersion(definition);

    _monitor.traceExit("isNewer", newer);
    
    return newer;
  }

  /**
   * Preloads specified command typing data, in order to find unresolved symbolic links.
   * @param command Command to be loaded.
   */
  public void preloadCommand(Command command)
                                             throws ImportException
  {
    
    if (null != command)
    {
      internalPreloadCommand(command);
    }
    else
    {
      throw new IllegalArgumentException("Command must not be null");
    }
  }
  
  /**
   * Sets the first version in which this definition is applicable.
   * @param beginVersion The first version in which this definition is applicable.
   */
  protected void setBeginVersion(long beginVersion)
  {
    // No check against the end version is made here; the begin <= end rule is only enforced in the
    // constructor.
    _beginVersion = beginVersion;
  }
  
  /**
   * Sets the last version in which this definition is applicable.
   * @param endVersion The last version in which this definition is applicable.
   */
  protected void setEndVersion(long endVersion)
  {
    _endVersion = endVersion;
  }

  /**
   * Sets whether 'null' value is ignored for this command and its attributes or not.
   * @param ignoreNull Whether 'null' value is ignored for this command and its attributes or not.
   */
  protected void setIgnoreNull(boolean ignoreNull)
  {
    _isIgnoreNull = ignoreNull;
  }
    
  /**
   * Sets whether separator is ignored for this command and its attributes or not.
   * @param ignoreSeparator Whether separator is ignored for this command and its attributes or not.
   */
  protected void setIgnoreSeparator(boolean ignoreSeparator)
  {
    _isIgnoreSeparator = ignoreSeparator;
  }

}
