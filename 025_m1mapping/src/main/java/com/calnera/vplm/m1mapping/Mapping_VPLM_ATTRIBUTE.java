/*
 * Base for VPLM attribute mappings: keeps the dictionary attribute as its VPLM object, an optional
 * value converter written as a conversion element in the XML dump, and visitor dispatch to the
 * attribute visit.
 */
package com.calnera.vplm.m1mapping;

import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryAttribute;

import java.io.IOException;
import java.io.Writer;

import matrix.db.Context;

public abstract class Mapping_VPLM_ATTRIBUTE extends Mapping implements IMappingHoldingVPLMAttribute {
	/**
	 * The method_alias values of a conversion element; the index is the converter id: 0 no
	 * converter, 1 Converter_DateInteger.
	 */
	static final String[] CONVERTER_ID_ALIASES = { "none", "DateInteger" };
	/**
	 * 0 means no converter; it must stay within the alias array, so 0 or 1.
	 */
	int converterId = 0;
	Mapping_VPLM_ATTRIBUTE(MappingManager mappingManager, IVPLMCoreDictionaryAttribute vplmSimple, Mapping parent, String uuid) {
		super(mappingManager, vplmSimple, parent, uuid);
	}
	void setConverterId(int converterId) {
		this.converterId = converterId;
	}
	void dumpOtherElems(Writer writer, String indent) throws IOException {
		// E.g. id 1 writes <conversion method_alias="DateInteger" />, while id 0 writes nothing.
		if (converterId != 0)
			writer.write(indent + "<conversion method_alias=\"" + CONVERTER_ID_ALIASES[converterId] + "\" />\n");
	}
	public IVPLMCoreDictionaryAttribute getVplmSimple(Context context) { return (IVPLMCoreDictionaryAttribute)vplmObj; }
	public void accept(MappingVisitor mappingVisitor) {
		mappingVisitor.visit_Mapping_VPLM_ATTRIBUTE(this);
	}
}
