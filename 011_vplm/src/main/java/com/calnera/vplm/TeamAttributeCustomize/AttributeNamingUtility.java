/*
 * Assigns internal names to custom attributes of an AttributeCollection. Both concrete naming
 * systems fill an AttributeProperties' VPM name, M1 name and M1 admin name through
 * setNewAttributeNames, sharing the collection reference and the abbreviation helpers of
 * NamingSystem. NewTypingNamingSystem builds a typed prefix and appends letter suffixes until it
 * finds one not already taken in the same collection. NewGenNamingSystem takes the name given by
 * the user, with blanks turned into underscores. getNamingSystem hands out only
 * NewGenNamingSystem.
 */
package com.calnera.vplm.TeamAttributeCustomize;

import com.calnera.vplm.parameterizationUtilities.NTParamUtilities;
import com.calnera.vplm.parameterizationUtilities.ParameterizationTrace;

public abstract class AttributeNamingUtility {

   public abstract static class NamingSystem {

      protected final AttributeCollection _attributeCollection;

	   /**
	    * Private, so only the nested subclasses can extend it; the collection it keeps is read by
	    * the subclasses to get its ID and available attribute quantities.
	    */
	   private NamingSystem(final AttributeCollection attributeCollection) {
         _attributeCollection = attributeCollection;
      }

      private static final ParameterizationTrace _trace = ParameterizationTrace.get("TeamAttributeCustomize");

      protected static void debug(String msg) {
         _trace.traceText("NamingSystem::" + msg);
      }

      public abstract boolean setNewAttributeNames(AttributeProperties attribute, AttributeProperties[] existingAttributes, TeamAttributeCustomize tmpl);

      /**
       * Matching is case-insensitive, and any other type is returned unchanged, so "integer" gives
       * "Int" while "Real" stays "Real".
       */
      protected String getShortType(final String currentVad) {
         if ("String".equalsIgnoreCase(currentVad)) {
            return "Str";
         } else if ("Boolean".equalsIgnoreCase(currentVad)) {
            return "Bool";
         } else if ("Integer".equalsIgnoreCase(currentVad)) {
            return "Int";
         }
         return currentVad;
      }

      /**
       * A null or "0" length leaves no length part in a generated prefix; "80" is kept as "80".
       */
      protected String getShortLength(final String currentVad) {
         final String vad;
         if (currentVad == null || "0".equals(currentVad)) {
            vad = "";
         } else {
            vad = currentVad;
         }
         return vad;
      }

      /**
       * Builds letter suffixes like spreadsheet columns: 0 gives "A" and 25 gives "Z". For 26 the
       * first pass gives "A" with quotient 1, and the second pass subtracts 1 from the remainder,
       * giving "AA"; 27 gives "AB".
       */
      protected String getLetters(final int interval) {
         int quotient = interval;
         String letters = "";
         do {
            final int intRemainder = quotient % 26;
            quotient = (quotient - intRemainder) / 26;
            letters = (char)(intRemainder - (letters.length() == 0 ? 0 : 1) + (int)'A') + letters;
         } while (quotient > 0);
         return letters;
      }
   }

   /**
    * The collection's VPM or interface mode does not change the choice; NewTypingNamingSystem is
    * never returned here.
    */
   public static NamingSystem getNamingSystem(final AttributeCollection attributeCollection) {
      return new NewGenNamingSystem(attributeCollection);
   }

   public static class NewTypingNamingSystem extends NamingSystem {
      final boolean _isVPM;
      final String _extensionName;

      /**
       * In interface mode the extension name is the interface name; otherwise it comes from the
       * root collection ID.
       */
      private NewTypingNamingSystem(final AttributeCollection attributeCollection) {
         super(attributeCollection);
         _isVPM = (attributeCollection.isVPM());
         if (attributeCollection.isInterfaceMode()) {
            _extensionName = attributeCollection.getInterfaceName();
         } else {
            _extensionName = NTParamUtilities.getExtensionName(attributeCollection.getRootCollectionID());
         }
      }

      @Override
      public boolean setNewAttributeNames(final AttributeProperties attribute, final AttributeProperties[] existingAttributes, final TeamAttributeCustomize tmpl) {
         final String currentVPMName = attribute.getVPMName();
         // An attribute that already has a VPM name is never renamed. Only its M1 names are
         // filled, and only when the M1 name is still empty.
         if (!"".equals(currentVPMName)) {
            if ("".equals(attribute.getM1Name())) {
               attribute.setM1Name(NTParamUtilities.getERAttributeName(currentVPMName, _extensionName, _isVPM));
               if (_isVPM) {
                  attribute.setM1AdminName(currentVPMName.replaceAll("E_XParam", AttributeNamingUtility.CUSTOM_ATTR_ADMIN_PREFIX + _attributeCollection.getID()));
               } else {
                  attribute.setM1AdminName(currentVPMName.replaceAll("E_XParam", AttributeNamingUtility.CUSTOM_ATTR_ADMIN_PREFIX));
               }
            }
            return true;
         }
         final String currentVad = attribute.getAttributeType();
         final String currentLength = attribute.getAttributeLength();
         // The collection ID goes into the prefix only for non-VPM collections. For example, a VPM
         // collection with type "String" and length "80" gives the prefix "E_XParamStr80", which
         // yields candidates "E_XParamStr80A", "E_XParamStr80B" and so on.
         final String prefix = "E_XParam" + (_isVPM ? "" : _attributeCollection.getID()) + getShortType(currentVad) + getShortLength(currentLength);
         int nbAttributes = _attributeCollection.getAvailableAttributes().getAttributeQuantity(currentVad, currentLength);
         // With no available quantity, the search is capped at the watchdog count instead of being
         // skipped.
         if (nbAttributes < 1) {
            nbAttributes = AttributeNamingUtility.NB_MAX_ATTRIBUTES_WATCHDOG;
         }
         String vpmName = "";
         for (int i = 0; i < nbAttributes; i++) {
            vpmName = prefix + getLetters(i);
            boolean alreadyExist = false;
            // A candidate counts as taken only when both the VPM name and the collection ID match
            // an existing attribute.
            for (int n = 0; n < existingAttributes.length && !alreadyExist; n++) {
               alreadyExist = vpmName.equals(existingAttributes[n].getVPMName())
                     && attribute.getCollectionID().equals(existingAttributes[n].getCollectionID());
            }
            if (!alreadyExist) {
               break;
            }
            vpmName = "";
         }
         // If every candidate is taken, the method returns false and leaves the attribute
         // unchanged.
         if ("".equals(vpmName)) {
            return false;
         }
         attribute.setVPMName(vpmName);
         attribute.setM1Name(NTParamUtilities.getERAttributeName(vpmName, _extensionName, _isVPM));
         // The admin name swaps the "E_XParam" prefix for "attribute_EXParam", followed by the
         // collection ID for VPM collections. So "E_XParamStr80A" becomes "attribute_EXParam" + ID
         // + "Str80A".
         if (_isVPM) {
            attribute.setM1AdminName(vpmName.replaceAll("E_XParam", AttributeNamingUtility.CUSTOM_ATTR_ADMIN_PREFIX + _attributeCollection.getID()));
         } else {
            attribute.setM1AdminName(vpmName.replaceAll("E_XParam", AttributeNamingUtility.CUSTOM_ATTR_ADMIN_PREFIX));
         }
         return true;
      }
   }

   public static class NewGenNamingSystem extends NamingSystem {
      boolean _isVPM;
      String _extensionName;

      private NewGenNamingSystem(final AttributeCollection attributeCollection) {
         super(attributeCollection);
        // The extension name comes from the collection's own ID, unlike the root ID used in
        // NewTypingNamingSystem, and interface mode overrides it.
        _extensionName = NTParamUtilities.getExtensionName(attributeCollection.getID());
        if (attributeCollection.isInterfaceMode()) {
           _extensionName = attributeCollection.getInterfaceName();
        }
        _isVPM = attributeCollection.isVPM();
      }

      @Override
      public boolean setNewAttributeNames(final AttributeProperties attribute, final AttributeProperties[] existingAttributes, final TeamAttributeCustomize tmpl) {
         String currentVPMName = attribute.getVPMName();
         debug("setNewAttributeNames::" + currentVPMName);
         // Trimming makes a blank-only VPM name count as empty, so it falls back to the user name.
         currentVPMName = currentVPMName.trim();
         if ("".equals(currentVPMName)) {
            currentVPMName = attribute.getUserName().replaceAll(" ", "_");
            // Internal name is equal to human name, but without blank (replaced by underscore).
            attribute.setVPMName(currentVPMName);
         } else {
            if (currentVPMName.contains(" ")) {
               debug("setNewAttributeNames::Warning currentVPMName contains space and will be replaced by underscore: " + currentVPMName);
               currentVPMName = currentVPMName.replaceAll(" ", "_");
            }
            attribute.setVPMName(currentVPMName);
         }
         // The M1 name is always derived with the VPM flag set to true, whatever the collection's
         // mode. For example, extension "Ext" and name "My_Attr" give the admin name
         // "attribute_Ext.My_Attr". The method always returns true.
         if (!"".equals(currentVPMName) && "".equals(attribute.getM1Name())) {
            attribute.setM1Name(NTParamUtilities.getERAttributeName(currentVPMName, _extensionName, 
                                                                    true));
                 final String m1adminName = AttributeNamingUtility.ATTR_ADMIN_PREFIX + _extensionName + "." + currentVPMName;
                 debug("setNewAttributeNames::M1AdminName = " + m1adminName);
                 attribute.setM1AdminName(m1adminName);
         }
         return true;
      }
}
	private static final String ATTR_ADMIN_PREFIX = "attribute_";
	public static final String CUSTOM_ATTR_PREFIX = "E_XParam";
	/**
	 * Gives "attribute_EXParam", the prefix that the typed naming system puts in place of
	 * "E_XParam" in admin names.
	 */
	public static final String CUSTOM_ATTR_ADMIN_PREFIX = ATTR_ADMIN_PREFIX + "EXParam";
	/**
	 * Upper bound on generated candidates when a collection reports no available attributes for a
	 * type and length.
	 */
	private static final int NB_MAX_ATTRIBUTES_WATCHDOG = 65536;
}
