/*
 * Builds the full certificate token set in two steps. It first parses built-in required and
 * supplied XML strings, then up to three optional file pairs (debug, indus, custom), and merges
 * them so that later sources override earlier ones by token name. Callers set the three directory
 * paths, call read() once, and then use getTokens() or getSupplierContent(); both return null
 * before read() has run. read() also renders the merged supplied tokens as one XML block and logs
 * the token counts. An OLCPException from the built-in strings, or any non-env OLCPException from
 * the files, propagates out of read().
 */
package com.calnera.vplm.controllevel;

import com.calnera.vplm.controllevel.certificates.OLCPInternalCertificateRequired;
import com.calnera.vplm.controllevel.certificates.OLCPInternalCertificateSupplied;
import com.calnera.vplm.controllevel.io.OLCPFileReaderXml;
import com.calnera.vplm.controllevel.io.OLCPStringReaderXml;
import com.calnera.vplm.controllevel.io.OLCPWriterXml;

import java.util.Enumeration;
import java.util.Hashtable;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class OLCPCertifReader {
    private String _customPath = null;
    private String _indusPath = null;
    private String _debugPath = null;
    
    private OLTPToken _Tokens = null;
    private String _SupplierContent = null;
    
    public static String  CertifRootPath = "resources";
    
    /**
     * Tokens parsed from the built-in strings; mergeTokens uses this same object as the merge
     * target, so merged entries are added into it.
     */
    private OLTPToken _internalTokens = null;
       
    
    /**
     * File names are looked up under _debugPath; the supplied name is passed before the required
     * one, as with the string reader.
     */
    private static final String CertifDebugReqByServerFileXml = "OLCPDebugCertificateRequired.xml";
    private static final String CertifDebugSupByServerFileXml = "OLCPDebugCertificateSupplied.xml";
    private OLTPToken  _debugTokens = null;
    
    //Private CS's files
    private static final String CertifCustomReqByServerFileXml = "OLCPCustomCertificateRequired.xml";
    private static final String CertifCustomSupByServerFileXml = "OLCPCustomCertificateSupplied.xml";
    private OLTPToken _customTokens = null;
   
    
    private static final String CertifIndusReqByServerFileXml = "OLCPIndusCertificateRequired.xml";
    private static final String CertifIndusSupByServerFileXml = "OLCPIndusCertificateSupplied.xml";
    private OLTPToken _indusTokens = null;
   
    
    //Xlogger 
    private final XLogger _log = XLoggerFactory.getXLogger(OLCPBasic.getTraceName());

    

   /**
    * Set readers paths
   */
    public void setCustomPath(String CustomPath){
        _customPath = CustomPath;
    }
   
    public void setIndusPath(String IndusPath){
        _indusPath = IndusPath;
    }
   
    public void setDebugPath(String DebugPath){
        _debugPath = DebugPath;
    }

    
    /**
     * Read all Certificate definitions 
     * 1 -  from the internal certificate strings (OLCPInternalCertificateRequired, OLCPInternalCertificateSupplied)
     * 2 -  from the optional debug, indus and custom OLCP*Certificate*.xml files
     * and merge them in Tokens object
     * 
     * @throws OLCPException
     */
    public void read() throws OLCPException {
         //Ds's
        final String ReqString = OLCPInternalCertificateRequired.certificate;
        final String SupString = OLCPInternalCertificateSupplied.certificate;
        OLCPStringReaderXml reader = new OLCPStringReaderXml(SupString, ReqString);
        reader.read();
        _internalTokens = reader.getTokens();
        
        
        //Optional Debug files
        try{
            // Each optional pair is read in its own try, so an OLCPEnvException for the debug pair
            // does not stop the indus or custom pairs from loading; that pair's tokens field stays
            // null and putToken skips it.
            OLCPFileReaderXml fileReader = new OLCPFileReaderXml(CertifDebugSupByServerFileXml,CertifDebugReqByServerFileXml);
            fileReader.read(_debugPath);
            _debugTokens = fileReader.getTokens();
        }
        catch(OLCPEnvException ole){
            //fail to load resources, Certificate files missing, it's ok.
            _log.debug("OLCPCertifReader::debug properties read files failed: {}",ole.getMessage());
        }
        
       
        //Optional indus files
        try{
            OLCPFileReaderXml fileReader = new OLCPFileReaderXml(CertifIndusSupByServerFileXml,CertifIndusReqByServerFileXml);
            fileReader.read(_indusPath);
            _indusTokens = fileReader.getTokens();
        }
        catch(OLCPEnvException ole){
            //fail to load resources, Certificate files missing, it's ok.
            _log.debug("OLCPCertifReader::indus properties read files failed:{} ",ole.getMessage());
        }
       
        
        
        //Optional CS's files
        try{
            OLCPFileReaderXml fileReader = new OLCPFileReaderXml(CertifCustomSupByServerFileXml,CertifCustomReqByServerFileXml);
            fileReader.read(_customPath);
            _customTokens = fileReader.getTokens();
        }
        catch(OLCPEnvException ole){
            //fail to load resources, CS Certificate files missing, it's ok.
            _log.debug("OLCPCertifReader::custom properties read files failed:{} ",ole.getMessage());
        }
        
        
        
        //Merge Tokens
        mergeTokens();
        
        //Generate supplier XML
        generateSupplierXml();
        
        // The supplier XML step above and this status line both dereference _Tokens, so they must
        // run after mergeTokens has set it.
        printStatus();
        
    }

    /**
     * get Certificate
     * @return Tokens object
     */
    public OLTPToken getTokens() {
        return _Tokens;
    }
    
    /**
     * Uses the internal token object as the base, or an empty one, then layers debug, indus and
     * custom on top in that order; because putToken overwrites by name, custom entries win.
     * Example: if the internal and custom sources both define the required token LIC, the custom
     * one is kept.
     */
    private void mergeTokens(){
       if(_internalTokens != null){
            _Tokens = _internalTokens;
        }
        else{
          _Tokens = new OLTPToken();
        }

        putToken(_debugTokens, _Tokens);

        putToken(_indusTokens, _Tokens);

        putToken(_customTokens, _Tokens);

    }

    
    /**
     * Copies every required token, then every supplied token, from source into target, keyed by
     * token name. Hashtable.put replaces any entry with the same name and returns the old one, so
     * a non-null return means an earlier definition was overridden. A null source or target, or a
     * null map on either side, makes it return at that point, so a null required map also skips
     * the supplied maps.
     */
    private void putToken(OLTPToken source,OLTPToken target){
        if(source == null)
            return;
        if(target == null)
            return;
        Hashtable sourceToken = null;
        Hashtable targetToken = null;

        // req value map
        sourceToken = source.getReqToken();
        targetToken = target.getReqToken();
        if (sourceToken == null)
            return;
        if (targetToken == null)
            return;
        Enumeration reqsources = sourceToken.elements();
        while (reqsources.hasMoreElements()) {
            OLCPTokenSource s = (OLCPTokenSource) reqsources.nextElement();
            if (s != null) {
                if (targetToken.put(s.getTokenName(), s) == null) {
                    _log.debug("OLCPCertifReader req putToken successfull key= {}",s.toString());
                } else {
                    _log.debug("OLCPCertifReader req putToken failed key= {} already exist", s.toString());
                }
            }
        }

        // sup value map
        sourceToken = source.getSupToken();
        targetToken = target.getSupToken();
        if (sourceToken == null)
            return;
        if (targetToken == null)
            return;
        Enumeration supsources = sourceToken.elements();
        while (supsources.hasMoreElements()) {
            OLCPTokenSource s = (OLCPTokenSource) supsources.nextElement();
            if (s != null) {
                if (targetToken.put(s.getTokenName(), s) == null) {
                    _log.debug("OLCPCertifReader sup putToken successfull key= {}",s.toString());
                } else {
                    _log.debug("OLCPCertifReader sup putToken failed key= {} already exist", s.toString());
                }
            }
        }
   }
    
    private void generateSupplierXml(){
        // Concatenates the XML of each supplied token in Hashtable enumeration order and wraps the
        // result in a certificate element. With no supplied tokens, or all writers returning null,
        // _SupplierContent becomes an empty string rather than null.
        Enumeration e =  _Tokens.getSupToken().elements();
        StringBuffer sb = new StringBuffer();

        while(e.hasMoreElements()){
            OLCPTokenSource s = (OLCPTokenSource)e.nextElement();
            if(s != null){
                OLCPWriterXml writer = new OLCPWriterXml(s);
                if(writer != null){
                    String str = writer.toXml();
                    if(str != null){
                        sb.append(str);
                    }
                }
            }
        }
        if(sb != null){
            StringBuffer res = new StringBuffer();
            String tmp = sb.toString();
            if(tmp != null && !tmp.isEmpty()){
                res.append("<certificate>\n");
                res.append(tmp);
                res.append("</certificate>\n");
            }
            _SupplierContent = res.toString();
        }

    }
    
    @Override
    public String toString(){
        StringBuilder strBld = new StringBuilder();
        strBld.append("OLCPReq=");
        // Assumes read() has run; _Tokens is null before that.
        strBld.append(_Tokens.toStringReqTokenMap());
        strBld.append("OLCPSup=");
        strBld.append(_Tokens.toStringSupTokenMap());
        return strBld.toString();
    }
    
    public String getSupplierContent(){
        return _SupplierContent;
    }
    
    private void printStatus(){
        // Counts are taken after merging, so overridden duplicates are counted once.
        int numReq = _Tokens.getReqToken().size();
        int numSup = _Tokens.getSupToken().size();
        _log.info("{} The certificate contains <{}> required token(s) and <{}> supplied token(s).", OLCPBasic.INFO_PREFIX , numReq, numSup);
    }

}
