/*
 * Sorts dictionary objects by a string id: normally the object's uuid, but for a system attribute
 * the owning class's uuid, then '/', then the attribute name.
 */
package com.calnera.vplm.mqljgenerator;

import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryAttribute;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryBaseObject;

import java.util.Comparator;

import matrix.db.Context;

// class to calculate an 'ordered' Id
class DicObjectComparator implements Comparator<IVPLMCoreDictionaryBaseObject> {

	static final Context NCTX = null;
	
	String getId(final IVPLMCoreDictionaryBaseObject o) {
		String id;
		// A system attribute of the same name on two classes gets two ids, for example "U1/name"
		// and "U2/name".
		if (o instanceof IVPLMCoreDictionaryAttribute && ((IVPLMCoreDictionaryAttribute) o).isSystemAttribute(NCTX)) {
			IVPLMCoreDictionaryAttribute sa = (IVPLMCoreDictionaryAttribute) o;
			id = ((IVPLMCoreDictionaryBaseObject) sa.getBaseClass(NCTX)).getUuid(NCTX) + '/' + sa.getName(NCTX);
		} else {
			id = o.getUuid(NCTX);
		}
		return id;
	}
	@Override
	public int compare(IVPLMCoreDictionaryBaseObject o1, IVPLMCoreDictionaryBaseObject o2) {
		return getId(o1).compareTo(getId(o2));
	}
}
