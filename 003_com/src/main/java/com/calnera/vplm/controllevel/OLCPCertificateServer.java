/*
 * Holds the process-wide server certificate. A lazily created single instance reads and merges all
 * certificate sources once, then checks a client's supplied tokens against the server's required
 * ones. The static path setters must be called before the first getInstance(), because the
 * constructor reads those paths only at that point. exportReq and exportSup expose the merged
 * maps, and SupToXml returns the supplier XML built during reading.
 */
package com.calnera.vplm.controllevel;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class OLCPCertificateServer  implements OLCPICertificate
{
    // Token list sup by server to Client
	private OLTPToken _serverToken = new  OLTPToken();
	private String  _supplierCertifXML = null;
	/**
	 * Read failure from the constructor, kept so that every later validateReq call rethrows it.
	 */
	private OLCPException _initError = null;
  
    private static OLCPCertificateServer s_instance =null;
  
    private static String s_certifcustompath = null;
    private static String s_certifinduspath = null;
    private static String s_certifdebugpath = null;
    
    public static void setCertifCustomPath(String str){
        s_certifcustompath = str;
    }
    
    public static void setCertifIndusPath(String str){
        s_certifinduspath = str;
    }
    
    public static void setCertifDebugPath(String str){
        s_certifdebugpath = str;
    }
    
    //Xlogger 
    private final XLogger _log = XLoggerFactory.getXLogger(OLCPBasic.getTraceName()); 
    
    /**
     *  Constructor
    */
  private  OLCPCertificateServer()
  {
      // Initialisation des tokens par le server
      try{
          //Read all certificates
          OLCPCertifReader reader = new OLCPCertifReader();
          reader.setCustomPath(s_certifcustompath);
          reader.setIndusPath(s_certifinduspath);
          reader.setDebugPath(s_certifdebugpath);
          reader.read();
          // If reading fails, _serverToken keeps its empty default token and the supplier XML
          // stays null; the failure is logged and kept, and validateReq rethrows it.
          _serverToken =  reader.getTokens();
          _supplierCertifXML = reader.getSupplierContent();
      }
      catch(OLCPException exp){
          _log.info("{} msg=InitCertificateServer failed. details=Couldn't create server Certificate:{}",OLCPBasic.WARNING_PREFIX,exp.getMessage());
          _initError = exp;
      }
  }        
    

	public Hashtable exportSup(){
		if(_serverToken == null) return null; 
		return _serverToken.getSupToken();
	}


	public Hashtable exportReq(){
		if(_serverToken == null) return null; 
		return _serverToken.getReqToken();
	}
	
    
	/**
	 * Walks every required token of the server and throws on the first one the client does not
	 * satisfy; which failure is reported first follows Hashtable key order. A required token
	 * passes only when the client supplies a token with the same name and the server's type is
	 * exist. Example: required {A:exist, B:exist} with client supplied {A} throws
	 * Key_NOT_Found_In_SupByClient with parameter 1 = B. Every non-throwing path leaves result
	 * null, so a successful check returns null.
	 */
	public HashMap validateReq(OLCPICertificate client) throws OLCPException{
	    HashMap result = null;
	    
	    OLCPException exp = null;
	    // Rethrown on every call, so a failed load never lets validation pass.
	    if(_initError != null)
	        throw _initError;
	    Hashtable keyTable = _serverToken.getReqToken() ;
	    String key;
	    if(keyTable == null){
	        _log.debug( "OLCPCertificateServer::validateReq: no server req defined");
	        return result;
	    }
	        
	    // With no required tokens the loop never runs, so validation passes without consulting the
	    // client, even a null one.
	    Enumeration enuKeyTable = keyTable.keys();
	    while( enuKeyTable.hasMoreElements() )
	    {
	            key=enuKeyTable.nextElement().toString() ;
	            
	            if(key != null){
	                _log.debug("OLCPCertificateServer::validateReq key={}",key );
	                
	                OLCPTokenSource value = (OLCPTokenSource)keyTable.get(key);
	            
	                //Recupere la valeur du client	            
	                if(client == null)
	                    throw new OLCPException(OLCPException.OLCP_Error_MsgKey_ValidateReq_SupByClient_IsNull);
	                
	                _log.debug("OLCPCertificateServer::validateReq key found in server Req file={} type={} value={} comment={}",value.getTokenName(),value.getType(),value.getValue(),value.getComment());
           	                
	                Hashtable clientValuesHash =  client.exportSup();
	                // An empty client map fails with SupByClient_IsNull on the first required key.
	                if(clientValuesHash.size() > 0){
	                    OLCPTokenSource clientvalue = (OLCPTokenSource)clientValuesHash.get(key);
	                    if(clientvalue != null){
	                        // Any other server-side type fails with Invalid_RuleTemplate, carrying
	                        // that type as parameter 1.
	                        if(value.getType().equals("exist")){
	                            //Ok Match
	                            _log.debug("OLCPCertificateServer::validateReq MATCH key found in client Sup file={} type={} value={} comment={}",value.getTokenName(),value.getType(),value.getValue(),value.getComment());
	                        }
	                        else{
	                            //Pas de fichier valide
	                            if(result == null)
	                                result = new HashMap<>();
	                            result.put(key, clientvalue);
	                            exp = new OLCPException(OLCPException.OLCP_Error_MsgKey_ValidateReq_Invalid_RuleTemplate_In_ReqByServer);
	                            exp.setParameter(1, value.getType());
	                            throw exp;
	                        }
	                    } else {
	                        //Pas de fichier valide
	                        if(result == null)
	                            result = new HashMap<>();
	                        result.put(key, clientvalue);                          
	                        exp = new OLCPException(OLCPException.OLCP_Error_MsgKey_ValidateReq_Key_NOT_Found_In_SupByClient);
	                        exp.setParameter(1, key);
	                        throw exp;
	                    }
	                
	                }
	                else{
                        //Pas de fichier valide
                        if(result == null)
                            result = new HashMap<>();
                        result.put(key, null);
                        exp = new OLCPException(OLCPException.OLCP_Error_MsgKey_ValidateReq_SupByClient_IsNull);
                        throw exp;			                    
                  }
	                    
	        }
	    }
	    return result;  
    }
	
    public String SupToString(){
        if( _serverToken == null ) return null;
        return _serverToken.toStringSupValueMap();
    }  
    
    
    
    public String SupToXml(){
        return _supplierCertifXML;
    }
    
	/**
	 * The inner null check runs under the class lock, so threads racing on first use construct
	 * only one instance; a failed read is kept in that instance and is not retried.
	 */
	public static OLCPCertificateServer getInstance() 
    {
        if (null == s_instance)
        {
            synchronized (OLCPCertificateServer.class)
            {
                if (null == s_instance)
                {
                    s_instance = new OLCPCertificateServer();
                }
            }
        }
        return s_instance;
    }
}
