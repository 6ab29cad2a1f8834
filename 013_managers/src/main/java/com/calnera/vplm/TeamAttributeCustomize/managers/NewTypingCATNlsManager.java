package com.calnera.vplm.TeamAttributeCustomize.managers;

import com.calnera.vplm.TeamAttributeCustomize.AttributeCollection;
import com.calnera.vplm.TeamAttributeCustomize.AttributeCustomizeException;
import com.calnera.vplm.TeamAttributeCustomize.AttributeProperties;
import com.calnera.vplm.parameterizationUtilities.NTParamUtilities;
import com.calnera.vplm.parameterizationUtilities.StringUtilities;
import com.calnera.vplm.parameterizationUtilities.UIStreamUtilities;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

import matrix.db.Context;

/**
 * This class updates the CATNls file.
 * 
 */
public class NewTypingCATNlsManager implements IManager {

    private final static char LINE_SEPARATOR = '\n';
    private final Context _context;
	private final String _extensionPackageName;
	private final String _interfaceName;
    String[] _catNlsLines = new String[0];
	private final boolean _isRootCollection;
	private boolean _readIncomplete = false;

	/**
	 * Constructor.
	 * @param context the context used for this update.
	 * @param collection the collection for which this update is applied.
	 * @throws AttributeCustomizeException if the collection cannot be read.
	 */
	NewTypingCATNlsManager(Context  context, AttributeCollection collection) throws AttributeCustomizeException {
		_context = context;
		// The package name depends only on whether the collection is VPM, and serves as both the
		// CATNls file name and the prefix of every key.
		_extensionPackageName = NTParamUtilities.getPackageName(collection.isVPM());
		_isRootCollection =  collection.isRootCollection();
				
		if(collection.isInterfaceMode()) {
			_interfaceName = collection.getInterfaceName();
		} else {
			_interfaceName = NTParamUtilities.getExtensionName(collection.getRootCollectionID());
		}

		try {

        	// Lines are read as UTF-8 and written back as UTF-8. A missing file leaves the line
        	// list empty; a read failure makes a later store fail instead of rewriting the file
        	// from a partial list.
        	InputStream inputStream = UIStreamUtilities.getInputStream(_context, _extensionPackageName + ".CATNls");
			if(inputStream != null) {
	            InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
	            BufferedReader in = new BufferedReader(inputStreamReader);
	        
				String line = null;
				_readIncomplete = true;
	            while ((line = in.readLine()) != null)
					_catNlsLines = StringUtilities.addString(_catNlsLines, line);
				_readIncomplete = false;
                in.close();
            }
	    } catch (Exception e) {}
	    
	}

	/**
	 * This method updates the CATNls str file for new attributes, or modified
	 * attributes.
	 * @param attributes the attributes to process.
	 * @return 0 if success, -1 if failure.
	 */
	@Override
	public int update(AttributeProperties[] attributes) {
		if(!_isRootCollection) return 0;

		// always : right package and interface
		boolean hasPackage = false;
		boolean hasInterface = false;
		String packageLine = _extensionPackageName+" = ";
		String interfaceLine = _extensionPackageName+"."+_interfaceName+" = ";
		
		for(String CATNlsStr : _catNlsLines) {
			if(CATNlsStr == null) continue;
			// The else means one line counts for at most one header per pass; the two keys differ,
			// so this only matters for the check order.
			if(!hasPackage && CATNlsStr.startsWith(packageLine)) hasPackage = true; else 
				if(!hasInterface && CATNlsStr.startsWith(interfaceLine)) hasInterface = true;
		}
		if (!hasPackage) {
			_catNlsLines = StringUtilities.addString(_catNlsLines, packageLine+"\"OOTB configuration attribute package\";");
		}
		if (!hasInterface) {
			_catNlsLines = StringUtilities.addString(_catNlsLines, interfaceLine+"\"Configured Attributes\";");
		}
		
		// Attributes --> path in NLS file : <ExtPackage>.<InterfaceName>.<attribute v6 name>
		
		for (AttributeProperties attribute : attributes) {
			String line = getAttributeLine(attribute);
			// Existing lines are matched on the key, so a changed display name replaces the
			// line already there; further lines with the same key are blanked.
			String key = getAttributeKeyAndEquals(attribute);
			boolean found = false;
			for (int index = 0; index < _catNlsLines.length; ++index) {
				if (_catNlsLines[index] != null && _catNlsLines[index].startsWith(key)) {
					_catNlsLines[index] = found ? "" : line;
					found = true;
				}
			}
			if (!found)
				_catNlsLines = StringUtilities.addString(_catNlsLines, line);
		}
		return storeCATNls();
	}

	/**
	 * This method removes references to removed attributes.
	 * @param attributes of the removed attributes.
	 * @return 0 if success, -1 otherwise.
	 */
	@Override
	public int remove(AttributeProperties[] attributes) {
		if(!_isRootCollection) return 0;

		for (AttributeProperties attribute : attributes) {
			for (int index = 0; index < _catNlsLines.length; ++index) {
				// Matching lines are blanked instead of deleted; storeCATNls leaves out blank
				// lines when writing.
				if (_catNlsLines[index].startsWith(getAttributeKeyAndEquals(attribute)))
					_catNlsLines[index] = "";
			}
		}
		return storeCATNls();
	}

	/**
	 * This method does nothing, just return the incoming attributes.
	 * @return the incoming attributes.
	 */
	@Override
	public AttributeProperties[] checkDone(AttributeProperties[] attributes) {
		return attributes;
	}

	/**
	 * This method does nothing.
	 * @return 0.
	 */
	@Override
	public int deploy() {
		return 0; 
	}
	
	/**
	 * This method does nothing.
	 * @return 0.
	 */
	@Override
	public int rollback() {
		return 0;
	}
	
	private String getAttributeLine(AttributeProperties attribute) {
		String key = getAttributeKeyAndEquals(attribute);
		String displayName = attribute.getUserName();
		String line = key + "\"" + displayName + "\";";
		return line;
	}
	
	private String getAttributeKeyAndEquals(AttributeProperties attribute) {
		return _extensionPackageName+ "." + _interfaceName + "." + attribute.getVPMName()+" = ";
	}
	
    private int storeCATNls() {
		if (_readIncomplete) return -1;

		try {
	    	OutputStream outputStream = UIStreamUtilities.getOutputStream(_context, _extensionPackageName + ".CATNls", "ParameterizationCATNls.zip");
			for (String line : _catNlsLines){
				// A null line here would throw, and the method would return -1; blank lines are
				// dropped so removals disappear from the file.
				if(!"".equals(line.trim())){
					outputStream.write(line.getBytes("UTF-8"));
					// The separator is always "\n" whatever the platform.
					outputStream.write(LINE_SEPARATOR);
				}
			}
			outputStream.close();
		} catch(Exception e) {
	        return -1;
	    }
		
		return 0;
	}
}
