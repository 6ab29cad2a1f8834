/*
 * Defines the import commands for groups: create/update, delete, and add/remove of a group's
 * security context assignment and of its person members. Each command reads its attribute values
 * from a Command, finds objects through EngineServices in the engine's Context, and changes them
 * through GroupProxy or SecurityContext. Each writes an OK or ERROR line through Report, and turns
 * a MatrixException into an ExecutionException after reporting it. The create/update command
 * stores the resulting GroupProxy on the command with setObject. The context and member commands
 * name Group as their parent command and act only when the command's parent object is a
 * GroupProxy.
 */
package com.calnera.vplm.posimport.matrix;

import com.calnera.apps.common.Person;
import com.calnera.apps.domain.util.MapList;
import com.calnera.vplm.posbusinessmodel.GroupProxy;
import com.calnera.vplm.posbusinessmodel.PeopleConstants;
import com.calnera.vplm.posbusinessmodel.SecurityContext;
import com.calnera.vplm.posimpexp.Operation;
import com.calnera.vplm.posimpexp.util.Status;
import com.calnera.vplm.posimport.Command;
import com.calnera.vplm.posimport.ExecutionException;
import com.calnera.vplm.posimport.ImportException;
import com.calnera.vplm.posimport.util.EngineServices;
import com.calnera.vplm.posimport.util.Report;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import matrix.db.Context;
import matrix.util.MatrixException;
import matrix.util.StringList;

/**
 * Container class for command definition family Group.
 * 
 * Command Group is {@link Operation#CREATEUPDATE}
 * Command Group Context  is {@link Operation#ADD} and {@link Operation#REMOVE}
 * Command Group Member  is {@link Operation#ADD} and {@link Operation#REMOVE}
 * 
 */
public abstract class GroupCommandDefinition extends ObjectCommandDefinition 
{
	/**
	 * Command keyword for group.
	 */
	public static final String COMMAND_GROUP = "Group";

	/**
	 * Command keyword for context.
	 */
	public static final String COMMAND_GROUP_CONTEXT = "Context";

	/**
	 * Command keyword for member.
	 */
	public static final String COMMAND_GROUP_MEMBER = "Member";

	/**
	 * Command keyword for group.
	 */
	public static final String KEYWORD_GROUP = "GROUP";

	/**
	 * Command keyword for context.
	 */
	public static final String KEYWORD_CONTEXT = "CONTEXT";

	/**
	 * Command keyword for member.
	 */
	public static final String KEYWORD_MEMBER = "MEMBER";
	
	/**
	 * Title, URI and description map straight onto the GroupProxy attribute names, so these
	 * command columns match the group's own attributes.
	 */
	public static final String ATTRIBUTE_TITLE = GroupProxy.ATTRIBUTE_TITLE;
	
	public static final String ATTRIBUTE_ID = GroupProxy.ATTR_GROUP_URI;
	
	public static final String ATTRIBUTE_DESCRIPTION = GroupProxy.ATTRIBUTE_DESCRIPTION;
	
	/**
	 * Plain attribute names used only by the context and member commands; they hold the security
	 * context name and the person name to look up.
	 */
	public static final String ATTRIBUTE_CONTEXT_NAME = "Security Context";
	
	public static final String ATTRIBUTE_MEMBER_NAME = "Member Name";
	
	/**
	 * Command definition for group create/update.
	 */
	public static class CreateUpdateGroupCommandDefinition extends MatrixCommandDefinition
	{
		/**
		 * Registered under the Group command name and GROUP keyword for CREATEUPDATE only, with no
		 * parent command names.
		 */
		public CreateUpdateGroupCommandDefinition()
		{
			super(COMMAND_GROUP, 
					new String[] { KEYWORD_GROUP }, 
					new Operation[] { Operation.CREATEUPDATE }, 
					null);
		}

		/**
		 * Overrides the base default of an empty array and lists the group URI, title,
		 * GroupProxy.ATTRIBUTE_GROUP_CESTAMP and GroupProxy.ATTRIBUTE_GROUP_OFFSET.
		 */
		public String[] getUnmanagedAttributes()
		{
			return new String[]{GroupProxy.ATTRIBUTE_GROUP_URI, 
					GroupProxy.ATTRIBUTE_TITLE, 
					GroupProxy.ATTRIBUTE_GROUP_CESTAMP, GroupProxy.ATTRIBUTE_GROUP_OFFSET};
		}

		/**
		 * Declares the three attributes that internalExecuteCommand reads with getValue; all three
		 * use the same flags.
		 */
		protected void internalInitializeAttributeDefinitions() throws ImportException 
		{
			addAttributeDefinition(ATTRIBUTE_ID, false, null, true);
			addAttributeDefinition(ATTRIBUTE_TITLE, false, null, true);
			addAttributeDefinition(ATTRIBUTE_DESCRIPTION, false, null, true);

		}
		
		/**
		 * Takes one of two paths: with a non-blank URI it searches for the group and updates it or
		 * creates it under that URI; with no URI it creates a group and reads back the URI the
		 * group was given.
		 */
		protected void internalExecuteCommand(Command command) throws ImportException 
		{
			_monitor.traceEntry("internalExecuteCommand",  new Object[] { command });
			if (command == null)
			{
				throw new IllegalArgumentException("Command must not be null");
			}

			String groupTitle = getValue(command, ATTRIBUTE_TITLE);
			String groupURI = getValue(command, ATTRIBUTE_ID);
			String groupDescription = getValue(command, ATTRIBUTE_DESCRIPTION);
			_monitor.traceText("groupTitle = [" + groupTitle + "]");
			_monitor.traceText("groupURI = [" + groupURI + "]");
			_monitor.traceText("groupDescription = [" + groupDescription + "]");

			Context context = command.getEngine().getContext();
			String validUri=null;
			HashMap attributeMap = new HashMap();
			GroupProxy group = null;
			
			// A URI of only spaces counts as absent and goes to the create-only branch at the
			// bottom.
			if (groupURI != null && !groupURI.trim().equals("")) {
	                        try {
								
							
							// The URI must keep its "uuid:" prefix; any other form throws, and the
							// catch below writes the error report and throws ExecutionException.
							if(!groupURI.startsWith("uuid:"))
						        throw new MatrixException("Not valid URI provided ");
										
							// Removes every "uuid:" occurrence, so "uuid:abc" gives "abc"; this
							// bare value is only used for the version check on a new group.
							String uuidvalue = groupURI.replace("uuid:",""); 
							// The full URI, prefix included, goes in a one-element list to
							// getRDFCompatibleGroupURI, and only the first converted entry is used
							// for the search and the create.
							StringList tempList = new StringList(groupURI);
							validUri = GroupProxy.getRDFCompatibleGroupURI(tempList).get(0);
						
							if (validUri==null)
								throw new MatrixException("Not valid URI provided "+validUri);
							
							validUri=validUri.trim();
								
								// The result of this search picks the branch: null means create
								// under validUri, a match means update that group.
								group = EngineServices.searchGroup(context,validUri);
								
								if(group==null)
								{
									
									// A new group needs a version 4 UUID
									try {
									// An existing group is matched whatever its UUID version; only
									// a new group must use a version 4 UUID. A malformed UUID
									// throws IllegalArgumentException, which is rethrown as a
									// MatrixException so the error report below is written.
									UUID uuid = UUID.fromString(uuidvalue);
									int versionNumber = uuid.version();
					
									if (versionNumber != 4)
										throw new MatrixException("Not valid URI provided ");
									} catch (IllegalArgumentException exp) {
										throw new MatrixException("Not valid URI provided ");
									} catch (Exception exp) {
										throw exp;
									}
						
									// The proxy is built only after the UUID check passes, so a
									// bad UUID creates nothing.
									group = new GroupProxy();
									// A new group needs a title. The report key becomes "NULL" or
									// "EMPTY". The MatrixException is caught at the end of the
									// try, so this writes one error line and the catch writes a
									// second, both keyed by that label.
									if(groupTitle == null || groupTitle.trim().equals("")) 
									{
										groupTitle = (groupTitle == null) ? "NULL" : "EMPTY";
										Report.report(command.getEngine(), getName(), groupTitle, Status.ERROR, "Title given is null;Can't create group");
										throw new MatrixException("Title given is null;Can't create group " + groupTitle);
									}
									// The title and the current user as owner are the only
									// attributes given at creation; the description is set in a
									// separate call afterwards.
									attributeMap.put(GroupProxy.ATTRIBUTE_TITLE, groupTitle);
									attributeMap.put("owner", context.getUser());
						
									group.create(context, validUri, PeopleConstants.POLICY_GROUP_PROXY, PeopleConstants.VAULT, attributeMap);
									group.setDescription(context,groupDescription);		
									
								}
								else 
								{
									
									
									// On update the description is always overwritten with the
									// input value, but a blank title leaves the stored title as it
									// is.
									group.setGroupDescription(context, groupDescription);
									
									if(groupTitle == null || groupTitle.trim().isEmpty())
					                {
										// Here the label only changes what the catch would report;
										// the update itself goes on.
										groupTitle = (groupTitle == null) ? "NULL" : "EMPTY";
					                }
					                else
					                {
					                  group.setGroupTitle(context, groupTitle);
					                }
						
								}			
								
								// Stores the group on the command as its object for later
								// processing.
								command.setObject(group);
		                        String id = getId(command);
		                        // Both the create and the update branch end here, keyed by getId
		                        // and reported with the "Created" message.
		                        Report.report(command.getEngine(), getName(), id, Status.OK, Report.getMessage("Created"));
							
						} 
						catch (MatrixException e)
						{
							// Keyed by the title, or by its NULL/EMPTY label if a title check
							// replaced it.
							Report.report(command.getEngine(), getName(), groupTitle, Status.ERROR, Report.getMessage("Could not create or update object: /P01", new String[] {e.getMessage()}));
							_monitor.traceText("Error: couldn't create/update group: " + e.getMessage());
							_monitor.traceExit("internalExecuteCommand",  null);
							throw new ExecutionException(e.getMessage());
						}
						 
		}
			else 
			{			
						try 
						{
							// Without a URI a group can only be created, so the title check comes
							// before any object is built.
							if(groupTitle == null || groupTitle.trim().equals("")) 
							{
								groupTitle = (groupTitle == null) ? "NULL" : "EMPTY";
								Report.report(command.getEngine(), getName(), groupTitle, Status.ERROR, "Title given is null;Can't create group " + groupTitle);
								throw new MatrixException("Title given is null;Can't create group " + groupTitle);
							}
							group = new GroupProxy();
							
							attributeMap.put(GroupProxy.ATTRIBUTE_TITLE, groupTitle);
							attributeMap.put("owner", context.getUser());
							
							// A null URI is passed at creation; the URI the group ends up with is
							// read back afterwards to key the report.
							group.create(context,null,PeopleConstants.POLICY_GROUP_PROXY,PeopleConstants.VAULT, attributeMap);
							group.setDescription(context,groupDescription);		
							
							validUri = group.getGroupUri(context);
							command.setObject(group);
				                        Report.report(command.getEngine(), getName(), validUri, Status.OK, Report.getMessage("Created"));
						} 
						catch (MatrixException e) 
						{
							Report.report(command.getEngine(), getName(), groupTitle, Status.ERROR, Report.getMessage("Could not create or update object: /P01", new String[] {e.getMessage()}));
							_monitor.traceText("Error: couldn't create group: " + e.getMessage());
							_monitor.traceExit("internalExecuteCommand",  null);
							throw new ExecutionException(e.getMessage());
						}
						
			}
			_monitor.traceExit("internalExecuteCommand",  null);
		}

		/**
		 * @see com.calnera.vplm.posimport.CommandDefinition#getId(com.calnera.vplm.posimport.Command)
		 */
		protected String getId(Command command) throws ImportException
		{
			// Falls back to the title when the URI is blank, e.g. URI "" and title "Design" give
			// "Design".
			String Id = getValue(command, ATTRIBUTE_ID);
			if(Id == null || Id.trim().equals(""))
				Id = getValue(command, ATTRIBUTE_TITLE);
			
			return Id;
		}
	}

	/**
	 * Command definition for group delete.
	 */
	public static class DeleteGroupCommandDefinition extends MatrixCommandDefinition
	{
		
		public DeleteGroupCommandDefinition()
		{
			// Same Group name and GROUP keyword as create/update, told apart by the DELETE
			// operation.
			super(COMMAND_GROUP, new String[] { KEYWORD_GROUP }, new Operation[] { Operation.DELETE }, null);
		}

		protected void internalInitializeAttributeDefinitions() throws ImportException 
		{
			addAttributeDefinition(ATTRIBUTE_ID, true, null, true);
		}
		
		protected void internalExecuteCommand(Command command) throws ImportException 
		{
			_monitor.traceEntry("internalExecuteCommand",  new Object[] { command });
			if (command == null)
			{
				throw new IllegalArgumentException("Command must not be null");
			}

			try
			{
				String groupURI = getValue(command, ATTRIBUTE_ID);
				_monitor.traceText("groupURI = [" + groupURI + "]");
				// Only null is rejected; an empty or all-space URI is trimmed to "" and still goes
				// on to the lookup.
				if (groupURI != null) 
				{
					groupURI = groupURI.trim();
				}
				if (groupURI == null) 
				{
					throw new MatrixException("Invalid URI provided " + groupURI);
				}
				
				Context context = command.getEngine().getContext();
				
				// Uses the same URI conversion as create/update but without the "uuid:" prefix
				// check.
				StringList tempList = new StringList(groupURI);
				String validURI = GroupProxy.getRDFCompatibleGroupURI(tempList).get(0);
				GroupProxy matchGroup = EngineServices.searchGroup(context,validURI);
				
				// A URI that matches no group is an error, not a silent no-op.
				if(matchGroup ==null)
				throw new MatrixException("No group with URI " + validURI + " found");
				
				matchGroup.delete(context);				
			    
				Report.report(command.getEngine(), getName(), getId(command), Status.OK, Report.getMessage("Deleted"));	 
			
	       }
			catch (MatrixException exp) 
			{
				// Keyed by the raw URI attribute, so a failed delete is reported under the value
				// as typed.
				Report.report(command.getEngine(), getName(), getId(command), Status.ERROR, Report.getMessage("Could not delete object: /P01", new String[] {exp.getMessage()}));
				_monitor.traceText("Error: couldn't delete group: " + exp.getMessage());
				_monitor.traceExit("internalExecuteCommand",  null);
				throw new ExecutionException (exp.getMessage());
	 		}
			_monitor.traceExit("internalExecuteCommand",  null);
		}

		/**
		 * @see com.calnera.vplm.posimport.CommandDefinition#getId(com.calnera.vplm.posimport.Command)
		 */
		protected String getId(Command command) throws ImportException
		{
			return getValue(command, ATTRIBUTE_ID);
		}
	}

	/**
	 * Command definition for group context add/remove.
	 */
	public static class AddRemoveGroupContextCommandDefinition extends MatrixCommandDefinition
	{
		public AddRemoveGroupContextCommandDefinition()
		{
			// Child of the Group command, handling both ADD and REMOVE for the CONTEXT keyword.
			super(COMMAND_GROUP_CONTEXT, 
					new String[] { KEYWORD_CONTEXT }, 
					new Operation[] { Operation.ADD, Operation.REMOVE }, 
					new String[] { COMMAND_GROUP });
		}

		protected String getId(Command command) throws ImportException
		{
			return getValue(command, ATTRIBUTE_CONTEXT_NAME);
		}
		
		protected void internalInitializeAttributeDefinitions() throws ImportException 
		{
			addAttributeDefinition(ATTRIBUTE_CONTEXT_NAME, true, null, true);
	
		}

		protected void internalExecuteCommand(Command command) throws ImportException 
		{
			_monitor.traceEntry("internalExecuteCommand",  new Object[] { command });
			if (command == null){
				throw new IllegalArgumentException("Command must not be null");
			}
			String contextName = getValue(command, ATTRIBUTE_CONTEXT_NAME);
			_monitor.traceText("Context name = [" + contextName + "]");
			Context context = command.getEngine().getContext();
			Operation operationId = command.getOperation();
			try 
			{
					// Looks up the security context by the given name; a missing one stops the
					// command before the group is read.
					SecurityContext sc = EngineServices.searchSecurityContext(context, contextName);
					_monitor.traceObject("Security Context", sc);
					if(sc == null) 
					{
						_monitor.traceText("Error: couldn't get security context [" + contextName + "]");
						throw new ExecutionException("Couldn't get security context " + contextName);
					}
					GroupProxy group = null;
					// The parent object is used only when it is a GroupProxy; null or any other
					// type ends in the MatrixException below.
					if (command.getParentObject() instanceof GroupProxy)	
					{
						group = (GroupProxy)command.getParentObject();
					}
					if (group == null)
						throw new MatrixException("Group Not Found from parent object to " + operationId + " security context");
					
					_monitor.traceObject("Group", group);
					// Asks the security context for its assigned groups, filtered by "id==" plus
					// this group's id and selecting the URI. A non-empty result means the group is
					// already assigned.
					StringList selectList = new StringList(GroupProxy.ATTR_GROUP_URI);
					String id = group.getId(context);
					String whereClause = new String("id==" + id);
					MapList mlForSecContextGroup = sc.getAssignedGroups(context, selectList, whereClause);
					// ADD and REMOVE are idempotent: adding an assigned group or removing an
					// unassigned one reports OK with an "Unchanged" message and changes nothing.
					if(operationId == Operation.ADD) 
					{
						if (mlForSecContextGroup == null || mlForSecContextGroup.size() == 0) {
							StringList groupURIs = new StringList(1);
							// assignGroups and unassignGroups take group URIs, so the URI is read
							// from the group rather than its id.
							groupURIs.addElement(group.getGroupUri(context));
							sc.assignGroups(context, groupURIs);
							Report.report(command.getEngine(), getName(), getId(command), Status.OK, Report.getMessage("Added"));
						}
						else {
							Report.report(command.getEngine(), getName(), getId(command), Status.OK, Report.getMessage("Unchanged - value already added"));
						}
					}
					else if (operationId == Operation.REMOVE) 
					{
						if (mlForSecContextGroup != null && mlForSecContextGroup.size() > 0) {
							StringList groupURIs = new StringList(1);
							groupURIs.addElement(group.getGroupUri(context));
							sc.unassignGroups(context, groupURIs);
							Report.report(command.getEngine(), getName(), getId(command), Status.OK, Report.getMessage("Removed"));
						}
						else {
							Report.report(command.getEngine(), getName(), getId(command), Status.OK, Report.getMessage("Unchanged - value not found"));
						}
					}
					else 
					{
						// Only ADD and REMOVE are declared in the constructor; any other operation
						// is reported as an error.
						throw new MatrixException("Unknow or invalid Operation " + operationId);
					}

			} 
			catch (MatrixException e) 
			{
				_monitor.traceText("Error: couldn't assign/unassign group: " + e.getMessage());
				// Any operation other than ADD gets the "remove" message text.
				Report.report(command.getEngine(), getName(), getId(command), Status.ERROR, Report.getMessage(operationId == Operation.ADD ? "Could not add item: /P01" : "Could not remove item: /P01", new String[] {e.getMessage()}));
				_monitor.traceExit("internalExecuteCommand",  null);
				throw new ExecutionException(e.getMessage());
			}
			_monitor.traceExit("internalExecuteCommand",  null);
		}
	}

	/**
	 * Command definition for group member add/remove.
	 */
	public static class AddRemoveGroupMemberCommandDefinition extends MatrixCommandDefinition
	{
		public AddRemoveGroupMemberCommandDefinition()
		{
			// Child of the Group command, handling ADD and REMOVE for the MEMBER keyword.
			super(COMMAND_GROUP_MEMBER, 
					new String[] { KEYWORD_MEMBER }, 
					new Operation[] { Operation.ADD, Operation.REMOVE }, 
					new String[] { COMMAND_GROUP });
		}

		protected String getId(Command command) throws ImportException
		{
			return getValue(command, ATTRIBUTE_MEMBER_NAME);
		}
	
		protected void internalInitializeAttributeDefinitions() throws ImportException 
		{
			addAttributeDefinition(ATTRIBUTE_MEMBER_NAME, true, null, true);
		}

		protected void internalExecuteCommand(Command command) throws ImportException 
		{
			_monitor.traceEntry("internalExecuteCommand",  new Object[] { command });
			if (command == null){
				throw new IllegalArgumentException("Command must not be null");
			}
			String userName = getValue(command, ATTRIBUTE_MEMBER_NAME);
			_monitor.traceText("Member name = [" + userName + "]");
			Context context = command.getEngine().getContext();
			Operation operationId = command.getOperation();
			try 
			{
					// Looks up the person by name so that an unknown user stops the command before
					// the group is changed.
					Person member = EngineServices.searchPerson(context, userName);
					_monitor.traceObject("Person", member);
					if(member == null) 
					{
						_monitor.traceText("Error: couldn't get person [" + userName + "]");
						throw new ExecutionException("Couldn't get member " + userName);
					}
					GroupProxy group = null;
					MapList mlMembers = null;
					if (command.getParentObject() instanceof GroupProxy)	
					{
						group = (GroupProxy)command.getParentObject();
					}
					if (group == null)
					{
						throw new MatrixException("Group not found from Parent to " + operationId + " member");
					}
					_monitor.traceObject("group", group);

					// Reads the group's members filtered by this user name; a non-empty result
					// means the person is already a member.
					mlMembers = group.getGroupMembers(context, userName, null, null);
			
				// ADD reports "Unchanged" for an existing member and otherwise adds the person by
				// user name.
				if (operationId == Operation.ADD){
					if (mlMembers != null && mlMembers.size() != 0){
						Report.report(command.getEngine(), getName(), getId(command), Status.OK, Report.getMessage("Unchanged - value already added"));
					}
					else
					{
						StringList listMembers = new StringList(userName);
						group.addGroupMembers(context, listMembers);
						Report.report(command.getEngine(), getName(), getId(command), Status.OK, Report.getMessage("Added"));
					}
				}
				else if (operationId == Operation.REMOVE) {
					// REMOVE acts only when the membership lookup found the person and otherwise
					// reports "Unchanged".
					if(mlMembers.size() > 0){
						StringList listMembers = new StringList(userName);
						group.removeGroupMembers(context, listMembers);
						Report.report(command.getEngine(), getName(), getId(command), Status.OK, Report.getMessage("Removed"));
					}
					else {
						Report.report(command.getEngine(), getName(), getId(command), Status.OK, Report.getMessage("Unchanged - value not found"));
					}
				}
				else {
					throw new MatrixException("Unkown or invalid operation " + operationId);
				}
			} 
			catch (MatrixException e) 
			{
				_monitor.traceText("Error: couldn't assign/unassign group: " + e.getMessage());
				// As with contexts, every operation except ADD gets the "remove" message text.
				Report.report(command.getEngine(), getName(), getId(command), Status.ERROR, Report.getMessage(operationId == Operation.ADD ? "Could not add item: /P01" : "Could not remove item: /P01", new String[] {e.getMessage()}));
				_monitor.traceExit("internalExecuteCommand",  null);
				throw new ExecutionException(e.getMessage());
			}
			_monitor.traceExit("internalExecuteCommand",  null);
		}
	}
}
