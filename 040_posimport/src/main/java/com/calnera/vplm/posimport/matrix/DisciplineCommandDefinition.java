/*
 * Defines the import command for disciplines, with a create/update definition and a delete
 * definition that both work through the resource manager's discipline interfaces. Create/update
 * takes an id, an optional parent id and an optional name. It creates a new discipline at top
 * level or under the parent, or moves an existing one by deleting and recreating it where the
 * requested parent differs from the current one. Delete finds the discipline by id and removes it.
 * After each successful command the context is committed and a new transaction is started, so
 * every command's changes are saved on their own.
 */
package com.calnera.vplm.posimport.matrix;

import com.lanvebex.pos.resource.interfaces.IPLMxPosDiscipline;
import com.lanvebex.pos.resource.interfaces.IPLMxPosResourceManager;
import com.lanvebex.pos.resource.interfaces.PLMxPosManagerAccess;
import com.calnera.vplm.posimpexp.Operation;
import com.calnera.vplm.posimpexp.util.Status;
import com.calnera.vplm.posimport.Command;
import com.calnera.vplm.posimport.ExecutionException;
import com.calnera.vplm.posimport.ImportException;
import com.calnera.vplm.posimport.util.EngineServices;
import com.calnera.vplm.posimport.util.Report;

import matrix.db.Context;
import matrix.util.MatrixException;

/**
 * Class used to define discipline-related commands.
 * @see ObjectCommandDefinition
 */
public class DisciplineCommandDefinition extends ObjectCommandDefinition {
	
	/**
	 * Command identifier.
	 */
	public static final String COMMAND_DISCIPLINE = "discipline";
	
	/**
	 * Command keyword for CreateUpdate and Delete operations.
	 */
	public static final String KEYWORD_DISCIPLINE = "DISCIPLINE";
	
	/**
	 * Attribute definitions.
	 */
	public static final String ATTRIBUTE_DISCIPLINE_ID = "discipline.id";
	/**
	 * The parent id and name are optional; leaving out the parent id places a discipline at the
	 * top level.
	 */
	public static final String ATTRIBUTE_DISCIPLINE_PARENTID = "discipline.parentid";
	public static final String ATTRIBUTE_DISCIPLINE_NAME = "discipline.name";

	/**
	 * Definition of the discipline creation/update command.
	 * @see MatrixCommandDefinition
	 */
	public static class CreateUpdateDisciplineCommandDefinition extends MatrixCommandDefinition {
		
		/**
		 * Creates a new definition.
		 */
		public CreateUpdateDisciplineCommandDefinition() {
			// Same command name and keyword as the delete definition; only the operation tells the
			// two apart.
			super(COMMAND_DISCIPLINE, new String[] {KEYWORD_DISCIPLINE},
					new Operation[] {Operation.CREATEUPDATE}, null);
			setBeginVersion(208L);	
		}

		/*
		 * @see com.calnera.vplm.posimport.matrix.MatrixCommandDefinition#getId(com.calnera.vplm.posimport.Command)
		 */
		protected String getId(Command command) throws ImportException {
			// The id used in every report comes from the discipline id attribute, read with the
			// false flag this call passes.
			return getValue(command, ATTRIBUTE_DISCIPLINE_ID, false);
		}

		/**
		 * Initialize command attributes.
		 */
		protected void internalInitializeAttributeDefinitions() throws ImportException {
			// Only the id is required; a missing name falls back to a stored description or to the
			// id during execution.
			addAttributeDefinition(ATTRIBUTE_DISCIPLINE_ID, true, null, true);
			addAttributeDefinition(ATTRIBUTE_DISCIPLINE_PARENTID, false, null, true);
			addAttributeDefinition(ATTRIBUTE_DISCIPLINE_NAME, false, null, true);
		}

		/**
		 * Resolves the optional parent, then creates the discipline or updates and reparents it.
		 * It stores the result on the command and commits. MatrixException failures are reported
		 * as ERROR and rethrown as ExecutionException.
		 */
		protected void internalExecuteCommand(Command command) throws ImportException {
			_monitor.traceEntry("internalExecuteCommand", new Object[] { command });
			if (command != null) {
				String id = getValue(command, ATTRIBUTE_DISCIPLINE_ID);
				String parentId = getValue(command, ATTRIBUTE_DISCIPLINE_PARENTID);
				String name = getValue(command, ATTRIBUTE_DISCIPLINE_NAME);
				_monitor.traceText("Id = [" + id + "]");
				_monitor.traceText("Parent id [= " + parentId + "]");
				_monitor.traceText("Name [= " + name + "]");
				Context context = command.getEngine().getContext();

				try {
					// Stays null when no parent id is given, which the code below treats as a
					// request for a top-level discipline.
					IPLMxPosDiscipline parentDiscipline = null;
					
					// A parent id that names no existing discipline stops the command before
					// anything is created or moved.
					if (parentId != null) {
						parentDiscipline = EngineServices.searchDiscipline(context, parentId);
						if (parentDiscipline == null) {
							_monitor.traceText("Error: couldn't get parent discipline ["
											+ parentId + "]");
							throw new ExecutionException("Couldn't get parent discipline " + parentId);
						}
					}
					
					// A null result selects the create branch; otherwise the existing discipline
					// is kept or moved.
					IPLMxPosDiscipline discipline = EngineServices.searchDiscipline(context, id);
					// The resource manager creates and deletes top-level disciplines;
					// sub-disciplines are created and deleted through their parent.
					IPLMxPosResourceManager resourceManager = PLMxPosManagerAccess.getResourceManager();
					if (discipline == null) {
						
						// A missing or empty name defaults to the id, so a new discipline always
						// gets a non-empty name.
						if(name == null || name.length() <= 0){
							name = id;
						}
						
						// With a parent, the discipline is created as its sub-discipline; without
						// one, it is created at top level.
						if(parentDiscipline != null){
							discipline = parentDiscipline.createSubDiscipline(context, id, name);
						}else{
							discipline = resourceManager.createDiscipline(context, id, name);
						}
						
						// A null from either create call becomes a MatrixException, so it lands in
						// the catch below and is reported as ERROR.
						if (discipline == null) {
							throw new MatrixException("Unexpected error");
						}
												
						Report.report(command.getEngine(), getName(), getId(command),
								Status.OK, Report.getMessage("Created"));
						
						_monitor.traceExit("internalExecuteCommand", discipline);
					} else {
						// The name for an existing discipline comes from the command, then from
						// its V_description attribute, then from the id, in that order. It is only
						// used if the discipline has to be recreated below.
						_monitor.traceObject("Discipline", discipline);
						if(name == null || name.length() <= 0){
							name = (String)discipline.getAttributes().get("V_description");
						}
						if(name == null || name.length() <= 0){
							name = id;
						}
						// The current parent is compared with the requested one to choose among
						// three moves. Parent requested, none now: delete at top level and
						// recreate under the parent. No parent requested, one now: delete from the
						// parent and recreate at top level. Both present: move only when the
						// current parent's V_Name differs from parentId. When both are absent, the
						// discipline is left as it is.
						IPLMxPosDiscipline parent = discipline.getParentDiscipline(context);
						// Example: discipline QA under ENG with no parent id in the command is
						// removed from ENG and recreated at top level, named from its
						// V_description or QA.
						if (parentDiscipline == null && parent != null) {		
							int result = parent.deleteSubDiscipline(context, discipline);
							if (0 == result){
								discipline = resourceManager.createDiscipline(context, id, name);
							}
						} else if (parentDiscipline != null && parent == null){
							// Recreation happens only when the delete returns 0; any other result
							// keeps the existing discipline object and still reports Updated.
							int result = resourceManager.deleteDiscipline(context, discipline);
							if(0 == result){
								discipline = parentDiscipline.createSubDiscipline(context, id, name);
							}
						} else if (parentDiscipline != null && parent != null) {
							// On conditionne le test en cas où le repertoire est rattaché à un autre répertoire
									
							if (!parent.getAttributes().get("V_Name").equals(parentId)){
								// Same rule as above: a non-zero delete result leaves the
								// discipline under its old parent.
								int result = parent.deleteSubDiscipline(context, discipline);
								if(0 == result){
									discipline = parentDiscipline.createSubDiscipline(context, id, name);
								}
							} 
						}												
						// Catches a null from a recreate call so the command fails instead of
						// storing null on the command.
						if (discipline == null) {
							throw new MatrixException("Unexpected error");
						}
												
						Report.report(command.getEngine(), getName(), getId(command),
								Status.OK, Report.getMessage("Updated"));
						
						_monitor.traceExit("internalExecuteCommand", discipline);
					}
										
					// The stored object is the newly created discipline after a move, not the one
					// found by the search.
					command.setObject(discipline);
					// Committing here makes each successful command's changes permanent on their
					// own, independent of later commands.
					context.commit();
					// A new update transaction is opened at once, so the next command again runs
					// inside a transaction on this context.
					context.start(true);
				} catch (MatrixException e) {
					_monitor.traceText("Error: couldn't create/update discipline: " + e.getMessage());
					Report.report(command.getEngine(), getName(), getId(command),
							Status.ERROR, Report.getMessage("Could not create or update object: /P01", new String[] { e.getMessage() }));
					_monitor.traceExit("internalExecuteCommand", null);
					throw new ExecutionException(e.getMessage());					
				}
			} else {
				Report.report(command.getEngine(), getName(), getId(command),
						Status.ERROR, Report.getMessage("Could not process command: Unexpected error"));
				throw new IllegalArgumentException("Command must not be null");
			}			
			_monitor.traceExit("internalExecuteCommand", null);
		}
	}
	

	/**
	 * Definition of the discipline delete command.
	 * @see MatrixCommandDefinition
	 */
	public static class DeleteDisciplineCommandDefinition extends MatrixCommandDefinition {

		/**
		 * Creates a new command definition.
		 */
		public DeleteDisciplineCommandDefinition() {
			// Uses the same begin version as the create/update definition.
			super(COMMAND_DISCIPLINE, new String[] {KEYWORD_DISCIPLINE},
					new Operation[] {Operation.DELETE}, null);
			setBeginVersion(208L);	
		}

		/*
		 * @see com.calnera.vplm.posimport.matrix.MatrixCommandDefinition#getId(com.calnera.vplm.posimport.Command)
		 */
		protected String getId(Command command) throws ImportException {
			// Same id lookup as the create/update definition, used when reporting this command.
			return getValue(command, ATTRIBUTE_DISCIPLINE_ID, false);
		}

		/**
		 * Initialize command attributes.
		 */
		protected void internalInitializeAttributeDefinitions() throws ImportException {
			// Only the id is needed, because deletion goes by id alone.
			addAttributeDefinition(ATTRIBUTE_DISCIPLINE_ID, true, null, true);
		}

		protected void internalExecuteCommand(Command command) throws ImportException {
			_monitor.traceEntry("internalExecuteCommand", new Object[] { command });
			if (command != null) {
				
				String id = getValue(command, ATTRIBUTE_DISCIPLINE_ID);
				_monitor.traceText("Id = [" + id + "]");
				Context context = command.getEngine().getContext();					
				
				try {
					// A discipline that cannot be found is traced and an ExecutionException is
					// thrown before the resource manager is asked for.
					IPLMxPosDiscipline discipline = EngineServices.searchDiscipline(context, id);
					if (discipline == null) {
						_monitor.traceText("Error: couldn't find discipline ["
										+ id + "]");
						throw new ExecutionException("Couldn't find discipline " + id);
					}
					_monitor.traceObject("Discipline", discipline);						
					IPLMxPosResourceManager resourceManager = PLMxPosManagerAccess.getResourceManager();
					// Any exception from the delete call, including the one raised for a non-zero
					// result, is rewrapped as a MatrixException so the outer catch reports it as
					// ERROR.
					try{
						int result = resourceManager.deleteDiscipline(context, discipline);
						// A result of 0 means success, matching the checks in the create/update
						// definition.
						if(0 != result){
							throw new MatrixException("Unexpected exception"); 						
						}
					} catch(Exception e){
						throw new MatrixException(e.getMessage());						
					}
					
					// Deleted is reported before the commit, and the deleted discipline object is
					// still stored on the command.
					Report.report(command.getEngine(), getName(), getId(command),
							Status.OK, Report.getMessage("Deleted"));
					
					command.setObject(discipline);
					// As with create/update, commit and then start a new update transaction for
					// the next command.
					context.commit();
					context.start(true);
				} catch (MatrixException e) {
					_monitor.traceText("Error: couldn't delete discipline: " + e.getMessage());
					Report.report(command.getEngine(), getName(), getId(command),
							Status.ERROR, Report.getMessage("Could not delete object: /P01", new String[] { e.getMessage() }));
					_monitor.traceExit("internalExecuteCommand", null);
					throw new ExecutionException(e.getMessage());										
				}
			} else {
				Report.report(command.getEngine(), getName(), getId(command),
						Status.ERROR, Report.getMessage("Could not process command: Unexpected error"));
				_monitor.traceExit("internalExecuteCommand", null);
				throw new IllegalArgumentException("Command must not be null");
			}			
			_monitor.traceExit("internalExecuteCommand", null);
		}
	}
}
