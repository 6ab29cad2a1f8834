/*
 * Builds the client side of the certificate exchange from logon parameters, turning each p.Key
 * property group into a supplied token in _serverToken. The server's validateReq reads them
 * through exportSup(); SupToString() gives a printable form of the same values.
 */
package com.calnera.vplm.controllevel;

import com.calnera.vplm.corecommands.LogonParmMgt;

import java.util.Enumeration;
import java.util.Hashtable;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class OLCPCertificateClient implements OLCPICertificate {
    
    private final XLogger _log = XLoggerFactory.getXLogger(OLCPBasic.getTraceName());     
  
   
     // Token list sup by Client to Server 
     public OLTPToken    _serverToken  = new OLTPToken(); 

     
     /**
      * Every property named <name>.Key defines a supplied token; its type, value
      * and comment are read from <name>.Type, <name>.Value and <name>.Comment.
      */
     public OLCPCertificateClient(LogonParmMgt parmsMgt) throws Exception{
         Enumeration enu = parmsMgt.propertyNames();
         String name     = null;
         String shortName= null;
         String value    = null;
         String type     = null;
         String comment  = null;
         String key      = null;
         while(enu.hasMoreElements()){
             name    = (String) enu.nextElement();
             shortName = null;
             _log.debug("OLCPCertificateClient input supplier name={}",name);
             // Only names ending in .Key start a token, and the token name is that property's
             // value, not the prefix. Example: a.Key=LIC with a.Type=exist gives a token named LIC
             // of type exist, and a.Value and a.Comment fill in the rest; a null type becomes
             // exist in OLCPTokenSource.
             if(true == name.endsWith(OLCPBasic.Supplier_Property_Key_Suffix)){
                 // lastIndexOf strips only the trailing suffix, so x.Key.Key gives the prefix
                 // x.Key.
                 shortName = name.substring(0,name.lastIndexOf(OLCPBasic.Supplier_Property_Key_Suffix));
                 key  = parmsMgt.getProperty(name);
                 type  = parmsMgt.getProperty(shortName+OLCPBasic.Supplier_Property_Type_Suffix);
                 value = parmsMgt.getProperty(shortName+OLCPBasic.Supplier_Property_Value_Suffix);
                 comment = parmsMgt.getProperty(shortName+OLCPBasic.Supplier_Property_Comment_Suffix);
                 OLCPTokenSource s = new OLCPTokenSource( key, type, value,comment);
                 _serverToken.setSupToken(s);
             }
         }
     }

    public Hashtable exportSup() 
    {
        if(_serverToken == null) return null;
         return _serverToken.getSupToken();
    }


    
    public String SupToString(){
        if(_serverToken == null)
            return null;
        return _serverToken.toStringSupValueMap();
    }

}
