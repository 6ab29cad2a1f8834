/*
 * Builds a fixed catalogue of attribute kinds and answers lookups over it. Each entry is a type, a
 * length string and an allowed quantity. getList fills a new list through addAttribute, which
 * appends one entry at a time, so entries keep insertion order. The query methods scan that array
 * linearly: getAttributeQuantity returns the quantity of the first type and length match, while
 * getTypes and both getLengths return distinct values in first-seen order.
 */
package com.calnera.vplm.TeamAttributeCustomize;

import com.calnera.vplm.parameterizationDefinition.ParameterizationDefinition;
import com.calnera.vplm.parameterizationUtilities.StringUtilities;

public class AttributeAvailableList {
	/**
	 * Marks a quantity with no limit; every entry that getList adds carries it.
	 */
	public static final int UNLIMITED_ATTRIBUTE_QUANTITY = -1;

	private static class Attribute {
		private final String _type;
		private final String _length;
		private final int _quantity;

		Attribute(String sNLS, String type, String length, int quantity) {
			_type = type;

			// A null or blank length is stored as "0", so a lookup with length "0" matches it; for
			// example "  " becomes "0".
			if ((length != null) && !"".equals(length.trim()))
				_length = length;
			else
				_length = "0";
			_quantity = quantity;
		}

		public String getType() {
			return _type;
		}

		public String getLength() {
			return _length;
		}

		public int getQuantity() {
			return _quantity;
		}
	}

	@SuppressWarnings("unused")
	static public AttributeAvailableList getList(ParameterizationDefinition definition) {
		AttributeAvailableList nullList = new AttributeAvailableList();
		AttributeAvailableList availableList = new AttributeAvailableList();

		// Lengths are strings, so the "String" type appears with four lengths: "0", "16", "40" and
		// "80".
		availableList.addAttribute("String", "String", "0", UNLIMITED_ATTRIBUTE_QUANTITY);
		availableList.addAttribute("String16", "String", "16", UNLIMITED_ATTRIBUTE_QUANTITY);
		availableList.addAttribute("String40", "String", "40", UNLIMITED_ATTRIBUTE_QUANTITY);
		availableList.addAttribute("String80", "String", "80", UNLIMITED_ATTRIBUTE_QUANTITY);
		availableList.addAttribute("Integer", "Integer", "0", UNLIMITED_ATTRIBUTE_QUANTITY);
		availableList.addAttribute("Real", "Real", "0", UNLIMITED_ATTRIBUTE_QUANTITY);
		availableList.addAttribute("Boolean", "Boolean", "0", UNLIMITED_ATTRIBUTE_QUANTITY);
		availableList.addAttribute("Date", "Date", "0", UNLIMITED_ATTRIBUTE_QUANTITY);

		return availableList;
	}

	Attribute[] _attributes = new Attribute[0];

	/**
	 * Copies into a fresh array one slot larger so earlier entries keep their order and the new
	 * one lands last.
	 */
	private void addAttribute(String sNLS, String type, String length, int quantity) {
		Attribute[] attributes;

		attributes = _attributes;
		_attributes = new Attribute[attributes.length + 1];
		for (int i = 0; i < attributes.length; i++)
			_attributes[i] = attributes[i];
		_attributes[attributes.length] = new Attribute(sNLS, type, length, quantity);
	}

	public int getAttributeQuantity(String type, String length) {
		for (Attribute attribute : _attributes) {
			// Type and length must both match exactly; a null type never matches, so it falls
			// through to 0.
			if (attribute.getType().equals(type) && attribute.getLength().equals(length))
				return attribute.getQuantity();
		}
		// Returning 0 for an unknown pair keeps "not available" apart from
		// UNLIMITED_ATTRIBUTE_QUANTITY (-1); for example ("String", "20") yields 0.
		return 0;
	}

	public String[] getTypes() {
		String[] types = new String[0];

		for (Attribute attribute : _attributes) {
			// Duplicates are skipped, so the list from getList yields String, Integer, Real,
			// Boolean, Date.
			if (!StringUtilities.stringIsIn(attribute.getType(), types))
				types = StringUtilities.addString(types, attribute.getType());
		}
		return types;
	}

	public String[] getLengths() {
		String[] lengths = new String[0];

		for (Attribute attribute : _attributes) {
			if (!StringUtilities.stringIsIn(attribute.getLength(), lengths))
				lengths = StringUtilities.addString(lengths, attribute.getLength());
		}
		return lengths;
	}

	public String[] getLengths(String type) {
		String[] lengths = new String[0];

		for (Attribute attribute : _attributes) {
			// For "String" this yields 0, 16, 40, 80; an unknown type yields an empty array.
			if (attribute.getType().equals(type)) {
				if (!StringUtilities.stringIsIn(attribute.getLength(), lengths))
					lengths = StringUtilities.addString(lengths, attribute.getLength());
			}
		}
		return lengths;
	}
}
