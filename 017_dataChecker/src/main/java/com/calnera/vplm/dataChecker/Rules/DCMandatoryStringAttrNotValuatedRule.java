/*
 * Finds business objects whose mandatory attribute is empty and writes one error record per
 * object, and can later write a value back from such a record. check walks the mandatory-attribute
 * list from VPMDataChecker and resolves each entry through the dictionary and the mapping manager.
 * It then queries the mapped type for objects where the selectable is empty and hands each hit to
 * writeError, which builds a PLMID and writes a TYPE/ATTRIBUTE/VALUE block. fix reads those same
 * three keys back from a DCError, finds the object by physicalid and sets the value inside a write
 * transaction. Every failure sets the global return code only while it is still 0, so the first
 * code recorded is kept.
 */
package com.calnera.vplm.dataChecker.Rules;

import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionary;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryType;
import com.calnera.plmql.cmd.PLMID;
import com.calnera.util.ActiveFeatures;
import com.calnera.vplm.dataChecker.DCError;
import com.calnera.vplm.dataChecker.DCMappingMngt;
import com.calnera.vplm.dataChecker.DCRule;
import com.calnera.vplm.dataChecker.IDCRule;
import com.calnera.vplm.dataChecker.VPMDataChecker;
import com.calnera.vplm.dataChecker.VPMDataCheckerException;
import com.calnera.vplm.m1mapping.Mapping;
import com.calnera.vplm.m1mapping.Mapping_VPLM_CLASS;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Hashtable;
import java.util.List;
import java.util.ListIterator;

import matrix.db.BusinessObject;
import matrix.db.BusinessObjectList;
import matrix.db.BusinessObjectWithSelect;
import matrix.db.Context;
import matrix.db.MQLCommand;
import matrix.db.Query;
import matrix.db.QueryIterator;
import matrix.util.MatrixException;
import matrix.util.StringList;

public class DCMandatoryStringAttrNotValuatedRule extends DCRule implements IDCRule
{
  private static final short NB_OBJECTS = 200;

  public DCMandatoryStringAttrNotValuatedRule()
  {

  }

  /**
   * Stores the error name, type name and fix flag in the base class; check later overwrites the
   * type name once per list entry.
   */
  public void init(String errorName, String typeName, boolean allowFix) throws VPMDataCheckerException
  {
    setErrorName(errorName);
    setTypeName(typeName);
    setfullCheck(allowFix);
  }

  public String getErrorName()
  {
    return null;
  }

  /*--------------------------------------------------------------------------------------------
   * Descripion : this method performs the verification of one criteria
   ---------------------------------------------------------------------------------------------*/
  public void check( Context context, BufferedWriter outputToFileCheck) throws VPMDataCheckerException
  {
    // A writer is required before any query runs; without one, return code 12 is set (if none is
    // set yet) and the check aborts.
    if (null == outputToFileCheck)
    {
      if (0 == VPMDataChecker.getGlobalRc())
        VPMDataChecker.setGlobalRc(12); // default value associated only to this
      // case
      String msgErr = "no file opened for writing";
      throw new VPMDataCheckerException(msgErr);
    }

    if( true == VPMDataChecker.getVerboseMode() ){
        printTime( outputToFileCheck , " start check" ) ;
    }

    // Each element's toString() is expected to be a comma-separated record of type, selectable,
    // attribute type and attribute name.
    List vplmMandatoryAttrList = VPMDataChecker.getVplmMandatoryAttrList();

    if( true == VPMDataChecker.getVerboseMode() )
    {
      printTime( outputToFileCheck , " end getVplmMandatoryAttrList" ) ;
    }

    ListIterator vplmMandatoryAttrListItr = vplmMandatoryAttrList.listIterator();

    if( true == VPMDataChecker.getVerboseMode() )
    {
      printTime( outputToFileCheck , " end vplmMandatoryAttrList.listIterator" ) ;
    }

    IVPLMCoreDictionary coreDicoVPLM = _dicoMgr.getDictionary();
    IVPLMCoreDictionaryType coreDicTypeVPLMEntity ;

    String vplmType    = "";
    String vplmAttribute = "" ;

    // writeError reads type, physicalid, logicalid and, with the feature flag on, majorid from
    // each result row, so these must be among the selects.
    StringList detectSelectList = getDetectSelectList();

    // Questo blocco gestisce il criterio del descrittore:
    // S_ShopperType deve essere valorizzato.
    String odtTnr = System.getenv("DC_ODT_TNR");

    if( true == VPMDataChecker.getVerboseMode() )
    {
      printTime( outputToFileCheck , " before while vplmMandatoryAttrListItr loop" ) ;
    }

    while (vplmMandatoryAttrListItr.hasNext())
    {
      // A record such as "T,attribute[A],String,A" splits into exactly four fields; a record with
      // more or fewer commas is skipped.
      String [] ss = vplmMandatoryAttrListItr.next().toString().split(",");
      if (ss.length != 4) continue; // malformed entry

      String vplmTypeName = ss[0].toString();

      // Entries with no type name cannot be resolved in the dictionary, so they are skipped.
      if ( null == vplmTypeName || 0 == vplmTypeName.length() )
      {
        continue;
      }

      // The fields are taken by position: the selectable is second, the attribute type third and
      // the attribute name fourth.
      String selectable    = ss[1].toString();
      String vplmAttrName  = ss[3].toString();
      String attrType      = ss[2].toString();
      String vplmAttributeValue = "";

      // skip entries whose type mentions String, Date and Binary
      if ((0 < attrType.indexOf("String")) && (0 < attrType.indexOf("Date")) && (0 < attrType.indexOf("Binary"))) continue;

      // Matches objects whose selectable is empty; for selectable attribute[A] the clause is "(
      // not (attribute[A] != '' ))".
      String whereClause = "( not (" + selectable + " != '' ))";

      // When DC_ODT_TNR is set and not empty, only the one type/attribute pair below is checked,
      // restricted to names starting with the variable's value.
      if (null != odtTnr && 0 < odtTnr.length())
      {
        // The patterns contain no regex metacharacters, so matches() acts here as an exact string
        // comparison.
        if (true != vplmAttrName.matches("S_ShopperType")|| true != vplmTypeName.matches("PLMShopGondoleSectionExperienceRefRep")) continue;
        // With DC_ODT_TNR=ABC the clause becomes "( name ~=  'ABC*') AND  (not (attribute[A] !=''
        // ))".
        whereClause = new StringBuilder("( name ~=  '").append(odtTnr).append("*') AND  (not (").append(selectable).append(" !='' ))").toString();
      }

      if( true == VPMDataChecker.getVerboseMode() ){
        printTime( outputToFileCheck , "whereClause=>"+whereClause+"<=" ) ;
      }

      // The base class type name is updated per entry, so it follows the entry currently being
      // checked.
      setTypeName(vplmTypeName);
      // Types unknown to the dictionary, and types without a mapping below, are skipped without
      // writing an error.
      coreDicTypeVPLMEntity = coreDicoVPLM.getType(vplmTypeName);

      if ( coreDicTypeVPLMEntity == null )
      {
        StringBuffer myStringBuffer =  new StringBuffer("The dictype is null for vplmTypeListItr = ");
        myStringBuffer.append(vplmTypeName) ;
        continue;
      }

      Mapping myHashMapping = _mappingManager.getEntityMapping(coreDicTypeVPLMEntity);

      if ( myHashMapping == null )
      {
        StringBuffer b = new StringBuffer("The Entity named ") ;
        b.append( coreDicTypeVPLMEntity.getName() );
        b.append( " is not mapped in Matrix Database !!!!" );
        continue;
      }

      // Only mapping pattern 0 is queried; any other pattern falls to the empty default and the
      // entry produces no output.
      switch (myHashMapping.getPattern())
      {
      case 0: // VPLM_CLASS mapping
      {
        // The query runs on the mapped M1 type rather than on the VPLM type name.
        String M1typeName = ((Mapping_VPLM_CLASS) myHashMapping).getM1Type().getName();

        if ("VPLM_CLASS".equals("VPLM_CLASS"))
        {

          QueryIterator  bisSelectListItr  = null;
          Query          queryNewRelation  = null;

          try
          {
            //
            // Query
            //
            queryNewRelation  = new Query();

            queryNewRelation.setBusinessObjectType( M1typeName );
            queryNewRelation.setWhereExpression(whereClause);
            if( true == VPMDataChecker.getVerboseMode() ){
              System.err.println("M1typeName =" + M1typeName + "  whereClause=" + whereClause +" ,vplmAttributeName=" + vplmAttrName ) ;
            }

            // If no transaction is active after startReadTransaction, a second start is tried. If
            // that also fails, return code 22 is set, the context is shut down and nulled, and a
            // MatrixException is thrown, which the catch below turns into a
            // VPMDataCheckerException.
            startReadTransaction( context );
            if ( false == context.isTransactionActive())
            {
              context.start(false);

              if( true == VPMDataChecker.getVerboseMode() ){
                printTime( outputToFileCheck , "context.start(false) BIS", 3 ) ;
              }

              if ( false == context.isTransactionActive())
              {
                if ((null != context) || (context.isConnected()))
                {
                  context.shutdown();
                }
                context = null;
                if (0 == VPMDataChecker.getGlobalRc())
                  VPMDataChecker.setGlobalRc(22);
                MatrixException matrixException = new MatrixException();
                matrixException .addMessage("**************************************************************************\n");
                matrixException .addMessage("****** WARNING: Application server resources may be too low!!       ******\n");
                matrixException .addMessage("****** WARNING: It is impossible to start a new transaction.        ******\n");
                matrixException .addMessage("****** WARNING: Try to increase application server init parameters. ******\n");
                matrixException .addMessage("**************************************************************************\n");
                matrixException .printStackTrace();
                throw matrixException ;
              }
            }

            if( true == VPMDataChecker.getVerboseMode() ){
              printTime( outputToFileCheck , " before queryIterator = query.getIterator" ) ;
            }

            // The iterator returns the columns in detectSelectList for each object that matches
            // the where clause.
            bisSelectListItr = queryNewRelation.getIterator(context, detectSelectList, (short)6000);

            if( true == VPMDataChecker.getVerboseMode() ){
              printTime( outputToFileCheck , " after  queryIterator = query.getIterator" ) ;
            }

            while (bisSelectListItr.hasNext())
            {
              if( true == VPMDataChecker.getVerboseMode() ){
                printTime( outputToFileCheck , " into  while(queryIterator.hasNext())" , 2 ) ;
              }
              // Each matching object becomes one error record, tagged with the attribute name from
              // the current entry.
              writeError( context, outputToFileCheck, bisSelectListItr.next(), vplmAttrName );
            }

            // Explicitly close the bisSelectListItr.

            if (bisSelectListItr != null)
            {
              // Nulling after close keeps the finally block from closing the iterator a second
              // time.
              bisSelectListItr.close();
              bisSelectListItr = null;
            }
          }
          catch (MatrixException e) {
            // Query failures map to code 26 unless an earlier code, such as 22 for a failed
            // transaction start, is already set.
            if (0 == VPMDataChecker.getGlobalRc())
              VPMDataChecker.setGlobalRc(26);
            e.printStackTrace(System.err);
            throw new VPMDataCheckerException(e.getMessage());
          }
          catch (VPMDataCheckerException e) {
            if (0 == VPMDataChecker.getGlobalRc())
              VPMDataChecker.setGlobalRc(26);
            throw e; // to propagate VPMDataCheckerExeception and return upperside
          }
          finally
          {
            try
            {
              // Explicitly close the iterator.

              if (bisSelectListItr != null)
              {
                bisSelectListItr.close();
                bisSelectListItr = null;
              }

              // resume runs on both success and failure. It is skipped only when the
              // transaction-start failure path has set context to null.
              if (null != context)
                context.resume();
            } // try
            catch (MatrixException e) {
              if (0 == VPMDataChecker.getGlobalRc())
                VPMDataChecker.setGlobalRc(26);
              e.printStackTrace(System.err);
              throw new VPMDataCheckerException(e.getMessage());
            }
          } // finally

        }

      }break;

      default:
      {
        // other mapping patterns are not checked
      }

      }//switch(myHashMapping.getPattern())

    } // while (vplmMandatoryAttrListItr.hasNext())


    if( true == VPMDataChecker.getVerboseMode() ){
      printTime( outputToFileCheck , " end check" ) ;
    }

  }//check


  /*--------------------------------------------------------------------------------------------
   * Differents errors
   ---------------------------------------------------------------------------------------------*/
  protected void writeError(Context context, BufferedWriter outputToFileCheck, BusinessObjectWithSelect busWithSelect,
                  String vplmAttrName) throws VPMDataCheckerException
  {

    try
    {
      // The M1 type read here is mapped back to its VPLM type, so the record shows the dictionary
      // name rather than the database type.
      String matrixName = busWithSelect.getSelectData( "type" );
      String pid  = busWithSelect.getSelectData("physicalid");
      String lid  = busWithSelect.getSelectData("logicalid");
      String cmd  = "";
      String mid  = "";

      // The third PLMID component is majorid when ActiveFeatures.isMINORMAJOR is on, and otherwise
      // physicalid again.
      if (ActiveFeatures.isMINORMAJOR)
        mid  = busWithSelect.getSelectData("majorid");
      else
        mid  = busWithSelect.getSelectData("physicalid");

      IVPLMCoreDictionaryType vplmDicoType = DCMappingMngt.mapM1Type(matrixName);
      String vplmType       = vplmDicoType.getName();

      // --------------------------------------------------------
      // Les entites logistic sont ignorees.
      // -----------------------------------------------------
      if(true == normalize(vplmType).equalsIgnoreCase("PLMLOGEntity") )
    	  return;


      // --------------------------------------------------------
      //
      // Build the PLMID from physicalid, logicalid and majorid
      // -----------------------------------------------------
      String keyType    = vplmDicoType.getModeler().getName() + "/" + vplmDicoType.getName() ;

      // If any of the three ids is empty, no PLMID can be built and the object is silently
      // dropped. The verbose hint points to user privileges limiting what can be selected.
      if (0 >= pid.length() || 0 >= lid.length()|| 0>= mid.length())
      {
        if( true == VPMDataChecker.getVerboseMode() ){
          System.out.println("Physicalid, LogicalID or MajorID not valuated.... Check the user privileges !!!");
        }
        return;

      }// (0 >= pid.length() || 0 >= lid.length() || 0 >= mid.length())

      // keyType has the form "<modeler>/<type>", taken from the dictionary type.
      PLMID plmId      = new PLMID(keyType, pid, lid, mid);

      if( true == VPMDataChecker.getVerboseMode() ){
        printTime( outputToFileCheck , " writeError before writer.write" , 2 ) ;
      }

      // The error counter is increased only here, after the logistic-entity and empty-id filters,
      // so dropped objects are not counted.
      outputToFileCheck.write(" ") ;
      oneMoreErrorFound();

      // The fields are written between startWriteError and endWriteError, and the "  >" line
      // closes the opening tag that startWriteError begins.
      startWriteError(outputToFileCheck);
      outputToFileCheck.write("    PLMID=\"" + plmId.toPLMQLFormat() + "\"\n");
      outputToFileCheck.write("    TYPE=\"" +         normalize(vplmType) + "\"\n");
      outputToFileCheck.write("    ATTRIBUTE=\"" +    normalize(vplmAttrName) + "\"\n");
      // VALUE is always written empty; fix later reads it back as the value to set.
      outputToFileCheck.write("    VALUE=\"" + "" + "\"\n");
      outputToFileCheck.write("  >\n");
      endWriteError(outputToFileCheck);

      if( true == VPMDataChecker.getVerboseMode() ){
        printTime( outputToFileCheck , " writeError after endWriteError" , 2 ) ;
      }
    } // try
    catch (IOException e)
    {
      // Write failures map to code 20, and the IOException is kept as the cause of the rethrown
      // exception.
      if (0 == VPMDataChecker.getGlobalRc())
        VPMDataChecker.setGlobalRc(20);
      e.printStackTrace(System.err);
      throw new VPMDataCheckerException("DCMandatoryStringAttrNotValuatedRule: writeError: setGlobalRc(20)", e);
    }

  }// writeError

  /**
   * This function fixes the String attribute not valuated
   */
   public void fix( Context context, DCError myErr) throws VPMDataCheckerException
   {
     // The hash keys TYPE, ATTRIBUTE and VALUE match the fields that writeError writes; an empty
     // hash means there is nothing to fix.
     Hashtable myHash = myErr.hashError;

     if( true == myHash.isEmpty())
         return ;

     String vplmType           = (String)myHash.get( "TYPE" );
     String vplmAttrName       = (String)myHash.get("ATTRIBUTE");
     String vplmAttributeValue = (String)myHash.get("VALUE");
     // The VPLM type and attribute are mapped back to the database selectable, the same form used
     // in check's where clause.
     String selectable         = DCMappingMngt.mapVPLMAttrToSelectable( vplmType, vplmAttrName );


     IVPLMCoreDictionary myCoreDico = _dicoMgr.getDictionary();
     // As in check, an unknown type or an unmapped entity ends the fix without any database
     // change.
     IVPLMCoreDictionaryType coreDicTypeVPLMEntity = myCoreDico.getType( vplmType );

     if ( coreDicTypeVPLMEntity == null )
     {
    	 StringBuffer myStringBuffer ;
        myStringBuffer = new StringBuffer("The dictype is null: vplmType= " + vplmType + " , attributeName=" + vplmAttrName + "  , attributeName=" + vplmAttrName);
        return;
     }

     Mapping myHashMapping = _mappingManager.getEntityMapping(coreDicTypeVPLMEntity);

     if ( myHashMapping == null )
     {
       StringBuffer b = new StringBuffer("The Entity named ") ;
       b.append( coreDicTypeVPLMEntity.getName() );
       b.append( " is not mapped in Matrix Database !!!!" );
       return;
     }

     String M1typeName        = "";
     String whereClause              = "";

     switch (myHashMapping.getPattern())
     {
     case 0: // VPLM_CLASS mapping
     {
       M1typeName = ((Mapping_VPLM_CLASS) myHashMapping).getM1Type().getName();

       if ("VPLM_CLASS".equals("VPLM_CLASS"))
       {
         try
         {
           // An empty formatted selectable means the attribute has no usable database form, so
           // nothing is modified.
           String formattedSelectable = DCMappingMngt.formatSelectable(selectable);
           if (0 == formattedSelectable.length())
           {
             if( true == VPMDataChecker.getVerboseMode() ){
                 System.out.println("Physicalid or Logicalid not valuated for: TYPE= " + vplmType + " ,ATTRIBUTE= " + vplmAttrName);
             }
             return;
           }

           PLMID plmId = new PLMID(myErr.PLMID);
           // The object is located by physicalid alone, taken from the PLMID string stored in the
           // error.
           whereClause = "physicalid == '" + plmId.getPid() + "'";
           if( true == VPMDataChecker.getVerboseMode() ){
             if(1< VPMDataChecker.getTraceLevel()){
               System.out.println("DCAttrNoValueRule:fix whereExp=" + whereClause);
             }
           }

           // The write transaction opened here is committed in the finally block, whether the
           // modification succeeds or throws a MatrixException.
           startWriteTransaction(context);
           BusinessObjectList myObjectList = null;
           Query myQuery =  new Query();
           myQuery.setBusinessObjectType(M1typeName);
           myQuery.setWhereExpression(whereClause);
           myObjectList = myQuery.evaluate(context);

           // When no object matches, for example because it was deleted since the check ran, the
           // fix does nothing.
           if (!myObjectList.isEmpty())
           {
             // physicalid is expected to be unique, so only the first result is modified.
             BusinessObject myObject  = (BusinessObject) (myObjectList).firstElement();
             myObject.open(context);
             String busId = myObject.getObjectId();
             boolean modSuccess = true;
             // Non-basic selectables are set as attribute values. Basic ones such as description
             // are changed through an MQL "mod bus" command, with the values passed as $1..$3
             // parameters instead of being concatenated into the command.
             if( false == DCMappingMngt.isBasicSelectable(selectable))
             {
               myObject.setAttributeValue(context, formattedSelectable, vplmAttributeValue);
             }
             else
             {
               MQLCommand mql = new MQLCommand();
               mql.open(context);
               // A failure is detected either by a false return or by a non-empty error text;
               // either case sets code 23 and is reported on stderr without throwing.
               if( false == mql.executeCommand(context, "mod bus $1 $2 $3 ",
                   new String[]{busId, formattedSelectable, vplmAttributeValue}) || mql.getError().length()!=0)
               {
                 mql.close(context);
                 if (0 == VPMDataChecker.getGlobalRc())
                   VPMDataChecker.setGlobalRc(23);
                 System.err.println("mod bus " + busId + " " + formattedSelectable + " " + vplmAttributeValue + " has FAILED");
                 System.err.println(mql.getError().trim());
                 modSuccess = false;
               }// mql.getError()
               mql.close(context);
             }
             if( true == VPMDataChecker.getVerboseMode() &&  true == modSuccess)
             {
               System.err.println("mod bus " + busId + " " + formattedSelectable + " " + vplmAttributeValue);
             }

           }// !myObjectList.isEmpty()
         }// try
         catch (MatrixException matrixException)
         {
           // A MatrixException during lookup or modification maps to code 10 and aborts the fix
           // after the finally block commits.
           if (0 == VPMDataChecker.getGlobalRc())
             VPMDataChecker.setGlobalRc(10);
           matrixException.printStackTrace(System.err);
           throw new VPMDataCheckerException(matrixException.getMessage());
         }
         finally
         {
           try
           {
             if (null != context)
               context.commitWithCheck();
           }// try
           catch (MatrixException matrixException)
           {
             // A failed commit maps to code 30 and is rethrown. If the commit fails after an
             // earlier exception, this exception replaces the one already in flight.
             if (0 == VPMDataChecker.getGlobalRc())
               VPMDataChecker.setGlobalRc(30);
             matrixException.printStackTrace(System.err);
             throw new VPMDataCheckerException(matrixException.getMessage());
           }

         }

       }
     }
     break;

     default:
     {
       // other mapping patterns are not fixed
     }

     }
   }

}//DCMandatoryStringAttrNotValuatedRule
