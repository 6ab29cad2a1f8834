/*
 * Writes attribute display names into NLS property pages, one page per registration suite and
 * locale code, and removes them again. The outer class builds an array of per-suite managers from
 * the collection's suite name. It passes each update, remove, deploy and rollback call to all of
 * them and sums their status codes, while checkDone asks only the first. Each inner manager loads
 * its page once in its constructor, then edits keys of the form prefix.Attribute.M1Name and saves
 * the page after each update or remove.
 */
package com.calnera.vplm.TeamAttributeCustomize.managers;

import com.calnera.vplm.TeamAttributeCustomize.AttributeCollection;
import com.calnera.vplm.TeamAttributeCustomize.AttributeCustomizeException;
import com.calnera.vplm.TeamAttributeCustomize.AttributeCustomizeFile;
import com.calnera.vplm.TeamAttributeCustomize.AttributeProperties;
import com.calnera.vplm.TeamAttributeCustomize.TeamAttributeCustomize;
import com.calnera.vplm.parameterizationUtilities.MatrixUtilities;
import com.calnera.vplm.parameterizationUtilities.ParameterizationPageProperties;
import com.calnera.vplm.parameterizationUtilities.ParameterizationTrace;

import matrix.db.Context;
import matrix.util.MatrixException;

public class M1NlsManager implements IManager {

    private static final boolean FORCE_PAGE = true;

    /**
     * Ordered per-suite managers. For Framework there is one entry per local code, in LOCAL_CODES
     * order. For any other suite the entries come in pairs per local code: the package at the even
     * index and Framework at the odd index after it.
     */
    private final M1NlsManagerRegSuite[] _m1NlsManagerRegSuite;

    M1NlsManager(Context context, AttributeCollection attributeCollection) throws AttributeCustomizeException, MatrixException {
        
        String packageName = attributeCollection.getRegSuite();
         
        // When the suite is Framework, only Framework pages are built. Any other suite also writes
        // the Framework page for each code. Example: with 3 local codes a non-Framework suite
        // gives 6 entries, where index 4 is the package's third code and index 5 is Framework's
        // third code.
        if ("Framework".equals(packageName)) {
            _m1NlsManagerRegSuite = new M1NlsManagerRegSuite[TeamAttributeCustomize.LOCAL_CODES.length];
            for (int i=0;i<TeamAttributeCustomize.LOCAL_CODES.length;i++) {
                _m1NlsManagerRegSuite[i] = new M1NlsManagerRegSuite(context, "Framework", TeamAttributeCustomize.LOCAL_CODES[i]);
            }
            
        } else {
            // one suite for the package itself and one for Framework, per local code
            _m1NlsManagerRegSuite = new M1NlsManagerRegSuite[2 * TeamAttributeCustomize.LOCAL_CODES.length];
            for (int i=0; i<TeamAttributeCustomize.LOCAL_CODES.length;i++) {
                _m1NlsManagerRegSuite[2 * i] = new M1NlsManagerRegSuite(context, packageName, TeamAttributeCustomize.LOCAL_CODES[i]);
                _m1NlsManagerRegSuite[2 * i + 1] = new M1NlsManagerRegSuite(context, "Framework", TeamAttributeCustomize.LOCAL_CODES[i]);
            }
        }
    }

    @Override
    public int update(AttributeProperties[] attributes) {
        // Each suite's code is added to the total. The inner update and remove shown here return 0
        // on every path, so the sum stays 0 unless a suite throws.
        int statusCode = 0;
        for (M1NlsManagerRegSuite manager : _m1NlsManagerRegSuite) {
            statusCode += manager.update(attributes);
        }
        return statusCode;
    }

    @Override
    public int remove(AttributeProperties[] attributes) {
        int statusCode = 0;
        for (M1NlsManagerRegSuite manager : _m1NlsManagerRegSuite) {
            statusCode += manager.remove(attributes);
        }
        return statusCode;
    }

    @Override
    public AttributeProperties[] checkDone(AttributeProperties[] attributes) {
        // Only index 0 is compared. That is the first local code of the package's page, or of
        // Framework when the suite is Framework, so the other pages are not checked.
        return _m1NlsManagerRegSuite[0].checkDone(attributes);
    }

    @Override
    public int deploy() {
        int statusCode = 0;
        for (M1NlsManagerRegSuite manager : _m1NlsManagerRegSuite) {
            statusCode += manager.deploy();
        }
        return statusCode;
    }

    @Override
    public int rollback() {
        int statusCode = 0;
        for (M1NlsManagerRegSuite manager : _m1NlsManagerRegSuite) {
            statusCode += manager.rollback();
        }
        return statusCode;
    }

    
    /**
     * Handles one suite and one locale code. Its page object is fetched once at construction and
     * held, so every later setProperty or removeProperty works on that copy until savePage.
     */
    private static class M1NlsManagerRegSuite implements IManager {

        private final String _M1Application;
        private final AttributeCustomizeFile _M1nlsFileStaging;
        private final AttributeCustomizeFile _M1nlsFileDistrib;
        private final AttributeCustomizeFile _M1nlsFileTmp;
        private final ParameterizationPageProperties _parameterizationPageProperties;    

        private boolean isDeployed = false;
        private static final ParameterizationTrace _trace = ParameterizationTrace.get("TeamAttributeCustomize");
        private static void debug(String toTrace) {
            _trace.traceText("M1NlsManager::" + toTrace);
        }

        M1NlsManagerRegSuite(Context context, String inputPackage, String localCode) throws AttributeCustomizeException, MatrixException {
            debug("M1NlsManager");
            // A null context or suite name aborts construction with AttributeCustomizeException,
            // which also makes the outer constructor fail.
            if (context == null) {
                debug("M1NlsManager - Context is null.");
                throw new AttributeCustomizeException("M1NlsManager - Context is null.");
            }
            _M1Application = inputPackage;        
            if (_M1Application == null) {
                debug("M1NlsManager - M1PropertiesFile is null."); 
                throw new AttributeCustomizeException("M1NlsManager - M1PropertiesFile is null.");
            }                
            _M1nlsFileStaging = null;
            _M1nlsFileDistrib = null;
            _M1nlsFileTmp = null;
            // The suite name is resolved through getStringResource before the Custom NLS page for
            // this locale code is loaded.
            _parameterizationPageProperties = ParameterizationPageProperties.getNLSProperties(context, MatrixUtilities.getStringResource(_M1Application), "Custom", localCode);

        }

        @Override
        public int update(AttributeProperties[] attributes) {
            debug("update");
            // Null or empty input returns 0 without touching or saving the page.
            if (attributes == null || attributes.length == 0) {
                debug("update - Modified attribute list is empty.");                                
                return 0;
            } 
            // Each key is prefix + ".Attribute." + M1 name. The value is the user name, or the VPM
            // name when the user name is null or empty. Example: prefix P, M1 name A and user name
            // U give the entry P.Attribute.A = U.
            String appNameKey = MatrixUtilities.getFirstNLSString(_M1Application);
            for (AttributeProperties attribute : attributes) {
                _parameterizationPageProperties.setProperty(
                    appNameKey + ".Attribute." + attribute.getM1Name(), 
                    (attribute.getUserName() != null && !attribute.getUserName().isEmpty()) ? attribute.getUserName() : attribute.getVPMName()
                );
            }
            // The page is saved once, after all attributes are set.
            _parameterizationPageProperties.savePage();
            return 0;
        }

        @Override
        public AttributeProperties[] checkDone(AttributeProperties[] attributes) {
                debug("checkDone");
            // Null input gives an empty array rather than null.
            if (attributes == null) {
                return new AttributeProperties[0];
            }            
            AttributeProperties[] checkDone = new AttributeProperties[0];
            String appNameKey = MatrixUtilities.getFirstNLSString(_M1Application);
            for (AttributeProperties attribute : attributes) {
                String checkUserName = _parameterizationPageProperties.getProperty(appNameKey + ".Attribute." + attribute.getM1Name());
                String expectedName = (attribute.getUserName() != null && !attribute.getUserName().isEmpty()) ? attribute.getUserName() : attribute.getVPMName();
                // An attribute counts as not done when its key is missing or its value differs
                // from the user name, or from the VPM name when the user name is null or empty.
                if (checkUserName ==  null || !checkUserName.equals(expectedName)) {
                    // The result grows by one slot per mismatch and the old entries are copied
                    // over, so the returned attributes keep their input order.
                    AttributeProperties[] oldCheckDone = checkDone;
                    checkDone = new AttributeProperties[oldCheckDone.length + 1];
                    for (int i = 0; i < oldCheckDone.length; i++) {
                        checkDone[i] = oldCheckDone[i];
                    }
                    checkDone[oldCheckDone.length] = attribute;
                }
            }
            return checkDone;
        }

        /**
         * Deploy and rollback do no work, because update and remove already save the page
         * themselves.
         */
        @Override
        public int deploy() {
            
            return 0;
        }

        @Override
        public int rollback() {
            return 0;
        }

        @Override
        public int remove(AttributeProperties[] attributes) {
            // Only null returns early. An empty array loops zero times but still saves the page.
            if (attributes == null) {
                debug("remove - Modified attributes list is empty.");                                
                return 0;
            }
            String appNameKey = MatrixUtilities.getFirstNLSString(_M1Application);            
            for (AttributeProperties attribute : attributes) {
                // The key is built the same way as in update, so exactly the entries written there
                // are removed.
                _parameterizationPageProperties.removeProperty(appNameKey + ".Attribute." + attribute.getM1Name());
            }
            _parameterizationPageProperties.savePage();
            return 0;
        }
    }

}
