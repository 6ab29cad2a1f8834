/*
 * Keeps a CATNls text resource for an extension package in step with the configured attributes,
 * one line per attribute. The constructor reads the existing resource into memory line by line.
 * update and remove edit that copy and then write the whole file back through storeCATNls. Only a
 * root collection with a non-empty package name is edited, and deploy, rollback and checkDone do
 * no work. A read failure is remembered, so later writes return -1 instead of replacing the file
 * with whatever was read.
 */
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

public class NewTypingCATNlsManager implements IManager {

    private static final char LINE_SEPARATOR = '\n';

    private final Context _context;
    private final boolean _isRootCollection;    
    private final String _extensionPackageName;
    private final String _interfaceName;
    
    /**
     * In-memory copy of the file, shared by update and remove. It stays empty when the package
     * name is empty or no input stream is returned.
     */
    String[] _catNlsLines = new String[0];
    private boolean _readFailed = false;

    NewTypingCATNlsManager(Context context, AttributeCollection attributeCollection) throws AttributeCustomizeException {

        _context = context;
        // In interface mode the collection's own interface name is used. Otherwise a name is
        // derived from the root collection ID, and it becomes the middle part of every attribute
        // key.
        _extensionPackageName = NTParamUtilities.getPackageName(attributeCollection.isVPM(), attributeCollection.isInterfaceMode());
        _isRootCollection = attributeCollection.isRootCollection();
        if (attributeCollection.isInterfaceMode()) {
            _interfaceName = attributeCollection.getInterfaceName();
        } else {
            _interfaceName = NTParamUtilities.getExtensionName(attributeCollection.getRootCollectionID());
        }

        try {
            InputStream is = null;
            // An empty package name skips reading, leaving no lines.
            if (!"".equals(_extensionPackageName)) {
                is = UIStreamUtilities.getInputStream(_context, _extensionPackageName + ".CATNls");
            } 
            if (is != null) {
                //We loop on each line of input stream :
                InputStreamReader isr = new InputStreamReader(is, "UTF-8");
                BufferedReader buffer = new BufferedReader(isr);
                String line = null;
                while ((line = buffer.readLine()) != null) {
                    _catNlsLines = StringUtilities.addString(_catNlsLines, line);
                }
                buffer.close();
            } 
        } catch (Exception e) {
            // Any exception, even one partway through reading, sets the flag. Lines read before
            // the failure remain in memory.
            _readFailed = true;
        }

    }

    @Override
    public int update(AttributeProperties[] attributes) {

        if (!_isRootCollection) {
            return 0;
        }

        if ("".equals(_extensionPackageName)) {
            return 0;
        }


        // Each header entry is added at most once. A line starting with the package prefix, or
        // with the package.interface prefix, marks that entry as present.
        boolean isThereAPkgName = false;
        boolean isThereAnIntName = false;
        String pkgName = _extensionPackageName + " = ";
        String intName = _extensionPackageName + "." + _interfaceName + " = ";
        //we check if there is a package and interface name in CATNls
        for (String line : _catNlsLines) {
            if (line != null) {
                if (!isThereAPkgName && line.startsWith(pkgName)) {
                    isThereAPkgName = true;
                } else if (!isThereAnIntName && line.startsWith(intName)) {
                    isThereAnIntName = true;
                }
            }
        }

        //if not, we add them
        if(!isThereAPkgName) {
            _catNlsLines = StringUtilities.addString(_catNlsLines, pkgName + "\"OOTB configuration attribute package\";");
        }
        if(!isThereAnIntName) {
            _catNlsLines = StringUtilities.addString(_catNlsLines, intName + "\"Configured Attributes\";");   
        }

        //we now loop on all the staging attributes :
        for (AttributeProperties attribute : attributes) {
            String attrKey = getAttributeKey(attribute);

            String attrLine = getAttributeLine(attribute);

            // Each key is package.interface.VPMName. When stringIsContainedIn returns an index,
            // that line is replaced; on -1 the line is appended. Example: package P, interface I,
            // VPM name V and user name U give the line P.I.V = "U";
            int i = StringUtilities.stringIsContainedIn(attrKey, _catNlsLines);
            //we are adding a new attribute
            if (i == -1) {

                _catNlsLines = StringUtilities.addString(_catNlsLines, attrLine);

            // we are replacing an attribute with a new userName !
            } else if (i > -1) {
                _catNlsLines = StringUtilities.replaceString(_catNlsLines, attrLine, i);
            }
        }

        return storeCATNls();
    }

    @Override
    public int remove(AttributeProperties[] attributes) {
        // Same guards as update: non-root collections and an empty package name return 0 without
        // writing.
        if (!_isRootCollection) {
            return 0;
        }

        if ("".equals(_extensionPackageName)) {
            return 0;
        }

        //we loop on all the attribute to remove
        for (AttributeProperties attr : attributes) {


            // we now loop on all the lines of catnls to find the attribute key
            for (int i = 0; i < _catNlsLines.length; i++) {

                // Matching on the key plus " = " keeps P.I.V from hitting a line for P.I.VX.
                // Matched lines are blanked rather than removed, and storeCATNls skips blank lines
                // when writing.
                if (_catNlsLines[i].startsWith(getAttributeKeyAndEquals(attr))) {

                    _catNlsLines[i] = "";
                }
            }
        }

        return storeCATNls();
    }

    @Override
    public AttributeProperties[] checkDone(AttributeProperties[] attributes) {
        return attributes;
    }

    @Override
    public int deploy() {
        return 0;
    }

    @Override
    public int rollback() {
        return 0;
    }

    private String getAttributeLine(AttributeProperties attr) {        
        return getAttributeKeyAndEquals(attr) 
            + "\"" 
            + (attr.getUserName() != null && !attr.getUserName().isEmpty() ? attr.getUserName() : attr.getVPMName()) 
            + "\";";        
    }

    private String getAttributeKeyAndEquals(AttributeProperties attr) {
        return getAttributeKey(attr) + " = ";
    }

    private String getAttributeKey(AttributeProperties attr) {
        return _extensionPackageName + "." + _interfaceName + "." + attr.getVPMName();
    }


    /**
     * Returns 0 on success and -1 on any write failure, or when the existing file could not be
     * read; the stream is not closed when a write throws.
     */
    private int storeCATNls() {
        // After a failed read the in-memory copy may be incomplete, so nothing is written.
        if (_readFailed) {
            return -1;
        }
        try {
            OutputStream os = UIStreamUtilities.getOutputStream(_context, _extensionPackageName + ".CATNls", "ParameterizationCATNls.zip");
            // The charset line is written first only when stringIsIn does not find it among the
            // lines. Otherwise it goes out in its own place with the other lines.
            if (!StringUtilities.stringIsIn("<meta charset=\"UTF-8\"/>",_catNlsLines)) {
                os.write("<meta charset=\"UTF-8\"/>".getBytes("UTF-8"));
                os.write(LINE_SEPARATOR);
            }

            for (String line : _catNlsLines) {
                // Blank lines, including those blanked by remove, are dropped, and each kept line
                // ends with one newline.
                if (!"".equals(line.trim())) {
                    os.write(line.getBytes("UTF-8"));
                    os.write(LINE_SEPARATOR);
                }
            }
            os.close();
            return 0;
        } catch (Exception e) {
            return -1;
        }
    }

}
