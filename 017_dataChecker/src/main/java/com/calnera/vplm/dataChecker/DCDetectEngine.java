/*
 * Runs a list of DataChecker rules against a Matrix context and collects their errors in one UTF-8
 * XML file. run opens the file, writes the header and wraps the file writer in an XML writer. It
 * then walks the rules, running either all of them or only those named in the rule list, and
 * resumes the context after each one. In its finally block it prints per-rule timing reports, sets
 * the global return code when errors were found, and closes the file with the footer. The file
 * writer and the XML writer are shared fields that are only set between openOutputFile and
 * closeOutputFile.
 */
package com.calnera.vplm.dataChecker;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

import matrix.db.Context;
import matrix.util.MatrixException;

public class DCDetectEngine
{
	// user application XML Errors tags 
	private static final String _XML_HEADER_TAG = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<ERROR_LIST>\n";
	private static final String _XML_FOOTER_TAG = "</ERROR_LIST>\n";

	
	//  XML file handle pointer
	private BufferedWriter  _writer = null;    
	/**
	 * XML writer built over _writer, so both fields write into the same file; both are null
	 * outside an open/close pair.
	 */
	private IDCWriter		_dcWriter = null;

	
	/**
	 * Open the XML file and initializes  the writer
	 * @param  xmlOutputFileName name of the XML file
	 * @return  none
	 */
	private void openOutputFile(String xmlOutputFileName) throws VPMDataCheckerException
	{
		try{

			// The stream is encoded as UTF-8 to match the encoding declared in the header tag; an
			// existing file with this name is overwritten.
			_writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(xmlOutputFileName), "UTF8"));
			_writer.write(_XML_HEADER_TAG);
			// Flushing here puts the header in the file before any rule writes through either
			// writer.
			_writer.flush();	
			_dcWriter = new DCWriterXML(_writer);
			if (false != VPMDataChecker._verbose_mode)
			{

				System.out.println("openOutputFile: wrote header into :>"+xmlOutputFileName+"<");
			}


		}catch(IOException io_e){
			// Return code 20 marks an output-file I/O failure; it is only set when no code is
			// recorded yet, so the first failure's code is kept.
			if (0 == VPMDataChecker.getGlobalRc()) 	      
				VPMDataChecker.setGlobalRc   (20);
			io_e.printStackTrace(System.err);
			throw new VPMDataCheckerException (io_e.getMessage());
		}  
	}
	/**
	 * Close the XML File
	 * @param  none
	 * @return  none
	 */
	public void closeOutputFile() throws VPMDataCheckerException
	{
		try{

			// Must follow openOutputFile, since it writes the footer through _writer and then
			// drops both writers.
			_writer.write(_XML_FOOTER_TAG);
			_writer.close();
			_writer = null;
			_dcWriter = null;

		}catch(IOException io_e){
			if (0 == VPMDataChecker.getGlobalRc()) 	      
				VPMDataChecker.setGlobalRc   (20);
			io_e.printStackTrace (System.err);
			throw new VPMDataCheckerException (io_e.getMessage());
		}  
	}

	/**
	 * Trace the rule file parameters and the command line parameters of a rule
	 * @param oneRule the rule
	 * @param dcWriter XML writer, may be null
	 * @param writer output file writer, may be null
	 * @return  none
	 */
	private void traceRuleParameters(DCRule oneRule, IDCWriter dcWriter, BufferedWriter writer) throws VPMDataCheckerException
	{


		// These record which writers were passed in; a parameter line goes to the XML writer when
		// there is one and to the raw writer only otherwise, never to both.
		boolean isXmlOutput  = false;
		boolean isTextOutput = false;		

		System.out.println("*** "+DCRule.simpleFormat.format(new Date())+"\tStart checking rule : <" + oneRule.getErrorName() + ">");
		System.out.println("DCRule Class = <" + oneRule.getClass() + ">");
		System.out.flush();

		final String ODT_TRACES = System.getenv("DC_ODT_TRACES_ON_OFF");  // switch to enable the traces
		final String DC_ODT_TNR = System.getenv("DC_ODT_TNR");  		   // switch to enable the traces
		// The parameter dump runs only when DC_ODT_TRACES_ON_OFF is "on" in any letter case, or
		// when DC_ODT_TNR is set and non-empty; otherwise only the three lines above are printed.
		if((null != ODT_TRACES && ODT_TRACES.equalsIgnoreCase("ON")) || (null != DC_ODT_TNR && false == DC_ODT_TNR.isEmpty()) ) 
			try{

				if (null != dcWriter )isXmlOutput  = true;
				if (null != writer   )isTextOutput = true;

				if(null != oneRule.getHashRuleValues() && oneRule.getHashRuleValues().size()> 0)
				{
					/**
					 * Rule file hashtable dump
					 */
					Hashtable<String, String> hashtabParameters = oneRule.getHashRuleValues();
					if(null != hashtabParameters){
						Set<Map.Entry<String, String>> oneSet = hashtabParameters.entrySet();
						for (Map.Entry<String, String> entry: oneSet) {
							String key = entry.getKey();
							String value = entry.getValue();
							System.out.println("*** "+DCRule.simpleFormat.format(new Date())+"DCDetecEngine: run: RULE FILE PARAMETERS: <VAL NAME=\"" + key + "\">" + value + "</VAL> " );

							// dcWriter
							if(isXmlOutput )dcWriter.writeComment("DCDetecEngine: run: RULE FILE PARAMETERS: <VAL NAME=\"" + key + "\">" + value + "</VAL> ");

							// output file
							else if(isTextOutput){
								// The text form wraps the entry in an XML comment so the error
								// file stays well-formed; key "A" with value "1" gives a tab,
								// "<!-- DCDetecEngine: run: RULE FILE PARAMETERS: <VAL
								// NAME="A">1</VAL> -->" and a newline.
								StringBuffer  line = new  StringBuffer("\t<!-- DCDetecEngine: run: RULE FILE PARAMETERS: <VAL NAME=\"");
								line.append(key);
								line.append("\">");
								line.append(value);
								line.append("</VAL> -->\n" );
								writer.write( line.toString());
							}

						}
					}
				}else{
					System.out.println("*** "+DCRule.simpleFormat.format(new Date())+"oneRule.getHashRuleValues() is empty or null.");
				}
				System.out.flush();

				/**
				 * command line parameters
				 */
				if(null != VPMDataChecker.getHashtabParameters() && VPMDataChecker.getHashtabParameters().size()> 0)
				{
					// Same dump for the command line options held by VPMDataChecker, in the format
					// OPTION="key" is =>value<=.
					Hashtable<String, String> hashtabParameters = VPMDataChecker.getHashtabParameters();
					if(null != hashtabParameters){
						Set<Map.Entry<String, String>> oneSet = hashtabParameters.entrySet();
						for (Map.Entry<String, String> entry: oneSet) {
							String key = entry.getKey();
							String value = entry.getValue();
							System.out.println("*** "+DCRule.simpleFormat.format(new Date())+"DCDetecEngine: run: command line PARAMETERS: OPTION=\"" + key + "\" is =>" + value + "<=");

							// dcWriter
							if(isXmlOutput )dcWriter.writeComment("DCDetecEngine: run: command line PARAMETERS: OPTION=\"" + key + "\" is ==>" + value + "<==" );

							// output file
							else if(isTextOutput ) {
								StringBuffer  line = new  StringBuffer("\t<!-- DCDetecEngine: run: command line PARAMETERS: OPTION=\"");
								line.append(key);
								line.append("\" is =>" );
								line.append(value);
								line.append("<= -->\n");
								writer.write( line.toString());
							}
						}
					}
				}else{
					System.out.println("*** "+DCRule.simpleFormat.format(new Date())+"VPMDataChecker.getHashtabParameters()  is empty or null.");
				}
				System.out.flush();

			}catch(IOException io_e){
				// I/O errors while tracing are not rethrown: the code sets return code 20, prints
				// the trace and lets the rule check go on.
				if (0 == VPMDataChecker.getGlobalRc()) 	      
					VPMDataChecker.setGlobalRc   (20);
				io_e.printStackTrace (System.err);				
				if(true == VPMDataChecker.getVerboseMode())
				{
					if(isXmlOutput ) DCRule.printTime(dcWriter,  " DCRuleIRPC.writeError for BO setGlobalRc = 20");
					if(isTextOutput) DCRule.printTime(writer,    " DCRuleIRPC.writeError for BO setGlobalRc = 20");
					System.out.flush();

				}

			}

	}

	/**
	 * Scan list of rules and invoke check on each one of them
	 * @param  ctx MQL context
	 * @param xmlOutputFileName name of the XML file
	 * @param listOfRules list of rules
	 * @return  none
	 */
	public void run(Context ctx, String xmlOutputFileName, ArrayList<DCRule> listOfRules) throws VPMDataCheckerException
	{
		// Set once any rule that ran reports at least one error; the finally block reads it to
		// choose the return code.
		boolean isErrorsFound = false ;
		String rulesName = null;
		List<String>lc_listOfReports = new ArrayList<String>();

		openOutputFile (xmlOutputFileName);

		// The rule list from DCRule takes precedence, and the DC_RULE_LIST environment variable is
		// used when that list is null or empty.
		rulesName = DCRule.getRuleListToApply();		
		if (rulesName == null || rulesName.length() == 0) rulesName = System.getenv( "DC_RULE_LIST");


		// A null list is only logged; the loop is skipped but the finally block still prints and
		// closes the file with its footer.
		if (listOfRules == null && VPMDataChecker._verbose_mode)
		{
			System.out.println("*** "+DCRule.simpleFormat.format(new Date())+"DCDetectEngine: listOfRules is null!!!");
			System.out.flush();
		}

		try{
			if(listOfRules != null && listOfRules.isEmpty() == false)
			{
				Iterator<DCRule> it_listOfRules =  listOfRules.iterator();
				while(it_listOfRules.hasNext() == true)
				{            		
					DCRule oneRule = it_listOfRules.next();
					if(oneRule == null)
					{
						// Return code 13 marks a null entry in the loaded rule list; the exception
						// stops the run through the catch below.
						if (0 == VPMDataChecker.getGlobalRc()) 	      
							VPMDataChecker.setGlobalRc   (13);
						throw new VPMDataCheckerException("null item in loaded list of rules");
					}
					// Stays 0 for a rule that is skipped, so no timing report line is added for
					// it.
					long lTimeCheck = 0 ;

					if (VPMDataChecker._verbose_mode )System.out.println("System.getenv(DC_RULE_LIST)="+System.getenv( "DC_RULE_LIST"));
					if (VPMDataChecker._verbose_mode )System.out.println("oneRule.getErrorName()="+oneRule.getErrorName());

					System.out.flush();

					// first case: no rule list, run all
					if (rulesName == null || rulesName.length() <= 0)      
					{
						// The error counter is static on DCRule, so it is reset before each rule
						// to make the count printed afterwards belong to this rule alone.
						DCRule.resetNumberOfErrorFound();
						if(lTimeCheck == 0){
							lTimeCheck = System.currentTimeMillis();
						}

						System.out.println("*** "+DCRule.simpleFormat.format(new Date())+" Start checking rule : <" + oneRule.getErrorName() + ">");
						if (VPMDataChecker._verbose_mode) System.out.println("DCRule Class = <" + oneRule.getClass() + ">");


						System.out.flush();
						// Only DCRuleJAVA receives the XML writer as well as the file writer;
						// every other rule gets the file writer only.
						if(oneRule instanceof DCRuleJAVA){
							if (VPMDataChecker._verbose_mode ) traceRuleParameters(oneRule, _dcWriter, _writer);
							((DCRuleJAVA) oneRule).check(ctx,_writer, _dcWriter);
						}   
						else
						{
							if (VPMDataChecker._verbose_mode ) traceRuleParameters(oneRule, _dcWriter, _writer);
							oneRule.check(ctx, _writer);
						}

						System.out.println("*** "+DCRule.simpleFormat.format(new Date())+" End checking rule: "+DCRule.getNumberOfErrorFound()+" error(s) found for rule : <"+oneRule.getErrorName()+">");

						if (DCRule.getNumberOfErrorFound()>0){
							isErrorsFound=true;
						}
						System.out.flush();

					}
					// second case: run only the rules named in the list
					else if (0 <= rulesName.indexOf(oneRule.getErrorName()))
					{
						// Selection is a substring test on the list string, so a rule named "R1"
						// also runs when the list is "R10,R2".
						DCRule.resetNumberOfErrorFound();
						if(lTimeCheck == 0)
						{
							lTimeCheck = System.currentTimeMillis();
						}

						System.out.println("*** "+DCRule.simpleFormat.format(new Date())+" Start checking rule : <"+oneRule.getErrorName()+">");
						if (VPMDataChecker._verbose_mode) System.out.println("DCRule Class = <" + oneRule.getClass() + ">");

						System.out.flush();
						if(oneRule instanceof DCRuleJAVA)
						{
							if (VPMDataChecker._verbose_mode ) traceRuleParameters(oneRule, _dcWriter, _writer);
							((DCRuleJAVA) oneRule).check(ctx,_writer, _dcWriter);
						}   
						else
						{
							if (VPMDataChecker._verbose_mode ) traceRuleParameters(oneRule, _dcWriter, _writer);
							oneRule.check(ctx, _writer);
						}

						System.out.println("*** "+DCRule.simpleFormat.format(new Date())+" End checking rule: "+DCRule.getNumberOfErrorFound()+" error(s) found for rule : <"+oneRule.getErrorName()+">");

						if (DCRule.getNumberOfErrorFound()>0)
							isErrorsFound=true;

						System.out.flush();
					}


					try{

						// The context is resumed after every rule, including skipped ones; a
						// MatrixException sets return code 34 and ends the run.
						if (ctx != null)ctx.resume();

					}
					catch(MatrixException m){ 
						if (VPMDataChecker.getGlobalRc() == 0) VPMDataChecker.setGlobalRc (34);
						m.printStackTrace (System.err);
						throw new VPMDataCheckerException(m.getMessage());
					}

					if(lTimeCheck != 0)
					{
						// Elapsed time of this rule, formatted by millisToShortDHMS and stored for
						// printing in the finally block.
						long lMillis = System.currentTimeMillis() - lTimeCheck;
						String sElapsedTimeCheck = VPMDataChecker.millisToShortDHMS( lMillis ); 			
						String sLog = "*** "+DCRule.simpleFormat.format(new Date()) + " RULE NAME: " + oneRule.getErrorName() +" Nb Error found = "+DCRule.getNumberOfErrorFound()+"\telapsedTime ="+sElapsedTimeCheck;
						lc_listOfReports.add(sLog);									
					}

				} //end while

			}// end if
		}// end try
		catch(Exception m)
		{ 
			// Any exception from the loop, including those from rules, is rethrown as a new
			// VPMDataCheckerException carrying only the message, with return code 34 if no code is
			// set yet.
			if (VPMDataChecker.getGlobalRc() == 0) VPMDataChecker.setGlobalRc (34);
			m.printStackTrace (System.err);
			throw new VPMDataCheckerException(m.getMessage());
		}
		finally
		{
			// The finally block runs on success and on failure, so the reports are printed and the
			// file gets its footer in both cases.
			ListIterator<String> litr = lc_listOfReports.listIterator();
			while (litr.hasNext()) 
			{
				String sElt = litr.next();
				System.out.println(sElt.toString()); 
			}


			// With ODTEnoviaUser set and non-empty, errors found are only reported; otherwise the
			// return code becomes 1, set without the zero test used elsewhere, so it replaces any
			// earlier code.
			String tmp = System.getenv("ODTEnoviaUser");

			if (isErrorsFound){

				if(null != tmp && false == tmp.isEmpty()){
					System.out.println("*** VPMDataChecker: setGlobalRc to 1 " + " on customer site.");
				}else{
					VPMDataChecker.setGlobalRc	(1);
				}
				System.out.println("*** "+DCRule.simpleFormat.format(new Date())+" At least one error found during check phase.");
			}else{
				System.out.println("*** "+DCRule.simpleFormat.format(new Date())+" NO error found during check phase.");
			}

			// An exception thrown here would replace one already propagating from the try block.
			closeOutputFile();
		}



	}

}
