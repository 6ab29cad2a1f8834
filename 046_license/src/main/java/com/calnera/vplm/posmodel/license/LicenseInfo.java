/*
 * Reads license data from the database through MQL queries and the license server API, and holds
 * one license's name, title, flags, free-seat count and expiry date in an instance.
 * getDeclaredLicenses builds a TreeMap of instances keyed by product name, with titles resolved
 * through an optional message catalog. updateLicensesStatus then writes seat counts and expiry
 * dates into the entries of such a map, so it has to run after the map is built. The two
 * getUserLicenses variants fill a caller's Vector with the product names linked to a person,
 * either person-wide or for one online instance.
 */
package com.calnera.vplm.posmodel.license;

import com.lanvebex.vplmsecurity.util.MQL;
import com.lanvebex.vplmsecurity.util.MsgCatalog;
import com.lanvebex.vplmsecurity.util.PLMUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.TreeMap;
import java.util.Vector;

import matrix.db.Context;
import matrix.util.LicenseUtil;
import matrix.util.MatrixException;

public class LicenseInfo
{
   //-------------------------------------------------------------------
   // STATIC interface
   //-------------------------------------------------------------------
   /**
    * returns list of licenses assigned to specified person
    * @param person String
    * @param ul Vector
    * @return boolean
    */
   public static boolean getUserLicenses(Context ctx, String person, Vector ul)
   {
      // The caller's vector is emptied first, so when the query throws it comes back empty and
      // false is returned.
      ul.clear();
      try
      {
         String result = "";
         result = MQL.execWithArgs(ctx, "list person $1 select $2 dump $3", new String[] { person, "product", "|" });
         
         // Only one trailing newline is dropped, so the last product name does not carry it into
         // the split.
         if (result.endsWith("\n"))
         {
            result = result.substring(0,result.length()-1);
         }

         String[] splited = PLMUtil.split(result, "|");
         if(splited == null || splited.length <= 0)
         {
            return false;
         }
         
         for(int i=0; i<splited.length; i++)
         {
            String license = splited[i];
            // Empty tokens from the split are skipped, so true can come back with an empty list.
            if (license!=null && license.length()>0)
            {
               ul.add(license);
            }
         }
         return true;
      }
      catch (MatrixException e)
      {
         e.printStackTrace();
      }
      return false;
   }

   /**
    * returns list of licenses assigned to specified person
    * @param person String
    * @param onlineInstanceId String
    * @param ul Vector
    * @return boolean
    */
   public static boolean getUserLicenses(Context ctx, String person, String onlineInstanceId, Vector ul)
   {
      ul.clear();
      try
      {
         // With a null or empty id, the person-wide variant fills the list instead, and this
         // method returns false whatever that variant found.
         if(null == onlineInstanceId || onlineInstanceId.isEmpty())
         {
            getUserLicenses(ctx, person, ul);
            return false;
         }
         
         String result = "";
         // The select narrows the result to the products linked to the person under that online
         // instance.
         result = MQL.execWithArgs(ctx, "list person $1 select $2 dump $3", new String[] { person, "onlineinstance[" + onlineInstanceId + "].product", "|" });
         
         if (result.endsWith("\n"))
         {
            result = result.substring(0,result.length()-1);
         }

         String[] splited = PLMUtil.split(result, "|");
         if(splited == null || splited.length <= 0)
         {
            return false;
         }
         
         for(int i=0; i<splited.length; i++)
         {
            String license = splited[i];
            if (license!=null && license.length()>0)
            {
               ul.add(license);
            }
         }
         return true;
      }
      catch (MatrixException e)
      {
         e.printStackTrace();
      }
      return false;
   }
   
   /**
    * returns list of declared licenses
    * @param listProd TreeMap
    */
   public static void getDeclaredLicenses(Context ctx, TreeMap listProd, Locale loc)
   {
      listProd.clear();

      MsgCatalog nls = null;
      try
      {
         // A null locale or a missing resource bundle leaves nls null, and getTitle then falls
         // back to the product's own title.
         if (loc!=null)
         {
            nls = new MsgCatalog("emxFrameworkStringResource", loc);
         }
      }
      catch (MissingResourceException e){}

      try
      {
         // Each returned row is one product, with the * pattern matching every product: name,
         // title, richclient flag and then its linked persons, separated by |.
         String[] lists = MQL.execListWithParams(ctx, "list product $1 select name $2 $3 person dump $4", 
                                                 new String[]{ "*", "title", "richclient", "|" });

         for(int i=0; i<lists.length; i++)
         {
            String[] splited = PLMUtil.split(lists[i], "|");
            if (splited.length>0)
            {
               String license = splited[0];
               if (license.length()>0)
               {
                  String title;
                  if (splited.length>1 && splited[1].length()>0)
                  {
                     title = splited[1];
                  }
                  else
                  {
                     title = license;
                  }
                  // Only the text TRUE, in any letter case, marks a rich-client product.
                  boolean bRich = (splited.length>2 && splited[2].equalsIgnoreCase("TRUE"));
                  // A field after the richclient flag is a person value, so a row with more than
                  // three fields counts as assigned.
                  boolean bAssigned = splited.length>3;
                  LicenseInfo li = new LicenseInfo(license, getTitle(ctx, nls, license, title), bRich, bAssigned);
                  // The map is ordered by product name, and a repeated name would overwrite the
                  // earlier entry.
                  listProd.put(license, li);
               }
            }
         }
      }
      catch (MatrixException e)
      {
         e.printStackTrace();
      }
   }

   /**
    * updates the status of the specified licenses INFO
    * @param listLicInfos TreeMap
    */
   public static void updateLicensesStatus(Context ctx, TreeMap listLicInfos)
   {
      try
      {
         // Each returned entry is read as a map with licname, total, inuse and expiredate values.
         List result = LicenseUtil.getLicenseInfo(ctx, null);
         if (result!=null && result.size()>0)
         {
            for(int i=0, l=result.size(); i<l; i++)
            {
               HashMap lic = (HashMap)result.get(i);
               String strName = (String)lic.get("licname");
               // Server licenses that are not in the map are ignored. Map entries the server does
               // not report keep -1 available and a null expiry date.
               if (listLicInfos.containsKey(strName))
               {
                  LicenseInfo li = (LicenseInfo)listLicInfos.get(strName);
                  if (li!=null)
                  {
                     Integer total = (Integer) lic.get("total");
                     Integer inuse = (Integer) lic.get("inuse");
                     // Free seats are total minus in use; for example, total 10 and inuse 7 give
                     // 3.
                     li.setAvailable(total.intValue() - inuse.intValue());
                     li.setExpireDate((Date)lic.get("expiredate"));
                  }
               }
            }
         }
      }
      catch (MatrixException e)
      {
         e.printStackTrace();
      }
   }

   public LicenseInfo(String strLicName, String strTitle, boolean bRich, boolean bAssigned)
   {
      _sName = strLicName;
      _sTitle = strTitle;
      // -1 marks a count that updateLicensesStatus has not yet set, and isAvailable treats it like
      // zero free seats.
      _nAvailable = -1;
      _bAssigned = bAssigned;
      _bRich = bRich;
   }

   public String getName()
   {
      return _sName;
   }

   public String getTitle()
   {
      return _sTitle;
   }

   private void setAvailable(int nAvail)
   {
      _nAvailable = nAvail;
   }

   public int getAvailable()
   {
      return _nAvailable;
   }

   public boolean isAvailable()
   {
      // True only for a positive count, so both 0 and the initial -1 read as unavailable.
      return _nAvailable>0;
   }

   public boolean isAssigned()
   {
      return _bAssigned;
   }

   public boolean isRichclient()
   {
      return _bRich;
   }
   
   public Date getExpireDate()
   {
      return _dExpireDate;
   }
   
   public void setExpireDate(Date dExpireDate)
   {
      _dExpireDate = dExpireDate;
   }
   
   //-------------------------------------------------------------------
   // PRIVATE interface
   //-------------------------------------------------------------------
   private String _sName;
   private String _sTitle;
   private int _nAvailable;
   private boolean _bAssigned;
   private boolean _bRich;
   private Date _dExpireDate;

   /**
    * Looks up emxFramework.<prop>.Title, for example emxFramework.ABC.Title for a product named
    * ABC. Uses strDefault when the catalog is null, the key is missing or the message is empty.
    */
   private static String getTitle(Context mxContext, MsgCatalog nls, String prop, String strDefault)
   {
      String strTitle = "";
      if (nls!=null)
      {
         try
         {
            strTitle = nls.getMessage("emxFramework."+prop+".Title");
         }
         catch (MissingResourceException e){}
      }
      if ("".equals(strTitle))
      {
         strTitle = strDefault;
      }
      return strTitle;
   }
}
