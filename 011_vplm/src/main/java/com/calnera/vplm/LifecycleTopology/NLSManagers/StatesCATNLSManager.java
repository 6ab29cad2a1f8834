/*
 * Keeps an in-memory copy of one CATNls translation file as an array of lines, merges key =
 * "value"; entries into it and writes it back in UTF-8. The constructor loads the existing lines
 * through UIStreamUtilities. deployStatesCATNLSforType then replaces or appends one line per key,
 * and storeCATNls rewrites the whole file from _catNlsLines. processAndDeployTeamCompassLegend
 * first turns a Properties set plus extra key/value arrays into the two parallel arrays that
 * deployStatesCATNLSforType expects. The read-failure flag is set during construction and is what
 * blocks a later store, so the constructor's read must come before any deploy call.
 */
package com.calnera.vplm.LifecycleTopology.NLSManagers;

import com.calnera.vplm.parameterizationUtilities.ParameterizationTrace;
import com.calnera.vplm.parameterizationUtilities.StringUtilities;
import com.calnera.vplm.parameterizationUtilities.UIStreamUtilities;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Properties;

import matrix.db.Context;

/**
 * @exclude
 * Class used to Manage CATNLS File States#Policy#State for translation
 */

public class StatesCATNLSManager {

	private Context                  context;
	private static final ParameterizationTrace _trace            = ParameterizationTrace.get("ParamsTrace");
	private static final String      className                   = "StatesCATNLSManager";
	
	private static final 	char      LINE_SEPARATOR = '\n';

 /**
  * Current file content, one entry per line without the newline; each add or replace assigns the
  * array returned by StringUtilities back to this field.
  */
 String _catNlsLines[]=new String[0];
	private String fileName;
	/**
	 * Set when reading the existing file throws; storeCATNls then refuses to write, so a partly
	 * read file is not overwritten with a shorter copy.
	 */
	private boolean _readFailed = false;
	public static final int    E_INTERNAL_ERROR = 11;
	public static final int    E_ERROR = -1;
	public static final int    S_OK = 0;
	/**
	 * Written as the first line of a stored file unless StringUtilities.stringIsIn finds it among
	 * the current lines.
	 */
	public static final String UTF8_HEADER = "<meta charset=\"UTF-8\"/>";
    
    /**
	 * Display Traces for debugging purpose
	 * @param msg
	 */
	private static void debug(String msg) {
		
		_trace.traceText(className + "::" + msg);
	    	

	}
	
	
	/**
	 * Reads the whole file into _catNlsLines, one entry per line. If the stream is null, the array
	 * stays empty and the later store writes only the new lines. If reading fails, the later store
	 * writes nothing and returns E_ERROR.
	 */
	public StatesCATNLSManager(Context ctx,String fileName) {
		debug("StatesCATNLSManager processing::"+fileName);
		this.context=ctx;
		setFileName(fileName);
		try{
			InputStream is = UIStreamUtilities.getInputStream(this.context,fileName);
			if(is!=null){
			// Decoding as UTF-8 matches the encoding storeCATNls uses when it writes the lines
			// back.
			InputStreamReader isr = new InputStreamReader(is,"UTF-8");
			BufferedReader br = new BufferedReader(isr); 
			String fileLine=null;
			while((fileLine=br.readLine())!=null){
				_catNlsLines=StringUtilities.addString(_catNlsLines,fileLine);
			}
			br.close();
			}
			
		}
		catch(Exception e){
			debug("StatesCATNLSManager :: Exception Caught");
			_readFailed=true;
		e.printStackTrace();
		}

	}
	
	/** The properties may hold a meta tag entry
	 * <meta charset=\"UTF-8\">
	 * which is skipped here, as are '//' entries; the header is written back when the CATNls file is stored.
	 */
	public int processAndDeployTeamCompassLegend(Properties props,String[] keys,String[] values){
		// There are two separate enumerations over the same names: the first only counts entries
		// and the second fills the arrays. The count matches the filled entries only if props is
		// not changed in between.
		Enumeration keysE=props.propertyNames();
		Enumeration valuesE=props.propertyNames();
		
		String nlsLine="";
		
		String key=null;
		String value=null;
		int length=0;
		int result = 0;
		debug("PAndTeamCompassLEgend::First Run, Checking for metas");
		
		while(keysE.hasMoreElements()){
			key =keysE.nextElement().toString();
			value=props.getProperty(key);
			// When Properties loads a CATNls file, a <meta charset=...> line parses as key "<meta"
			// and a "// text" line as key "//", so both are left out of the count and of the
			// arrays.
			if(key.indexOf("<meta")>=0 || key.indexOf("//")>=0 ){
				continue;
			}
			length++;
	}
		
		// get all the TC legend added manually
		if(null!=keys&&keys.length>0){
		// Makes room for the extra entries. values must have at least as many elements as keys,
		// since values[j] is read for each j.
		length+=keys.length;
		}
		
		String nls_keys[]=new String[length];
		String nls_values[]=new String[length];
		int i=0;
		debug("PAndTeamCompassLEgend::Second Properties Run!");
		while(valuesE.hasMoreElements()){
		 key = valuesE.nextElement().toString();
		value=props.getProperty(key);

		if(key.indexOf("<meta")>=0 || key.indexOf("//")>=0 ){
			debug("PAndTeamCompassLEgend::writePropinCATNLSWriter::skipping "+key+":"+value);
			continue;
		}
		nls_keys[i]=key;
		value=value.trim();
		// Drops the first character and the last two, which strips the opening quote and the
		// closing quote plus semicolon: "Done"; of length 7 becomes substring(1,5) = Done. The
		// trimmed value must be at least three characters long.
		value=value.substring(1,value.length()-2);
		nls_values[i]=value;
		i++;
		}
		// fill the rest of the list now
		
		if(null!=keys&&keys.length>0){
		debug("PAndTeamCompassLEgend::number of Keys/Values = "+keys.length);

		for(int j=0;j<keys.length;j++){
			// Extra entries come after the property entries, so they are deployed later and can
			// replace a line written for a property with the same key.
			nls_keys[i]=keys[j];
			nls_values[i]=values[j];
			i++;
		}
		}
		
		debug("PAndTeamCompassLEgend::Calling deployStatesCATNLSforType");	
	result=deployStatesCATNLSforType(nls_keys,nls_values);
	return result;
	}
	
/**
 * Merges each key/value pair, given as parallel arrays, into _catNlsLines and then stores the file
 * once. Empty keys are skipped. A null or empty keys array writes nothing and returns S_OK;
 * otherwise the result is that of storeCATNls.
 */
public int deployStatesCATNLSforType(String keys[],String values[]){
	String nlsLine="";
	int result=S_OK;
	debug("deployStatesCATNLSforType");
	String[] keyAndValue = null;
	int indexToReplace=-1;
	
	if(null!=keys&&keys.length>0){
		// process each state/statedesc for the policy
		for(int i=0;i<keys.length;i++){
			
			if("".equals(keys[i])){
				continue;
			}
			
			// For key State.Done and value Done the line is State.Done = "Done";
			nlsLine=getStateLine(keys[i],values[i]);
			debug("deployStatesCATNLSforType::nlsLine = "+nlsLine);
			// check if the key is existent or not
			keyAndValue=getKeyAndValueFromCATNLSLine(nlsLine);
			// Only the trimmed key part is searched for, so an existing entry for the same key is
			// overwritten whatever its old value was; a negative index leads to an append.
			indexToReplace=StringUtilities.stringIsContainedIn(keyAndValue[0],_catNlsLines);
			if(indexToReplace>=0){
				// replace this line
				debug("deployStatesCATNLSforType::Replacing nlsLine "+nlsLine);
				_catNlsLines=StringUtilities.replaceString(_catNlsLines,nlsLine,indexToReplace);
			}
			else{
				// add this line
				debug("deployStatesCATNLSforType::Adding "+nlsLine);
				_catNlsLines=StringUtilities.addString(_catNlsLines,nlsLine);	
			}

		}
		
// Called after all pairs are merged, so the file is rewritten a single time per call.
result=storeCATNls();	
	}
	else{
		debug("deployTransitionNLSforPolicy::null or empty transition list");
	}
	
	return result;
}

	private  int storeCATNls() {
		debug("storeCATNLSLine for State");
		printcatNlsLines();
		// Returns before the output stream is opened, so the target file is left as it was.
		if(_readFailed){
			debug("storeCATNLSLine for State::existing file was not fully read, not storing");
			return E_ERROR;
		}
		OutputStream os;
		try {
			os = UIStreamUtilities.getOutputStream(this.context, fileName,"ParameterizationCATNls.zip");			
		if(!StringUtilities.stringIsIn(UTF8_HEADER, _catNlsLines)){			
			os.write(UTF8_HEADER.getBytes("UTF-8"));
			os.write(LINE_SEPARATOR);	}
			
	
		for(String line: _catNlsLines){
			// Blank or whitespace-only lines are not written, so blank lines from the read file
			// are dropped.
			if(!"".equals(line.trim())){
				os.write(line.getBytes("UTF-8"));

				// OutputStream.write(int) with '\n' writes the single byte 0x0A, so stored files
				// always use Unix line endings.
				os.write(LINE_SEPARATOR);
			}
			
		}
		
		
		os.close();
		}
		catch (Exception e) {
			debug("storeCATNLSLine for State::Exception Caught!");
			e.printStackTrace();
			return E_ERROR;
			
		}
		
		return S_OK;
		
	}

	
	private String getStateLine(String key, String value) {
		StringBuffer sb=new StringBuffer();
		sb.append(this.getstatesKeyAndEquals(key));
	sb.append("\"");	
	sb.append(value);
	sb.append("\";");
	
	return sb.toString();
	}

	private String getstatesKeyAndEquals(String key) {
		StringBuffer sb=new StringBuffer();	
		
		sb.append(key);
	sb.append(" = ");		
	
	return sb.toString();


	}

	public void printcatNlsLines(){
		debug("printcatNlsLines::"+this.fileName);
		
		for(String line:_catNlsLines){
			debug("catNlsLine --> "+line);
		}
		}


	/**
	 * Splits at '=' and returns the trimmed text before the first '=' and between the first and
	 * second '='. It returns null when the line has no '=' or starts with one. For State.Done =
	 * "Done"; it returns State.Done and "Done";.
	 */
	public String[] getKeyAndValueFromCATNLSLine(String catNLSLine){
		String[] keyAndValue = new String[2];
		if(catNLSLine.indexOf("=")>0){
		String[] kv = catNLSLine.split("=");
		kv[0]=kv[0].trim();
		kv[1]=kv[1].trim();	
		return kv;
		}
		else{
			return null;
		}
	
	
		
	}


	public String getFileName() {
		return fileName;
	}


	public void setFileName(String fileName) {
		this.fileName = fileName;
	}


}
