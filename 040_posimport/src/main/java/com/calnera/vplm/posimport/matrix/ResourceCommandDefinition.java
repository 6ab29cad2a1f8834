/*
 * Defines the import commands that manage resource tables. A create/update command and a delete
 * command are both named "resource", with keywords RESOURCE and RSC, and two "attribute"
 * subcommands (ADD and REMOVE) run under a resource parent. Each command reads its customization,
 * type, optional separator and the identifier attribute and value lists. It builds a search filter
 * whose PLM type is "customization/type" plus one attribute/value pair per identifier, and
 * searches through the resource manager. Every failure is reported with ERROR status and rethrown
 * as an ExecutionException that carries the original message.
 */
package com.calnera.vplm.posimport.matrix;

import com.lanvebex.pos.resource.interfaces.IPLMxPosAbstractTable;
import com.lanvebex.pos.resource.interfaces.IPLMxPosEntity;
import com.lanvebex.pos.resource.interfaces.IPLMxPosResourceManager;
import com.lanvebex.pos.resource.interfaces.PLMxPosFilter;
import com.lanvebex.pos.resource.interfaces.PLMxPosManagerAccess;
import com.calnera.vplm.posimpexp.Operation;
import com.calnera.vplm.posimpexp.util.Status;
import com.calnera.vplm.posimport.Command;
import com.calnera.vplm.posimport.CommandDefinition;
import com.calnera.vplm.posimport.ExecutionException;
import com.calnera.vplm.posimport.ImportException;
import com.calnera.vplm.posimport.util.Report;
import com.calnera.vplm.posmodel.VPLMAdminUtil;

import java.util.Hashtable;

import matrix.db.Context;
import matrix.util.MatrixException;
import matrix.util.StringList;

/**
 * Reprensents a Resource command 
 * 
 */
public class ResourceCommandDefinition extends ObjectCommandDefinition
{
	//
	// Commands related constants
	//
	public static final String COMMAND_RESOURCE             = "resource";
	/**
	 * Built from COMMAND_RESOURCE, so its value is "resource.attribute".
	 */
	public static final String COMMAND_RESOURCEATTRIBUTE    = COMMAND_RESOURCE + ".attribute";

	//
	// Command keywords related constants
	//
	public static final String KEYWORD_RESOURCE_1      = "RESOURCE";
	/**
	 * Both keywords are passed to the create/update and delete constructors, so either spelling
	 * selects a resource command; the operation chooses between the two definitions.
	 */
	public static final String KEYWORD_RESOURCE_2      = "RSC";

	//
	// Command attributes related constants	
	//	
	public static final String ATTRIBUTE_RESOURCE_CUSTO                   = COMMAND_RESOURCE + ".custo";
	/**
	 * Every attribute key has the "resource." prefix, e.g. this one is "resource.type".
	 */
	public static final String ATTRIBUTE_RESOURCE_TYPE                     = COMMAND_RESOURCE + ".type";
	public static final String ATTRIBUTE_RESOURCE_SEPARATOR                = COMMAND_RESOURCE + ".separator";
	public static final String ATTRIBUTE_RESOURCE_IDENTIFIERATTRIBUTES     = COMMAND_RESOURCE + ".identifierattributes";
	public static final String ATTRIBUTE_RESOURCE_IDENTIFIERVALUES         = COMMAND_RESOURCE + ".identifiervalues";

	//
	// Command attribute values related constants	
	//	
	public static final String VALUE_RESOURCE_CUSTO_PNOTABLEDS             = "PnOTableDS";
	/**
	 * Together with PnOTableDS, this is one of the two customization names that the execute
	 * methods refuse unless a JVM system property enables them.
	 */
	public static final String VALUE_RESOURCE_PNOTABLE_ADMIN               = "PLMPosAdminTable";
	/**
	 * Used when the separator attribute is missing or empty, so identifiers "A,B" split into two
	 * items.
	 */
	public static final String VALUE_RESOURCE_SEPARATOR_COMMA              = ",";
	
	
    /**
	 * A command definition used to create or update a resource
	 * The customization and the type are always required, and are used to generate type name: [CUSTO]/[TYPE]
	 * The identifier attributes and values are required
	 * They have to be in the same number and are separated using specified separator (comma by default)
	 */
	public static class CreateUpdateResourceCommandDefinition extends MatrixCommandDefinition
	{
		/**
		 * Registers CREATEUPDATE as its only operation; its fourth argument is null, while the
		 * attribute subcommands pass an array holding COMMAND_RESOURCE there.
		 */
		public CreateUpdateResourceCommandDefinition()
		{
			super(ResourceCommandDefinition.COMMAND_RESOURCE,
				  new String[]
				  {
					 ResourceCommandDefinition.KEYWORD_RESOURCE_1,
					 ResourceCommandDefinition.KEYWORD_RESOURCE_2
				  },
				  new Operation[]
				  {
					 Operation.CREATEUPDATE
				  },
				  null);
			setBeginVersion(210);
		}
		protected void internalInitializeAttributeDefinitions() throws ImportException 
		{
			// The separator is the only definition whose second flag is false, matching the
			// execute code, which falls back to a comma when it is absent.
			addAttributeDefinition(ResourceCommandDefinition.ATTRIBUTE_RESOURCE_CUSTO, true, null, true);
			addAttributeDefinition(ResourceCommandDefinition.ATTRIBUTE_RESOURCE_TYPE, true, null, true);
			addAttributeDefinition(ResourceCommandDefinition.ATTRIBUTE_RESOURCE_SEPARATOR, false, null, true);
			addAttributeDefinition(ResourceCommandDefinition.ATTRIBUTE_RESOURCE_IDENTIFIERATTRIBUTES, true, null, true);
			addAttributeDefinition(ResourceCommandDefinition.ATTRIBUTE_RESOURCE_IDENTIFIERVALUES, true, null, true);
		}
		protected String getId(Command command) throws ImportException 
		{
			// The raw identifier values string, e.g. "A1,B2", labels every Report line this
			// definition writes.
			return getValue(command, ResourceCommandDefinition.ATTRIBUTE_RESOURCE_IDENTIFIERVALUES, false);
		}
		protected void internalExecuteCommand(Command command) throws ImportException 
		{
			_monitor.traceEntry("internalExecuteCommand", 
								new Object[] 
								{ 
								   command 
								});

			//
			// Checks
			//
			if (command == null) 
			{
				Report.report(command.getEngine(), 
							  getName(), 
							  getId(command), 
							  Status.ERROR, 
							  Report.getMessage("Could not process command: Unexpected error"));
				throw new IllegalArgumentException("Command must not be null");
			}
		
			//
			// Get attribute values
			//
			String customization = getValue(command, ResourceCommandDefinition.ATTRIBUTE_RESOURCE_CUSTO);		
			String type = getValue(command, ResourceCommandDefinition.ATTRIBUTE_RESOURCE_TYPE);
			String separator = getValue(command, ResourceCommandDefinition.ATTRIBUTE_RESOURCE_SEPARATOR);
			// A null or empty separator becomes ",", so a command can give "X,Y" identifiers
			// without naming a separator.
			if (separator == null || separator.length() == 0)
			{
				separator = ResourceCommandDefinition.VALUE_RESOURCE_SEPARATOR_COMMA;
			}
			String listIdentifierAttributes = getValue(command, ResourceCommandDefinition.ATTRIBUTE_RESOURCE_IDENTIFIERATTRIBUTES);
			String listIdentifierValues = getValue(command, ResourceCommandDefinition.ATTRIBUTE_RESOURCE_IDENTIFIERVALUES);			
		
			_monitor.traceText("Custo = [" + customization + "]");
			_monitor.traceText("Type = [" + type + "]");
			_monitor.traceText("Separator = [" + separator + "]");
			_monitor.traceText("Identifier attributes = [" + listIdentifierAttributes + "]");
			_monitor.traceText("Identifier values = [" + listIdentifierValues + "]");
		
			//
			// Process command arguments
			//
			try 
			{			
				//
				// Check customization in DS code
				//
				if (customization.equals(ResourceCommandDefinition.VALUE_RESOURCE_CUSTO_PNOTABLEDS) ||
					customization.equals(ResourceCommandDefinition.VALUE_RESOURCE_PNOTABLE_ADMIN))
				{
					// The PnOTableDS and PLMPosAdminTable customizations are refused unless the
					// JVM system property com.calnera.vplmposimport.allowdscusto is exactly
					// "true"; any other value, or no value, rejects the command.
					if ("true".equals(System.getProperty("com.calnera.vplmposimport.allowdscusto")) == false)
					{
						_monitor.traceText("Error: unauthorized customization " + customization);
						throw new ExecutionException("Unauthorized customization " + customization);
					}
				}
				
				//
				// Identifier attributes/values check
				//
				StringList listAttributes = VPLMAdminUtil.split(listIdentifierAttributes, separator);
				StringList listValues = VPLMAdminUtil.split(listIdentifierValues, separator);
				if (0 >= listAttributes.size() ||
					listAttributes.size() != listValues.size())
				{
					_monitor.traceText("Error: incorrect number of identifier attributes and/or values");
					throw new ExecutionException("Incorrect number of identifier attributes and/or values");
				}
			
				//
				// Search for an existing resource table
				//
		        Context context = command.getEngine().getContext();
				IPLMxPosAbstractTable table = null;
		        PLMxPosFilter filter = new PLMxPosFilter();
		        // For example, customization "MyCusto" and type "Table" produce the PLM type
		        // "MyCusto/Table".
		        filter.setPLMType(customization + "/" + type);
		        // Pairs attribute i with value i, which relies on the equal-count check above.
		        for (int i = 0; i < listAttributes.size(); i++)
		        {
	                filter.setAttributeValue(listAttributes.get(i), listValues.get(i));				
		        }

		        IPLMxPosResourceManager resourceManager = PLMxPosManagerAccess.getResourceManager();

		        // A null result means no match and leads to creation, and a single element means
		        // the table exists. Any other result, such as an empty array or several matches,
		        // falls to the error branch.
		        IPLMxPosEntity[] entities = resourceManager.search(context, filter);
		        if (entities == null)
		        {
		        	//
		        	// Create object
		        	//
        			Hashtable resourceFields = new Hashtable(listAttributes.size());
        			for (int i = 0; i < listAttributes.size(); i++)
        			{
        				resourceFields.put(listAttributes.get(i), listValues.get(i));
        			}
        			Object resourceTable = resourceManager.createResourceTable(context, customization, resourceFields);
        			if (resourceTable == null)
        			{
        				// Thrown inside the try, so the catch below turns it into an ERROR report
        				// and an ExecutionException.
        				throw new MatrixException("Couldn't create resource table for " + customization + "." + listIdentifierValues);
        			}
        			// Commits the creation and at once opens a new transaction, so the context has
        			// an open transaction for the search that follows and for later commands.
        			context.commit();
        			context.start(true);
        			
					//
					// Now find the created table in order to return it
					//
        			table = (IPLMxPosAbstractTable)resourceManager.search(context, filter)[0];			
        			
			        Report.report(command.getEngine(),
								  getName(),
			              		  getId(command),
			              		  Status.OK,
			              		  Report.getMessage("Created"));
					_monitor.traceExit("internalExecuteCommand", table);
					
				}
				else if (entities != null && entities.length == 1)
				{
					// An existing table is not compared or modified; it is only reported as INFO
					// "Unchanged" and handed back through the command.
					table = (IPLMxPosAbstractTable)entities[0];
					
					if (table != null)
					{
						_monitor.traceObject("Table", table);
						
						//
				        // Object cannot be modified, report an unchanged professional object
				        //
				        Report.report(command.getEngine(),
										  getName(),
				          		    	  getId(command),
				          		    	  Status.INFO,
				          		    	  Report.getMessage("Unchanged"));
						_monitor.traceExit("internalExecuteCommand", table);
					}
					else
					{
						_monitor.traceText("Couldn't get resource table object");		        	
						throw new ExecutionException("Couldn't get resource table object");
					}
				}
				else
				{
					_monitor.traceText("Couldn't get resource table object");		        	
					throw new ExecutionException("Couldn't get resource table object");
				}
				
				// Stores the table on the command. It is reached only from the create and found
				// branches, because every other branch throws.
				command.setObject(table);
			} 
			catch (Exception e) 
			{
				// Every failure in the try, including the ExecutionExceptions thrown above, ends
				// here. Its message replaces /P01 in the report, and it is rethrown as a new
				// ExecutionException carrying only that message.
				_monitor.traceText("Error: couldn't create/update resource: " + e.getMessage());

	        	Report.report(command.getEngine(), 
						      getName(),
	                    	  getId(command),
	                    	  Status.ERROR,
	                    	  Report.getMessage("Could not create or update object: /P01", new String [] { e.getMessage() }));
    			_monitor.traceExit("internalExecuteCommand", null);
				throw new ExecutionException(e.getMessage());
			}

			// The normal path also traces an exit value of null, after the branch above has
			// already traced the table.
			_monitor.traceExit("internalExecuteCommand", null);
		
			return;
		}
	}

	/**
	 * A command definition used to delete a resource
	 */
	public static class DeleteResourceCommandDefinition extends MatrixCommandDefinition
	{
		/**
		 * Same name and keywords as the create/update definition, but registered for DELETE only,
		 * so the operation decides which definition runs.
		 */
		public DeleteResourceCommandDefinition()
		{
			super(ResourceCommandDefinition.COMMAND_RESOURCE,
				  new String[]
				  {
					 ResourceCommandDefinition.KEYWORD_RESOURCE_1,
					 ResourceCommandDefinition.KEYWORD_RESOURCE_2
				  },
				  new Operation[]
				  {
					 Operation.DELETE
				  },
				  null);
			setBeginVersion(210);
		}
		protected void internalInitializeAttributeDefinitions() throws ImportException 
		{
			// The attribute definitions are the same as for create/update, so a delete command
			// must give the full identifier set to find its table.
			addAttributeDefinition(ResourceCommandDefinition.ATTRIBUTE_RESOURCE_CUSTO, true, null, true);
			addAttributeDefinition(ResourceCommandDefinition.ATTRIBUTE_RESOURCE_TYPE, true, null, true);
			addAttributeDefinition(ResourceCommandDefinition.ATTRIBUTE_RESOURCE_SEPARATOR, false, null, true);
			addAttributeDefinition(ResourceCommandDefinition.ATTRIBUTE_RESOURCE_IDENTIFIERATTRIBUTES, true, null, true);
			addAttributeDefinition(ResourceCommandDefinition.ATTRIBUTE_RESOURCE_IDENTIFIERVALUES, true, null, true);
		}
		protected String getId(Command command) throws ImportException 
		{
			return getValue(command, ResourceCommandDefinition.ATTRIBUTE_RESOURCE_IDENTIFIERVALUES, false);
		}
		protected void internalExecuteCommand(Command command) throws ImportException 
		{
			_monitor.traceEntry("internalExecuteCommand", 
								new Object[] 
								{ 
								   command 
								});
		   
			//
			// Checks
			//
			if (command == null) 
			{
				Report.report(command.getEngine(), 
										  getName(), 
										  getId(command), 
										  Status.ERROR, 
										  Report.getMessage("Could not process command: Unexpected error"));
				throw new IllegalArgumentException("Command must not be null");
			}

			//
			// Get attribute values
			//
			String customization = getValue(command, ResourceCommandDefinition.ATTRIBUTE_RESOURCE_CUSTO);
			String type = getValue(command, ResourceCommandDefinition.ATTRIBUTE_RESOURCE_TYPE);
			String separator = getValue(command, ResourceCommandDefinition.ATTRIBUTE_RESOURCE_SEPARATOR);
			if (separator == null || separator.length() == 0)
			{
				separator = ResourceCommandDefinition.VALUE_RESOURCE_SEPARATOR_COMMA;
			}
			String listIdentifierAttributes = getValue(command, ResourceCommandDefinition.ATTRIBUTE_RESOURCE_IDENTIFIERATTRIBUTES);
			String listIdentifierValues = getValue(command, ResourceCommandDefinition.ATTRIBUTE_RESOURCE_IDENTIFIERVALUES);			
		
			_monitor.traceText("Custo = [" + customization + "]");
			_monitor.traceText("Type = [" + type + "]");
			_monitor.traceText("Separator = [" + separator + "]");
			_monitor.traceText("Identifier attributes = [" + listIdentifierAttributes + "]");
			_monitor.traceText("Identifier values = [" + listIdentifierValues + "]");
		
			//
			// Process command
			//
			try 
			{		
				//
				// Check customization in DS code
				//
				if (customization.equals(ResourceCommandDefinition.VALUE_RESOURCE_CUSTO_PNOTABLEDS) ||
					customization.equals(ResourceCommandDefinition.VALUE_RESOURCE_PNOTABLE_ADMIN))
				{
					// The same gate as in create/update: the two protected customizations pass
					// only when that system property is the string "true".
					if ("true".equals(System.getProperty("com.calnera.vplmposimport.allowdscusto")) == false)
					{
						_monitor.traceText("Error: unauthorized customization " + customization);
						throw new ExecutionException("Unauthorized customization " + customization);
					}
				}

				//
				// Identifier attributes/values check
				//
				StringList listAttributes = VPLMAdminUtil.split(listIdentifierAttributes, separator);
				StringList listValues = VPLMAdminUtil.split(listIdentifierValues, separator);
				if (0 >= listAttributes.size() ||
					listAttributes.size() != listValues.size())
				{
					_monitor.traceText("Error: incorrect number of identifier attributes and/or values");
					throw new ExecutionException("Incorrect number of identifier attributes and/or values");
				}
			
				//
				// Search for an existing resource table
				//
		        Context context = command.getEngine().getContext();
				IPLMxPosAbstractTable table = null;
		        PLMxPosFilter filter = new PLMxPosFilter();
		        filter.setPLMType(customization + "/" + type);
		        for (int i = 0; i < listAttributes.size(); i++)
		        {
	                filter.setAttributeValue(listAttributes.get(i), listValues.get(i));				
		        }

		        IPLMxPosResourceManager resourceManager = PLMxPosManagerAccess.getResourceManager();

		        // Deletion goes ahead only when the search returns exactly one entity.
		        IPLMxPosEntity[] entities = resourceManager.search(context, filter);
		        if (entities != null && entities.length == 1)
		        {
					table = (IPLMxPosAbstractTable)entities[0];
					
					if (table != null)
					{						
			        	//
			        	// Delete object
			        	//
				        resourceManager.deleteResourceTable(context, table);
	        			
				        Report.report(command.getEngine(),
									  getName(),
				              		  getId(command),
				              		  Status.OK,
				              		  Report.getMessage("Deleted"));
						_monitor.traceExit("internalExecuteCommand", table);
					}
					else
					{
						_monitor.traceText("Couldn't get resource table object");		        	
						throw new ExecutionException("Couldn't get resource table object");
					}
				}
				else
				{
					// A non-null array with zero or several entries gives "Couldn't get", while a
					// null result gives "Couldn't find" along with the identifier values.
					if (entities != null)
					{
						_monitor.traceText("Couldn't get resource table object");		        	
						throw new ExecutionException("Couldn't get resource table object");
					}
					else
					{
						//
						// No resource table was found
						//
						_monitor.traceText("Couldn't find resource table [" + listIdentifierValues + "]");		        	
						throw new ExecutionException("Couldn't find resource table " + listIdentifierValues);
					}
				}
			} 	
			catch (Exception e) 
			{
				// Reports the failure with the message substituted for /P01 and rethrows it as an
				// ExecutionException.
				_monitor.traceText("Error: couldn't delete resource: " + e.getMessage());
	        	
	        	Report.report(command.getEngine(), 
						      getName(), 
	                    	  getId(command), 
	                    	  Status.ERROR, 
	                    	  Report.getMessage("Could not delete object: /P01", new String [] { e.getMessage() }));
    			_monitor.traceExit("internalExecuteCommand", null);
				throw new ExecutionException(e.getMessage());
			}

			_monitor.traceExit("internalExecuteCommand", null);
		}
	}

	/**
	 * A command definition used to add an attribute value on a resource
	 */
	public static class AddObjectAttributeCommandDefinition extends MatrixCommandDefinition
	{
		/**
		 * An "attribute" command with keyword ATTRIBUTE and operation ADD. The array holding
		 * COMMAND_RESOURCE ties it to a resource command, whose values it reads through getParent.
		 */
		public AddObjectAttributeCommandDefinition()
		{
			super("attribute",
				  new String[]
				  {
					 "ATTRIBUTE"
				  },
				  new Operation[]
				  {
					 Operation.ADD
				  },
				  new String[]
				  {
					 COMMAND_RESOURCE
				  });
		}
		protected void internalInitializeAttributeDefinitions() throws ImportException 
		{
			// Both the attribute name and its value are required; the name also serves as the
			// report identifier.
			addAttributeDefinition("name", true, null, true);
			addAttributeDefinition("value", true, null, true);
		}
		protected String getId(Command command) throws ImportException 
		{
			return getValue(command, "name", false);
		}
		protected void internalExecuteCommand(Command command) throws ImportException 
		{
			_monitor.traceEntry("internalExecuteCommand", 
								new Object[] 
								{ 
								   command 
								});
		   
			//
			// Check parameters
			//
			if (command == null) 
			{
				Report.report(command.getEngine(), 
										  getName(), 
										  getId(command), 
										  Status.ERROR, 
										  Report.getMessage("Could not process command: Unexpected error"));
				throw new IllegalArgumentException("Command must not be null");
			}
		
			command.getOperation();

			//
			// Get attribute values
			//
			String name = getValue(command, "name");
			String value = getValue(command, "value");

			_monitor.traceText("Attribute name = [" + name + "]");
			_monitor.traceText("Value          = [" + value + "]");
			
			//
			// Process command
			//
			Context context = command.getEngine().getContext();
			try 
			{			
				// The table is found again by rebuilding the parent's filter from the parent's own
				// attribute values, using the parent definition's getValue, rather than by reading
				// an object stored on the parent.
				Command parent = command.getParent();
				CommandDefinition parentDefinition = parent.getDefinition();
				String customization = parentDefinition.getValue(parent, ATTRIBUTE_RESOURCE_CUSTO);
				String type = parentDefinition.getValue(parent, ATTRIBUTE_RESOURCE_TYPE);
				String separator = parentDefinition.getValue(parent, ATTRIBUTE_RESOURCE_SEPARATOR);
				if (separator == null || separator.length() == 0)
				{
					separator = ResourceCommandDefinition.VALUE_RESOURCE_SEPARATOR_COMMA;
				}
				String listIdentifierAttributes = parentDefinition.getValue(parent, ATTRIBUTE_RESOURCE_IDENTIFIERATTRIBUTES);
				String listIdentifierValues = parentDefinition.getValue(parent, ATTRIBUTE_RESOURCE_IDENTIFIERVALUES);			
				
				StringList listAttributes = VPLMAdminUtil.split(listIdentifierAttributes, separator);
				StringList listValues = VPLMAdminUtil.split(listIdentifierValues, separator);
				
				IPLMxPosAbstractTable table = null;
		        PLMxPosFilter filter = new PLMxPosFilter();
		        filter.setPLMType(customization + "/" + type);
		        for (int i = 0; i < listAttributes.size(); i++)
		        {
	                filter.setAttributeValue(listAttributes.get(i), listValues.get(i));				
		        }

		        IPLMxPosResourceManager resourceManager = PLMxPosManagerAccess.getResourceManager();

		        IPLMxPosEntity[] entities = resourceManager.search(context, filter);
				
				// Takes the first search hit as the table to update.
				table = (IPLMxPosAbstractTable) entities[0];
				
				if (table == null)
				{
					throw new ExecutionException("Couldn't get parent command object");
				}
				
				_monitor.traceObject("Table", table);
				
				Object attributeValue = value;
				// Multi-valuation is checked with the bare type, not "customization/type". For a
				// multi-valued attribute, the value "a,b" with the default separator becomes
				// {"a","b"}; for a single-valued one, the whole string "a,b" is written.
				if (table.isAttributeMultiValuated(context, type, name))
				{
					StringList listValue = VPLMAdminUtil.split(value, separator);
					String [] items = new String[listValue.size()];
					for (int i = 0; i < listValue.size(); i++)
					{
						items[i] = listValue.get(i);
					}
					attributeValue = items;
				}
				// Writes the value, commits, and opens a new transaction, just as create/update
				// does after creating a table.
				table.updateAttribute(context, name, attributeValue);		
				context.commit();
				context.start(true);
		        Report.report(command.getEngine(),
							  getName(),
		          			  getId(command),
		          			  Status.OK,
		          			  Report.getMessage("Added"));			
			}
			catch (Exception e)
			{
				// Any failure, including a missing table, is reported as ERROR with its message
				// and rethrown as an ExecutionException.
				_monitor.traceText("Error: couldn't add attribute value: " + e.getMessage());
	        	
	        	Report.report(command.getEngine(), 
						      getName(), 
	                    	  getId(command), 
	                    	  Status.ERROR, 
	                    	  Report.getMessage("Could not add item: /P01", new String[] { e.getMessage() }));
    			_monitor.traceExit("internalExecuteCommand", null);
				throw new ExecutionException(e.getMessage());
			}
			_monitor.traceExit("internalExecuteCommand", null);
		}
	}

	/**
	 * A command definition used to remove an attribute value on a resource
	 */
	public static class RemoveObjectAttributeCommandDefinition extends MatrixCommandDefinition
	{
		/**
		 * The REMOVE counterpart of the add subcommand. It needs only the attribute name, since
		 * the attribute is cleared rather than set to a given value.
		 */
		public RemoveObjectAttributeCommandDefinition()
		{
			super("attribute",
				  new String[]
				  {
					 "ATTRIBUTE"
				  },
				  new Operation[]
				  {
					 Operation.REMOVE
				  },
				  new String[]
				  {
					 COMMAND_RESOURCE
				  });
		}
		protected void internalInitializeAttributeDefinitions() throws ImportException 
		{
			addAttributeDefinition("name", true, null, true);
		}
		protected String getId(Command command) throws ImportException 
		{
			return getValue(command, "name", false);
		}
		protected void internalExecuteCommand(Command command) throws ImportException 
		{
			_monitor.traceEntry("internalExecuteCommand", 
								new Object[] 
								{ 
								   command 
								});
		   
			//
			// Check parameters
			//
			if (command == null) 
			{
				Report.report(command.getEngine(), 
										  getName(), 
										  getId(command), 
										  Status.ERROR, 
										  Report.getMessage("Could not process command: Unexpected error"));
				throw new IllegalArgumentException("Command must not be null");
			}
		
			command.getOperation();

			//
			// Get attribute values
			//
			String name = getValue(command, "name");

			_monitor.traceText("Attribute name = [" + name + "]");
			
			//
			// Process command
			//
	        Context context = command.getEngine().getContext();
			try 
			{			
				Command parent = command.getParent();
				CommandDefinition parentDefinition = parent.getDefinition();
				String customization = parentDefinition.getValue(parent, ATTRIBUTE_RESOURCE_CUSTO);
				String type = parentDefinition.getValue(parent, ATTRIBUTE_RESOURCE_TYPE);
				String separator = parentDefinition.getValue(parent, ATTRIBUTE_RESOURCE_SEPARATOR);
				if (separator == null || separator.length() == 0)
				{
					separator = ResourceCommandDefinition.VALUE_RESOURCE_SEPARATOR_COMMA;
				}
				String listIdentifierAttributes = parentDefinition.getValue(parent, ATTRIBUTE_RESOURCE_IDENTIFIERATTRIBUTES);
				String listIdentifierValues = parentDefinition.getValue(parent, ATTRIBUTE_RESOURCE_IDENTIFIERVALUES);			
				
				StringList listAttributes = VPLMAdminUtil.split(listIdentifierAttributes, separator);
				StringList listValues = VPLMAdminUtil.split(listIdentifierValues, separator);
				
				IPLMxPosAbstractTable table = null;
		        PLMxPosFilter filter = new PLMxPosFilter();
		        filter.setPLMType(customization + "/" + type);
		        for (int i = 0; i < listAttributes.size(); i++)
		        {
	                filter.setAttributeValue(listAttributes.get(i), listValues.get(i));				
		        }

		        IPLMxPosResourceManager resourceManager = PLMxPosManagerAccess.getResourceManager();

		        IPLMxPosEntity[] entities = resourceManager.search(context, filter);
				
				table = (IPLMxPosAbstractTable) entities[0];
				
				if (table == null)
				{
					throw new ExecutionException("Couldn't get parent command object");
				}
				
				_monitor.traceObject("Table", table);
				
				// The attribute is cleared: a single-valued attribute is set to an empty string,
				// and a multi-valued one to an empty array.
				Object attributeValue = "";
				if (table.isAttributeMultiValuated(context, type, name))
				{
					attributeValue = new String[] {};
				}
				// Updates the attribute, commits, and restarts the transaction, in the same order
				// as the add subcommand.
				table.updateAttribute(context, name, attributeValue);		
				context.commit();
				context.start(true);
		        Report.report(command.getEngine(),
							  getName(),
		          			  getId(command),
		          			  Status.OK,
		          			  Report.getMessage("Removed"));			
			}
			catch (Exception e)
			{
				// Failures are reported with ERROR status and rethrown as an ExecutionException
				// carrying the original message.
				_monitor.traceText("Error: couldn't add attribute value: " + e.getMessage());
	        	
	        	Report.report(command.getEngine(), 
						      getName(), 
	                    	  getId(command), 
	                    	  Status.ERROR, 
	                    	  Report.getMessage("Could not add item: /P01", new String[] { e.getMessage() }));
    			_monitor.traceExit("internalExecuteCommand", null);
				throw new ExecutionException(e.getMessage());
			}
			_monitor.traceExit("internalExecuteCommand", null);
		}
	}
}
