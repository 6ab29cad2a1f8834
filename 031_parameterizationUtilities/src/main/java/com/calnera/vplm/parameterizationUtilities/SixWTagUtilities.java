/*
 * Builds, per tenant of the context, a list of tag items from every predicate of every vocabulary
 * that the vocabulary access returns, and caches it in a static table keyed by tenant. getTags
 * loads a tenant's list on first use, then renames and re-sorts that same shared list in place
 * whenever a new non-null locale is given. getSixWTagNLS looks names up through getTags, and
 * releaseCache drops both the list and its locale so the next call reloads them. All three public
 * methods lock on the class.
 */
package com.calnera.vplm.parameterizationUtilities;

import com.lanvebex.vocabulary_itfs.IVocabulary;
import com.lanvebex.vocabulary_itfs.IVocabularyAccess;
import com.lanvebex.vocabulary_itfs.IVocabularyPredicate;
import com.lanvebex.vocabulary_model.VocabularyAccess;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;

import matrix.db.Context;

/**
 * Utility class to retrieve all declared 6w tags.
 * Data will be cached at the first use.
 *
 */
public class SixWTagUtilities
{
	
	public static class TagItem implements Comparable<TagItem>
	{
		private final String _name;
		private String _nlsName;
		private String _type;
		private final IVocabularyPredicate _predicate;
		
		public TagItem(final Context ctx, IVocabularyPredicate predicate)
		{
			super();
			_predicate		= predicate;
			_name 			= _predicate.getURI(ctx).getShortIdentifier();
			// Until setLocale runs, the display name is the short identifier, so sorting compares
			// identifiers.
			_nlsName	= _name;
			_type = _predicate.getDataType(ctx).getVocabularyDataTypeName(ctx);
		}
	
		public String getName()
		{
			return _name;
		}
		public String getNlsName()
		{
			return _nlsName;
		}
		
		/*  
		Returns the part of the data type name after the last '#',
		e.g. "string" for "http://www.w3.org/2001/XMLSchema#string".
		*/
		public String getType()
		{
			if( _type!= null && !"".equals(_type) )
			{
				int lastindex = _type.lastIndexOf("#");
				// Pre-incrementing turns a missing '#' (-1) into 0, returning the whole string;
				// for "a#int" the index 1 becomes 2, giving "int".
				return _type.substring(++lastindex);
			}
			return "";
			
		}
		
		public void setLocale(final Context ctx, final Locale locale)
		{
			_nlsName	= _predicate.getNLSName(ctx, (locale == null) ? Locale.ENGLISH : locale);
		}
	
		@Override
		public int compareTo(final TagItem a_other)
		{
			// Case-sensitive comparison of display names, so the sort order in getTags follows the
			// applied locale's labels.
			return _nlsName.compareTo(a_other._nlsName);
		}
	}
	
	private static final IVocabularyAccess _vocabularyAccess 	= VocabularyAccess.getVocabularyAccess();
	/**
	 * Tag lists keyed by tenant, with "" used when the context has no tenant.
	 */
	private static final Hashtable<String, ArrayList<TagItem>> _allTags	= new Hashtable<String, ArrayList<TagItem>>();
	/**
	 * Last locale applied to each tenant's list, used to skip relabelling when it has not changed.
	 */
	private static final Hashtable<String, Locale> _locales		= new Hashtable<String, Locale>();
	
	
	/**
	 * Return the declared 6w tags
	 * @param ctx
	 * @param locale
	 * @return the declared 6w tags
	 */
	public synchronized static ArrayList<TagItem> getTags(final Context ctx, final Locale locale)
	{
		if( ctx == null )
			return new ArrayList<TagItem>();
		String tenant = ctx.getTenant();
		if( tenant == null )
			tenant = "";
		
		ArrayList<TagItem> tags = _allTags.get(tenant);
		if (tags == null) {
			// Loaded once per tenant and left unsorted until a locale is applied.
			_allTags.put(tenant, tags = getSixWTags(ctx));
		}
		
		Locale localeUsed = _locales.get(tenant);
		// With FRENCH then FRENCH again, only the first call relabels; a later GERMAN relabels and
		// re-sorts. A null locale keeps the current names and order.
		if( locale != null && (localeUsed == null || !localeUsed.equals(locale)) )
		{
			_locales.put(tenant, locale);
			for( TagItem tagItem : tags )
				tagItem.setLocale(ctx, locale);
			Collections.sort(tags);
		}
		return tags;
	}
	
	/**
	 * Release internal cache data
	 * @param ctx
	 */
	public synchronized static void releaseCache(final Context ctx)
	{
		if( ctx == null )
			return;
		String tenant = ctx.getTenant();
		if( tenant == null )
			tenant = "";
		_allTags.remove(tenant);
		_locales.remove(tenant);
	}
	
	/**
	 * 
	 * @param ctx
	 * @param locale
	 * @param identifier
	 * @return NLS 6w tag
	 */
	public synchronized static String getSixWTagNLS(final Context ctx,final Locale locale, final String identifier)
	{
		// Linear scan returning the first match; an unknown identifier comes back unchanged.
		for( TagItem tagItem : getTags(ctx,locale))
		{
			if( tagItem.getName().equals(identifier))
				return tagItem.getNlsName();
		}
		return identifier;
	}
	
	
	
	/**
	 * Retrieves all the declared 6w tags
	 * @param ctx
	 * @return the tags
	 */
	private final static ArrayList<TagItem> getSixWTags(final Context ctx)
	{
		ArrayList<TagItem> tags = new ArrayList<TagItem>();
		Iterator iterator = _vocabularyAccess.getAllVocabularies(ctx).iterator();
	
		while( iterator.hasNext() )
		{
			IVocabulary vocabulary = (IVocabulary) iterator.next();
			// The cast through raw ArrayList only changes the generic type; the returned object
			// must really be an ArrayList.
			ArrayList<IVocabularyPredicate> predicates = (ArrayList<IVocabularyPredicate>) (ArrayList) vocabulary.getPredicates(ctx);
				
			for( IVocabularyPredicate predicate : predicates)
			{
				tags.add(new TagItem(ctx, predicate));
			}

		}
		return tags;
	}

}
