/*
 * Chooses the mapping input URL for each modeler. Modelers whose dictionary entry has IRPCCusto
 * set to TRUE, and the Classification modeler, get null. Any other name goes to the optional
 * delegate finder, or raises UnresolvedURLMappingNotFound when there is no delegate.
 */
package com.calnera.vplm.m1mapping;

import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionary;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryModeler;

import java.net.URL;

import matrix.db.Context;

/**
 * Can be used in order to force the computed mapping for IRPCCusto modelers and for the Classification modeler.
 */
public class MappingFileFinderHardcodedIfIRPCCusto implements MappingFileFinder {

	/**
	 * Optional delegate; the one-argument constructor leaves it null.
	 */
	final MappingFileFinder mappingFileFinder;
	final IVPLMCoreDictionary vplmDic;
	
	public MappingFileFinderHardcodedIfIRPCCusto(final IVPLMCoreDictionary vplmDic) {
		this(null, vplmDic);
	}
	
	public MappingFileFinderHardcodedIfIRPCCusto(final MappingFileFinder mappingFileFinder, final IVPLMCoreDictionary vplmDic) {
		this.mappingFileFinder = mappingFileFinder;
		this.vplmDic = vplmDic;
	}

	@Override
	public URL getMappingInputURL(Context ctx, String modelerName) throws UnresolvedURL {
		IVPLMCoreDictionaryModeler md = vplmDic.getModeler(ctx, modelerName);
		// && binds before ||, so "Classification" returns null even when the dictionary has no
		// such modeler.
		if (md!=null && "TRUE".equals(md.getPropertyValue(ctx, "IRPCCusto")) || modelerName.equals("Classification")) {
			return null;
		}
	
		if (mappingFileFinder!=null)
			return mappingFileFinder.getMappingInputURL(ctx, modelerName);
		
		throw new UnresolvedURLMappingNotFound(modelerName);
	}
}
