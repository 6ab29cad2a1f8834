package com.calnera.vplm.TeamAttributeCustomize.managers;

import com.calnera.search.index.ConfigModeler;
import com.calnera.vplm.TeamAttributeCustomize.AttributeCollection;
import com.calnera.vplm.TeamAttributeCustomize.AttributeCustomizeException;
import com.calnera.vplm.TeamAttributeCustomize.AttributeProperties;
import com.calnera.vplm.parameterizationUtilities.ParameterizationTrace;

import matrix.db.Context;
import matrix.util.MatrixException;

/**
 * This class updates the list of attributes excluded from the index configuration.
 * 
 */
public class IndexationManager implements IManager {
	
	/** Trace Utility */
	private static final ParameterizationTrace _trace = ParameterizationTrace.get("TeamAttributeCustomize");
	
	private static void debug(String message) {
    	_trace.traceText("IndexationManager::"+message);
    }
    
	// Constants that indicate for which the update is done.
	public static final int ADD = 1;
	public static final int MODIFY = 2;
	
	// Definition of the "index handler".
	private final Context _context;

	// Definition of the attribute purpose.
	private final int _purpose;
	
	// Definition of the boolean that is set to true on the "root collection".
	private final boolean _isRootCollection;
	
	private static final String SEP = ",";
	
	/**
	 * Constructor.
	 * @param context the context used for this update.
	 * @param collection the collection for which this update is managed.
	 * @param purpose the purpose (ADD/MODIFY) of the update. 
	 * @throws AttributeCustomizeException if the context is null.
	 * @throws MatrixException if the setup cannot be found.
	 */
	IndexationManager(Context context,
			AttributeCollection collection,
			int purpose)
	throws AttributeCustomizeException, MatrixException {
		if (context == null)
			throw new AttributeCustomizeException("IndexationManager - context is null.");
		_context = context;
		_purpose = purpose;
		_isRootCollection = collection.isRootCollection();

	}

	/**
	 * This method updates the configuration for new attributes, or updated attributes.
	 * @param attributes the attributes to process.
	 * @return 0 if success, -1 otherwise.
	 * 
	 * Algorithm for updating the "exclude" list :
	 * 				1. retrieve initial list
	 * 				2. modify the list following the input list.
	 * 				   N. B. : attributes with an empty name are ignored.
	 * 				   a. If the attribute must be indexed, remove from the 
	 * 				      "exclude" list
	 * 				   b. If the attribute must not be indexed, add to the 
	 * 				      "exclude" list
	 * 				3. store the new list in the configuration if it changed.
	 */
	@Override
	public int update(AttributeProperties[] attributes) {
		debug("update::");
		if (!_isRootCollection)
			return 0;

		try {
			ConfigModeler configModeler = new ConfigModeler(_context);
						
			// retrieve initial list 
			String initialExclude = configModeler.getExcludeAttributes();
			// The null-to-empty swap keeps a null initial list from counting as changed when
			// nothing is added.
			String exclude = initialExclude;
			if(null == exclude) exclude = "";
						
			// Later entries win: an attribute given both indexed and not indexed ends up in the
			// state of its last occurrence.
			for (AttributeProperties attribute : attributes) {
				if(attribute.getIndexed()) {
					exclude = removeAttributeFromList(exclude,attribute.getM1Name());
				} else {
					exclude = addAttributeToList(exclude,attribute.getM1Name());
				}
			}

			// IF changes to apply
			if(!(exclude.equals(initialExclude))) {
				
				configModeler.setExcludeAttributes(exclude);
				
				long startTime = System.currentTimeMillis();
				configModeler.commitCustomToDB(_context, false);
				long timeTaken = System.currentTimeMillis() - startTime;
				debug("IndexationManager::Time Calculation, update:: " + timeTaken);
				
			}
			
		} catch (Exception e) {
			debug("update::Exception caught");
			e.printStackTrace();
			return -1;
		}
		return 0;

	}

	/**
	 * Removed attributes are taken out of the excluded list of attributes.
	 * This method updates the configuration for removed attributes.
	 * @param attributes of the removed attributes; some attributes may have not been indexed.
	 * @return 0 if success, -1 otherwise.
	 */
	@Override
	public int remove(AttributeProperties[] attributes) {
		debug("remove::");
		if (!_isRootCollection)
			return 0;

		try {
			ConfigModeler configModeler = new ConfigModeler(_context);
			
			// retrieve initial list 
			String initialExclude = configModeler.getExcludeAttributes();
			String exclude = initialExclude;
			if(null == exclude) exclude = "";
			
			for (AttributeProperties attribute : attributes) {
				// Removed attributes leave the exclude list whatever their indexed flag was.
				exclude = removeAttributeFromList(exclude,attribute.getM1Name());
			}

			// IF changes to apply
			if(!(exclude.equals(initialExclude))) {
				
				configModeler.setExcludeAttributes(exclude);
				
				long startTime = System.currentTimeMillis();
				configModeler.commitCustomToDB(_context, false);
			}
		} catch (Exception e) {
			debug("remove::Exception caught");
			e.printStackTrace();
			return -1;
		}
		return 0;
	}

	/**
	 * This method checks the attributes to process in a later call.
	 * @param attributes of the attributes to deal with.
	 * @return the list of attributes still requiring processing. 
	 */
	@Override
	public AttributeProperties[] checkDone(AttributeProperties[] attributes) {
		if (!_isRootCollection)
			return new AttributeProperties[0];
		if (_purpose == MODIFY) {
			return attributes;
		}
		AttributeProperties[] checks = new AttributeProperties[0];
		for (AttributeProperties attribute : attributes) {
			// The opposite filter to IndexTagManager: on ADD only non-indexed attributes stay
			// pending, since only they go to the exclude list.
			if (!attribute.getIndexed()) {
				AttributeProperties[] tmpChecks = checks;
				checks = new AttributeProperties[tmpChecks.length+1];
				for (int index = 0; index < tmpChecks.length; ++index)
					checks[index] = tmpChecks[index];
				checks[tmpChecks.length] = attribute;
			}
        }
		return checks;
	}
	
	/**
	 *  This method does nothing.
	 *  @return 0.
	 */
	@Override
	public int deploy() { 
		debug("deploy - nothing to do");
		return 0; 
	}

	/**
	 *  This method does nothing.
	 *  @return 0.
	 */
	@Override
	public int rollback() { 
		debug("rollback - nothing to do");
		return 0;		
	}

	/**
     * This static method commits the index configuration.
	 * @param context context used for the commit.
	 * @return 0 if success, -1 otherwise.
     */
	public static int launchIndex(Context context) {
		// Only MatrixException gives -1; any other exception propagates to the caller.
		int success = 0;
		try{
			// update the index
			debug("launchIndex::ConfigModeler declaration");
			ConfigModeler configModeler = new ConfigModeler(context);
			configModeler.commit(context);
			
		} catch(MatrixException me){
			debug("launchIndex::Exception caught");
			success = -1;
			me.printStackTrace();
		}
		return success;
	}

	/********************************************************************************
	 * 2 static methods to add or remove attribute names
	 *******************************************************************************/
	private static final String addAttributeToList(String listStr, String newAttr) {
		
		String list = listStr;
		if(list == null) list = "";
		else list = list.trim();
		
		// Empty or blank names leave the list unchanged, apart from trimming.
		if((newAttr == null) || "".equals(newAttr.trim())) return list;
		
		String attr = newAttr.trim();
		
		// Matching is by whole comma-separated entry, so "ab" in "abc,d" is not a duplicate. The
		// list is trimmed, but spaces around commas are not, so "a, b" holds " b" instead of "b".
		if(list.equals(attr) 		// Already there!
				|| list.startsWith(attr+SEP)
				|| list.endsWith(SEP+attr)
				|| list.indexOf(SEP+attr+SEP) >= 0) return list;
			
		if("".equals(list)) return attr;
		else {
			return list+SEP+attr;
		}
	}
	private static final String removeAttributeFromList(String listStr, String newAttr) {
		
		String list = listStr;
		if(list == null) list = "";
		else list = list.trim();
		
		if((newAttr == null) || "".equals(newAttr.trim())) return list;
		
		String attr = newAttr.trim();
		
		// Only the first occurrence is removed; e.g. "a,b,c" without "b" gives "a,c", while
		// "b,a,b" without "b" gives "a,b".
		if(list.equals(attr)) { // attribute alone in the list
			return "";
			
		} else if(list.startsWith(attr+SEP)) { // at the beginning
			return list.substring((attr+SEP).length());
			
		} else if(list.endsWith(SEP+attr)) { // at the end
			return list.substring(0,list.length()-(SEP+attr).length());
			
		} else {
			int pos = list.indexOf(SEP+attr+SEP);
			
			if(pos >= 0) { // at the middle
				list = list.substring(0, pos)+SEP+list.substring(pos+(SEP+attr+SEP).length(), list.length());
			} 
			// else: need to do nothing
		}
		
		return list;
	}
}
