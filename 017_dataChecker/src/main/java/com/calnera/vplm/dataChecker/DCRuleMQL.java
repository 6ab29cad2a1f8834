/*
 * Reports and repairs database records matched by a configured where clause. check runs a paged
 * query over the rule's business object type or relationship type, optionally narrowed by two
 * environment variables, and passes each match to writeError. fix later receives one DCError and,
 * depending on the mode, either sets one attribute through an MQL "mod bus" or "mod connection"
 * command or removes the object. check opens a read transaction, while fix opens a write
 * transaction that its finally block commits. Failures set the shared global return code only if
 * it is still zero, so the first recorded code is kept.
 */
package com.calnera.vplm.dataChecker;

import java.io.BufferedWriter;
import java.util.Hashtable;

import matrix.db.BusinessObject;
import matrix.db.BusinessObjectWithSelect;
import matrix.db.Context;
import matrix.db.MQLCommand;
import matrix.db.Query;
import matrix.db.QueryIterator;
import matrix.db.Relationship;
import matrix.db.RelationshipQuery;
import matrix.db.RelationshipQueryIterator;
import matrix.db.RelationshipWithSelect;
import matrix.util.MatrixException;
import matrix.util.StringList;

/**
 * Rule detecting objects with an MQL where clause, on TYPE and RELATIONSHIP admin objects.
 */
public class DCRuleMQL extends DCRule 
{

    /**
     * Compared ignoring case in fix: "MODIFY_ATT_VALUE" edits an attribute and "DELETE" removes
     * the object; any other value makes fix a no-op.
     */
    private final String _deleteMode;
    /**
     * Where clause from the rule definition; check may wrap it with an extra name filter.
     */
    private final String _detectWhereClause;
    /**
     * Passed as $2 of the mod command in MODIFY_ATT_VALUE mode; its value goes in as $3.
     */
    private final String _attributeToModify;
    private final String _attributeValue;
    /**
     * Constructeur
     */
    public DCRuleMQL(String ruleName, AdminObjectKind aokKind, String m1typeName , String detectWhereClause, boolean hasObjectId, String deleteMode, Hashtable hashRuleValues ) 
    {
	
	super(ruleName, aokKind, m1typeName, hashRuleValues);
	this._detectWhereClause = detectWhereClause;
	_deleteMode = deleteMode;
	// Empty rather than null, so the trace concatenation and any mod command built in fix get
	// empty text instead of "null".
	_attributeToModify = "";
	_attributeValue = "";
     	// Traced only when verbose mode is on and the trace level is above 2.
     	if ( (true == VPMDataChecker.getVerboseMode() ) && ( VPMDataChecker.getTraceLevel() > 2) )
	  {
	     System.out.println("DCRuleMQL: constructeur: _attributeToModify et _attributeValue vides car pas utilises ");
	     System.out.flush();
	  }
    }

    
    /**
     * Constructeur avec l'attribut a modifier et sa nouvelle valeur.
     */
    public DCRuleMQL(String ruleName, 
		     AdminObjectKind aokKind, 
		     String m1typeName , 
		     String detectWhereClause, 
		     boolean hasObjectId, 
		     String deleteMode, 
		     String attributeToModify, 
		     String attributeValue, 
		     Hashtable hashRuleValues ) 
    {
	
	super(ruleName, aokKind, m1typeName, hashRuleValues);
	this._detectWhereClause = detectWhereClause;
	_deleteMode = deleteMode;
	_attributeToModify = attributeToModify;
	_attributeValue = attributeValue;
	if ( (true == VPMDataChecker.getVerboseMode() ) && ( VPMDataChecker.getTraceLevel() > 2) )
	  {
	     System.out.println("DCRuleMQL: constructeur: _attributeToModify>" 
						      + _attributeToModify + "<   _attributeValue>" + _attributeValue+ "< ");
	     System.out.flush();
	  }
    
    }
    
    
    /**
     * Implementation of abstract method defined in 
     * the superclass.
     * Do the parsing of the PLM database.
     * Detect anomaly in data and write the description of each
     * detected anomaly with the given writer.
     * Deletes are not done in this phase, it will be done in fix operation.
     * 
     * When the environment variables DC_ODT_ATTNAME and DC_ODT_ATTVALUE are set,
     * the where clause is restricted with
     * ( attName ~~ '*attValue*' )
     * 
     * @param context The context used in PLM database.
     * @exception VPMDataCheckerException if the a problem occurred.
     */
    @Override
    public void check(Context context, BufferedWriter writer) throws VPMDataCheckerException 
    {
 	// Both variables must be set and non-empty to narrow the query; if either is missing or empty,
 	// the configured clause is used unchanged.
 	String tnr_odt_attName = System.getenv("DC_ODT_ATTNAME");
	String tnr_odt_attValue = System.getenv("DC_ODT_ATTVALUE");

	if ( true == VPMDataChecker.getVerboseMode() ) 
	    printTime(writer, "DCRuleMQL check: tnr_odt_attname =>" + tnr_odt_attName + "<");
	if ( true == VPMDataChecker.getVerboseMode() ) 
	    printTime(writer, "DCRuleMQL check: tnr_odt_attvalue=>" + tnr_odt_attValue + "<");	

        String whereClause = "";
	if ( (null != tnr_odt_attName) && (tnr_odt_attName.length()>0) &&
	     (null != tnr_odt_attValue) && (tnr_odt_attValue.length()>0)  ) {

		// Example: DC_ODT_ATTNAME=name, DC_ODT_ATTVALUE=ABC and a clause "current==Frozen" give "(
		// name ~~  '*ABC*')   AND (current==Frozen)". The value is inserted as it stands, between
		// wildcards.
		StringBuffer sb = new StringBuffer("( ");
		sb.append( tnr_odt_attName );
		sb.append(" ~~  '*");       
		sb.append(  tnr_odt_attValue );
		sb.append("*')   AND (");
		sb.append( _detectWhereClause );
		sb.append(")");
		
		whereClause = sb.toString();
	} else {
		whereClause =_detectWhereClause;
	}
				
	if ( true == VPMDataChecker.getVerboseMode() ) 
	{
		printTime(writer, "DCRuleMQL check: whereClause=>" + whereClause + "<");    
		printTime(writer, "DCRuleMQL check: this.getAdminObjectKind()=>" + this.getAdminObjectKind() + "<");    
		printTime(writer, "DCRuleMQL check: getM1TypeName()=>" + getM1TypeName() + "<");    
	}

	// Only TYPE and RELATIONSHIP run a query. PATH and UNDEFINED just print to stderr, and any
	// other kind does nothing.
	if ( this.getAdminObjectKind().equals(AdminObjectKind.TYPE) ) 
	{
	    QueryIterator itt     = null;
	    BusinessObjectWithSelect     bot = null;

	    try 
	    {
		startReadTransaction(context);
		Query boQry = new Query();
		boQry.setBusinessObjectType(getM1TypeName());
		boQry.setWhereExpression(whereClause);

		if ( true == VPMDataChecker.getVerboseMode() ) printTime(writer, "DCRuleMQL check: before BO getIterator", 2); 
		// Results come back in pages of PAGE_SIZE_FOR_ITER, carrying the selectables from
		// getDetectSelectList that writeError reads.
		itt = boQry.getIterator(context, getDetectSelectList(), PAGE_SIZE_FOR_ITER);
		if ( true == VPMDataChecker.getVerboseMode() ) printTime(writer, "DCRuleMQL check: after  BO getIterator", 2);
		

		// Each match becomes one reported error. Nothing is changed here; fix acts on these errors
		// later.
		while( itt.hasNext() ) 
		{
		    bot = itt.next();
		    if(true == VPMDataChecker.getVerboseMode()) 
		    {
			System.out.println("DCRuleMQL check: check BO id= "  + bot.getSelectData("id") );
			System.out.flush();
		    }
		    writeError(context, writer, bot);
		} 
		

	    }
	    catch(MatrixException exc) 
	    {
		exc.printStackTrace(System.err);
		// Code 15 marks a business object query failure. It is set only when no earlier failure
		// has recorded a code.
		if( 0 == VPMDataChecker.getGlobalRc() )
		    VPMDataChecker.setGlobalRc(15);
		throw new VPMDataCheckerException("DCRuleMQL: check setGlobalRc = 15", exc);
	    }
	    catch (VPMDataCheckerException exc)
	    {
		// Rethrown as is, so an error raised inside writeError is not re-wrapped with code 15.
		throw exc;
	    } 
	    finally 
	    {
		// Closed on both the normal and the exception path, whether or not the loop finished.
		if ( null != itt ) 
                    itt.close();
	    }
	} 
	else if ( this.getAdminObjectKind().equals(AdminObjectKind.RELATIONSHIP) ) 
	{
	    // Same flow as the TYPE branch, but with a RelationshipQuery on the relationship type. A
	    // failure records code 16 instead of 15.
	    RelationshipQueryIterator itt     = null;
	    RelationshipWithSelect uno = null;
		
	    try 
	    {

		startReadTransaction(context);

		RelationshipQuery uobjRelQry = new RelationshipQuery();
		uobjRelQry.setRelationshipType(getM1TypeName());
		uobjRelQry.setWhereExpression(whereClause);	
		
		StringList selList = getDetectSelectList();
		if( true == VPMDataChecker.getVerboseMode() ) 
		{
		    System.out.println("DCRuleMQL check: before Relationship getIterator");
		    System.out.flush();
		}
		
		itt = uobjRelQry.getIterator(context, selList, PAGE_SIZE_FOR_ITER);
		if( true == VPMDataChecker.getVerboseMode() ) 
		{
		    System.out.println("DCRuleMQL check:  after Relationship getIterator");
		    System.out.flush();
		}
		
		while( itt.hasNext() ) 
		{
		    uno = itt.next();
		    
		    if(true == VPMDataChecker.getVerboseMode()) 
		    {
			System.out.println("DCRuleMQL check: check RELATIONSHIP id= "  + uno.getSelectData("id") );
			System.out.flush();
		    }
		    writeError(context, writer, uno);
		} 
		
	    } 
	    catch(MatrixException exc) 
	    {
		exc.printStackTrace(System.err);
		
		if( 0 == VPMDataChecker.getGlobalRc() )
		    VPMDataChecker.setGlobalRc(16);
		throw new VPMDataCheckerException("DCRuleMQL: check: setGlobalRc(16)"  , exc);
		
	    }
	    catch (VPMDataCheckerException exc)
	    {
		exc.printStackTrace();
		throw exc;
	    }
	    finally 
	    {
		if ( null != itt ) 
                    itt.close();
	    }
	} 
	else if ( _adminobjectKind.equals(AdminObjectKind.PATH) ) 
	{
	    System.err.println("DCRuleIRPCMQL:  check: PATH admin object kind not yet supported!");
 	}
	else if ( _adminobjectKind.equals(AdminObjectKind.UNDEFINED)) 
	{
	    System.err.println("DCRuleIRPCMQL:  check: UNDEFINED admin object kind not yet supported!");
	}
	
    }  // check()
    
    /**
     * Implementation of abstract method defined in 
     * the superclass.
     * Do the fix operations on PLM database:
     * modifies the attribute value or deletes the object, depending on the mode.
     * 
     * @param context The context used in PLM database.
     * @exception VPMDataCheckerException if the a problem occurred.
     */
    @Override
    public void fix(Context context, DCError error) throws VPMDataCheckerException 
    {
	// Any other mode returns before a write transaction is opened, so nothing is changed or
	// committed.
	if (    false == _deleteMode.equalsIgnoreCase("MODIFY_ATT_VALUE")  
                && false == _deleteMode.equalsIgnoreCase("DELETE")  )
	{
	    return;
	}
	
	
	if ( (true == VPMDataChecker.getVerboseMode() ) && (  VPMDataChecker.getTraceLevel() > 2 ) ) {
	    System.out.println("DCRuleMQL:fix start.");
	}
	// Id recorded for the error during check; used as the business object or connection id below.
	String objectId = error.objectId;
	
	QueryIterator       itt    = null;
	RelationshipQueryIterator rItt   = null;
	
	try 
	{
	    // The write transaction is committed by commitWithCheck in the finally block, which also
	    // runs after a MatrixException.
	    startWriteTransaction(context);


	    if( getAdminObjectKind().equals(AdminObjectKind.TYPE) ) 
	    {
		
		if ( true == this._deleteMode.equalsIgnoreCase("MODIFY_ATT_VALUE"))  
		{
		    MQLCommand mql;
		    mql = new MQLCommand();
		    mql.open(context);
		    // Placeholders $1 to $3 are filled from the argument array rather than concatenated.
		    // Example: {id, "Description", "x"} runs as mod bus id Description x.
		    String fullQry = "mod bus $1 $2 $3 " ;
		    String [] doubleFullQryArgs = new String[3];
		    doubleFullQryArgs[0] = objectId;
		    doubleFullQryArgs[1] = _attributeToModify;
		    doubleFullQryArgs[2] = _attributeValue;
		    boolean completed = mql.executeCommand(context, fullQry, doubleFullQryArgs);
		    String res = mql.getError();
		    // Failure is a false return or any error text. Code 23 is recorded and the message
		    // printed, but no exception is thrown, so the transaction is still committed.
		    if( !completed || (res.length()>0) ) 
		    {
			
			if( 0 == VPMDataChecker.getGlobalRc() )
			    VPMDataChecker.setGlobalRc(23);
			System.err.println("mod bus " + objectId + " " + _attributeToModify + " " + _attributeValue + " has FAILED");
			System.err.println(  mql.getError().trim() );
		    }
		    else
		    {
			if ( true == VPMDataChecker.getVerboseMode() ) 
			    System.out.println("ATTRIBUTE: mod bus " + objectId + " >" + _attributeToModify + "<  >" + _attributeValue + "<");		    
		    }
		    
		    // Ends the MQL session opened above, after both success and failure reporting.
		    mql.close(context);
		} 
		else
		{
		    // DELETE mode: the business object is opened by its id and removed.
		    BusinessObject currObj = new BusinessObject(objectId);
		    
		    if ( VPMDataChecker.getVerboseMode() ) 
			System.out.println("Deleting bus :" + objectId);
		    
		    currObj.remove(context);
		}
		
	    } 
	    else if ( getAdminObjectKind().equals(AdminObjectKind.RELATIONSHIP) ) 
	    {
		
		if ( true == this._deleteMode.equalsIgnoreCase("MODIFY_ATT_VALUE"))  
		{
		    MQLCommand mql;
		    mql = new MQLCommand();
		    mql.open(context);
		    // Relationship counterpart of "mod bus", with the same argument order and the same
		    // failure handling and code 23.
		    String execute = "mod connection $1 $2 $3 " ;
		    String[] args = new String[3];
		    args[0] = objectId;
		    args[1] = _attributeToModify;
		    args[2] = _attributeValue;
		    
		    boolean completed = mql.executeCommand(context, execute, args);
		    String res = mql.getError();
		    if( !completed || (res.length()>0) ) 
		    {
			if( 0 == VPMDataChecker.getGlobalRc() )
			    VPMDataChecker.setGlobalRc(23);
			System.err.println("mod connection " + objectId + " " + _attributeToModify + " " + _attributeValue + " has FAILED");
			System.err.println(  mql.getError().trim() );
		    }
		    else
		    {
			if ( true == VPMDataChecker.getVerboseMode() ) 
			    System.out.println("ATTRIBUTE: mod connection " + objectId + " >" + _attributeToModify + "<  >" + _attributeValue + "<");		    
		    }
		    mql.close(context);
		} 
		else
		{
		    
		    // DELETE mode for relationships: the connection is opened by its id and removed.
		    Relationship rship = new Relationship(objectId);
		    
		    if ( VPMDataChecker.getVerboseMode() ) 
			System.out.println("Deleting relationship :" + objectId);
		    
		    rship.remove(context);
		}
	    }
	} 
	catch(MatrixException exc) 
	{
	    exc.printStackTrace(System.err);
	    if (null != itt)
	    {
		itt.close();
		itt = null;
	    }
	    if (null != rItt)
	    {
		rItt.close();
		rItt = null;
	    }
	    
	    // Code 17 marks a fix failure. Only the message is carried into the new exception.
	    if( 0 == VPMDataChecker.getGlobalRc() )
                VPMDataChecker.setGlobalRc(17);
	    throw new VPMDataCheckerException(exc.getMessage());
	}
	finally 
	{
	    try
	    {
		// The commit is skipped when the context is null. A commit failure records code 18 and
		// throws; under Java rules that exception replaces any exception already thrown from the
		// try block.
		if ( null != context )
		{
		    if ( null != itt )
		    {
			itt.close();
			itt = null;
		    }
		    if ( null != rItt )
		    {
			rItt.close();
			rItt = null;
		    }
		    context.commitWithCheck(); 
		}
	    }	
	    catch(MatrixException exc) 
	    {
		exc.printStackTrace(System.err);
		if( 0 == VPMDataChecker.getGlobalRc() )

		    VPMDataChecker.setGlobalRc(18);
		throw new VPMDataCheckerException(exc.getMessage());
	    }
	}
    } // fix() 
}
