/*
 * Checks and repairs semantic relations whose OutOfScopes value has a different character length
 * than a companion value. The SRonPATH environment variable picks the mode. Path mode queries
 * SemanticRelation paths and compares against element.order. Relationship mode queries
 * semantic-relation connections and compares against the ProxyStampRelevancies attribute. check
 * streams query rows in a read transaction and hands each mismatch to a writeError overload, which
 * stores a length-corrected value from fixOutOfScopeTable under the attribute name. fix reads the
 * same key from DCError.hashError, writes it back with a parameterized MQL modify command and
 * commits in finally; every failure sets the global return code only while it is still 0, so the
 * first code set is kept.
 */
package com.calnera.vplm.dataChecker.Rules;

import com.calnera.jsystem.util.Sys;
import com.calnera.vplm.dataChecker.AdminObjectKind;
import com.calnera.vplm.dataChecker.DCError;
import com.calnera.vplm.dataChecker.DCGroup;
import com.calnera.vplm.dataChecker.DCRuleIRPC;
import com.calnera.vplm.dataChecker.IDCRule2;
import com.calnera.vplm.dataChecker.IDCWriter;
import com.calnera.vplm.dataChecker.VPMDataChecker;
import com.calnera.vplm.dataChecker.VPMDataCheckerException;
import com.calnera.vplm.m1mapping.MappingManager;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import matrix.db.Context;
import matrix.db.MQLCommand;
import matrix.db.PathQuery;
import matrix.db.PathQueryIterator;
import matrix.db.PathWithSelect;
import matrix.db.RelationshipQuery;
import matrix.db.RelationshipQueryIterator;
import matrix.db.RelationshipWithSelect;
import matrix.util.MatrixException;
import matrix.util.StringList;

/**
 * Semantic Relation DC - Diagnosis class for SemanticRelation OutOfScope attribute/proxyStampRelevancy missing or unexpected value.
 * Used to find and fix defects of this type by the Migration and Data Checker.
 */
public class DC_ERR_JAVA_SR_OUTOFSCOPE extends DCRuleIRPC implements IDCRule2 
{
  /**
   * MappingManager.nameMapping() picks between the prefixed and plain admin names once, at class
   * load, so all queries, selects and fixes in this class use the same naming scheme.
   */
  private final static String SRonRel_TYPE                       = MappingManager.nameMapping()? "VPLMrel/VPMSemanticRelation": "VPMSemanticRelation";
  private final static String MX_Rel_OutOfScopes_ATTR            = MappingManager.nameMapping()? "VPLMatt/VPMSemanticRelation/V_OutOfScopes": "VPMSemanticRelation/V_OutOfScopes";
  private final static String MX_Rel_ProxyStampRelevancies_ATTR  = MappingManager.nameMapping()? "VPLMatt/VPMSemanticRelation/V_ProxyStampRelevancies": "VPMSemanticRelation/V_ProxyStampRelevancies";
  /**
   * Select expressions wrap the attribute names in attribute[...]. The error field maps and the
   * fix commands use the bare names instead.
   */
  private final static String MX_Rel_OutOfScopes_SEL             = "attribute["+ MX_Rel_OutOfScopes_ATTR  + "]";
  private final static String MX_Rel_ProxyStampRelevancies_SEL   = "attribute["+ MX_Rel_ProxyStampRelevancies_ATTR  + "]";

  /**
   * Owner data of a relationship is read through its from end. writeError copies these three
   * selects into the error fields under these same keys.
   */
  private final static String from_id                            = "from.physicalid";
  private final static String from_type                          = "from.type";
  private final static String from_name                          = "from.name";

  private static final String id                                 = "id";

  /** Path type of semantic relations stored on paths */
  private final static String SRonPath_TYPE                      = "SemanticRelation";
  /**
   * Holds the same text that fix_SRonPATH passes literally as the attribute to modify. The path
   * error field is stored under this key and read back under it.
   */
  private final static String MX_Path_OutOfScopes_ATTR           = "OutOfScopes";
  private final static String MX_Path_OutOfScopes_SEL            = "attribute["+ MX_Path_OutOfScopes_ATTR  + "]";
  /**
   * The expected OutOfScopes length for a path is the character length of this select's value.
   */
  private final static String MX_Path_ElementOrder               = "element.order";
  /**
   * The path overload of writeError declares locals with these names, which shadow these fields
   * there. It therefore reaches the fields through the class name.
   */
  private final static String owner_id                           = "owner.physicalid";
  private final static String owner_type                         = "owner.type";
  private final static String owner_name                         = "owner.name";
  
  private final static short NB_OBJECTS = 2000;
  
  
  
  
  /**
   * Rule inits
   */
  public void init( String errorName, String typeName, Hashtable hashRuleValues) throws VPMDataCheckerException {
	// The error name, type name and rule values are placed on the base class before super.init()
	// runs.
	super.setErrorName(errorName);
	super.setTypeName(typeName);
	super.setHashRuleValues(hashRuleValues);
	super.init();
  }

  /**
   * Returns null, not the name passed to init; both writeError overloads use the inherited
   * _errorName field instead.
   */
  public String getErrorName() {
      return null;
  }
  
  /**
   * Performs all checking.
   *
   * @param  context    database context. Should not be disconnected at any moment,
   *                    as it may be the centric context.
   * @param  errors     Writer used for storing errors. Only errors.writeError method should be used.
   * @exception VPMDataCheckerException.
   */
  public void check( Context context, IDCWriter errors )
    throws VPMDataCheckerException
  {

	// Path mode is used whenever Sys.getEnv returns any non-null value, even an empty one. fix
	// also requires a non-empty value.
	String srOnPath = null;
	srOnPath = Sys.getEnv("SRonPATH");
	if( srOnPath != null) {
		check_SRonPATH(context, errors);

	} else {
		check_SRonREL(context, errors);
	}
  }

  /**
   * Performs 'management' of Data Checker context.
   *
   * @param  context    database context
   * @exception VPMDataCheckerException.
   */
  public void close( Context context )
    throws VPMDataCheckerException
  {
    // nothing to be done here.
  }
  
  /**
   * Callback for group start.
   * @param context matrix context
   * @param g group
   */
  public void startGroup(Context context, DCGroup g) throws VPMDataCheckerException {}

  /**
   * Callback for group end.
   * @param context matrix context
   * @param g group
   */
  public void endGroup(Context context, DCGroup g) throws VPMDataCheckerException {}
  
  /**
   * Scans every SemanticRelation path in vault pattern "vplm" and reports each one whose
   * OutOfScopes length differs from its element.order length. The context is resumed in finally,
   * even on failure.
   */
  public void check_SRonPATH( Context context, IDCWriter errors )
    throws VPMDataCheckerException
  {
	String brk = System.getenv("DC_ODT_TNR");
	PathQuery        pathQuery         = null;

	PathQueryIterator pathQueryItr      = null;

	try                                                                  
	{                                                                    
	
	  // If the read transaction is not active after this call, one more attempt is made with
	  // context.start(false). Only after both fail is the context shut down.
	  startReadTransaction( context );
	  if ( !context.isTransactionActive() )                              
	  {  
		context.start( false );                                          
		if ( !context.isTransactionActive() )                            
		{                                                                
		  // closing current context                                 
		  if (null != context || context.isConnected()) {
			  context.shutdown();
		  }

		  // Nulling the local context makes the finally block skip resume on a context that was
		  // just shut down.
		  context = null;
		  
		  // Code 22 is kept because the outer MatrixException catch sets 26 only while the code is
		  // still 0. That catch then rethrows this warning text as a VPMDataCheckerException.
		  if( 0 == VPMDataChecker.getGlobalRc()) VPMDataChecker.setGlobalRc(22);
		  MatrixException exception = new MatrixException();               
		  exception.addMessage( "************************************" +
								"**************************************\n" ); 
		  exception.addMessage( "****** WARNING: Application server resources " +
								"may be too low!!       ******\n" );      
		  exception.addMessage( "****** WARNING: It is impossible to start a " +
								"new transaction.        ******\n" );      
		  exception.addMessage( "****** WARNING: Try to increase application " +
								"server init parameters. ******\n" );      
		  exception.addMessage( "************************************" +
								"**************************************\n" ); 

		  exception.printStackTrace();                                     
		  throw (exception);
		}                                                                
	  } 
	  
	  StringList selectList = new StringList();
	  selectList.add( id  );
	  selectList.add( "type"  );
	  selectList.add( MX_Path_OutOfScopes_SEL );
      selectList.add( MX_Path_ElementOrder);
	  selectList.add(       owner_id    );
	  selectList.add(       owner_type   );
	  selectList.add(       owner_name    );

	  if (VPMDataChecker._verbose_mode) System.err.println ( "" );
      
      
      pathQuery = new PathQuery();
      pathQuery.setPathType( SRonPath_TYPE );
      pathQuery.setVaultPattern("vplm");                                 

      // Rows are pulled lazily through the iterator. Each row carries only the values named in
      // selectList.
      pathQueryItr = pathQuery.getIterator( context, selectList, (short)6000, new StringList() );

      while (pathQueryItr.hasNext())
      {
        PathWithSelect pathWithSelect = pathQueryItr.next();

        String outOfScopes = pathWithSelect.getSelectData(MX_Path_OutOfScopes_SEL);
        String elementOrder= pathWithSelect.getSelectData(MX_Path_ElementOrder);
        // Compares raw character lengths, not entry counts. For example, OutOfScopes "1|0" has
        // length 3 and is reported when element.order has any other length.
        if( outOfScopes.length() != elementOrder.length() )
         writeError(context,errors,pathWithSelect);
      

      } // while (pathQueryItr.hasNext())
      
      
      // The iterator is closed here on the normal path. It is then nulled so that the close in
      // finally runs only when the loop was left by an exception.
      if (pathQueryItr != null) 
      {
        pathQueryItr.close();
        
        pathQueryItr = null;
      }
      
      
    } 
    catch ( MatrixException ex )
    {
	  if( 0 == VPMDataChecker.getGlobalRc()) VPMDataChecker.setGlobalRc(26);
      ex.printStackTrace(System.err);
      throw new VPMDataCheckerException(ex.getMessage());
    }   
    catch( VPMDataCheckerException vpmdce )
    {
	  if( 0 == VPMDataChecker.getGlobalRc()) VPMDataChecker.setGlobalRc(26);
      throw vpmdce;
    }
    finally
    {
      if (pathQueryItr != null) 
      {
        pathQueryItr.close();
        
        pathQueryItr = null;
      }
      
      // ALWAYS release the centric context manually
      try
      {
         // An exception thrown here replaces any exception already leaving the try block, so the
         // caller sees the resume failure with code 26 if none was set before.
         if( context != null ) context.resume();
      }
      catch ( MatrixException exe )
      {
	    if( 0 == VPMDataChecker.getGlobalRc()) VPMDataChecker.setGlobalRc(26);
        exe.printStackTrace(System.err);
        throw new VPMDataCheckerException(exe.getMessage());
      }
    }
  }
  
  
  /**
   * Works like check_SRonPATH, but over connections of the semantic-relation type. Each
   * connection's OutOfScopes length is checked against its ProxyStampRelevancies length.
   */
  public void check_SRonREL( Context context, IDCWriter errors )
    throws VPMDataCheckerException
  {
	String brk = System.getenv("DC_ODT_TNR");

	RelationshipQuery   relQuery         = null;
	RelationshipQueryIterator relQueryItr = null;

	try                                                                  
	{                                                                    
	
	  startReadTransaction( context );
	  if ( !context.isTransactionActive() )                              
	  {  
		context.start( false );                                          
		if ( !context.isTransactionActive() )                            
		{                                                                
		  // closing current context                                 
		  if (null != context || context.isConnected()) {
			  context.shutdown();
		  }

		  context = null;
		  
		  if( 0 == VPMDataChecker.getGlobalRc()) VPMDataChecker.setGlobalRc(22);
		  MatrixException exception = new MatrixException();               
		  exception.addMessage( "************************************" +
								"**************************************\n" ); 
		  exception.addMessage( "****** WARNING: Application server resources " +
								"may be too low!!       ******\n" );      
		  exception.addMessage( "****** WARNING: It is impossible to start a " +
								"new transaction.        ******\n" );      
		  exception.addMessage( "****** WARNING: Try to increase application " +
								"server init parameters. ******\n" );      
		  exception.addMessage( "************************************" +
								"**************************************\n" ); 

		  exception.printStackTrace();                                     
		  throw (exception);
		}                                                                
	  } 
		
	  // physicalid, type and originated are selected so that the relationship overload of
	  // writeError can identify and date the error. The from.* selects give it the owner.
	  StringList selectList = new StringList();
	  selectList.add( "physicalid"  );
	  selectList.add( "type"  );
	  selectList.add( "originated"  );
	  selectList.add( MX_Rel_OutOfScopes_SEL );
	  selectList.add( MX_Rel_ProxyStampRelevancies_SEL );
	  selectList.add( from_id );
	  selectList.add( from_type );
	  selectList.add( from_name   );
	
	  if (VPMDataChecker._verbose_mode) System.err.println ( "" );

      relQuery = new RelationshipQuery();
      relQuery.setRelationshipType( SRonRel_TYPE );
      relQuery.setVaultPattern("vplm");                                 
      
      relQueryItr = relQuery.getIterator( context, selectList, (short)6000 );

      while( relQueryItr.hasNext() )
      {
        RelationshipWithSelect relWithSelect = relQueryItr.next();

        String outOfScopes = relWithSelect.getSelectData(MX_Rel_OutOfScopes_SEL);
        String proxy = relWithSelect.getSelectData(MX_Rel_ProxyStampRelevancies_SEL);

        // A connection with both attributes empty has equal lengths (0 and 0) and is not reported.
        if( outOfScopes.length() != proxy.length()) 
            writeError(context,errors,relWithSelect);

      } // while( relQueryItr.hasNext() )
      
      
      if (relQueryItr != null) 
      {
        relQueryItr.close();
        
        relQueryItr = null;
      }
      
      
    } 
    catch ( MatrixException ex )
    {
	  if( 0 == VPMDataChecker.getGlobalRc()) VPMDataChecker.setGlobalRc(26);
      ex.printStackTrace(System.err);
      throw new VPMDataCheckerException(ex.getMessage());
    }   
    catch( VPMDataCheckerException vpmdce )
    {
	  if( 0 == VPMDataChecker.getGlobalRc()) VPMDataChecker.setGlobalRc(26);
      throw vpmdce;
    }
    finally
    {
      if (relQueryItr != null) 
      {
        relQueryItr.close();
        
        relQueryItr = null;
      }
      
      // ALWAYS release the centric context manually
      try
      {
         if( context != null ) context.resume();
      }
      catch ( MatrixException exe )
      {
	    if( 0 == VPMDataChecker.getGlobalRc()) VPMDataChecker.setGlobalRc(26);
        exe.printStackTrace(System.err);
        throw new VPMDataCheckerException(exe.getMessage());
      }
    }
  }

  /**
   * Factorise the code to writeError
   * @param context
   * @param errors
   * @param relwithSelect
   * @throws VPMDataCheckerException
   */
  protected void writeError(Context context, IDCWriter errors, RelationshipWithSelect relwithSelect) throws VPMDataCheckerException
  {
     // A missing writer is fatal for the whole scan: code 12 is set and the exception propagates
     // out of check.
     if ( null == errors )
     {
	   if( 0 == VPMDataChecker.getGlobalRc()) VPMDataChecker.setGlobalRc(12);
       throw new VPMDataCheckerException("no file opened for writing");
     }	
	  
	try 
	{	    
	  String relId = relwithSelect.getSelectData("physicalid");
	  String type  = relwithSelect.getSelectData("type");
	  String date  = relwithSelect.getSelectData("originated");
	  String outOfscopes = relwithSelect.getSelectData(MX_Rel_OutOfScopes_SEL);
	  String proxy = relwithSelect.getSelectData(MX_Rel_ProxyStampRelevancies_SEL);
	  String owner_id   = relwithSelect.getSelectData(DC_ERR_JAVA_SR_OUTOFSCOPE.from_id);
	  String owner_type = relwithSelect.getSelectData(DC_ERR_JAVA_SR_OUTOFSCOPE.from_type);
	  String owner_name = relwithSelect.getSelectData(DC_ERR_JAVA_SR_OUTOFSCOPE.from_name);
	
	  // Keys are the bare attribute name and the select expressions. fix_SRonREL reads the
	  // corrected value back under MX_Rel_OutOfScopes_ATTR.
	  Map errorField = new Hashtable();
	  // The value stored is the corrected one, sized to the ProxyStampRelevancies length; it is
	  // not the current value.
	  errorField.put(     MX_Rel_OutOfScopes_ATTR, fixOutOfScopeTable( outOfscopes, proxy.length() )    );
	  errorField.put( from_id, owner_id );
	  errorField.put( from_type, owner_type );
	  errorField.put( from_name, owner_name );
	  errorField.put( "originated", date );
	  
	  errors.writeError( _errorName, relId, type, AdminObjectKind.RELATIONSHIP, errorField );  
	}
	catch(VPMDataCheckerException ex)
	{
	  // A failure to write one error sets code 20 and is only logged, so the scan goes on with the
	  // next row.
	  if( 0 == VPMDataChecker.getGlobalRc()) VPMDataChecker.setGlobalRc(20);
	  ex.printStackTrace(System.err);
	}
  }

  /**
   * Factorise code to write error
   * @param context
   * @param errors
   * @param pathWithSelect
   * @throws VPMDataCheckerException
   */
  protected void writeError(Context context, IDCWriter errors, PathWithSelect pathWithSelect) throws VPMDataCheckerException
  {
	if ( null == errors )
	{
       if( 0 == VPMDataChecker.getGlobalRc()) VPMDataChecker.setGlobalRc(12);
       throw new VPMDataCheckerException("no file opened for writing");
	} 
	  
	try 
	{	    
	  // Paths are identified by the id select rather than physicalid. That id is what fix_SRonPATH
	  // later passes to "mod path".
	  String pathId = pathWithSelect.getSelectData(id);
	  String type  = pathWithSelect.getSelectData("type");
	  String outOfscopes = pathWithSelect.getSelectData(MX_Path_OutOfScopes_SEL);
      String elementOrder = pathWithSelect.getSelectData(MX_Path_ElementOrder);
	  String owner_id   = pathWithSelect.getSelectData(DC_ERR_JAVA_SR_OUTOFSCOPE.owner_id);
	  String owner_type = pathWithSelect.getSelectData(DC_ERR_JAVA_SR_OUTOFSCOPE.owner_type);
	  String owner_name = pathWithSelect.getSelectData(DC_ERR_JAVA_SR_OUTOFSCOPE.owner_name);
	  
	  Map errorField = new Hashtable();
	  // The corrected value is sized to the element.order length and stored under the bare
	  // OutOfScopes name, which fix_SRonPATH reads.
	  errorField.put(     MX_Path_OutOfScopes_ATTR, 
              fixOutOfScopeTable( outOfscopes, 
                                  elementOrder.length() ) );
	  errorField.put( DC_ERR_JAVA_SR_OUTOFSCOPE.owner_id, owner_id );
	  errorField.put( DC_ERR_JAVA_SR_OUTOFSCOPE.owner_type, owner_type );
      errorField.put( DC_ERR_JAVA_SR_OUTOFSCOPE.owner_name, owner_name );
	  
	  errors.writeError( _errorName, pathId, type, AdminObjectKind.PATH, errorField );  
	}
	catch(VPMDataCheckerException ex)
	{
	  if( 0 == VPMDataChecker.getGlobalRc()) VPMDataChecker.setGlobalRc(20);
	  ex.printStackTrace(System.err);
	}
  }


  /**
   * Pads or truncates the OutOfScopes value to the given length.
   * @param outOfScopes
   * @param length
   * @return the adjusted value
   */
  static String fixOutOfScopeTable(String outOfScopes, int length) {
    // Strings already at the target length are returned unchanged. For example, "1|0|1" cut to 3
    // gives "1|0".
    String fixedValue = outOfScopes;
    if ( fixedValue.length() < length) {
      StringBuilder sb = new StringBuilder(fixedValue);
      do {
        // The pad token is chosen from the current contents. It is "1" if any 1 is present, else
        // "2" if any 2 is present, else "0". An empty start gets a bare "1" and no separator.
        if ( sb.length() == 0 ) { // Empty String
          sb.append("1");
        } 
        else
        if ( sb.indexOf("1") >= 0 ) {
          sb.append("|1");
        } else
        if ( sb.indexOf("2") >= 0 ) {
          sb.append("|2");
        } else {
          sb.append("|0");
        }
        
      } while ( sb.length() < length );
      // After the first token each step adds two characters, so the result can pass the target by
      // one. For example, "" padded to 4 gives "1", "1|1", then "1|1|1" (length 5).
      fixedValue = sb.toString();
    } else if ( fixedValue.length() > length) {
      // do a substring
      fixedValue = fixedValue.substring(0, length);
    }
    
    return fixedValue;
  }


  /**
   * Sends the error to the path or relationship fixer. Both fixers expect the corrected
   * OutOfScopes value that writeError stored in the error fields.
   */
  @SuppressWarnings("rawtypes")
  public void fix(Context context, DCError error)
  throws VPMDataCheckerException
  {
	String attributeValue = "";

	String srOnPath = Sys.getEnv("SRonPATH");
	if( true == VPMDataChecker.getVerboseMode() ) {
		System.out.println("DC_ERR_JAVA_SR_OUTOFSCOPE: fix entry srOnPath=" + srOnPath);
	}

	// An empty SRonPATH takes the relationship branch here, while check takes the path branch for
	// it.
	if( srOnPath != null && srOnPath.length() >0) {
		fix_SRonPATH(context, error);

	} else {
		fix_SRonREL(context, error);
	}
  }


  @SuppressWarnings("rawtypes")
  public void fix_SRonPATH(Context context, DCError error)
  throws VPMDataCheckerException
  {
	System.out.println("DC_ERR_JAVA_SR_OUTOFSCOPE: fix_SRonPATH entry ");
	System.out.flush();

	try
	{
	  Hashtable h = error.hashError;
	  String attributeValue = null;
	  // An empty error map leaves attributeValue null, so nothing is modified. The finally block
	  // still calls commitWithCheck.
	  if( true == h.isEmpty())
	  {
	    if( true == VPMDataChecker.getVerboseMode() )
	    {
	       System.out.println("DC_ERR_JAVA_SR_OUTOFSCOPE: fix_SRonPATH: error.hashError is empty.");
	       System.out.flush();
	    }

	  }
	  else
	  {
	    // dump data
	    Iterator it = h.entrySet().iterator();
	    while (it.hasNext()) 
	    {
	      Map.Entry entry = (Map.Entry)it.next();
	      String key = (String)entry.getKey();
	      String value = (String)entry.getValue();  
	      if( true == VPMDataChecker.getVerboseMode() )
	      {
		    System.err.println("fix_SRonPATH HASH: key=>" + key + "<=>  value=>" + value + "<=");
		    System.err.flush();
	      }
	      
	    }

	    // The key matches the one the path overload of writeError used, so this picks up the
	    // padded or truncated value computed during check.
	    attributeValue = (String) h.get(MX_Path_OutOfScopes_ATTR);
	}

	    if( null == attributeValue || attributeValue.isEmpty())
	    {
	      // nothing to fix
	    }
	    else 
	    {
	      if( true == VPMDataChecker.getVerboseMode() )
	      {
		    if( null != error.objectId  && !error.objectId.isEmpty()) {
		       System.out.println("DC_ERR_JAVA_SR_OUTOFSCOPE: fix_SRonPATH error.objectid=" + error.objectId );
		    }
		    else {
		       System.out.println("DC_ERR_JAVA_SR_OUTOFSCOPE: fix_SRonPATH error.objectid empty ornull." );
		    }
		    System.out.println("DC_ERR_JAVA_SR_OUTOFSCOPE: fix_SRonPATH: OutOfScopes =>" + attributeValue + "<=");
	      }

		  // start a write transaction
		  startWriteTransaction( context );

		  MQLCommand mqlcMQLCommand = new MQLCommand();
		  mqlcMQLCommand.open(context);

		  // Object id, attribute name and value are bound to the $1..$3 placeholders and are not
		  // spliced into the command text.
		  final String attributeParams = "mod path $1 $2 $3 ";

        // This string is only used in log messages. The command actually run is the parameterized
        // one below.
        String cmd  = "mod path "+error.objectId+ " " + "OutOfScopes" + " " + attributeValue;
			boolean ok = mqlcMQLCommand.executeCommand(context, attributeParams,
		            new String[]{error.objectId, "OutOfScopes", attributeValue});

			// Success requires both a true return and empty error text from the MQL command.
			if( ok && mqlcMQLCommand.getError().length() == 0 ) {
				if(true == VPMDataChecker.getVerboseMode() )
				  System.out.println(cmd + " run OK");
			  
			} 
			else {

			  // A failed modify sets code 23 and is logged without throwing. The transaction is
			  // still committed in finally.
			  if( 0 == VPMDataChecker.getGlobalRc()) 
				VPMDataChecker.setGlobalRc(23);
			  System.err.println(cmd + " has FAILED");
			  System.err.println(mqlcMQLCommand.getError().trim());
			  System.err.flush();
			}

		    mqlcMQLCommand.close(context);
	    }
	}
	catch ( MatrixException me )
	{
      me.printStackTrace(System.err);
	  if( 0 == VPMDataChecker.getGlobalRc()) VPMDataChecker.setGlobalRc(17);
      throw new VPMDataCheckerException(me.getMessage());       
	}
	finally
	{
	  // ALWAYS release the centric context manually
	  try
	  {
       // The commit runs whenever context is non-null, whether or not a modify ran. A commit
       // failure sets code 18 and is thrown.
       if( context != null ) {
    	   context.commitWithCheck();
		   System.out.println("mod bus COMMITED");
		   System.out.flush();
       }
	  }
	  catch ( MatrixException me )
	  {
     me.printStackTrace(System.err);
	    if( 0 == VPMDataChecker.getGlobalRc()) VPMDataChecker.setGlobalRc(18);
     throw new VPMDataCheckerException(me.getMessage());    
   }
	}
  }
  
  /**
   * Writes the corrected OutOfScopes value back onto the connection named by error.objectId. It
   * then commits and resumes the context in finally.
   */
  @SuppressWarnings("rawtypes")
  public void fix_SRonREL(Context context, DCError error)
  throws VPMDataCheckerException
  {
    
	try
	{
	  Hashtable h = error.hashError;	
	  String attributeValue = null;
	  if( true == h.isEmpty())
	  {
	    if( true == VPMDataChecker.getVerboseMode() )
	    {
	       System.out.println("DC_ERR_JAVA_SR_OUTOFSCOPE: fix_SRonREL: error.hashError is empty.");
	       System.out.flush();
	    }

	  }
	  else
	  {
	  
		 if(h.isEmpty())
		 {
		  // nothing to fix
		  return;
		 }

		 // The key matches the one the relationship overload of writeError used. A missing or
		 // empty value skips the write but not the commit.
		 attributeValue = (String) h.get(MX_Rel_OutOfScopes_ATTR);
		 if( null == attributeValue || attributeValue.isEmpty()) {
			if(true  == VPMDataChecker.getVerboseMode() ) {
			  System.out.println("fix_SRonREL  attributeValue null or empty. ");
			 } 
		 } else {

			// start a write transaction
			startWriteTransaction( context );
		 
			MQLCommand mqlcMQLCommand = new MQLCommand();
			mqlcMQLCommand.open(context);
	
			// "mod connection" with placeholders sets the attribute on the connection, with the
			// values bound as for the path fix.
			final String attributeParams = "mod connection $1 $2 $3 ";
	
			boolean ok = mqlcMQLCommand.executeCommand(context, attributeParams,
		            new String[]{error.objectId, MX_Rel_OutOfScopes_ATTR, attributeValue});
			// Built only for the log lines that follow. It mirrors the executed command with the
			// parameters filled in.
			String cmd  = "mod connection "+error.objectId+ " " + MX_Rel_OutOfScopes_ATTR + " " + attributeValue;
	
			if( ok && mqlcMQLCommand.getError().length() == 0 )
			{
				if(true == VPMDataChecker.getVerboseMode() )
				  System.out.println(cmd );
			  
			}
	
			else
			{
	
			  if( 0 == VPMDataChecker.getGlobalRc()) VPMDataChecker.setGlobalRc(23);
			  System.err.println(cmd + " has FAILED");
			  System.err.println(mqlcMQLCommand.getError().trim());
			}
			mqlcMQLCommand.close(context);
		}

		 	  
		}
	
	}
	catch ( MatrixException me )
	{
      me.printStackTrace(System.err);
	  if( 0 == VPMDataChecker.getGlobalRc()) VPMDataChecker.setGlobalRc(17);
      throw new VPMDataCheckerException(me.getMessage());       
	}
	finally
	{
	  // ALWAYS release the centric context manually
	  try
	  {
       if( context != null )
       {
        // commitWithCheck runs before resume. If the commit throws, resume is skipped and code 18
        // is set while no code has been set yet.
        context.commitWithCheck();
        context.resume();
       }
	  }
	  catch ( MatrixException me )
	  {
        me.printStackTrace(System.err);
	    if( 0 == VPMDataChecker.getGlobalRc()) VPMDataChecker.setGlobalRc(18);
        throw new VPMDataCheckerException(me.getMessage());    
      }
	}

  }
}
