/*
 * Checked exception that carries a message key, a fixed catalog name and numbered parameters
 * instead of literal text; the key also serves as the exception message. OLCPCertificateServer
 * fills parameter 1 with the offending key or type.
 */
package com.calnera.vplm.controllevel;

import java.util.Hashtable;

public class OLCPException extends Exception
{
    private final static String _catalog = "OLCPCertificate";   
    // static String Keys 
    public final static String OLCP_Error_MsgKey_ValidateReq_SupByClient_IsNull         = "OLCP_Error_MsgKey_ValidateReq_SupByClient_IsNull";
    public final static String OLCP_Error_MsgKey_ValidateReq_Key_NOT_Found_In_SupByClient= "OLCP_Error_MsgKey_ValidateReq_Key_NOT_Found_In_SupByClient";
    public final static String OLCP_Error_MsgKey_ValidateReq_Invalid_RuleTemplate_In_ReqByServer = "OLCP_Error_MsgKey_ValidateReq_Invalid_RuleTemplate_In_ReqByServer";
    private String _messagekey = null;
    private Hashtable _messageparameters = null;
    
    public OLCPException(String messagekey)
      {
         super(messagekey);
           _messagekey = messagekey;
      }
    public String getCatalog()
    {
            return _catalog;
    }
    public String getKey()
    {
            return _messagekey;
    }
    /**
     * Parameters live in a lazily created Hashtable keyed by the boxed number. Hashtable rejects
     * null values, so parameterValue must not be null, and reusing a number replaces the old
     * value.
     */
    public void setParameter(int parameterNumber, String parameterValue)
    {
            if(_messageparameters==null){
                    _messageparameters = new Hashtable();
            }
            
            _messageparameters.put(parameterNumber, parameterValue);
          }
    public String getParameter(int parameterNumber)
    {
        if(_messageparameters==null)return null ;
                    return(String)_messageparameters.get(parameterNumber);
          }
    public Hashtable getParameters(){
        return _messageparameters;
    }
    
   
}
