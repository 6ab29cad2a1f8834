package com.calnera.vplm.controllevel;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class OLCPTokenSource 
{
	private String _key;
    private String _type;
    private String _value;
    private String _comment;

    //separateur
    private final String SEP = ":";
    
    //Const
    private final String _DEFAULT_TYPE = "exist";
    
    //Logger
    private final XLogger _log = XLoggerFactory.getXLogger(OLCPBasic.getTraceName());

    /**
     * Constructor for OLCPTokenSource.
     * @param key only mandatory argument
     * @param type the token type, "exist" when null
     * @param value the token value
     * @param comment is optional
     * 
     * @throws Exception if at least the key is null
     */
    public OLCPTokenSource( String key,String type,String value,String comment) throws Exception
   {
        // The key is the only required field, since token maps are keyed by it.
        if(key == null){
            throw new Exception("OLCPTokenSource: key source is null");
        }

        if(type == null){
            _type = _DEFAULT_TYPE;
        }
        else{
            _type = type;
        }
        
        _key = key;
        _value  = value;
        _comment  = comment;
      
        _log.debug("OLCPTokenSource: key={} type={} value={} comment={}",_key,_type,_value,_comment );
   }  
   
   /**
    * Get the supplied/required key name
    * 
    * @return the supplied/required key name
    */
   public String getTokenName(){
       return _key;
   }
   public String getType(){
       return _type;
   }
   public String getValue(){
       return _value;
   }
   public String getComment(){
       return _comment;
   }
   

   /**
    * The format is key:type:value:comment; null fields print as "null", and the separator is not
    * escaped.
    */
   public String toString()
   {
	   StringBuffer sb = new StringBuffer();
	   sb.append(_key);
	   sb.append(SEP);
	   sb.append(_type);
	   sb.append(SEP);
	   sb.append(_value);
	   sb.append(SEP);
	   sb.append(_comment);
	   
	   return sb.toString();
   }

   
}
