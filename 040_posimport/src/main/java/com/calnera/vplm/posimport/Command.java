package com.calnera.vplm.posimport;

import com.lanvebex.plmsecurity.util.Logger;
import com.calnera.vplm.posimpexp.Operation;

import java.util.Set;

/**
 * One parsed input line: its definition, operation, values, source line number and the object it
 * creates, linked to the parent command for hierarchy checks.
 */
public class Command {
	
	// Logger related variable 
	protected static Logger _monitor = Logger.getLogger("Command");
	private ImportEngine _engine     = null;
	private Command _parent          = null;
	private Object _object           = null;
	private CommandDefinition _definition;
	private Operation _operation     = null;
	private int _lineNumber          = 0;
	private String[] _values         = new String[0];
    /**
     * Constructor
     * 
     * @parameter paramEngine
     *      the executing player
     * @parameter paramDefinition
     *      the definition to follow in order to process the command
     * @parameter paramParent
     *      the previously executed command which holds the objec in which
     *      the created object will be attached to
     * @parameter paramOperation
     *      the action to perform on the object  
     * @parameter paramValues
     *      the set of values attached to the command
     */
	public Command(ImportEngine paramEngine,CommandDefinition paramDefinition,Command paramParent,Operation paramOperation,String[] paramValues)
	{
		_monitor.traceEntry("Command",new Object[]{paramEngine,paramDefinition,paramParent,paramOperation,paramValues});
		// Parent and operation may be null here; a null parent means a top-level command, while
		// the operation is checked later in initialize.
		if ((paramEngine==null) || (paramDefinition==null) || (paramValues==null))
		{
			_monitor.traceText("Error: null input definition and/or values");
			_monitor.traceExit("Command",null);
			throw new IllegalArgumentException((paramEngine==null? "Engine":(paramDefinition==null? "Definition":"Values")) + " must not be null");
		}
		_engine      = paramEngine;
		_parent      = paramParent;
		_definition  = paramDefinition;
		_operation   = paramOperation;
		// The line number is read from the engine's environment at construction, so a command must
		// be built while the reader is still on its line.
		_lineNumber  = paramEngine.getEnvironment().getLineNumber();
		// The values are copied so later changes to the caller's array do not affect this command.
		_values      = new String[paramValues.length];
		System.arraycopy(paramValues,0,_values,0,paramValues.length);
		
		// Performs some initialization
		initialize();
		_monitor.traceExit("Command",this);
	}
	
	/**
     * Method used to execute the command
     * 
     * @exception ImportException
     *      when something occurs during the command execution
     */
	public void execute() throws ImportException
	{
		_monitor.traceEntry("execute",null);
		// Execution is delegated to the definition, which may call setObject so that child
		// commands can reach this result through getParentObject.
		_definition.executeCommand(this);
		_monitor.traceExit("execute",null);
	}
	
	/**
	 * Returns the definition associated to the command
	 * 
	 * @return the command definition
	 */
	public CommandDefinition getDefinition()
	{
		return _definition;
	}
	
	/**
	 * Returns the engine associated to the command
	 * 
	 * @return the engine 
	 */
	public ImportEngine getEngine()
	{
		return _engine;
	}
	
	/**
	 * Returns the parent command associated to the current
	 * command
	 * 
	 * @return the parent command
	 */
	public Command getParent()
	{
		_monitor.traceEntry("getParent",null);
		_monitor.traceExit("getParent",_parent);
		return _parent;
	}
	
	/**
	 * Returns the object attached to the parent command
	 * 
	 * @return the parent command's object, or null if there is no parent
	 */
	public Object getParentObject()
	{
		_monitor.traceEntry("getParentObject",null);
		Object returnValue = null;
		
		// If a parent command exists, return it's associated object
		if (_parent!=null)
		{
			// A child built before its parent has run setObject gets null here.
			returnValue = _parent.getObject();
		}
		
		// End method
		_monitor.traceExit("getParentObject",returnValue);
		return returnValue;
	}
	
	
	/**
	 * Returns the object associated the command
	 * 
	 * @return the object  
	 */
	public Object getObject()
	{
		_monitor.traceEntry("getObject",null);
		_monitor.traceExit("getObject",_object);
		return _object;
	}
	
	/**
	 * Returns the line number of the input file
	 * at which the command was found
	 * 
	 * @return the line number
	 */
	public int getLineNumber()
	{
		return _lineNumber;
	}
	
	
	/**
	 * Returns the name of the definition
     * 
     * @return the definition name
     */
	public String getName()
	{
		return _definition.getName();
	}
	
	/**
	 * Returns the operation associated to the command
	 * 
	 * @return the operation
	 */
	public Operation getOperation()
	{
		return _operation;
	}
	
	/**
	 * Returns the parent names associated to the definition
	 * 
	 * @return the parent names
	 */
	public Set getParentNames()
	{
		return _definition.getParentNames();
	}
	
	/**
	 * Returns the command value associated to an attribute/field
	 * name
	 * 
	 * @param paramName
	 *      the name of the attribute/field whose value is returned
	 * @return the command value
	 */
	public String getValue(String paramName) throws ImportException
	{
		// The definition maps the attribute name onto this command's positional values.
		return _definition.getValue(this,paramName);
	}
	
	
	/**
	 * Returns all values associated to the command
	 * 
	 * @return a copy of the command values
	 */
	public String[] getValues()
	{
		// Allocate the new array
		String[] returnArray = new String[_values.length];
		
		// Copy elements
		System.arraycopy(_values,0,returnArray,0,_values.length);
		
		// Returns the new array
		return returnArray;
	}
	
	/**
	 * initialize the command. Checks the operation and
	 * parent's compatibility with the command definition
	 * 
	 * @exception IllegalArgumentException
	 *      when operation or definition's parent is not compatible
	 */
	private void initialize()
	{
		_monitor.traceEntry("Command",null);
		Object tmpObject         = null;
		Command tmpParent        = null;
		Set tmpParentNames       = null;
		
		// Checks parameters
		if ((!_definition.getOperations().contains(_operation)) || (((tmpParent = getParent())!=null) && (((tmpParentNames = _definition.getParentNames())==null) || (!tmpParentNames.contains(tmpParent.getName())))))
		{
			_monitor.traceText("Error: null input operation and/or parent");
			_monitor.traceExit("Command",null);
			// When both operation and parent are wrong, only the operation is named in the
			// message.
			throw new IllegalArgumentException("Invalid " + (!_definition.getOperations().contains(_operation)? "operation" : "parent name"));
		}
		
		// Ends method
		_monitor.traceExit("Command",null);
	}
	
	/**
     * Preload object attached to the command so 
     * that the objects will be modifiable by this command
     * 
     * @exception ImportException
     *      when something occurs during the command execution
     *      
     * @monitor
     *      No monitoring performed on this method
     */
	public void preload() throws ImportException
	{
		// The definition performs the preload for this command.
		_definition.preloadCommand(this);
	}
	
	/**
	 * Associates an instance to the command
	 * 
	 * @param paramObject
	 *      the object to attach to the command
	 */
	public void setObject(Object paramObject)
	{
		_monitor.traceEntry("setObject",new Object[]{paramObject});
		// A null object is refused, so once set, getObject never goes back to null.
		if (paramObject==null)
		{
			_monitor.traceText("Error: null input object");
			_monitor.traceExit("setObject",null);
			throw new IllegalArgumentException("Object must not be null");
		}
		_object  = paramObject;
		
		// Ends method
		_monitor.traceExit("setObject",null);
	}
}
