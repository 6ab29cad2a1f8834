/*
 * Applies attribute and name changes from import commands to the business object that the
 * enclosing parent command has already resolved. Each nested definition registers its XML tag,
 * keyword, operation and allowed parent tags in its constructor and declares the attributes it
 * reads. Its internalExecuteCommand then reads those values, fetches the parent object and changes
 * it through the engine's Context. Matrix failures are traced, written to the Report as ERROR with
 * their message, and rethrown as ExecutionException. Before any generic update, the add-attribute
 * variant asks the parent's definition which attributes it refuses and which it routes to a
 * dedicated method.
 */
package com.calnera.vplm.posimport.matrix;

import com.calnera.apps.domain.DomainConstants;
import com.calnera.apps.domain.DomainObject;
import com.calnera.vplm.posbusinessmodel.PeopleConstants;
import com.calnera.vplm.posimpexp.Operation;
import com.calnera.vplm.posimpexp.util.Status;
import com.calnera.vplm.posimport.Command;
import com.calnera.vplm.posimport.ExecutionException;
import com.calnera.vplm.posimport.ImportException;
import com.calnera.vplm.posimport.util.Report;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import matrix.db.Attribute;
import matrix.db.AttributeList;
import matrix.db.AttributeType;
import matrix.db.BusinessObject;
import matrix.db.Context;
import matrix.util.MatrixException;

/**
 * This class provides a base command definition for all Matrix business objects
 * commands definitions.
 * 
 * 
 */
public abstract class ObjectCommandDefinition {

	/*
	 * Common objects commands XML tags.
	 */
	public static final String	COMMAND_BUSINESSUNIT						= "businessunit";

	public static final String	COMMAND_COMPANY								= "company";

	public static final String	COMMAND_CONTEXT								= "context";

	public static final String	COMMAND_DEPARTMENT							= "department";

	/**
	 * Tag shared by the add and remove attribute definitions; the two are told apart only by the
	 * Operation each registers.
	 */
	public static final String	COMMAND_OBJECTATTRIBUTE						= "attribute";

	public static final String	COMMAND_PERSON								= "person";

	public static final String	COMMAND_PROJECT								= "project";

	public static final String	COMMAND_ROLE								= "role";

	public static final String	COMMAND_OBJECTNAME							= "name";

	/*
	 * Common objects keywords.
	 */

	public static final String	KEYWORD_OBJECTATTRIBUTE						= "ATTRIBUTE";

	public static final String	KEYWORD_OBJECTNAME							= "NAME";

	/*
	 * Common objects commands attributes.
	 */

	public static final String	ATTRIBUTE_OBJECTATTRIBUTE_NAME				= "name";

	public static final String	ATTRIBUTE_OBJECTATTRIBUTE_VALUE				= "value";

	/**
	 * Rename reads the new object name from this attribute, and the same value serves as the id in
	 * its report lines.
	 */
	public static final String	ATTRIBUTE_OBJECTNAME_VALUE					= "newname";

	/**
	 * This class handles the add object attribute command.
	 */
	public static class AddObjectAttributeCommandDefinition extends	MatrixCommandDefinition {

		/**
		 * Creates a new command definition.
		 */
		public AddObjectAttributeCommandDefinition() {
			// Handles ADD only; the last array lists the seven parent tags this definition is
			// registered under.
			super(COMMAND_OBJECTATTRIBUTE, new String[]{KEYWORD_OBJECTATTRIBUTE}, new Operation[]{Operation.ADD}, new String[]{COMMAND_COMPANY, COMMAND_CONTEXT, COMMAND_BUSINESSUNIT, COMMAND_DEPARTMENT, COMMAND_PERSON, COMMAND_PROJECT, COMMAND_ROLE});
		}

		/**
		 * Returns object business ID value.
		 * @param command command data
		 * @return object business ID value
		 * @throws ImportException if execution failed for some reason
		 */
		protected String getId(Command command) throws ImportException {
			// The attribute name doubles as the id shown in report lines; this three-argument
			// getValue call passes false, unlike the two-argument reads in internalExecuteCommand.
			return getValue(command, ATTRIBUTE_OBJECTATTRIBUTE_NAME, false);
		}

		/**
		 * {@inheritDoc}
		 */
		protected void internalInitializeAttributeDefinitions()
				throws ImportException
		{
			addAttributeDefinition(ATTRIBUTE_OBJECTATTRIBUTE_NAME, true, null,	true);
			addAttributeDefinition(ATTRIBUTE_OBJECTATTRIBUTE_VALUE, true, null, true);
		}

		/**
		 * {@inheritDoc}
		 */
		protected void internalExecuteCommand(Command command)
				throws ImportException
		{
			_monitor.traceEntry("internalExecuteCommand", new Object[]{command});
			if (command != null) {

				// retrieve parameters
				String attributeName = getValue(command, ATTRIBUTE_OBJECTATTRIBUTE_NAME);
				String value = getValue(command, ATTRIBUTE_OBJECTATTRIBUTE_VALUE);
				_monitor.traceText("Attribute name = [" + attributeName + "]");
				_monitor.traceText("Value          = [" + value + "]");

				// retrieve context
				Context context = command.getEngine().getContext();

				// update object
				// There're some attributes we don't allow to be modified AND for SPECIFIC attributes, we have to select the right method call to do it!
				try {
					// The parent command's definition decides how this attribute is handled, so
					// the cast requires every listed parent to be defined by a
					// MatrixCommandDefinition.
					MatrixCommandDefinition parentCommandDefinition =(MatrixCommandDefinition) command.getParent().getDefinition();
					boolean bUnmanaged = false;
					String[] arrUnmanaged = parentCommandDefinition.getUnmanagedAttributes();
					// Matching uses equals, so it is exact and case-sensitive: an unmanaged entry
					// "x" blocks the name "x" but not "X".
					for (int i = 0; i < arrUnmanaged.length; i++) {
						if (arrUnmanaged[i].equals(attributeName)) {
							bUnmanaged = true;
							break;
						}
					}
					if (bUnmanaged) {
						// A refused attribute stops the command before any change or OK report is
						// made.
						throw new ExecutionException("Modification not supported for this attribute");
					} else {
						boolean bSpecific = false;
						String[] arrSpecific = parentCommandDefinition.getSpecificAttributes();
						// This loop has no break, so a name listed twice among the specific
						// attributes would have its method invoked twice.
						for (int i = 0; i < arrSpecific.length; i++) {
							if (arrSpecific[i].equals(attributeName)) {
								bSpecific = true;
								// The handler is looked up by attribute name and invoked on a new
								// instance of its declaring class, made with the no-argument
								// constructor, with the command as its only argument; this path
								// writes no report line of its own.
								Method consolidateMethod = parentCommandDefinition.getSpecificAttributeMethod(attributeName);
								try {
									consolidateMethod.invoke(consolidateMethod.getDeclaringClass().newInstance(), command);
								} catch (IllegalAccessException e) {
									// Each reflection failure is printed to standard error and
									// converted to a MatrixException, so the outer catch reports
									// and rethrows it like any Matrix error.
									e.printStackTrace(System.err);
									throw new MatrixException(e.getMessage());
								} catch (IllegalArgumentException e) {
									e.printStackTrace(System.err);
									throw new MatrixException(e.getMessage());
								} catch (InvocationTargetException e) {
									e.printStackTrace(System.err);
									throw new MatrixException(e.getMessage());
								} catch (InstantiationException e) {
									e.printStackTrace(System.err);
									throw new MatrixException(e.getMessage());
								}
							}
						}
						// Only attributes that are neither refused nor specific reach the generic
						// update.
						if (!bSpecific) {
							// get parent object
							BusinessObject parentObject = (BusinessObject) command.getParentObject();
							// The parent command must already have resolved its object; without it
							// there is nothing to update.
							if (parentObject == null) {
								throw new ExecutionException("Couldn't get parent command object");
							}
							_monitor.traceObject("Object", parentObject);

							// set attribute
							AttributeList attributeList = new AttributeList(1);
							// The single attribute is addressed by its type name and given the raw
							// string value read from the command.
							attributeList.addElement(new Attribute(new AttributeType(attributeName), value));
							parentObject.setAttributeValues(context, attributeList);
							// report the added attribute
							Report.report(command.getEngine(), getName(), getId(command), Status.OK, Report.getMessage("Added"));
						}
					}
				} catch (MatrixException e) {

					// Any MatrixException from the update or the reflective call is traced and
					// reported as ERROR, with its message filling the /P01 placeholder; the exit
					// trace is written before the rethrow so entry and exit traces stay paired.
					_monitor.traceText("Error: couldn't add attribute value: " + e.getMessage());
					Report.report(command.getEngine(),
							getName(),
							getId(command),
							Status.ERROR,
							Report.getMessage("Could not add item: /P01", new String[]{e.getMessage()}));
					_monitor.traceExit("internalExecuteCommand", null);
					throw new ExecutionException(e.getMessage());
				}
				_monitor.traceExit("internalExecuteCommand", null);
			} else {
				Report.report(command.getEngine(),
						getName(),
						getId(command),
						Status.ERROR,
						Report.getMessage("Could not process command: Unexpected error"));
				throw new IllegalArgumentException("Command must not be null");
			}
		}
	}

	/**
	 * This class handles the remove object attribute command.
	 */
	public static class RemoveObjectAttributeCommandDefinition extends
			MatrixCommandDefinition {

		/**
		 * Creates a new command definition.
		 */
		public RemoveObjectAttributeCommandDefinition() {
			// Same tag and parents as the add variant, but registered for the REMOVE operation.
			super(COMMAND_OBJECTATTRIBUTE, new String[]{KEYWORD_OBJECTATTRIBUTE}, new Operation[]{Operation.REMOVE}, new String[]{COMMAND_COMPANY, COMMAND_CONTEXT, COMMAND_BUSINESSUNIT, COMMAND_DEPARTMENT, COMMAND_PERSON, COMMAND_PROJECT, COMMAND_ROLE});
		}

		/**
		 * Returns object business ID value.
		 * @param command command data
		 * @return object business ID value
		 * @throws ImportException if execution failed for some reason
		 */
		protected String getId(Command command) throws ImportException {
			return getValue(command, ATTRIBUTE_OBJECTATTRIBUTE_NAME, false);
		}

		/**
		 * {@inheritDoc}
		 */
		protected void internalInitializeAttributeDefinitions()
				throws ImportException
		{
			// Only the attribute name is declared, because removal takes no value.
			addAttributeDefinition(ATTRIBUTE_OBJECTATTRIBUTE_NAME, true, null,	true);
		}

		/**
		 * {@inheritDoc}
		 */
		protected void internalExecuteCommand(Command command)
				throws ImportException
		{
			_monitor.traceEntry("internalExecuteCommand", new Object[]{command});
			if (command != null) {

				// retrieve parameters
				String attributeName = getValue(command, ATTRIBUTE_OBJECTATTRIBUTE_NAME);
				_monitor.traceText("Attribute name = [" + attributeName + "]");

				// retrieve context
				Context context = command.getEngine().getContext();

				// update object
				try {

					// get parent object
					BusinessObject parentObject = (BusinessObject) command.getParentObject();
					if (parentObject == null) {
						throw new ExecutionException("Couldn't get parent command object");
					}
					_monitor.traceObject("Object", parentObject);

					// set attribute (to null)
					AttributeList attributeList = new AttributeList(1);
					// Removal writes a null value to the attribute, and the String cast selects
					// the string overload of the Attribute constructor for that null.
					attributeList.addElement(new Attribute(new AttributeType(attributeName), (String) null));
					parentObject.setAttributeValues(context, attributeList);

					// report the removed attribute
					Report.report(command.getEngine(), getName(), getId(command), Status.OK, Report.getMessage("Removed"));
				} catch (MatrixException e) {

					// Same error handling as the add variant, but with the remove message
					// template.
					_monitor.traceText("Error: couldn't remove attribute value: " + e.getMessage());
					Report.report(command.getEngine(),
							getName(),
							getId(command),
							Status.ERROR,
							Report.getMessage("Could not remove item: /P01", new String[]{e.getMessage()}));
					_monitor.traceExit("internalExecuteCommand", null);
					throw new ExecutionException(e.getMessage());
				}
				_monitor.traceExit("internalExecuteCommand", null);
			} else {
				Report.report(command.getEngine(),
						getName(),
						getId(command),
						Status.ERROR,
						Report.getMessage("Could not process command: Unexpected error"));
				throw new IllegalArgumentException("Command must not be null");
			}
		}
	}

	/**
	 * This class handles the renaming object command.
	 */
	public static class RenameObjectCommandDefinition extends
			MatrixCommandDefinition {

		/**
		 * Creates a new command definition.
		 */
		public RenameObjectCommandDefinition() {
			// Registered for ADD under only four parents: company, business unit, department and
			// project, so context, person and role are not listed.
			super(COMMAND_OBJECTNAME, new String[]{KEYWORD_OBJECTNAME}, new Operation[]{Operation.ADD},	new String[]{COMMAND_COMPANY, COMMAND_BUSINESSUNIT, COMMAND_DEPARTMENT, COMMAND_PROJECT});
			setBeginVersion(214);
		}

		/**
		 * Returns object business ID value.
		 * @param command command data
		 * @return object business ID value
		 * @throws ImportException if execution failed for some reason
		 */
		protected String getId(Command command) throws ImportException {
			// The requested new name is what report lines show as the id.
			return getValue(command, ATTRIBUTE_OBJECTNAME_VALUE, false);
		}

		/**
		 * {@inheritDoc}
		 */
		protected void internalInitializeAttributeDefinitions()
				throws ImportException
		{
			addAttributeDefinition(ATTRIBUTE_OBJECTNAME_VALUE, true, null,	true);
		}

		/**
		 * {@inheritDoc}
		 */
		protected void internalExecuteCommand(Command command)
				throws ImportException
		{
			_monitor.traceEntry("internalExecuteCommand", new Object[]{command});
			if (command != null) {

				// retrieve parameters
				String newname = getValue(command, ATTRIBUTE_OBJECTNAME_VALUE);
				_monitor.traceText("New name = [" + newname + "]");

				// retrieve context
				Context context = command.getEngine().getContext();

				// update object
				try {

					// get parent object
					DomainObject parentObject = (DomainObject) command.getParentObject();
					if (parentObject == null) {
						throw new ExecutionException("Couldn't get parent command object");
					}
					_monitor.traceObject("Object", parentObject);
					// The object's type is read from the database to decide whether this rename is
					// allowed.
					String objType= parentObject.getInfo(context,"type");
					// Projects, companies, business units and departments are never renamed here;
					// each of these cases writes an OK report line explaining the restriction, so
					// the import goes on without an error.
					if(objType.equals(PeopleConstants.TYPE_PNO_PROJECT)){
						_monitor.traceText("Renaming PnOProject has been restricted from 19x FDO1 onwards");
						Report.report( command.getEngine(), getName(), getId(command), Status.OK,"Renaming PnOProject has been restricted from 19x FDO1 onwards");
					}
					else if(objType.equals(DomainConstants.TYPE_COMPANY))
					{
						_monitor.traceText("Renaming Organizations has been restricted from 21x FD06 onwards");
						Report.report( command.getEngine(), getName(), getId(command), Status.OK,"Renaming Organizations has been restricted from 21x FD06 onwards");
					}
					else if(objType.equals(DomainConstants.TYPE_BUSINESS_UNIT))
					{
						_monitor.traceText("Renaming Organizations has been restricted from 21x FD06 onwards");
						Report.report( command.getEngine(), getName(), getId(command), Status.OK,"Renaming Organizations has been restricted from 21x FD06 onwards");
					}
					else if(objType.equals(DomainConstants.TYPE_DEPARTMENT))
					{
						_monitor.traceText("Renaming Organizations has been restricted from 21x FD06 onwards");
						Report.report( command.getEngine(), getName(), getId(command), Status.OK,"Renaming Organizations has been restricted from 21x FD06 onwards");
					}
					else{
						// Every other type is renamed, but only when a new name was supplied.
						if (newname != null) {
							parentObject.setName(context,newname);
						}
					}
				} catch (MatrixException e) {

					// A failed rename is traced, reported as ERROR with the exception message
					// filling the /P01 placeholder, and rethrown as ExecutionException.
					_monitor.traceText("Error: couldn't rename object: " + e.getMessage());
					Report.report(command.getEngine(),
							getName(),
							getId(command),
							Status.ERROR,
							Report.getMessage("Could not add item: /P01",new String[]{e.getMessage()}));
					_monitor.traceExit("internalExecuteCommand", null);
					throw new ExecutionException(e.getMessage());
				}
				_monitor.traceExit("internalExecuteCommand", null);
			} else {
				Report.report(command.getEngine(),
						getName(),
						getId(command),
						Status.ERROR,
						Report.getMessage("Could not process command: Unexpected error"));
				throw new IllegalArgumentException("Command must not be null");
			}
		}
	}

}
