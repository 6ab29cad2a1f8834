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
 * List tools to get all information about available 6WTags
 */
public class SixWTagUtilities
{
    /**
     * Tag Items.
     * A TagItem wraps a vocabulary predicate. The string field "name" contains the short identifier of the tag ;
     * the string field "nlsName" contains the associated NLS name.
     * This class is means to be used with ArrayList through the Class SixWTagUtilities. This class implements 
     * Comparable, so calls to Collections.sort are allowed to get sort on the nlsNames ; as a notice, the given
     * comparison is rather case sensitive...
     */
    public static class TagItem implements Comparable< TagItem >
    {
        /**
         * Tag Name, short identifier of the predicate.
         */
        private final String _name;
        /**
         * NLS String associated to _name.
         */
        private String       _nlsName;
        /**
         * Real object to grab the information from 
         */
        private final IVocabularyPredicate _predicate;
        /**
         * Constructs the item from a predicate ; the NLS name is initialized with the name.
         * 
         * @param iContext the context to be used
         * @param iPredicate the vocabulary predicate
         */
        public TagItem(final Context iContext, final IVocabularyPredicate iPredicate)
        {
            _predicate = iPredicate;
            // The name is fixed at construction; only the NLS name changes with the locale.
            _name = _predicate.getURI(iContext).getShortIdentifier();
            _nlsName = _name;
        }
        public String getName()
        { return _name; }
        public String getNlsName()
        { return _nlsName; }
        public void setLocale(final Context iContext, final Locale iLocale)
        {
            // A null locale falls back to English.
            _nlsName = _predicate.getNLSName(iContext, iLocale == null ? Locale.ENGLISH : iLocale);
        }
        /**
         * Ordering is by NLS name only, case sensitive, so tags with equal NLS names compare as
         * equal.
         */
        @Override
        public int compareTo(final TagItem iO)
        { return _nlsName.compareTo(iO._nlsName); }
    }
    
    private static final IVocabularyAccess _vocabularyAccess = VocabularyAccess.getVocabularyAccess();
    /**
     * Cached tags and their last applied locale, per tenant.
     */
    private static final Hashtable< String, ArrayList< TagItem > > _allTags = new Hashtable<String, ArrayList<TagItem>>();
    private static final Hashtable< String, Locale > _locales = new Hashtable<String, Locale>();
    
    /**
     * Gets all possible 6W Tags that may have been created for the iContext context.
     * 
     * @param iContext the context to be used
     * @param iLocale the locale to be used ; if null, the NLS names are left unchanged.
     * @return the tag array
     */
    public static synchronized ArrayList< TagItem > getTags(final Context iContext, final Locale iLocale)
    {
        if(iContext == null)
            return (new ArrayList< TagItem>());
        // get user tenant/user caches
        String tenant = iContext.getTenant();
        if(tenant == null)
            tenant = "";
        // Tags are loaded once per tenant and kept until releaseCache is called for that tenant.
        ArrayList< TagItem > oTags = _allTags.get(tenant);
        if(oTags == null)
        {
            oTags = getSixWTags(iContext);
            _allTags.put(tenant, oTags);
        }
        Locale currentLocale = _locales.get(tenant);
        // NLS names are recomputed and the list re-sorted only when a non-null locale differs from
        // the last one applied; a null locale keeps the current names and order.
        if(iLocale != null && (currentLocale == null || ! currentLocale.equals(iLocale)))
        {
            _locales.put(tenant, iLocale);
            for(TagItem tag : oTags)
                tag.setLocale(iContext, iLocale);
            Collections.sort(oTags);
        }
        // The cached list itself is returned, so callers share it with the cache and with other
        // callers of the same tenant.
        return oTags;
    }
    /**
     * Releases the saved tags, name and NLS names, for the given iContext user.
     * This method should be called by Listener when adding or removing a 6W Tag.
     * 
     * @param iContext the context to be used
     */
    public static synchronized void releaseCache(final Context iContext)
    {
        if(iContext == null)
            return;
        // get user tenant/user caches
        String tenant = iContext.getTenant();
        if(tenant == null)
            tenant = "";
        _allTags.remove(tenant);
        _locales.remove(tenant);
    }
    /**
     * Gets the NLS name of the tag.
     * 
     * @param iLocale the locale to be used.
     * @param iTag the Tag name
     * @return the NLS name of the tag, or iTag if it is not found.
     */
    public static synchronized String getSixWTagNLS(final Context iContext, final Locale iLocale, final String iTag)
    {
        // This goes through getTags, so a non-null locale here also relocalizes and re-sorts the
        // shared cache.
        for(TagItem tag : SixWTagUtilities.getTags(iContext, iLocale))
            if(tag.getName().equals(iTag))
                return tag.getNlsName();
        return iTag;
    }
    /**
     * getSixWTags returns the ArrayList<TagItem> of all predicates of all vocabularies available for iContext.
     * The order of the elements of variable oTags are kept.
     * 
     * Might return an empty but never null ArrayList<TagItem>
     * @param iContext the context to be used
     * @return never null ArrayList<TagItem>
     */
    @SuppressWarnings("unchecked")
    private static final ArrayList< TagItem > getSixWTags(final Context iContext)
    {
        // Tags follow vocabulary order, then predicate order within each vocabulary, until getTags
        // sorts them.
        ArrayList< TagItem > oTags = new ArrayList< TagItem >();
        
        final Iterator vocabularies = _vocabularyAccess.getAllVocabularies(iContext).iterator();
        while(vocabularies.hasNext())
        {
            final IVocabulary aVocabulary = (IVocabulary) vocabularies.next();
            final ArrayList< IVocabularyPredicate > predicates = (ArrayList< IVocabularyPredicate >) (ArrayList) aVocabulary.getPredicates(iContext);
            for(IVocabularyPredicate predicate: predicates)
                oTags.add(new TagItem(iContext, predicate));
        }
        return oTags;
    }
}
