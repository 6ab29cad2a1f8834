/*
 * Sets up or tears down a set of custom attributes in the database by running MQL through
 * MatrixUtilities.executeMQL, one attribute property at a time. The outer manager holds seven step
 * handlers in a fixed order: creation, hidden flag, Protection property, program mapping, default
 * value, ranges and type connection. Each handler's doIt flag, computed from the collection's VPM
 * type, M1 type and package, decides whether it runs. Every step writes and then, in most
 * handlers, reads the value back, returning 0 or 1, and the outer methods add these codes up. The
 * first arrays passed to update and remove are kept so that rollback can undo them.
 */
package com.calnera.vplm.TeamAttributeCustomize.managers;

import com.calnera.vplm.TeamAttributeCustomize.AttributeCollection;
import com.calnera.vplm.TeamAttributeCustomize.AttributeCustomizeException;
import com.calnera.vplm.TeamAttributeCustomize.AttributeProperties;
import com.calnera.vplm.parameterizationUtilities.MatrixUtilities;
import com.calnera.vplm.parameterizationUtilities.ParameterizationTrace;
import com.calnera.vplm.parameterizationUtilities.StringUtilities;

import java.util.ArrayList;
import java.util.List;

import matrix.db.Context;

/**
 * Runs the step handlers over a batch of attributes and adds up their result codes, so a return of
 * 0 means no step reported a failure.
 */
public class M1AttributeManager
   implements IManager
{
   /**
    * Holds the handlers in creation order; update walks this array forwards and remove walks it
    * backwards.
    */
   private final IM1AttributeManager[] _M1AttributeManagers;
   private final Context _context;
   /**
    * True only for VPM collections; it controls the switch of the context application to "VPLM"
    * around each batch.
    */
   private final boolean _processVPM;
   /**
    * True for CBP and Part collections. Exactly one of this and _processVPM is set, because the
    * constructor throws for any other collection.
    */
   private final boolean _processM1;
   private static final ParameterizationTrace _trace;

   static {
      _trace = ParameterizationTrace.get("TeamAttributeCustomize");
   }

   /**
    * Prefixes each trace message with the class name so that lines from this manager can be told
    * apart in the shared "TeamAttributeCustomize" trace.
    */
   private static void debug(String str) {
      M1AttributeManager._trace.traceText("M1AttributeManager::" + str);
   }


   /**
    * Checks the context, picks the processing mode from the collection kind, then builds every
    * handler with the same arguments; a handler constructor may also throw for an unknown
    * collection.
    */
   public M1AttributeManager(Context context, AttributeCollection instance, String releaseName) throws AttributeCustomizeException {

      debug("M1AttributeManager");
      if (context == null) {
         debug("M1AttributeManager - Context is null.");
         throw new AttributeCustomizeException("M1AttributeManager - Context is null.");
      }

      this._context = context;

      // The kind checks are tried in the order VPM, CBP, Part, and the first one that matches
      // decides the mode.
      if (AttributeCollection.isVPMCollection(instance)) {
         this._processVPM = true;
         this._processM1 = false;
      } else if (AttributeCollection.isCBPCollection(instance)) {
         this._processVPM = false;
         this._processM1 = true;
      } else if (AttributeCollection.isPartCollection(instance)) {
         this._processVPM = false;
         this._processM1 = true;
      } else {
         throw new AttributeCustomizeException("ERROR - isNewTypingCollection");
      }

      // The order matters: creation comes first so that the later property, range and type steps
      // act on an attribute that already exists.
      this._M1AttributeManagers = new IM1AttributeManager[] {
            new M1AttributeManager.AttributeCreationManager(context, instance, releaseName),
            new M1AttributeManager.HiddenPropertyManager(context, instance, releaseName),
            new M1AttributeManager.ProtectionPropertyManager(context, instance, releaseName),
            new M1AttributeManager.AdminTypeManager(context, instance, releaseName),
            new M1AttributeManager.DefaultValueManager(context, instance, releaseName),
            new M1AttributeManager.RangesManager(context, instance, releaseName),
            new M1AttributeManager.TypeConnectionManager(context, instance, releaseName)
      };
   }

   /**
    * Only the first array passed to update is recorded; later calls leave it unchanged, and
    * rollback uses it.
    */
   private AttributeProperties[] _listUpdated = null;
   private AttributeProperties[] _listRemoved = null;

   /**
    * Applies every active handler to every attribute. With 3 attributes and 7 active handlers this
    * makes 21 calls, and the result is the sum of their codes.
    */
   public int update(AttributeProperties[] attributes) {

      if (this._listUpdated == null) {
         this._listUpdated = attributes;
      }

      int result = 0;

      // Remains empty if getApplication throws, so the restore step would then set an empty
      // application.
      String previousApplication = "";
      // Both exceptions are swallowed, so a failed switch never stops the batch; the handlers
      // simply run under whatever application is current.
      if (this._processVPM && !this._processM1) {
         try {
            previousApplication = this._context.getApplication();
            this._context.setApplication("VPLM");
         } catch (Exception e) {
         }
      }

      // Handlers form the outer loop, so each step is finished for all attributes before the next
      // step starts, for example every attribute is created before any of them is unhidden.
      for (IM1AttributeManager iM1AttributeManager : this._M1AttributeManagers) {
         for (AttributeProperties attribute : attributes) {
            // doIt depends only on state fixed in the constructor, yet it is asked again for each
            // attribute.
            if (iM1AttributeManager.doIt()) {
               result += iM1AttributeManager.update(attribute);
            }
         }
      }

      // Restores the application saved before the loop, so the VPLM setting does not stay on the
      // shared context.
      if (this._processVPM && !this._processM1) {
         try {
            this._context.setApplication(previousApplication);
         } catch (Exception e) {
         }
      }

      return result;
   }

   /**
    * Undoes the handlers' work for each attribute and returns the summed codes, switching the
    * application in the same way as update.
    */
   public int remove(AttributeProperties[] attributes) {

      // Only the first array passed to remove is recorded; rollback re-applies it through update.
      if (this._listRemoved == null) {
         this._listRemoved = attributes;
      }

      int result = 0;

      String previousApplication = "";
      if (this._processVPM && !this._processM1) {
         try {
            previousApplication = this._context.getApplication();
            this._context.setApplication("VPLM");
         } catch (Exception e) {
         }
      }

      // Here the loop order is reversed compared with update: every manager is run for one
      // attribute before moving on to the next attribute, in reverse array order.
      for (AttributeProperties attribute : attributes){
         // Walking backwards runs TypeConnectionManager first and AttributeCreationManager last,
         // so an attribute is detached from its type and has its ranges, mapping and properties
         // cleared before it is deleted.
         for (int i = this._M1AttributeManagers.length - 1; i >= 0; i--) {
            IM1AttributeManager iM1AttributeManager = this._M1AttributeManagers[i];
            if (iM1AttributeManager.doIt()) {
               result += iM1AttributeManager.remove(attribute);
            }
         }
      }

      if (this._processVPM && !this._processM1) {
         try {
            this._context.setApplication(previousApplication);
         } catch (Exception e) {
         }
      }

      return result;
   }

   /**
    * Returns the given array unchanged, with no check against the database.
    */
   public AttributeProperties[] checkDone(AttributeProperties[] attributes) {
      return attributes;
   }

   /**
    * Undoes the recorded work by removing what was updated and then re-creating what was removed.
    */
   public int rollback() {

      int result = 0;
      // Read before remove is called: if nothing had been removed yet, remove would record
      // _listUpdated as _listRemoved, and the update below would re-create the attributes it had
      // just removed.
      AttributeProperties[] listRemoved = this._listRemoved;

      if (this._listUpdated != null) {
         result += this.remove(this._listUpdated);
      }

      if (listRemoved != null) {
         result += this.update(listRemoved);
      }

      return result;
   }

   /**
    * Returns 0 because there is no step after update or remove here.
    */
   public int deploy() {

      //Nothing to deploy
      return 0;
   }

   /**
    * The contract for one step: doIt says whether the step applies to this collection, and update
    * and remove act on one attribute and return 0 on success or 1 on failure.
    */
   public interface IM1AttributeManager {

      boolean doIt();

      int update(AttributeProperties attribute);

      int remove(AttributeProperties attribute);
   }

   /**
    * Shared state for the step handlers, taken from the collection when each handler is built.
    */
   public abstract static class M1AttributeManagerBase implements IM1AttributeManager {

      protected static final int OK = 0;
      protected static final int ERROR = 1;
      protected final Context _context;
      protected final String _releaseName;
      protected final String _M1Application;
      protected final String _M1Type;
      protected final boolean _processM1;
      protected final boolean _processVPM;
      /**
       * Set from the collection; ProtectionPropertyManager runs only when it is not empty.
       */
      protected final String _package;


      /**
       * Takes the same fields from each kind of collection through its own cast. The modes below
       * use a different rule from the outer class: they depend on which type names are filled in.
       */
      public M1AttributeManagerBase(Context context, AttributeCollection instance, String releaseName) throws AttributeCustomizeException {

         this._context = context;
         this._releaseName = releaseName;
         if (AttributeCollection.isVPMCollection(instance)) {
            this._M1Application = instance.getRegSuite();
            this._M1Type = ((AttributeCollection.VPMAttributeCollection)instance).getM1Type();
            // True when the VPM type is set and the M1 type is empty.
            this._processVPM = !"".equals(((AttributeCollection.VPMAttributeCollection)instance).getVPMType()) && "".equals(((AttributeCollection.VPMAttributeCollection)instance).getM1Type());
            // True only when _processVPM is false and an M1 type is set, so the two are never both
            // true; if both types are empty, both flags are false.
            this._processM1 = !this._processVPM && !"".equals(((AttributeCollection.VPMAttributeCollection)instance).getM1Type());
            this._package = instance.getPackage();
         } else if (AttributeCollection.isCBPCollection(instance)) {
            this._M1Application = instance.getRegSuite();
            this._M1Type = ((AttributeCollection.CBPAttributeCollection)instance).getM1Type();
            this._processVPM = !"".equals(((AttributeCollection.CBPAttributeCollection)instance).getVPMType()) && "".equals(((AttributeCollection.CBPAttributeCollection)instance).getM1Type());
            this._processM1 = !this._processVPM && !"".equals(((AttributeCollection.CBPAttributeCollection)instance).getM1Type());
            this._package = instance.getPackage();
         } else if (AttributeCollection.isPartCollection(instance)) {
            this._M1Application = instance.getRegSuite();
            this._M1Type = ((AttributeCollection.PartAttributeCollection)instance).getM1Type();
            this._processVPM = !"".equals(((AttributeCollection.PartAttributeCollection)instance).getVPMType()) && "".equals(((AttributeCollection.PartAttributeCollection)instance).getM1Type());
            this._processM1 = !this._processVPM && !"".equals(((AttributeCollection.PartAttributeCollection)instance).getM1Type());
            this._package = instance.getPackage();
         } else {
            throw new AttributeCustomizeException("ERROR - isNewTypingCollection");
         }
      }
   }

   /**
    * A step that never applies: doIt is false and both actions return success without calling the
    * database.
    */
   public static class EmptyM1Manager extends M1AttributeManagerBase {


      public EmptyM1Manager(Context context, AttributeCollection instance, String releaseName) throws AttributeCustomizeException {
         super(context, instance, releaseName);
      }

      public boolean doIt() {
         return false;
      }

      public int update(AttributeProperties attribute) {
         return 0;
      }

      public int remove(AttributeProperties attribute) {
         return 0;
      }

   }

   /**
    * Shows the attribute on update and hides it on remove, but only for VPM-only collections.
    */
   public static class HiddenPropertyManager extends M1AttributeManagerBase {


      public HiddenPropertyManager(Context context, AttributeCollection instance, String releaseName) throws AttributeCustomizeException {
         super(context, instance, releaseName);
      }

      public boolean doIt() {
         return this._processVPM && !this._processM1;
      }

      /**
       * Clears the hidden flag, then reads it back; any result other than "FALSE" (ignoring case
       * and surrounding spaces), including null, counts as a failure.
       */
      public int update(AttributeProperties properties) {

         String attributeName = properties.getM1Name();

         // A null or empty name skips the change, but the read-back below still runs, so the
         // outcome then depends on what the print returns.
         if (attributeName != null && !"".equals(attributeName)) {
            MatrixUtilities.executeMQL(this._context, "modify attribute $1 nothidden", new String[] {attributeName});
         }

         String isHidden = MatrixUtilities.executeMQL(this._context, "print attribute $1 select $2 dump", new String[] {attributeName, "hidden"});

         if (isHidden == null || !"FALSE".equalsIgnoreCase(isHidden.trim())) {
            return 1;
         } else {
            return 0;
         }
      }

      @Override
      public int remove(AttributeProperties properties) {

         String attributeName = properties.getM1Name();

         if (attributeName != null && !"".equals(attributeName)) {
            MatrixUtilities.executeMQL(_context, "modify attribute $1 hidden", new String[] {attributeName});
         }

         String isHidden = MatrixUtilities.executeMQL(_context, "print attribute $1 select $2 dump", new String[] {attributeName, "hidden"});

         // Success needs the printed hidden flag to read "TRUE" after the change.
         if (isHidden == null || !"TRUE".equalsIgnoreCase(isHidden.trim())) {
            return ERROR;
         } else {
            return OK;
         }
      }
   }

   /**
    * Sets and clears the "Protection" property whenever the collection has a package.
    */
   public static class ProtectionPropertyManager extends M1AttributeManagerBase {

      public ProtectionPropertyManager(Context context, AttributeCollection instance, String releaseName) throws AttributeCustomizeException {

         super(context, instance, releaseName);
      }

      @Override
      public boolean doIt() {
         return !"".equals(_package);
      }

      /**
       * Sets Protection to "Free" and reports success if the printed property is not empty.
       */
      @Override
      public int update(AttributeProperties properties) {

         String attributeName = properties.getM1Name();

         if (attributeName != null && !"".equals(attributeName)) {
            MatrixUtilities.executeMQL(_context, "modify attribute $1 property $2 value $3", new String[]{attributeName, "Protection", "Free"});
         }

         String isChecked = MatrixUtilities.executeMQL(_context, "print attribute $1 select $2 dump", new String[]{attributeName, "property[Protection]"});

         if (isChecked == null || "".equalsIgnoreCase(isChecked.trim())) {
            return ERROR;
         } else {
            return OK;
         }
      }

      /**
       * Removes the Protection property; success needs the print to return null or text that is
       * empty after trimming.
       */
      @Override
      public int remove(AttributeProperties properties) {

         String attributeName = properties.getM1Name();

         if (attributeName != null && !"".equals(attributeName)) {
            MatrixUtilities.executeMQL(_context, "modify attribute $1 remove property $2", new String[]{attributeName, "Protection"});
         }

         String isChecked = MatrixUtilities.executeMQL(_context, "print attribute $1 select $2 dump", new String[]{attributeName, "property[Protection]"});

         if (isChecked != null && !"".equalsIgnoreCase(isChecked.trim())) {
            return ERROR;
         } else {
            return OK;
         }
      }
   }

   /**
    * Creates the attribute on update and deletes it on remove when M1 processing is on.
    */
   public static class AttributeCreationManager extends M1AttributeManagerBase {

      public AttributeCreationManager(Context context, AttributeCollection instance, String releaseName) throws AttributeCustomizeException {

         super(context, instance, releaseName);
      }

      @Override
      public boolean doIt() {
         return this._processM1;
      }

      /**
       * Returns success at once if printing the attribute gives any output, so an attribute that
       * already exists is never rebuilt or changed.
       */
      @Override
      public int update(AttributeProperties properties) {

         boolean isCreated = !"".equals(MatrixUtilities.executeMQL(this._context, "print attribute $1 dump", new String[]{properties.getM1Name()}).trim());

         if (isCreated) {
            return OK;
         } else {

            List<String> parameters = new ArrayList<String>();
            // The placeholders are numbered as parameters are added. With length "10" the name
            // through type are $1 to $3, maxlength is $4, and the five property/value pairs take
            // $5 to $14; without a length each later number is one lower.
            String mql = "add attribute $1 description $2 type $3";
            parameters.add(properties.getM1Name());
            parameters.add("Pre-defined attribute for Team Parameterization");

            // The "Date" type is created as "timestamp", and any other type name is passed
            // lowercased, so "String" becomes "string".
            if ("Date".equalsIgnoreCase(properties.getAttributeType())) {
               parameters.add("timestamp");
            } else {
               parameters.add(properties.getAttributeType().toLowerCase());
            }

            // i is the next free placeholder number; the first three are fixed above.
            int i = 4;
            // A length of "0" or empty adds no maxlength clause.
            if (!"0".equals(properties.getAttributeLength()) && !"".equals(properties.getAttributeLength())) {
               mql += " maxlength $" + i++;
               parameters.add(properties.getAttributeLength());
            }

            mql += " property $" + i++;
            parameters.add("application");

            mql += " value $" + i++;
            parameters.add(this._M1Application);

            mql += " property $" + i++;
            mql += " value $" + i++;
            parameters.add("installed date");
            // Stamps the attribute with the current date from StringUtilities at the moment it is
            // created.
            parameters.add(StringUtilities.getCurrentDate());

            mql += " property $" + i++;
            mql += " value $" + i++;
            parameters.add("installer");
            parameters.add("VPLMAdministration");

            mql += " property $" + i++;
            mql += " value $" + i++;
            parameters.add("original name");
            parameters.add(properties.getM1Name());

            mql += " property $" + i++;
            mql += " value $" + i++;
            parameters.add("version");
            parameters.add(this._releaseName);

            // Whether creation worked is judged only by the print that follows, not by the output
            // of this command.
            MatrixUtilities.executeMQL(this._context, mql, parameters.toArray(new String[]{}));
            isCreated = !"".equals(MatrixUtilities.executeMQL(this._context, "print attribute $1 dump", new String[]{properties.getM1Name()}).trim());
            if (isCreated) {
               return OK;
            } else {
               return ERROR;
            }
         }
      }

      /**
       * Deletes the attribute and counts it as removed when the print afterwards gives empty
       * output.
       */
      @Override
      public int remove(AttributeProperties properties) {

         MatrixUtilities.executeMQL(this._context, "delete attribute $1", new String[]{properties.getM1Name()});

         boolean isCreated = !"".equals(MatrixUtilities.executeMQL(this._context, "print attribute $1 dump", new String[]{properties.getM1Name()}).trim());
         if (isCreated) {
            return ERROR;
         } else {
            return OK;
         }
      }
   }

   /**
    * Maps an attribute to an admin name by adding a property with that name on the
    * eServiceSchemaVariableMapping.tcl program.
    */
   public static class AdminTypeManager extends M1AttributeManagerBase {

      public AdminTypeManager(Context context, AttributeCollection instance, String releaseName) throws AttributeCustomizeException {

         super(context, instance, releaseName);
      }

      @Override
      public boolean doIt() {
         return this._processM1;
      }

      /**
       * A null or empty admin name counts as success with no database call. An existing property
       * of that name counts as already mapped and is left as it is.
       */
      @Override
      public int update(AttributeProperties properties) {

         if (properties.getM1AdminName() == null || "".equals(properties.getM1AdminName())) {
            return OK;
         }

         // The program property selected under the admin name gives output only when the mapping
         // exists.
         boolean isMapped = !"".equals(MatrixUtilities.executeMQL(_context, "print program $1 select $2 dump", new String[]{"eServiceSchemaVariableMapping.tcl", "property[" + properties.getM1AdminName() + "]"}).trim());

         if (!isMapped) {

            MatrixUtilities.executeMQL(this._context, "add property $1 on program $2 to attribute $3", new String[]{properties.getM1AdminName(), "eServiceSchemaVariableMapping.tcl", properties.getM1Name()});

            isMapped = !"".equals(MatrixUtilities.executeMQL(this._context, "print program $1 select $2 dump", new String[]{"eServiceSchemaVariableMapping.tcl", "property[" + properties.getM1AdminName() + "]"}).trim());

            if (!isMapped) {
               return ERROR;
            } else {
               return OK;
            }
         } else {
            return OK;
         }
      }

      /**
       * Deletes the mapping property only if it exists, and checks that it is gone afterwards; a
       * missing mapping counts as success.
       */
      @Override
      public int remove(AttributeProperties properties) {

         if (properties.getM1AdminName() == null || "".equals(properties.getM1AdminName())) {
            return OK;
         }

         boolean isMapped = !"".equals(MatrixUtilities.executeMQL(_context, "print program $1 select $2 dump", new String[]{"eServiceSchemaVariableMapping.tcl", "property[" + properties.getM1AdminName() + "]"}).trim());

         if (isMapped) {
            MatrixUtilities.executeMQL(_context, "delete property $1 on program $2 to attribute $3", new String[]{properties.getM1AdminName(), "eServiceSchemaVariableMapping.tcl", properties.getM1Name()});

            isMapped = !"".equals(MatrixUtilities.executeMQL(_context, "print program $1 select $2 dump", new String[]{"eServiceSchemaVariableMapping.tcl", "property[" + properties.getM1AdminName() + "]"}).trim());

            if (isMapped) {
               return ERROR;
            } else {
               return OK;
            }
         } else {
            return OK;
         }
      }
   }

   /**
    * Sets the attribute default from the attribute properties and resets it to a neutral value on
    * remove.
    */
   public static class DefaultValueManager extends M1AttributeManagerBase {


      public DefaultValueManager(Context context, AttributeCollection instance, String releaseName) throws AttributeCustomizeException {

         super(context, instance, releaseName);
      }

      public boolean doIt() {
         return this._processM1;
      }

      /**
       * Works out the default text for the type, writes it, and succeeds only if the printed
       * default matches that text exactly.
       */
      public int update(AttributeProperties properties) {

         String mqlDefaultValue = properties.getDefaultValue();

         // Real values are padded or cut to six decimals, so "2.5" becomes "2.500000", and the
         // exact comparison below can match the printed default.
         if ("Real".equalsIgnoreCase(properties.getAttributeType())) {
            mqlDefaultValue = M1AttributeManager.getMatrixCompatibleRealValue(mqlDefaultValue);
         } else if ("".equals(mqlDefaultValue.trim())) {
            if ("Integer".equalsIgnoreCase(properties.getAttributeType())) {
               mqlDefaultValue = "0";
            } else if ("Boolean".equalsIgnoreCase(properties.getAttributeType())) {
               mqlDefaultValue = "FALSE";
            }
         }

         /* Modify the Default Value attribute with the attribute line Default Value from Team */
         MatrixUtilities.executeMQL(_context, "modify attribute $1 default $2", new String[]{properties.getM1Name(), mqlDefaultValue});

         if (mqlDefaultValue.equals(MatrixUtilities.executeMQL(_context, "print attribute $1 select default dump", new String[]{properties.getM1Name()}).trim())) {
            return OK;
         } else {
            return ERROR;
         }
      }

      /**
       * Resets the default to "0", "0.0" or "FALSE" by type, and to empty text for any other type.
       * It returns success without reading the value back.
       */
      public int remove(AttributeProperties properties) {

         String mqlDefaultValue = "";

         if ("Integer".equalsIgnoreCase(properties.getAttributeType())) {
            mqlDefaultValue = "0";
         } else if ("Real".equalsIgnoreCase(properties.getAttributeType())) {
            mqlDefaultValue = "0.0";
         } else if ("Boolean".equalsIgnoreCase(properties.getAttributeType())) {
            mqlDefaultValue = "FALSE";
         }

         /* Reset the Default Value attribute to the neutral value of its type */
         MatrixUtilities.executeMQL(_context, "modify attribute $1 default $2", new String[]{properties.getM1Name(), mqlDefaultValue});

         return OK;
      }
   }

   /**
    * Adds or removes the attribute's allowed values as equality ranges.
    */
   public static class RangesManager extends M1AttributeManagerBase {


      public RangesManager(Context context, AttributeCollection instance, String releaseName) throws AttributeCustomizeException {

         super(context, instance, releaseName);
      }

      public boolean doIt() {
         return this._processM1;
      }

      /**
       * Boolean attributes always get the ranges TRUE and FALSE. Other types get ranges only when
       * authorized values are turned on and the list is not empty. The method always returns
       * success.
       */
      public int update(AttributeProperties properties) {

         String[] allValues = properties.getValuesList();
         boolean authorizedValues = properties.getAuthorizedValues();

         String mql = "modify attribute $1";

         if ("Boolean".equalsIgnoreCase(properties.getAttributeType())) {
            mql += " add range = $2 add range = $3";
            MatrixUtilities.executeMQL(_context, mql, new String[]{properties.getM1Name(), "TRUE", "FALSE"});
         } else if (authorizedValues && allValues != null && allValues.length > 0) {

            List<String> parameters = new ArrayList<String>();
            parameters.add(properties.getM1Name());

            // Placeholder $1 is the attribute name. For values {"A","B"} the command becomes
            // "modify attribute $1 add range = $2 add range = $3" with parameters [name, A, B].
            int i = 2;
            for (String value : allValues) {
               mql += " add range = $" + i++;
               parameters.add(value);
            }
            MatrixUtilities.executeMQL(_context, mql, parameters.toArray(new String[]{}));
         }

         return OK;
      }

      /**
       * Mirrors update with "remove range" clauses for the same values, and also always returns
       * success.
       */
      public int remove(AttributeProperties properties) {

         String[] allValues = properties.getValuesList();
         boolean authorizedValues = properties.getAuthorizedValues();

         String mql = "modify attribute $1";

         if ("Boolean".equalsIgnoreCase(properties.getAttributeType())) {
            mql += " remove range = $2 remove range = $3";
            MatrixUtilities.executeMQL(_context, mql, new String[]{properties.getM1Name(), "TRUE", "FALSE"});
         } else if (authorizedValues && allValues != null && allValues.length > 0) {

            List<String> parameters = new ArrayList<String>();
            parameters.add(properties.getM1Name());

            int i = 2;
            for (String value : allValues) {
               mql += " remove range = $" + i++;
               parameters.add(value);
            }

            MatrixUtilities.executeMQL(_context, mql, parameters.toArray(new String[]{}));
         }

         return OK;
      }
   }

   /**
    * Adds the attribute to the collection's M1 type and removes it from that type.
    */
   public static class TypeConnectionManager extends M1AttributeManagerBase {


      public TypeConnectionManager(Context context, AttributeCollection instance, String releaseName) throws AttributeCustomizeException {

         super(context, instance, releaseName);
      }

      public boolean doIt() {
         return this._processM1;
      }

      /**
       * Succeeds only if selecting the attribute on the type prints "TRUE" after it has been
       * added.
       */
      public int update(AttributeProperties properties) {

         MatrixUtilities.executeMQL(_context, "modify type $1 add attribute $2", new String[]{this._M1Type, properties.getM1Name()});

         boolean attributeConnectedResult = "TRUE".equalsIgnoreCase(MatrixUtilities.executeMQL(this._context, "print type $1 select $2 dump", new String[]{this._M1Type, "attribute[" + properties.getM1Name() + "]"}).trim());

         if (attributeConnectedResult) {
            return OK;
         } else {
            return ERROR;
         }
      }

      /**
       * Succeeds only if that same select prints "FALSE" after the attribute has been removed.
       */
      public int remove(AttributeProperties properties) {

         MatrixUtilities.executeMQL(_context, "modify type $1 remove attribute $2", new String[]{this._M1Type, properties.getM1Name()});

         boolean attributeConnectedResult = "FALSE".equalsIgnoreCase(MatrixUtilities.executeMQL(this._context, "print type $1 select $2 dump", new String[]{this._M1Type, "attribute[" + properties.getM1Name() + "]"}).trim());

         if (attributeConnectedResult) {
            return OK;
         } else {
            return ERROR;
         }
      }
   }


   /**
    * Puts real-number text into the six-decimal form used for the default comparison.
    */
   public static final String getMatrixCompatibleRealValue(String mqlDefaultValue) {

      // Null or blank text becomes "0.000000".
      if (mqlDefaultValue == null || "".equals(mqlDefaultValue.trim())) {
         return "0.000000";
      }

      int pointPosition = mqlDefaultValue.indexOf('.');

      // Text without a point gets ".000000" added, so "5" becomes "5.000000".
      if (pointPosition < 0) {
         return (mqlDefaultValue + ".000000");
      }

      /* Get the integer part of the value */
      StringBuffer result = new StringBuffer(pointPosition == 0 ? "0." : mqlDefaultValue.substring(0, pointPosition + 1));

      /* Get the decimal part of the value */
      for (int i = 0; i < 6; i++) {
         // Copies up to six digits after the point and fills the rest with '0'. Digits past six
         // are cut off, not rounded: "3.14159265" gives "3.141592", and ".5" gives "0.500000".
         if (mqlDefaultValue.length() > i + pointPosition + 1) {
            result.append(mqlDefaultValue.charAt(i + pointPosition + 1));
         } else {
            result.append('0');
         }
      }

      return result.toString();
   }

}
