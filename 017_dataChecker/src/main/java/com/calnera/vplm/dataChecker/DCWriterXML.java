package com.calnera.vplm.dataChecker;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class DCWriterXML implements IDCWriter
{

	final Writer writer;
	protected static final Pattern xmlNotCompat = 
		Pattern.compile( "[\\u0000-\\u0008]|\\u000B|\\u000C|[\\u000E-\\u001F]" );

	DCWriterXML(Writer writer)
	{
		this.writer = writer;		
	}
	
	@Override
	public void writeError(String ruleName, String objId, String errMsg)
	  throws VPMDataCheckerException
	{
	  this.writeError(ruleName, objId, errMsg, (Map)null);
	}

	// attributes are names of attributes and the value of these attributes.
	@Override
	public void writeError(	String ruleName, 
			   String objId, 
			   String errMsg,
			   Map<String, String> attributes)
	throws VPMDataCheckerException
	{
		try { 
			writer.write(" ");
			DCRule.oneMoreErrorFound();
			writer.write("\t<ERROR\tNAME=\"" + normalize(ruleName) + "\"\n");
			writer.write("\t\tTYPE=\"" + normalize(errMsg) + "\"\n");
			writer.write("\t\tPLMID=\"" + normalize(objId) + "\">\n");

			if (null != attributes)
			{
				Set keys = attributes.entrySet();
				Iterator it = keys.iterator();
				String key_1 = "";
				String val_1 = "";
				while ( true == it.hasNext() )
				{
					Map.Entry elt = (Map.Entry) it.next();
					key_1 = (String) elt.getKey();
					val_1 = (String) elt.getValue();
					if (key_1 == null)
						continue;
					if (val_1 == null)
						val_1 = "";
					writer.write("\t\t<VAL NAME=\"" + normalize(key_1) + "\">" + normalize(val_1) + "</VAL>\n");
				}
			}  // if (null != attributes)

			writer.write("\t</ERROR>\n");
			writer.flush();

		} // try
		catch (java.io.IOException ioe)
		{
			if( 0 == VPMDataChecker.getGlobalRc() )
				VPMDataChecker.setGlobalRc(20);
			ioe.printStackTrace(System.err);
			System.err.println("DCWriterXML: writeError with PLMID:  IOException ");
		} 
	 
		return;
	} // writeError()
	
	
	
	@Override
	public void writeError(	String ruleName,
					    String objId,
					    String errMsg, 	
					    AdminObjectKind adminObjKind)
	throws VPMDataCheckerException
	{
		this.writeError(ruleName, objId, errMsg, adminObjKind, null); 
		
	}
	
	/**
	* Returns a string that can be used to describe an attibute
	* couple.
	* <VAL NAME="yyyy">zzzz</VAL>
	* 
	* @return a string form.
	*/	
	protected String getValAttributeCouple(String attrib, String value)
	{
		String returnString = "";
		StringBuffer sb1 = new StringBuffer("\t\t<VAL NAME=\"");
		sb1.append( normalize( attrib ) );
		sb1.append("\">");
		sb1.append( normalize( value) );
		sb1.append("</VAL>\n");
		returnString = sb1.toString();
		
		if ( ( true == VPMDataChecker.getVerboseMode() ) && ( VPMDataChecker.getTraceLevel() > 2) ) { 
			System.out.println("getValAttributeCouple: returnString=>" + sb1.toString()  + "<="); 
			System.out.flush(); 
		}
		return returnString;
	}
	
	/**
	* Returns the hex encoded value in a BINVAL element, followed by
	* a comment holding the value with non XML characters replaced.
	*/
	protected String getValXMLAttributeCouple(String attrib, String value)
	throws VPMDataCheckerException
	{
		String returnString = "";
		try 
		{
			String encoded_from_value = 
			DCRule.HexFromTo.encode( 
				value.getBytes("UTF-8") 
			, false );
			
			Matcher m = xmlNotCompat.matcher(value);
			String nonXMLCompatText = m.replaceAll("\uFFFD").replaceAll("--", "\uFFFD\uFFFD");
			
			StringBuffer sb1 = new StringBuffer("\t\t<BINVAL NAME=\"");
			sb1.append( normalize( attrib ) );
			sb1.append("\">");
			sb1.append( encoded_from_value );
			sb1.append("</BINVAL>\n");
			sb1.append("\t\t<!-- <VAL NAME=\"");
			sb1.append( normalize( attrib ) );
			sb1.append("\">");
			sb1.append( nonXMLCompatText );
			sb1.append("</VAL> -->\n");
			returnString = sb1.toString();
		}
		catch (UnsupportedEncodingException e)
		{
			// UTF-8 not supported ??
			e.printStackTrace(System.err);
			if( 0 == VPMDataChecker.getGlobalRc() )
				VPMDataChecker.setGlobalRc(82);
			throw new RuntimeException( "String convertion problem in getValXMLAttributeCouple. getBytes(UTF-8) exception. ");
		} // catch
			
		if ( ( true == VPMDataChecker.getVerboseMode() ) && ( VPMDataChecker.getTraceLevel() > 2) ) { 
			System.out.println("getValXMLAttributeCouple: returnString===>" + returnString  + "<==="); 
		}
		return returnString;
	}

	@Override
	public void writeError(	String ruleName,
				    String objId,
				    String errMsg, 	
				    AdminObjectKind adminObjKind,					
				   Map<String, String> keyValCouples)
	throws VPMDataCheckerException
	{
		try {
			writer.write(" ");
			DCRule.oneMoreErrorFound();
			writer.write("\t<ERROR\tNAME=\"" + normalize(ruleName) + "\"\n");
			writer.write("\t\tTYPE=\"" + normalize(errMsg) + "\"\n");
			writer.write("\t\tOBJECTID=\"" + normalize(objId) + "\"\n");					
			writer.write("\t\tADMINOBJECTKIND=\"" + adminObjKind + "\">\n");

			if (null != keyValCouples)
			{
				Set keys = keyValCouples.entrySet();
				Iterator it = keys.iterator();
				String key = "";
				String val = "";
				
				while ( true == it.hasNext() )
				{
					Map.Entry myEntry = (Map.Entry) it.next();
					key = (String)myEntry.getKey();
					val = (String)myEntry.getValue();
					if (key == null) 
						continue;
					if (val==null)
						val = "";

					if ( ( true == VPMDataChecker.getVerboseMode() ) && ( VPMDataChecker.getTraceLevel() > 2) ) 
					{ 
						System.out.println("writeError with AdminObjectKind & keyValCouples: key=>" + key  + "<  val=>" + val + "<"); 
						System.out.flush();
					}
							
					// values with characters not allowed in XML are written hex encoded
					Matcher m = xmlNotCompat.matcher( val );
					if ( m.find() ) 
					{
						writer.write( 
							getValXMLAttributeCouple ( key, val ) 
						);
					}
					else
					{
						writer.write( 
							getValAttributeCouple ( key, val ) 
						);
					}
										
				} // while (true == it.hasNext())  
			}

			writer.write("\t</ERROR>\n");
		} // try
		catch (java.io.IOException ioe)
		{
			if( 0 == VPMDataChecker.getGlobalRc() )
				VPMDataChecker.setGlobalRc(20);
			ioe.printStackTrace(System.err);
			System.err.println("DCWriterXML: writeError : IOException");
			System.err.flush();
		} 
		catch (Exception ex) 
		{
			ex.printStackTrace();
		}

		return;
	} // writeError()

	
	@Override
	public void writeGroupStart(String groupName)
	throws VPMDataCheckerException
	{
	  this.writeGroupStart(groupName, (Map)null); 
	} //writeGroupStart()


	@Override
	public void writeGroupStart(String groupName, Map<String, String> ruleAttParams)
          throws VPMDataCheckerException
  {
      if ( true == VPMDataChecker.getVerboseMode() && VPMDataChecker.getTraceLevel() > 3 )
	System.out.println("DCWriterXML: writeGroupStart entry  "); 
	  
      try {
	  writer.write(" ");
	  writer.write("<GROUP\tNAME=\"" + groupName + "\">\n");
	  
	  if (null != ruleAttParams)
	    {
	      Set         keys     = ruleAttParams.entrySet();
	      Iterator    it       = keys.iterator();
	      String      key_1    = "";
	      String      val_1    = "";
	      
	      while ( true == it.hasNext() )
		{
		  Map.Entry myEntry = (Map.Entry) it.next();
		  key_1 = (String)myEntry.getKey();
		  val_1 = (String)myEntry.getValue();
		  if    (key_1 == null)
		    continue;
		  if (val_1==null)
		    val_1 = "";
		  
		  if ( ( true == VPMDataChecker.getVerboseMode() ) && ( VPMDataChecker.getTraceLevel() > 2) ) 
		    { 
		      System.out.println("writeGroupStart  key=>" + key_1  + "<  val=>" + val_1 + "<"); 
		      System.out.flush(); 
		    }
		  writer.write("\t<VAL NAME=\"" + normalize(key_1) + "\">" + normalize(val_1) + "</VAL>\n");
		}      
	    } // if (null != ruleAttParams)
	  writer.flush();
	} // try
      
      catch (java.io.IOException ioe)
	{
	  if( 0 == VPMDataChecker.getGlobalRc() )
	    VPMDataChecker.setGlobalRc(20);
	  ioe.printStackTrace(System.err);
	  System.err.println("DCWriterXML: writeGroupStart : IOException");
	  System.err.flush();
	} 
  }
	
	@Override
	public void writeGroupEnd()
	throws VPMDataCheckerException
	{
		if ( true== VPMDataChecker.getVerboseMode() && VPMDataChecker.getTraceLevel() > 3 ) 
			System.out.println("DCWriterXML: writeGroupEnd entry  "); 
	
		try {
			writer.write(" ");
			writer.write("</GROUP>\n");
			writer.flush();
		} // try
		catch (java.io.IOException ioe)
		{
			if( 0 == VPMDataChecker.getGlobalRc() )
				VPMDataChecker.setGlobalRc(20);
			ioe.printStackTrace(System.err);
			System.err.println("DCWriterXML: writeGroupEnd : IOException");
			System.err.flush();
		} 
	} // writeGroupEnd()

	@Override
public void writeComment(String comment)
	  throws VPMDataCheckerException
	{
	  try {
	    
	    writer.write("\t<!-- " + comment + "-->\n");
	    writer.flush();
	  } // try
	  catch (java.io.IOException ioe)
	    {
	      if( 0 == VPMDataChecker.getGlobalRc() )
		VPMDataChecker.setGlobalRc(20);
	      ioe.printStackTrace(System.err);
	      System.err.println("DCWriterXML: writeComment : IOException");
	      System.err.flush();
	    } 
	} // writeComment()
	

    private static String normalize (String str)
	{
		if (null == str)
			return "";
					
		StringBuffer sb = new StringBuffer();
		char currChar;
		for (int i=0 ; i < str.length() ; i++)
		{
			currChar = str.charAt(i);
			switch (currChar)
			{
			case '"': 
				sb.append("&quot;");
				break;
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			default:
				sb.append(currChar);
			}
		}
					
		return sb.toString();
	}


} // DCWriterXML
