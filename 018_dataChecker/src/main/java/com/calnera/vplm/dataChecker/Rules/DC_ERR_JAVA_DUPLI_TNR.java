package com.calnera.vplm.dataChecker.Rules;

import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryType;
import com.calnera.plmql.cmd.PLMID;
import com.calnera.vplm.dataChecker.DCError;
import com.calnera.vplm.dataChecker.DCMappingMngt;
import com.calnera.vplm.dataChecker.DCRuleIRPC;
import com.calnera.vplm.dataChecker.IDCRule;
import com.calnera.vplm.dataChecker.VPMDataChecker;
import com.calnera.vplm.dataChecker.VPMDataCheckerException;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import matrix.db.Context;
import matrix.db.MQLCommand;
import matrix.util.MatrixException;

public class DC_ERR_JAVA_DUPLI_TNR extends DCRuleIRPC implements IDCRule
{


   public void init(
         String rule,
         String nls_enuModif,
         boolean runForBothNlses)
         throws VPMDataCheckerException
   {
      super.setErrorName(rule);
      super.setTypeName(nls_enuModif);
      super.init();
   }

   private static String trimNewLine(String s)
   {
      String strResult = s;
      int resultLen = 0;
      if (null != strResult &&
            (resultLen = strResult.length()) > 0 &&
            '\n' == strResult.charAt(resultLen-1))
      {
         strResult = strResult.substring(0, resultLen-1);
      }
      return strResult;
   }

   public String getErrorName()
   {
      return null; // not used
   }// getErrorName

   private void setHashTNRTypeList(Context ctx) throws VPMDataCheckerException
   {
      try
      {
         MQLCommand mql = new MQLCommand();
         mql.open(ctx);
         if (true != mql.executeCommand(ctx, "print uniquekey $1 select $2 dump  $3 ", new String[] {"mxTNR" , "type", SEPARATOR}))
            return;
         String strResult = trimNewLine(mql.getResult());
         mql.close(ctx);
         if(VPMDataChecker.getVerboseMode())
            if(VPMDataChecker.getTraceLevel() > 1)
               System.err.println("getHashTNRTypes:strResult=>>"+strResult+"<<<");
         String tmp[] = strResult.split(SEPARATOR,-1);
         if ((null == tmp) || (tmp.length < 1) || ((tmp.length == 1) && tmp[0].isEmpty()))
         {
            _hashTNRTypes.put("NONE","NONE");
         }
          else
         {
            Arrays.sort(tmp);
            for(int i=0; i<= (tmp.length-1);i++)
             {
                if(VPMDataChecker.getVerboseMode())
                   if(VPMDataChecker.getTraceLevel() > 2)
                   System.err.println("getHashTNRTypes:tmp["+i+"]=>>"+tmp[i]+"<<<");
                _hashTNRTypes.put(tmp[i],tmp[i]);
             }
         }// get list of types
      }// try
      catch (MatrixException me)
      {
        me.printStackTrace(System.err);
        if (0 == VPMDataChecker.getGlobalRc())
          VPMDataChecker.setGlobalRc(42); // MQL error
        throw new VPMDataCheckerException(me.getMessage());
      }
   } // Set Hashtable

   private boolean tnrConstEnableCheck(Context ctx)throws VPMDataCheckerException
   {
      try
      {
         boolean bResult = true;

         /* Step 1: Check if the mxTNR constraint is enable  */
         MQLCommand mql = new MQLCommand();
         mql.open(ctx);
         if (true != mql.executeCommand(ctx, "print uniquekey $1 select $2 dump  $3 ", new String[] {"mxTNR", "enabled", SEPARATOR}))
         {
             System.err.println("tnrConstEnableCheck: executeCommand FAILED.");
             if (0 == VPMDataChecker.getGlobalRc())
             {
                VPMDataChecker.setGlobalRc(42); // MQL error
                throw new VPMDataCheckerException("DataChecker: DC_ERR_JAVA_DUPLI_TNR rule: tnrConstEnableCheck: executeCommand FAILED.");
             }
             return false;
         }
         String strResult = trimNewLine(mql.getResult());
         if(VPMDataChecker.getVerboseMode())
            System.err.println("tnrConstEnableCheck strResult=>>"+strResult+"<<<");
       mql.close(ctx);
         if (true != strResult.toLowerCase().startsWith("true"))
         {
           bResult = false;
         }// unique is OFF
         return bResult;
     }// try
     catch (MatrixException me)
     {
       me.printStackTrace(System.err);
       if (0 == VPMDataChecker.getGlobalRc())
         VPMDataChecker.setGlobalRc(42); // MQL error
       throw new VPMDataCheckerException(me.getMessage());
     }
   }// End of Method


   public void setSplitSeparator()
   {
      _splitSeparator ="\\"+SEPARATOR;
   }

   public String getSplitSeparator()
   {
      if(null==_splitSeparator)
        setSplitSeparator();
      return (_splitSeparator);
   }

   private String buildAttributeSelectClause(Context ctx, String objectId) throws VPMDataCheckerException
   {
      String strSelectClause = null;
      StringBuffer buf = new StringBuffer();
      try
      {
         String strResult = "";
         MQLCommand mql = new MQLCommand();
         mql.open(ctx);
         if (true == mql.executeCommand(ctx, "print bus $1  select attribute dump $2 ",new String[]{objectId ,
               SEPARATOR}))
         {
            strResult = trimNewLine(mql.getResult());
            mql.close(ctx);
            String tmp[] = strResult.split(SEPARATOR,-1);
            if ((null == tmp) || (tmp.length <= 1))
            {
               return (strSelectClause);
            }
            Arrays.sort(tmp);
            for(int i=0; i<= (tmp.length -1); i++)
            {
               if (!tmp[i].equals("VPLMsys/CESTAMP")
                    && !tmp[i].equals("VPLMatt/PLMEntity/C_modified")
                    && !tmp[i].equals("VPLMatt/PLMReference/V_VersionID")
                    && !tmp[i].equals("CESTAMP")
                    && !tmp[i].equals("PLMInstance.C_modified")
                    && !tmp[i].equals("PLMEntity.C_modified")
                    && !tmp[i].equals("PLMReference.V_VersionID"))
               {
                    buf.append("attribute[");
                    buf.append(tmp[i]);
                    buf.append("] ");
               }
            }
         }//number of attributes
       }//try
      catch (MatrixException me)
      {
        me.printStackTrace(System.err);
        if (0 == VPMDataChecker.getGlobalRc())
          VPMDataChecker.setGlobalRc(43); // MQL error
        throw new VPMDataCheckerException(me.getMessage());
      }
      if(VPMDataChecker.getVerboseMode())
        if(VPMDataChecker.getTraceLevel() > 1)
          System.err.println("buildAttributeSelectClause: strSelectClause=>"+buf.toString()+"<");
      strSelectClause = buf.toString();
      return (strSelectClause);
   }

   private String getAttributesValues(Context ctx, String objectId) throws VPMDataCheckerException
   {
      String strAttrValues = null;
      StringBuffer buf = new StringBuffer();
      List vAttrValues = new ArrayList();
      try
      {
         String strResult = "";
         MQLCommand mql = new MQLCommand();
         mql.open(ctx);
         if (true == mql.executeCommand(ctx, "print bus $1 select attribute dump $2 ",new String[]{objectId, SEPARATOR}))
         {
            strResult = trimNewLine(mql.getResult());
            if(VPMDataChecker.getVerboseMode())
               if(VPMDataChecker.getTraceLevel() > 2)
                  System.err.println("getAttributesValues:strResult=>>"+strResult+"<<<");
            mql.close(ctx);
            String tmp[] = strResult.split(SEPARATOR,-1);
            if ((null == tmp) || (tmp.length <= 1))
            {
               return (strAttrValues);
            }
            buf.append("print bus $1 select ");
            vAttrValues.add(objectId);
            int iPos = 2;
            Arrays.sort(tmp);
            for(int i=0; i<= (tmp.length -1); i++)
            {
               if (!tmp[i].equals("VPLMsys/CESTAMP")
                     && !tmp[i].equals("VPLMatt/PLMEntity/C_modified")
                     && !tmp[i].equals("VPLMatt/PLMReference/V_VersionID")
                     && !tmp[i].equals("CESTAMP")
                     && !tmp[i].equals("PLMInstance.C_modified")
                     && !tmp[i].equals("PLMEntity.C_modified")
                     && !tmp[i].equals("PLMReference.V_VersionID"))
               {
                  vAttrValues.add("attribute["+tmp[i]+"]");
                  buf.append(" $");
                  buf.append(new Integer(iPos++).toString());
               }
            }
            buf.append(" dump $");
             buf.append(new Integer(iPos++).toString());
            vAttrValues.add(SEPARATOR);
            if(VPMDataChecker.getVerboseMode())
            {
              if(VPMDataChecker.getTraceLevel() > 2)
              {
                 System.err.println("getAttributesValues: buf=>>"+buf.toString()+"<<");
                 for (int ii=0;ii<vAttrValues.size();ii++)
                 {
                   String str = (String)vAttrValues.get(ii);
                   System.err.println("getAttributesValues: args["+ii+"] =>>"+str+"<<");
                 }
                 for (int ii=0;ii<vAttrValues.size();ii++)
                 {
                   String str = (String)vAttrValues.get(ii);
                   System.err.print(str);
                   System.err.println(" ");
                 }
              }
            }
            mql.open(ctx);
            if (true == mql.executeCommand(ctx, buf.toString(), vAttrValues))
            {
               strAttrValues = trimNewLine(mql.getResult());
               if((VPMDataChecker.getVerboseMode() && (VPMDataChecker.getTraceLevel() > 2)))
                  System.err.println("getAttributesValues:  mql.getResult().trim(): strAttrValues=>>"+strAttrValues+"<<");
               mql.close(ctx);
            }// mql command
            else
            {
              System.err.println("WARNING: mql returns FALSE in getAttributesValues:  mql.getResult().trim()");
            }
         }//number of attributes
      }//try
      catch (MatrixException me)
      {
        me.printStackTrace(System.err);
        if (0 == VPMDataChecker.getGlobalRc())
          VPMDataChecker.setGlobalRc(43); // MQL error
        throw new VPMDataCheckerException(me.getMessage());
      }
      if((VPMDataChecker.getVerboseMode() && (VPMDataChecker.getTraceLevel() > 1)))
         System.err.println("getAttributesValues: strAttrValues: >>"+strAttrValues+"<<");
      return strAttrValues;
   }

   private String getInterfacesNames(Context ctx, String objectId) throws VPMDataCheckerException
   {
      String strItfNames = null;
      try
      {
         String AttrValuesSelectClause = null;
         MQLCommand mql = new MQLCommand();
         mql.open(ctx);
         if ( mql.executeCommand(ctx, "print bus $1 select $2 dump $3 ", new String[]{objectId,
               "interface" , SEPARATOR}))
         {
            AttrValuesSelectClause = trimNewLine(mql.getResult()).replaceAll("\\n","");;
            if((VPMDataChecker.getVerboseMode() && (VPMDataChecker.getTraceLevel() > 2)))
               System.err.println("getInterfacesNames: mql.getResult().trim().replaceAll >>"+AttrValuesSelectClause+"<<");
         }
         mql.close(ctx);
         String tmp[] = AttrValuesSelectClause.split(SEPARATOR,-1);
         Arrays.sort(tmp);
         StringBuffer buf = new StringBuffer();
         for(int i=0; i<= (tmp.length -1); i++)
         {
            buf.append(tmp[i]);
            buf.append("|");
         }
         strItfNames = buf.toString();
      }
      catch (MatrixException me)
      {
         me.printStackTrace(System.err);
         if (0 == VPMDataChecker.getGlobalRc())
           VPMDataChecker.setGlobalRc(45); // MQL error
         throw new VPMDataCheckerException(me.getMessage());
      }
      if((VPMDataChecker.getVerboseMode() && (VPMDataChecker.getTraceLevel() > 1)))
         System.err.println("getInterfacesNames: strItfNames>>"+strItfNames+"<<");
      return strItfNames;
   }

   /* will return false for non-PLMEntity derived type */

   private boolean isVPLMType(Context ctx, String stringType) throws VPMDataCheckerException
   {
      boolean bResult = false;
      String strResult = "";

      try
      {
        String selectableValue = "";
        MQLCommand mql = new MQLCommand();
        mql.open(ctx);
        String mqlcmdStr = "print type $1 select $2 dump $3 ";
        String selectable = "kindof[PLMEntity]";
        if (false == mql.executeCommand(ctx, mqlcmdStr, new String []{stringType, selectable , SEPARATOR}))
        {
            if (0 == VPMDataChecker.getGlobalRc())
              VPMDataChecker.setGlobalRc(46); // MQL error
          throw new MatrixException(mql.getError().trim());
        }// if mql command
        strResult = (trimNewLine(mql.getResult())).replaceAll("\n","");
        if(VPMDataChecker.getVerboseMode())
         if(VPMDataChecker.getTraceLevel() > 1)
            System.err.println("isVPLMType:  strResult>>"+strResult+"<< stringType=>>"+stringType+"<<");
        mql.close(ctx);
        if (true == strResult.equalsIgnoreCase("TRUE" ) )
          bResult = true;
     }
     catch (MatrixException e)
     {
        e.printStackTrace(System.err);
        if (0 == VPMDataChecker.getGlobalRc())
          VPMDataChecker.setGlobalRc(46); // MQL error
        throw new VPMDataCheckerException(e.getMessage());
     }
     if((VPMDataChecker.getVerboseMode() && (VPMDataChecker.getTraceLevel() > 1)))
         System.err.println("isVPLMType:  return >>"+bResult+"<<");
     return bResult;
   }// end of FN isVPLMType

   private boolean isPointedByOrPointsToAVPLMInstance(Context ctx, String objectId) throws VPMDataCheckerException
   {
     boolean bReturn = true;
     String str1 = "";
     String str2 = "";
     try
     {
       MQLCommand mql = new MQLCommand();
       mql.open(ctx);
       String mqlcmdStr = "print bus $1  select $2  $3 dump $4 ";
       String selectable = "from[PLMInstance].id";
       String selectable2 = "to[PLMInstance].id";
       if (VPMDataChecker.getVerboseMode())
          if (VPMDataChecker.getTraceLevel() > 1)
          {
             System.err.println("isPointedByOrPointsToAVPLMInstance:  mqlcmdStr>>"+mqlcmdStr+"<<");
             System.err.println("isPointedByOrPointsToAVPLMInstance:  mql.executeCommand>>print bus "+objectId+" select "+selectable+" "+selectable2+" dump SEPARATOR<<");
          }
       if (false == mql.executeCommand(ctx, mqlcmdStr, new String []{objectId, selectable , selectable2 , SEPARATOR}))
       {
          if (0 == VPMDataChecker.getGlobalRc())
            VPMDataChecker.setGlobalRc(46); // MQL error
          throw new MatrixException(mql.getError().trim());
       }
       str1 = trimNewLine(mql.getResult()).replaceAll("\n","");

       if (VPMDataChecker.getVerboseMode() && (VPMDataChecker.getTraceLevel() > 1))
       {
          System.err.println("isPointedByOrPointsToAVPLMInstance:  strResult>>"+str1+"<<");
       }
       mql.close(ctx);
       String tmp[] = trimNewLine(str1).split(SEPARATOR,-1);
       if ( (null != tmp) && (tmp.length > 0) )
       {
          for(int i=0; i<= (tmp.length -1); i++)
          {
            if (VPMDataChecker.getVerboseMode())
              if (VPMDataChecker.getTraceLevel() > 1)
              {
                 System.err.println("isPointedByOrPointsToAVPLMInstance:  tmp["+i+"]>>"+tmp[i]+"<<");
              }
             if (false == isM1ObjectId(tmp[i]))
                bReturn = false;
          }
       }
       else
       {
          bReturn = false; /* return false if no PLMInstance pointed by */
       }
    }
    catch (MatrixException me)
    {
       me.printStackTrace(System.err);
       if (0 == VPMDataChecker.getGlobalRc())
         VPMDataChecker.setGlobalRc(47); // MQL error
       throw new VPMDataCheckerException(me.getMessage());
    }

    if (VPMDataChecker.getVerboseMode())
      if (VPMDataChecker.getTraceLevel() > 1)
      {
    System.err.println("isPointedByOrPointsToAVPLMInstance:  return>>"+bReturn+"<<");
      }
    return bReturn;
   }// end of FN isPointedByOrPointsToAVPLMInstance


   private boolean isPointedByAnSR(Context ctx, String objectId) throws VPMDataCheckerException
   {
     boolean bReturn = true;
     String strResult = "";
     String strPID = "";
     try
     {
        MQLCommand mql = new MQLCommand();
        mql.open(ctx);
        String mqlcmdStr = "query path type $1 containing $2 dump $3 ";
        if (VPMDataChecker.getVerboseMode())
          if (VPMDataChecker.getTraceLevel() > 1)
           System.err.println("isPointedByAnSR: 1 mqlcmdStr>>query path type SemanticRelation "+objectId+" dump "+SEPARATOR+"<<");
        if (true == mql.executeCommand(ctx, mqlcmdStr, new String[]{"SemanticRelation", objectId, SEPARATOR}))
        {
          strResult = trimNewLine(mql.getResult()).replaceAll("\n","");
          strPID = strResult;
          if (VPMDataChecker.getVerboseMode())
            if (VPMDataChecker.getTraceLevel() > 1)
             System.err.println("isPointedByAnSR:  strPID>>"+strPID+"<<");
        }
        else
           throw new MatrixException(mql.getError().trim());
        if (strPID.length() <= 0 )
           bReturn = false;
     }
     catch (MatrixException me)
     {
       me.printStackTrace(System.err);
       if (0 == VPMDataChecker.getGlobalRc())
         VPMDataChecker.setGlobalRc(48); // MQL error
       throw new VPMDataCheckerException(me.getMessage());
     }
     if (VPMDataChecker.getVerboseMode())
       if (VPMDataChecker.getTraceLevel() > 1)
        System.err.println("isPointedByAnSR: return >>"+bReturn+"<<");
     return bReturn;
   }// end if FN isPointedByAnSR


   private boolean isPartOfThisList(List<DCSingleTNRObject> ls, DCSingleTNRObject o) throws VPMDataCheckerException
   {
     String strID = o.getID();
     if (VPMDataChecker.getVerboseMode())
       if (VPMDataChecker.getTraceLevel() > 1)
        System.err.println("isPartOfThisList: strID>>"+strID+"<< isM1ObjectId(strID)>>"+isM1ObjectId(strID)+"");
     if ((null == strID) || (false == isM1ObjectId(strID)))
       return false;
     if (0 >= ls.size())
       return false;
     return ls.contains(o);
   }

   public void check(Context ctx, BufferedWriter out) throws VPMDataCheckerException
   {
     this.setHashTNRTypeList(ctx);
     if ((null == DC_ERR_JAVA_DUPLI_TNR.tnr_odt_replay ) || (true != DC_ERR_JAVA_DUPLI_TNR.tnr_odt_replay.equalsIgnoreCase("YES")))
     {
           if (false == tnrConstEnableCheck(ctx))
           {
              System.err.println("####################################################");
              System.err.println("# WARNING: mxTNR constraint is not enabled  !!!!!!!!!");
              System.err.println("####################################################");
           }
           else
           {
              System.err.println("####################################################");
              System.err.println("# WARNING: mxTNR constraint is enabled  !!!!!!!!!!!!!");
              System.err.println("####################################################");
           }
           /* get list of duplicate TNR from validate command */
           try
           {
              String strResult = "";
              MQLCommand mql = new MQLCommand();
              mql.open(ctx);
              String mqlcmdStr = "validate unique  TNR dump  $1 ";
              if (VPMDataChecker.getVerboseMode())
                 System.err.println("check: mqlcmdStr=>>>"+mqlcmdStr+"<<<");

              if (true != mql.executeCommand(ctx, mqlcmdStr, new String[]{SEPARATOR}))
              {
                 if (0 == VPMDataChecker.getGlobalRc())
                   VPMDataChecker.setGlobalRc(999); // MQL error
                 System.err.println("check: MQL command validate unique TNR return false: we stop here.");
                 mql.close(ctx);
                 return;
              }
              strResult = trimNewLine(mql.getResult());
              mql.close(ctx);
              if(VPMDataChecker.getVerboseMode())
                 System.err.println("check: strResult=>>>"+strResult+"<<<");
              if (strResult.length() <= 0)
                  return;
              String tmp1[] = strResult.split("\\n");
              if ((null != tmp1) && (tmp1.length < 1)) // only w/dup
                  return;

              for (int ii = 1;ii <= tmp1.length -1 ;ii++ )
              {
                 String tmpTNR[] = tmp1[ii].split(getSplitSeparator(),-1);
                //tnr [0] is type, [1] is name, [2] is revision
                 if (tmpTNR.length != 3 )
                 {
                    System.out.println("WARNING: Problem of separator into the name of the object !!!");
                    System.out.println("WARNING: line ="+tmp1[ii]);
                 }
                 else
                 {
                    if(VPMDataChecker.getVerboseMode())
                       if(VPMDataChecker.getTraceLevel() > 1)
                          System.err.println("check: tmpTNR[0]=>>>"+tmpTNR[0]+"<<< tmpTNR[1]>>>"+tmpTNR[1]+"<<< tmpTNR[2]>>>"+tmpTNR[2]+"<<<");
                    if (null != _hashTNRTypes)
                       if (true == _hashTNRTypes.containsKey(tmpTNR[0])) // TNR of interest: u'll check the exact duplicates !!!!!!!!!!!
                       {
                          if(VPMDataChecker.getVerboseMode())
                             System.err.println("check: type with mxTNR constraint ON=>>>"+tmpTNR[0]+"<<<");
                          DCDuplicateTNRObject dupTNRObj = new DCDuplicateTNRObject(ctx, tmpTNR[0] , tmpTNR[1] , tmpTNR[2]);
                          _ListOfDoublons.add(dupTNRObj);
                       }
                 }
              } //for loop
           }// try
           catch (MatrixException me)
           {
             if (0 == VPMDataChecker.getGlobalRc())
               VPMDataChecker.setGlobalRc(999); // MQL error
             me.printStackTrace(System.err);
             throw new VPMDataCheckerException(me.getMessage());
           }
           /* end get list of duplicate TNR */
       } // this is not a replay mode
       else
       {
           String tnr_odt_uuid = System.getenv("ADL_ODT_UUID");
           if (null == tnr_odt_uuid)
              tnr_odt_uuid = "";
           String tmpStr = "KKKK_1000"+"_"+tnr_odt_uuid;
           if(VPMDataChecker.getVerboseMode())
             if(VPMDataChecker.getTraceLevel() > 1)
               System.err.println("tnr_odt_uuid =>>>"+tnr_odt_uuid+"<<<");
           if(VPMDataChecker.getVerboseMode())
              if(VPMDataChecker.getTraceLevel() > 1)
                System.err.println("tmpStr       =>>>"+tmpStr+"<<<");
           //TNR [0] is type, [1] is name, [2] is revision

           /* add virtual collision data */
           _tnrDuplicateDataList.add("PLMProductDS"); _tnrDuplicateDataList.add(tmpStr); _tnrDuplicateDataList.add("---.000");
           tmpStr = "KKKK_2000"+"_"+tnr_odt_uuid;
           _tnrDuplicateDataList.add("PLMProductDS"); _tnrDuplicateDataList.add(tmpStr); _tnrDuplicateDataList.add("---.000");
           tmpStr = "KKKK_3000"+"_"+tnr_odt_uuid;
           _tnrDuplicateDataList.add("PLMProductDS" ); _tnrDuplicateDataList.add(tmpStr); _tnrDuplicateDataList.add("---.000");
           tmpStr = "KKKK_4000"+"_"+tnr_odt_uuid;
           _tnrDuplicateDataList.add("PLMProductDS" ); _tnrDuplicateDataList.add(tmpStr); _tnrDuplicateDataList.add("---.000");
           tmpStr = "KKKK_5000"+"_"+tnr_odt_uuid;
           _tnrDuplicateDataList.add("PLMProductDS" ); _tnrDuplicateDataList.add(tmpStr); _tnrDuplicateDataList.add("---.000");
           tmpStr = "KKKK_6000"+"_"+tnr_odt_uuid;
           _tnrDuplicateDataList.add("PLMProductDS" ); _tnrDuplicateDataList.add(tmpStr); _tnrDuplicateDataList.add("---.000");
           tmpStr = "KKKK_3DP_2000"+"_"+tnr_odt_uuid;
           _tnrDuplicateDataList.add("PLMProductDS" ); _tnrDuplicateDataList.add(tmpStr); _tnrDuplicateDataList.add("---.000");
           tmpStr = "KKKK_3DP_3000"+"_"+tnr_odt_uuid;
           _tnrDuplicateDataList.add("PLMProductDS" ); _tnrDuplicateDataList.add(tmpStr); _tnrDuplicateDataList.add("---.000");

           tmpStr = "KKKK_REP_2000"+"_"+tnr_odt_uuid;
           _tnrDuplicateDataList.add("PLMRepresentationDS" ); _tnrDuplicateDataList.add(tmpStr); _tnrDuplicateDataList.add("---.000");
           tmpStr = "KKKK_REP_3000"+"_"+tnr_odt_uuid;
           _tnrDuplicateDataList.add("PLMRepresentationDS" ); _tnrDuplicateDataList.add(tmpStr); _tnrDuplicateDataList.add("---.000");

           int i_1 = _tnrDuplicateDataList.size()-3;
           if(VPMDataChecker.getVerboseMode())
              if(VPMDataChecker.getTraceLevel() > 1)
                System.err.println("ERROR: _tnrDuplicateDataList.size() - 3 ="+i_1);

           for(int i=0; i<= (_tnrDuplicateDataList.size()-3); i+=3)
           {
              if (null != _hashTNRTypes)
              if (_hashTNRTypes.size() > 0 )
               if (true == _hashTNRTypes.containsKey(_tnrDuplicateDataList.get(i))) // this type of interest !!!!!!!!!!!
               {
                  if(VPMDataChecker.getVerboseMode())
                     if(VPMDataChecker.getTraceLevel() > 1)
                        System.err.println("check: _tnrDuplicateDataList.get(i)=>>>"+_tnrDuplicateDataList.get(i)+"<<<");
                  DCDuplicateTNRObject dupTNRObj = new DCDuplicateTNRObject(ctx, _tnrDuplicateDataList.get(i) , _tnrDuplicateDataList.get(i+1) , _tnrDuplicateDataList.get(i+2));
                  _ListOfDoublons.add(dupTNRObj);
                  if(VPMDataChecker.getVerboseMode())
                    if(VPMDataChecker.getTraceLevel() > 1)
                      System.err.println("_ListOfDoublons ONE MORE i="+i);
               }
           } // for loop

           try
           {
              String strResult = "";
              MQLCommand mql = new MQLCommand();
              mql.open(ctx);
              String mqlcmdStr = "validate unique  TNR dump  $1 ";
              if (VPMDataChecker.getVerboseMode())
                 System.err.println("check: TNR mqlcmdStr=>>>"+mqlcmdStr+"<<<");

              if (true == mql.executeCommand(ctx, mqlcmdStr, new String[]{SEPARATOR}))
              {
                 strResult = trimNewLine(mql.getResult());
                 mql.close(ctx);
              }
              if ((VPMDataChecker.getVerboseMode()))
                 System.err.println("check: validate unique results=>>>"+strResult+"<<<");

              if (false == tnrConstEnableCheck(ctx))
              {
                 System.err.println("####################################################");
                 System.err.println("# WARNING: mxTNR constraint is not enabled  !!!!!!!!!");
                 System.err.println("####################################################");
              }
              else
              {
                 System.err.println("####################################################");
                 System.err.println("# WARNING: mxTNR constraint is enabled  !!!!!!!!!!!!!");
                 System.err.println("####################################################");
              }
           }//try
           catch (MatrixException me)
           {
             if (0 == VPMDataChecker.getGlobalRc())
               VPMDataChecker.setGlobalRc(999); // MQL error
             me.printStackTrace(System.err);
             throw new VPMDataCheckerException(me.getMessage());
           }
       }//end of else for tnr_odt_replay

     // build up a list of all concern obj with name type revision
     if (null != _ListOfDoublons)
     if (_ListOfDoublons.size() > 0)
     {
        if(VPMDataChecker.getVerboseMode())
          if(VPMDataChecker.getTraceLevel() > 1)
            System.err.println("check: _ListOfDoublons.size="+_ListOfDoublons.size());
        DCSingleTNRObject o = null;
        Iterator iter = _ListOfDoublons.iterator();
        DCDuplicateTNRObject dupTNRObj = null;

        while (iter.hasNext())
        {
           try
           {
              dupTNRObj = (DCDuplicateTNRObject) iter.next();
              if(VPMDataChecker.getVerboseMode())
                if(VPMDataChecker.getTraceLevel() > 1)
                  System.err.println("check: dupTNRObj ==>"+dupTNRObj.getFullName()+"<==");
              List<String> ids = dupTNRObj.getIdList();
              String strAttributesValues = "";
              String strInterfaceName = "";
              String strID = "";
              String strAttributesNames = "";
              for (String s: ids)
              {
                 String id = s ;
                 strID =  id;
                 if(VPMDataChecker.getVerboseMode())
                   if(VPMDataChecker.getTraceLevel() > 1)
                     System.err.println("check: id ==== "+id);

                 strAttributesNames = buildAttributeSelectClause(ctx, id);
                 if(VPMDataChecker.getVerboseMode())
                   if(VPMDataChecker.getTraceLevel() > 1)
                     System.err.println("check: selectAttributeClause ====>"+strAttributesNames+"<==");

                 strAttributesValues = getAttributesValues(ctx, id);
                 if(VPMDataChecker.getVerboseMode())
                   if(VPMDataChecker.getTraceLevel() > 1)
                     System.err.println("check: strAttributesValues   ====>"+strAttributesValues+"<==");

                 strInterfaceName = getInterfacesNames(ctx, id);
                 if(VPMDataChecker.getVerboseMode())
                   if(VPMDataChecker.getTraceLevel() > 1)
                     System.err.println("check: strInterfaceName ====>"+strInterfaceName+"<==");

                 o = new DCSingleTNRObject(dupTNRObj, id);
                 o.setAttributesNames(strAttributesNames);
                 o.setAttributesValues(strAttributesValues);
                 o.setInterfacesNames(strInterfaceName);
                 dupTNRObj.getSingleTNRList().add(o);
              } // for single ID loog
           }//try
           catch(VPMDataCheckerException ve )
           {
              if (0 == VPMDataChecker.getGlobalRc())
                 VPMDataChecker.setGlobalRc(999);
              ve.printStackTrace(System.err);
              throw new VPMDataCheckerException(ve.getMessage());
           }
        } // while loop

        // started looking for similar data

        if (VPMDataChecker.getVerboseMode())
           this.printTime(out, "check: before _ListOfDoublons.listIterator",2);

        ListIterator li = _ListOfDoublons.listIterator();
        if (VPMDataChecker.getVerboseMode())
           this.printTime(out, "check: after  _ListOfDoublons.listIterator",2);

        while (li.hasNext())
        {// all the objects with the same TNR: can be 2 or more again !!
           DCDuplicateTNRObject dupl = (DCDuplicateTNRObject) li.next();
           List<DCSingleTNRObject> vpmObjWithSameTNR = new ArrayList();
           List<DCSingleTNRObject> vpmObjClientForDelete = new ArrayList();
           List<DCSingleTNRObject> vpmObjManualFix = new ArrayList();
           List<DCSingleTNRObject> vpmObjCbpList = new ArrayList();

           if (VPMDataChecker.getVerboseMode())
              if (VPMDataChecker.getTraceLevel() > 1)
                 System.err.println("check: boucle sur les TRN dupliques");
           for (int i = 0;i<= dupl.getSingleTNRList().size() -1 ;i++)
           {
              if (VPMDataChecker.getVerboseMode() && (VPMDataChecker.getTraceLevel() > 1))
                 System.err.println("check: inside for loop dupTNRObj.getSingleTNRList().size() -1:  i= "+i);
              DCSingleTNRObject dupTNRObjSingle = (DCSingleTNRObject) dupl.getSingleTNRList().get(i);
              if (false == isVPLMType(ctx, dupTNRObjSingle.getStrType()))
              {
                 vpmObjCbpList.add(dupTNRObjSingle);
                 if(VPMDataChecker.getVerboseMode())
                    if(VPMDataChecker.getTraceLevel() > 1)
                       System.err.println("check: ADD Non VPLM Object >>>"+dupTNRObjSingle.getFullName()+"<<< id=>>"+dupTNRObjSingle.getID()+"<<");
              }
              else
              {
                  vpmObjWithSameTNR.add(dupTNRObjSingle);
                  if(VPMDataChecker.getVerboseMode())
                    if(VPMDataChecker.getTraceLevel() > 1)
                      System.err.println("check: add VPLM Object>>>"+dupTNRObjSingle.getID()+" to vpmObjWithSameTNR list");
              }
           }

           if(VPMDataChecker.getVerboseMode())
             if(VPMDataChecker.getTraceLevel() > 1)
               System.err.println("check: vpmObjWithSameTNR.size() ="+vpmObjWithSameTNR.size());
           for (int i=0;i<= vpmObjWithSameTNR.size() -2;i++ )
           {
              if (VPMDataChecker.getVerboseMode() && (VPMDataChecker.getTraceLevel() > 1))
                  System.err.println("check: inside for loop i<= vpmObjWithSameTNR.size() -2:  i= "+i);

              DCSingleTNRObject singleObji = (DCSingleTNRObject) vpmObjWithSameTNR.get(i);
              if (VPMDataChecker.getVerboseMode() && (VPMDataChecker.getTraceLevel() > 1))
                   System.err.println("check: singleObji.getStrType()= "+singleObji.getStrType());
              if (VPMDataChecker.getVerboseMode() && (VPMDataChecker.getTraceLevel() > 1))
                  System.err.println("check: singleObji.getAttributesNames()= "+singleObji.getAttributesNames());
              if (VPMDataChecker.getVerboseMode() && (VPMDataChecker.getTraceLevel() > 1))
                  System.err.println("check: singleObji.getAttributesValues()= "+singleObji.getAttributesValues());

              for (int k = i+1 ;k <= vpmObjWithSameTNR.size() -1 ; k++ )
              {
                  if (VPMDataChecker.getVerboseMode() && (VPMDataChecker.getTraceLevel() > 1))
                       System.err.println("check: inside for(int k = i+1 ;k < vpmObjWithSameTNR.size() -1 ; k++ )  k="+k+" i="+i);

                  DCSingleTNRObject singleObjk = (DCSingleTNRObject) vpmObjWithSameTNR.get(k);
                  if (VPMDataChecker.getVerboseMode() && (VPMDataChecker.getTraceLevel() > 1))
                     System.err.println("check: singleObjk.getStrType()= "+singleObjk.getStrType());
                  if (VPMDataChecker.getVerboseMode() && (VPMDataChecker.getTraceLevel() > 1))
                     System.err.println("check: singleObjk.getAttributesValues()= "+singleObjk.getAttributesValues());
                  if (VPMDataChecker.getVerboseMode() && (VPMDataChecker.getTraceLevel() > 1))
                     System.err.println("check: singleObjk.getAttributesNames()= "+singleObjk.getAttributesNames());

                  if (( true == singleObji.getAttributesNames().equals(singleObjk.getAttributesNames()) &&
                        ( true == singleObji.getAttributesValues().equals(singleObjk.getAttributesValues())) &&
                        ( true == singleObji.getInterfacesNames().equals(singleObjk.getInterfacesNames()))))
                  {
                       if ((null != DC_ERR_JAVA_DUPLI_TNR.tnr_odt_replay ) && (true == DC_ERR_JAVA_DUPLI_TNR.tnr_odt_replay.equalsIgnoreCase("YES")))
                       {
                           boolean bk = isPointedByAnSR(ctx, singleObjk.getSelectable(ctx, "physicalid"));
                           boolean bi = isPointedByAnSR(ctx, singleObji.getSelectable(ctx, "physicalid"));
                           if (VPMDataChecker.getVerboseMode() && (VPMDataChecker.getTraceLevel() > 1))
                               System.err.println("check: bk="+bk+"   bi="+bi);
                       }

                      if ((false == isPointedByOrPointsToAVPLMInstance(ctx, singleObjk.getID())) && (false == isPointedByAnSR(ctx, singleObjk.getSelectable(ctx, "physicalid"))))
                      {
                         if (VPMDataChecker.getVerboseMode() && (VPMDataChecker.getTraceLevel() > 1))
                                System.err.println("check: "+singleObjk.getFullName()+" pid= "+singleObjk.getSelectable(ctx, "physicalid") +" est PAS pointe par ou pointe PAS une instance !!! ");
                         if (false == isPartOfThisList(vpmObjClientForDelete, singleObjk))
                            vpmObjClientForDelete.add(singleObjk);
                      }
                      else if ((false == isPointedByOrPointsToAVPLMInstance(ctx, singleObji.getID())) && (false == isPointedByAnSR(ctx, singleObji.getSelectable(ctx, "physicalid"))))
                      {
                         if (VPMDataChecker.getVerboseMode() && (VPMDataChecker.getTraceLevel() > 1))
                                   System.err.println("check: "+singleObji.getFullName()+" pid= "+singleObji.getSelectable(ctx, "physicalid") +" est PAS pointe par ou pointe PAS une instance !!! ");
                         if (false == isPartOfThisList(vpmObjClientForDelete, singleObji))
                            vpmObjClientForDelete.add(singleObji);
                      }
                   } // same data
              }// inner loop
           }// outter loop

           for (int i = 0;i<= vpmObjWithSameTNR.size() -1 ;i++ )
           {
              if (VPMDataChecker.getVerboseMode() && (VPMDataChecker.getTraceLevel() > 1))
                  System.err.println("check: inside for loop i<= vpmObjWithSameTNR.size() -1:  i= "+i);
              DCSingleTNRObject singleObji = (DCSingleTNRObject) vpmObjWithSameTNR.get(i);
              if (false == isPartOfThisList(vpmObjClientForDelete, singleObji))
                 vpmObjManualFix.add(singleObji);
           }// outter loop
           if (vpmObjManualFix.size() > 0)
              vpmObjManualFix.remove(0); // the first object is kept
           else
              if (vpmObjClientForDelete.size() > 0)
                 vpmObjClientForDelete.remove(0); // the first object is kept

           if (vpmObjCbpList.size() > 0 )
              vpmObjCbpList.remove(0); // that's OK to keep only one object !!!!!

           _objManualFixList.addAll(vpmObjManualFix);
           _objClientForDeletionList.addAll(vpmObjClientForDelete);
           _CBPObjectsList.addAll(vpmObjCbpList);
        } // OUTTER MOST LOOP
     if (true == VPMDataChecker.getVerboseMode())
     {
        System.out.println("Size of list of objects to delete ="+_objClientForDeletionList.size());
        for (int i=0;i<= _objClientForDeletionList.size()-1;i++)
        {
           System.out.println("Object to delete ="+_objClientForDeletionList.get(i).getFullName()+"<< ID >>"+_objClientForDeletionList.get(i).getID());
        }
        System.out.println("Size of list of object to fix manualy ="+_objManualFixList.size());
        for (int i=0;i<= _objManualFixList.size()-1;i++)
        {
           System.out.println("Object to fix manualy ="+_objManualFixList.get(i).getFullName()+"<< ID >>"+_objManualFixList.get(i).getID());
        }
        System.out.println("Size of CBP objects ="+_CBPObjectsList.size());
        for (int i=0;i<= _CBPObjectsList.size()-1;i++)
        {
           System.out.println("CBP object ="+_CBPObjectsList.get(i).getFullName()+"<< ID >>"+_CBPObjectsList.get(i).getID());
        }
     } // vebose mode
     try
     {
         for (int i=0;i<= _objClientForDeletionList.size()-1;i++)
           writeError(ctx,out,_objClientForDeletionList.get(i));
         if (_objManualFixList.size() > 0)
         {
            /* laaaaaong comment section of all the duplicate VPLM objects that remain after the delete pass */
            out.write("\n<!-- ***************************************************************************************** -->\n");
            out.write("<!-- ****************** START OF LIST OF VPLM OBJECTS TO CHECK MANUALY !!!! ****************** -->\n");
            out.write("<!-- ***************************************************************************************** -->\n");
            out.write("<!-- these objects have duplicated TYPE NAME REVISION but cannot be proposed for deletion without  -->\n");
            out.write("<!-- a manual check because:  -->\n");
            out.write("<!-- they may have different attributes or different attribute values  -->\n");
            out.write("<!-- they may have different interfaces  -->\n");
            out.write("<!-- they may point to or be pointed by an instance  -->\n");
            out.write("<!-- they may be pointed by a SR (Semantic Relationship)  -->\n");
            out.write("\n<!-- \n");
            for (int i=0;i<= _objManualFixList.size()-1;i++)
            {
               writeError(ctx,out,_objManualFixList.get(i));
            }
            out.write("\n  -->\n");
            out.write("<!-- *************************************************************************************** -->\n");
            out.write("<!-- ****************** END OF LIST OF VPLM OBJECTS TO CHECK MANUALY !!!! ****************** -->\n");
            out.write("<!-- *************************************************************************************** -->\n\n");
         }//more than one
        }// try
        catch (IOException ex)
        {
          if (0 == VPMDataChecker.getGlobalRc())
            VPMDataChecker.setGlobalRc(20); // XML fileError
          ex.printStackTrace(System.err);
          throw new VPMDataCheckerException(ex.getMessage());
        }
     }// loop for data about duplicates
   }// end of Method Check

   protected void writeError(Context ctx, BufferedWriter out, DCSingleTNRObject error) throws VPMDataCheckerException
   {
     if (null == out)
     {
         if (0 == VPMDataChecker.getGlobalRc())
           VPMDataChecker.setGlobalRc(12); // no XML file
        throw new VPMDataCheckerException("no file opened for writing");
     }
     try
     {
         String strType = error.getStrType();
         String physicalid = error.getSelectable(ctx, "physicalid");
         String logicalid = error.getSelectable(ctx, "logicalid");
         String majorid = error.getSelectable(ctx, "majorid");
         if ( (null == physicalid) ||  (null == logicalid) ||  (null == majorid) )
         {
            System.err.println("DC_ERR_JAVA_DUPLI_TNR: writeError null == pid || null == lid || null == mid for M1 id ="+error.getID()); 
            return;
         }
         String sOwner = error.getSelectable(ctx, "owner");
         String sOrganization = error.getSelectable(ctx, "organization");
         String sProject = error.getSelectable(ctx, "project");
         String PLM_ExternalID = error.getSelectable(ctx, DC_ERR_JAVA_DUPLI_TNR.EXTID_ATT_PLMENTITY);
         boolean NoBasicMappingMode = _dicoMgr.getDictionary().isNoBasicMappingMode();

         IVPLMCoreDictionaryType Mtype = null;
         Mtype = DCMappingMngt.mapM1Type(strType);
         String StrVPLMTypeName = Mtype.getName(VPMDataChecker.getCtx());
         String sModeler =   Mtype.getModeler(VPMDataChecker.getCtx()).getName(VPMDataChecker.getCtx());
         StringBuffer b = new StringBuffer();
         b.append(sModeler);
         b.append("/");
         b.append(Mtype.getName(VPMDataChecker.getCtx()));
         String majorType = b.toString();
         if ((null != physicalid) && (physicalid.length() > 0))
         {
            if ( (null != logicalid) && (logicalid.length() > 0))
            {
               if ( (null != majorid) && (majorid.length() > 0))
               {

                  //ok
               }
               else
               {
                  if (true == VPMDataChecker.getVerboseMode())
                     System.out.println("Physicalid, LogicalID or MajorID not valuated.... Check the user privileges !!!");
                  return;
               }
            }
            else
            {
               if (true == VPMDataChecker.getVerboseMode())
                  System.out.println("Physicalid, LogicalID or MajorID not valuated.... Check the user privileges !!!");
               return;
            }
         }
         else
         {
            if (true == VPMDataChecker.getVerboseMode())
               System.out.println("Physicalid, LogicalID or MajorID not valuated.... Check the user privileges !!!");
            return;
         }

         PLMID plmid = new PLMID(majorType,physicalid,logicalid,majorid);
         oneMoreErrorFound();
         startWriteError(out);
         out.write("\tPLMID=\"" + plmid.toPLMQLFormat() + "\"\n");
         out.write("\tTYPE=\"" + normalize(StrVPLMTypeName) + "\"\n");
         { // normalize external ID !!!!
            if ( (null != PLM_ExternalID) && (PLM_ExternalID.length() > 0))
            {
               out.write("\tPLM_ExternalID=\"" + normalize(PLM_ExternalID) + "\"\n");
            }
         }
         if ( (null != sOwner) && (sOwner.length() > 0))
            {
               StringBuffer b1 = new StringBuffer();
               if (true == NoBasicMappingMode)
                  b1.append("	owner=\"");
               else
                  b1.append("	V_Owner=\"");
               b1.append(normalize(sOwner));
               b1.append("\"");
               b1.append("\n");
               if(VPMDataChecker.getVerboseMode() && (VPMDataChecker.getTraceLevel() > 1))
                     System.err.println("DC_ERR_JAVA_DUPLI_TNR: writeError sOwner =>>"+b1.toString()+"<<");
               out.write(b1.toString());
            }
            if ( (null != sOrganization) && (sOrganization.length() > 0))
            {
               StringBuffer b2 = new StringBuffer();
               if (true == NoBasicMappingMode)
                  b2.append("	organization=\"");
               else
               b2.append("	V_organization=\"");
               b2.append(normalize(sOrganization));
               b2.append("\"");
               b2.append("\n");
               if(VPMDataChecker.getVerboseMode() && (VPMDataChecker.getTraceLevel() > 1))
               System.err.println("DC_ERR_JAVA_DUPLI_TNR: writeError sOrganization =>>"+b2.toString()+"<<");
               out.write(b2.toString());
            }
            if ( (null != sProject) && (sProject.length() > 0))
            {
               StringBuffer b3 = new StringBuffer();               
               if (true == NoBasicMappingMode)
                  b3.append("	project=\"");
               else
                  b3.append("	V_project=\"");
               b3.append(normalize(sProject));
               b3.append("\"");
               b3.append("\n");
               out.write(b3.toString());
               if(VPMDataChecker.getVerboseMode() && (VPMDataChecker.getTraceLevel() > 1))
                  System.err.println("DC_ERR_JAVA_DUPLI_TNR: writeError sProject =>>"+b3.toString()+"<<");
            }
            out.write("	>\n");       
            endWriteError(out);
     }//try
     catch (IOException e)
     {
       if (0 == VPMDataChecker.getGlobalRc())
           VPMDataChecker.setGlobalRc(20); // XML fileError
       e.printStackTrace(System.err);
       throw new VPMDataCheckerException(e.getMessage());
     }
   }// end of writeError function

   /**
    * do the deletion of one GIVEN occurrence
    *
    * @param    ctx   the current context
    * @param    DCE   Description of the DCError element
    * @exception  VPMDataCheckerException if the MQL command fails
    */
   public void fix(Context ctx, DCError DCE) throws VPMDataCheckerException
   {
     PLMID plmid = new PLMID(DCE.PLMID);
     String sPhysicalId = plmid.getPid();

     /* deleted only concern objects */

     if ((null != sPhysicalId) && (false == sPhysicalId.isEmpty()))
     {
        if (VPMDataChecker.getVerboseMode() && (VPMDataChecker.getTraceLevel() >= 1))
           System.err.println("DC_ERR_JAVA_DUPLI_TNR: fix physicalid = >" + sPhysicalId+"<");
        boolean bSuccess = false;
        startWriteTransaction(ctx);
        MQLCommand mql = new MQLCommand();
        try
        {
          mql.open(ctx);
          bSuccess = mql.executeCommand(ctx, "delete bus $1 ", new String[]{sPhysicalId});
          if ((false == bSuccess) || (mql.getError().length() != 0))
          {
            System.err.println("DCDuplicateTNRObject:  delete bus "+sPhysicalId+" FAILED.");
            System.err.println("DCDuplicateTNRObject: "+mql.getError().toString());
          }
       }//try
       catch (MatrixException me)
       {
         if (0 == VPMDataChecker.getGlobalRc())
           VPMDataChecker.setGlobalRc(999); // MQL error
         me.printStackTrace(System.err);
         throw new VPMDataCheckerException(me.getMessage());
       }
       finally
       {
          try
          {
             mql.close(ctx);
             if ((null != ctx) && (true == bSuccess))
             {
                 ctx.commitWithCheck();
                 System.err.println("delete bus "+sPhysicalId+" is COMMITED.");
                 System.err.flush();
             }
          }//try
          catch (MatrixException me)
          {
             if (0 == VPMDataChecker.getGlobalRc())
               VPMDataChecker.setGlobalRc(999); // MQL error
            me.printStackTrace(System.err);
            throw new VPMDataCheckerException(me.getMessage());
          }
       }//finally
      } // phisical id is not null
      else
      {
         if ((null == plmid.toPLMQLFormat()) && (true != plmid.toPLMQLFormat().isEmpty()))
            System.err.println("DC_ERR_JAVA_DUPLI_TNR: fix physicalid is null or empty.");
         else
            System.err.println("DC_ERR_JAVA_DUPLI_TNR: fix PLMID is null or empty.");
      }
   } // end function Fix !!!

   private static final String PLMENTITY = "PLMEntity";
   private static final String EXTID_ATT_PLMENTITY = "attribute[" + PLMENTITY + ".PLM_ExternalID]";

   private static  List<String> _tnrDuplicateDataList = new ArrayList();
   private static  List<DCDuplicateTNRObject> _ListOfDoublons = new ArrayList();
   private static  List<DCSingleTNRObject> _CBPObjectsList = new ArrayList();
   private static  List<DCSingleTNRObject> _objClientForDeletionList = new ArrayList();
   private static  List<DCSingleTNRObject> _objManualFixList = new ArrayList();

   public static String _splitSeparator = null;
   protected Hashtable<String,String> _hashTNRTypes = new Hashtable<String,String>();
   private static String tnr_odt_replay = System.getenv("DUPLI_TNR_ODT_REPLAY_YES");

   private static final String SEPARATOR = "\u0007";

   /*
    * inner class
    */
   public class DCSingleTNRObject
   {
      private final DCDuplicateTNRObject _family;
      private String _id = null;
      private String _strAttributes = null;
      private String _strAttrValues = null;
      private String _strInterface = "";

      protected void setAttributesNames(String s)
      {
        _strAttributes = s;
      }
      protected void setAttributesValues(String s)
      {
        _strAttrValues = s;
      }
      protected void setInterfacesNames(String s)
      {
        _strInterface = s;
      }
      protected String getAttributesNames()
      {
        return _strAttributes;
      }
      protected String getAttributesValues()
      {
        return _strAttrValues ;
      }
      protected String getInterfacesNames()
      {
        return _strInterface;
      }
      protected String getID()
      {
         return _id;
      }

      protected String getSelectable(Context ctx, String selectable) throws VPMDataCheckerException
      {
        String selectableValue = null;
        try
        {
          MQLCommand mql = new MQLCommand();
          mql.open(ctx);

          if (true != mql.executeCommand(ctx, "print bus $1 select $2 dump  $3 ", new String[] {_id, selectable, SEPARATOR}))
             return (selectableValue);
          if(VPMDataChecker.getVerboseMode())
             if(VPMDataChecker.getTraceLevel() > 1)
                System.err.println("DCSingleTNRObject: getSelectable 1 :>>"+selectable+"<<  ==>" + mql.getResult().trim() + "<<");
          selectableValue = trimNewLine(mql.getResult()).replaceAll("\n", "");
          if(VPMDataChecker.getVerboseMode())
             if(VPMDataChecker.getTraceLevel() > 1)
                System.err.println("DCSingleTNRObject: getSelectable 2 :>>"+selectable+"<<  PID ==>" + selectableValue + "<<");
          mql.close(ctx);
        }
        catch (MatrixException me)
        {
           me.printStackTrace(System.err);
           if (0 == VPMDataChecker.getGlobalRc())
              VPMDataChecker.setGlobalRc(49); // MQL error
           throw new VPMDataCheckerException(me.getMessage());
        }
        return selectableValue;
      }// getSelectable

      public String getStrType()
      {
         return _family.getStrType();
      }
      public String getStrName()
      {
         return _family.getStrName();
      }
      public String getStrRevision()
      {
         return _family.getStrRevision();
      }
      public String getFullName()
      {
         return _family.getFullName();
      }

      protected DCSingleTNRObject(DCDuplicateTNRObject dupObj, String strId) throws VPMDataCheckerException
      {
         _family = dupObj;
         _id = strId;
      }
   } // end of inner class

   public class DCDuplicateTNRObject
   {
      private final String _strType;
      private final String _strName;
      private final String _strRevision;
      private List<String> _idList = new ArrayList();
      private List<DCSingleTNRObject> _singleTNRList = new ArrayList<DCSingleTNRObject>();

      public String getQuotedStrType()
      {
         StringBuffer buf = new StringBuffer();
         buf.append("\"");
         buf.append(_strType);
         buf.append("\"");
         return buf.toString();
      }
      public String getStrType()
      {
         return _strType;
      }
      public String getQuotedStrName()
      {
         StringBuffer buf = new StringBuffer();
         buf.append("\"");
         buf.append(_strName);
         buf.append("\"");
         return buf.toString();
      }
      public String getStrName()
      {
         return _strName;
      }
      public String getQuotedStrRevision()
      {
         StringBuffer buf = new StringBuffer();
         buf.append("\"");
         buf.append(_strRevision);
         buf.append("\"");
         return buf.toString();
      }
      public String getStrRevision()
      {
         return _strRevision;
      }
      public String getFullName()
      {
         StringBuffer buf = new StringBuffer();
         buf.append("\"");
         buf.append(getStrType());
         buf.append("\" \"");
         buf.append(getStrName());
         buf.append("\" \"");
         buf.append(getStrRevision());
         buf.append("\" ");
         return buf.toString().trim();
      }
      public List<String> getIdList()
      {
           return _idList;
      }
      public List<DCSingleTNRObject> getSingleTNRList()
      {
           return _singleTNRList;
      }
      public void setIdList(Context ctx) throws VPMDataCheckerException
      {
         MQLCommand mqlCmd = new MQLCommand();
         try
         {
             mqlCmd.open(ctx);
             String strResult = null;

             String mqlcmdStr = "temp query bus $1 $2 $3 select $4 dump $5 ";
             if(VPMDataChecker.getVerboseMode())
                if(VPMDataChecker.getTraceLevel() > 1)
                   System.err.println("DCDuplicateTNRObject: setIdList mqlcmdStr =>>"+"temp query bus "+getQuotedStrType()+" "+getQuotedStrName()+" "+getQuotedStrRevision()+" select id dump "+SEPARATOR+" "+"<<");

             if (true == mqlCmd.executeCommand(ctx, mqlcmdStr, new String[]{getStrType(), getStrName(), getStrRevision(),"id", SEPARATOR}))
             {
               strResult = trimNewLine(mqlCmd.getResult());
               if(VPMDataChecker.getVerboseMode())
                 if(VPMDataChecker.getTraceLevel() > 1)
                   System.err.println("DCDuplicateTNRObject: setIdList strId =>>"+strResult+"<<");
               if ((null == strResult) || (strResult.isEmpty()) )
                  return;
               String tmp1[] = strResult.split("\\n");
               String tmp[] = null;

               if ( (null != tnr_odt_replay ) && (true == tnr_odt_replay.equalsIgnoreCase("YES")))
               {
                     tmp = tmp1[0].split(getSplitSeparator(),-1);
                     if (VPMDataChecker.getVerboseMode())
                        if (VPMDataChecker.getTraceLevel() > 1)
                           System.err.println("DCDuplicateTNRObject: setIdList tmp2[3]="+tmp[3]);
                     _idList.add(tmp[3]);
                     _idList.add(tmp[3]);
                     _idList.add(tmp[3]);
                     _idList.add(tmp[3]);
                     _idList.add(tmp[3]);
                     return;
               }// replay

               if ((null != tmp1) && (tmp1.length <= 1) ) // only w/dup
                  return;
               for (int i = 0; i <= tmp1.length -1;i++ )
               {
                  if(VPMDataChecker.getVerboseMode())
                    if(VPMDataChecker.getTraceLevel() > 1)
                       System.err.println("DCDuplicateTNRObject: setIdList tmp["+i+"] =>>>"+tmp1[i]+"<<<");
                  tmp = tmp1[i].split(getSplitSeparator(),-1);
                  if(VPMDataChecker.getVerboseMode())
                     if(VPMDataChecker.getTraceLevel() > 1)
                        System.err.println("DCDuplicateTNRObject: setIdList tmp2[3] =>>>"+tmp[3]+"<<<");
                  if ( (null != tmp[3]) && (tmp[3].length()> 7 ) ) // ceil for non relevant IDs
                        _idList.add(tmp[3]);
               }
           }
       }//try
       catch (MatrixException me)
       {
           if (0 == VPMDataChecker.getGlobalRc())
              VPMDataChecker.setGlobalRc(999);
           me.printStackTrace(System.err);
           throw new VPMDataCheckerException(me.getMessage());
       }
       finally
       {
          try
          {
             mqlCmd.close(ctx);
          }
          catch (MatrixException e)
          {
             if (0 == VPMDataChecker.getGlobalRc())
              VPMDataChecker.setGlobalRc(999); // MQL error
             e.printStackTrace(System.err);
             throw new VPMDataCheckerException(e.getMessage());
          }
       }//finally
     }// set ID list

     protected DCDuplicateTNRObject(Context ctx,String strType,String strName,String strRevision) throws VPMDataCheckerException
     {
        _strType = strType;
        _strName = strName;
        _strRevision = strRevision;
        if ((null == _strType) || (true == _strType.isEmpty())
        ||(null == _strName) || (true == _strName.isEmpty())
        ||(null == _strRevision) || (true == _strRevision.isEmpty()))
         {
            MatrixException e = new MatrixException();
            e.addMessage("INVALID TNR while creating DCDuplicateTNRObject object");
            e.addMessage("TYPE =");
            e.addMessage(strType);
            e.addMessage("NAME =");
            e.addMessage(strName);
            e.addMessage("REVISION =");
            e.addMessage(strRevision);
            if (0 == VPMDataChecker.getGlobalRc())
              VPMDataChecker.setGlobalRc(999); // MQL error
            throw new VPMDataCheckerException(e.getMessage());
         }
        setIdList(ctx);
     }
  } // end of internal class

}
