package com.calnera.vplm.dataChecker.Rules;

import com.calnera.vplm.dataChecker.DCError;
import com.calnera.vplm.dataChecker.DCRule;
import com.calnera.vplm.dataChecker.IDCRule;
import com.calnera.vplm.dataChecker.VPMDataCheckerException;

import java.io.BufferedWriter;
import java.util.HashMap;

import matrix.db.Context;

/**
 * Placeholder rule: check and fix do nothing, so it never reports or repairs anything.
 */
public class DCObjectNoStreamRule extends DCRule implements IDCRule
{
   // -----------------------------------------------------
   // Static attribut(s)
   // -----------------------------------------------------

   private static final String _FILES_SELECTABLE         = "format.file.capturedfile";
   /**
    * These selectables, tags and the store path cache are not used by the current check or fix.
    */
   private static final String _STORES_SELECTABLE        = "format.file.store";
   private static final String _FNF_ERROR_TAG            = "\t<FILENOTFOUND NAME=\"";
   private static final String _END_NF_ERROR_TAG         = "\t/>";

   /**
    * Static, so the cache is shared by every instance of the rule.
    */
   private static HashMap _storesPath = new HashMap();

   /**
    * This function inits the check.
    * @param errorName the name of the error.
    * @param typeName the name of the type for a specific typed objects check.
    * @param allowfix the full check flag.
    * @exception VPMDataCheckerException.
    */
   public void init(String errorName, String typeName, boolean allowfix)  throws VPMDataCheckerException {


      // Only records the settings in the base class; nothing is validated.
      super.setErrorName(errorName);
      super.setTypeName (typeName );
      super.setfullCheck(allowfix);

   }

   /*
   * This function returns the error name set in init.
   */
   public String getErrorName() {
       // The error name set in init is returned here.
       return super.getErrorName();     
   }

   /**
    * Performs the verification in the checked database.
    * @param context is the active context.
    * @param outputToFileCheck the check file.
    */
   public void check( Context context, BufferedWriter outputToFileCheck) throws VPMDataCheckerException {

   }

   // -----------------------------------------------------
   // Fix function
   // -----------------------------------------------------

   /**
   * Performs the fix in the checked database.
   * @param context is the active context.
   * @param myError the error description to fix.
   */ 
   public void fix( Context context, DCError myError) throws VPMDataCheckerException {

      // no fix

   }
}
