package com.calnera.vplm.dataChecker;

import com.calnera.jsystem.xml.SAXReader;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

import matrix.db.Context;
import matrix.db.MQLCommand;
import matrix.util.MatrixException;
import matrix.util.StringList;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.ext.DefaultHandler2;

public class DCCorrectEngine {
	// attributes
	private BufferedReader _reader = null; // input file reading object
	private BufferedReader _customReportReader = null; // input file reading
														// object for
														// _customReportReader

	// list of vplm Type , attributes expected in custom report
	private static Hashtable _customRulesTypHashtab = null;
	private static Hashtable _customRulesRelHashtab = null;

	private BufferedWriter _writer = null; // output file fixing object
	
	// list of object Type hierarchy and inheritance lineage
	private static Map<String, String> _M1TypHierarchy = null; // key in M1 type hierarchy type , Parent type
	private static Map<String, String> _M1RelHierarchy = null;
	private static Map<String, List<String>> _M1TypLineage = null; // key in M1 type lineage type , list of inheritance expected
	private static Map<String, List<String>> _M1RelLineage = null;

	// Xml custom tag
	private static final String _XML_CUSTOM_START_TAG = "\t<CUSTOM>";
	private static final String _XML_CUSTOM_END_TAG = "\t\t</CUSTOM>";
	private static final String _XML_CUSTOM_ATT_NAME = "\t\t\t<ATTRIBUTE NAME=\"";
	private static final String _XML_CUSTOM_ATT_VALUE = "\" VALUE=\"";
	private static final String _XML_CUSTOM_ATT_BINARY_VALUE = "\" BINARYVALUE=\"";
	private static final String _XML_CUSTOM_ATT_END = "\" />";

	// constants
	private static final String _XML_END_OF_LINE = "\n";
	private static final String PIPE_SEPARATOR = "|";
	protected static final Pattern xmlNotCompat = Pattern.compile("[\\u0000-\\u0008]|\\u000B|\\u000C|[\\u000E-\\u001F]");
	/**
	 * LoadCustomReportFile.
	 *
	 * @throws VPMDataCheckerException
	 */
	private Hashtable[] LoadCustomReportFile() throws VPMDataCheckerException {

		Hashtable _typHashTab = new Hashtable();
		Hashtable _relHashTab = new Hashtable();

		{

			if (null == _customReportReader) {
				throw new VPMDataCheckerException("no custom report file opened for reading");
			}

			LoadCustomReportFileHandler reportHandler = new LoadCustomReportFileHandler(_typHashTab, _relHashTab);

			SAXReader reader = new SAXReader();
			reader.setErrorHandler(reportHandler);
			reader.setContentHandler(reportHandler);

			InputSource inputSource = new InputSource(_customReportReader);

			try {
				reader.parse(inputSource);
			} catch (SAXException e) {
				e.printStackTrace(System.err);
				throw new VPMDataCheckerException(e.getMessage());
			} catch (IOException e) {
				if (0 == VPMDataChecker.getGlobalRc()) {
					VPMDataChecker.setGlobalRc(20);
				}
				e.printStackTrace(System.err);
				throw new VPMDataCheckerException(e.getMessage());
			}

		}
		return new Hashtable[] {  _typHashTab ,  _relHashTab } ;
	}

	/**
	 * loadErrorFile.
	 *
	 * @param context
	 *            Matrix context
	 * @param listOfRules
	 *            : ArrayList of rules to be applied by this correction tool
	 * @throws VPMDataCheckerException
	 */
	public boolean loadErrorFile(Context context, ArrayList listOfRules) throws VPMDataCheckerException {
		ErrorProcessor errorProcessor = new ErrorProcessor(listOfRules);
		{
			if (null == _reader) {
				throw new VPMDataCheckerException("no file opened for reading");
			}

			LoadErrorFileHandler errorHandler = new LoadErrorFileHandler(context, errorProcessor);

			SAXReader reader = new SAXReader();
			reader.setErrorHandler(errorHandler);
			reader.setContentHandler(errorHandler);

			VPMDataChecker.setStartProcessTime();
			DCRule.resetNumberOfErrorFound();
			long localTotalStartTime = VPMDataChecker.getStartProcessTime();
			String localTotalTime_str = "";
			InputSource inputSource = new InputSource(_reader);

			try {
				reader.parse(inputSource);
			} catch (SAXException e) {
				e.printStackTrace(System.err);
				throw new VPMDataCheckerException(e.getMessage());
			} catch (IOException e) {
				if (0 == VPMDataChecker.getGlobalRc()) {
					VPMDataChecker.setGlobalRc(20);
				}
				e.printStackTrace(System.err);
				throw new VPMDataCheckerException(e.getMessage());
			} catch (VPMDataCheckerRuntimeException e) {
				if (0 == VPMDataChecker.getGlobalRc()) {
					VPMDataChecker.setGlobalRc(20);
				}
				e.printStackTrace(System.err);
				throw new VPMDataCheckerException(e);
			} finally {
				long localTotalEndTime = System.currentTimeMillis();
				long localTotalElapsedTime = localTotalEndTime - localTotalStartTime;
				localTotalTime_str = VPMDataChecker.millisToShortDHMS(localTotalElapsedTime);
				System.out.println("*** " + DCRule.simpleFormat.format(new Date()) + " total elapse correction time= " + localTotalTime_str);
				if ((VPMDataChecker.getMaxErrorToCorrect() > 0) && (DCRule.getNumberOfErrorFound() >= VPMDataChecker.getMaxErrorToCorrect())) {
					System.out.println("*** " + DCRule.simpleFormat.format(new Date()) + " Maximum number of errors to correct has been reached!!!");
					System.out.println("*** Number of corrected errors is = " + DCRule.getNumberOfErrorFound() + " ");
					System.out.flush();
				}
				if (VPMDataChecker.getMaxTimeReached() == true) {
					System.out.println("*** " + DCRule.simpleFormat.format(new Date()) + " Maximum time allowed for correction has been reached!!!");
					System.out.println("*** Number of corrected errors is = " + DCRule.getNumberOfErrorFound() + " ");
					System.out.flush();
				}
				if (VPMDataChecker.getMaxTimeToCorrect() < 0 || VPMDataChecker.getMaxErrorToCorrect() < 0) {
					System.out.println("*** " + DCRule.simpleFormat.format(new Date()) + "  Number of corrected errors is = " + DCRule.getNumberOfErrorFound() + " ");
					System.out.flush();
				}
				errorProcessor.dumpStat();
			}
		}
		return errorProcessor.hasError();
	}
/**
 * loadErrorFileForCustomization.
 *
 * @param context
 *            Matrix context
 * @throws VPMDataCheckerException
 */
public boolean loadErrorFileForCustomization(Context context) throws VPMDataCheckerException {
	if (true == VPMDataChecker._verbose_mode && VPMDataChecker.getTraceLevel() > 2) {
		System.out.println("loadErrorFileForCustomization: entry");
	}
	
	boolean b_return = true;
	{
		if (null == _reader) {
			throw new VPMDataCheckerException("no file opened for reading");
		}

		if (null == _writer) {
			throw new VPMDataCheckerException("no file opened for writing");
		}
		loadErrorFileForCustomizationHandler customizationHandler = new loadErrorFileForCustomizationHandler(context);
		SAXReader reader = new SAXReader();
		reader.setErrorHandler(customizationHandler);
		reader.setContentHandler(customizationHandler);

		InputSource inputSource = new InputSource(_reader);
		try {
			reader.setProperty("http://xml.org/sax/properties/lexical-handler", customizationHandler);
			reader.parse(inputSource);
		} catch (SAXNotRecognizedException e) {

			e.printStackTrace(System.err);
			throw new VPMDataCheckerException(e.getMessage());
		} catch (SAXNotSupportedException e) {

			e.printStackTrace(System.err);
			throw new VPMDataCheckerException(e.getMessage());
		} catch (SAXException e) {

			e.printStackTrace(System.err);
			throw new VPMDataCheckerException(e.getMessage());
		} catch (IOException e) {
			if (0 == VPMDataChecker.getGlobalRc()) {
				VPMDataChecker.setGlobalRc(20);
			}

			e.printStackTrace(System.err);
			throw new VPMDataCheckerException(e.getMessage());
		} catch (VPMDataCheckerRuntimeException e) {
			if (0 == VPMDataChecker.getGlobalRc()) {
				VPMDataChecker.setGlobalRc(20);
			}
			e.printStackTrace(System.err);
			throw new VPMDataCheckerException(e);
		}

		catch (Exception e) {
			if (0 == VPMDataChecker.getGlobalRc()) {
				VPMDataChecker.setGlobalRc(20);
			}
			b_return = false;
			e.printStackTrace(System.err);
		}

	}
	if (true == VPMDataChecker._verbose_mode && VPMDataChecker.getTraceLevel() > 2) {
		System.out.println("loadErrorFileForCustomization: exit");
		System.out.flush();
	}
	return b_return;
}
/**
 * processDetailReport.
 *
 *
 * @param context
 * @param oallPLMID
 *            PLMId of the VPLM object instantiated by an easy export xml file
 *            or an admin object case for admin correction
 * @param oallType
 *            type of the VPLM object (possibly null if type is unknown) or an
 *            admin object case for admin correction
 * @param physicalid
 *            physical Id of the VPLM object
 * @param adminobjectKind
 *            kind of the admin object (only type and relationship are
 *            supported to be customized)
 * @param pathToCreate
 *            output file name, only traced; callers pass "NOFILE"
 *
 * @throws VPMDataCheckerException
 */
private boolean processDetailReport(Context context, String oallPLMID, String oallType, String physicalid, String adminobjectKind, String pathToCreate) throws VPMDataCheckerException {

	if (true == VPMDataChecker._verbose_mode && VPMDataChecker.getTraceLevel() > 2) {
		System.out.println("processDetailReport:  6 args entry");
		System.out.println("processDetailReport:0: plmid    =>" + oallPLMID + "<");
		System.out.println("processDetailReport:0: type    =>" + oallType + "<");
		System.out.println("processDetailReport:0: pid\t=>" + physicalid + "<");
		System.out.println("processDetailReport:0: adminObjKindStr=>" + adminobjectKind + "<");
		System.out.println("processDetailReport:0: outputFileName=>" + pathToCreate + "<");
		System.out.flush();

	}
	if ((null == oallPLMID) || ((null != oallPLMID) && (oallPLMID.length() <= 0))) {
		if (!"TYPE".equalsIgnoreCase(adminobjectKind) && !"RELATIONSHIP".equalsIgnoreCase(adminobjectKind)) {
			System.out.println("#### ONLY TYPE and RELATIONSHIP OBJECTS MAY BE CUSTOMIZED, CUSTOMIZATION NOT SUPPORTED FOR ADMINOBJECTKIND=" + adminobjectKind);
			System.out.flush();
			return false;
		}
	}
	boolean boolreturn = false;
	AdminObjectKind adminObjectKind = AdminObjectKind.UNDEFINED;

	try {
		// process the PHYS id here instead of the plmid to avoid different
		// plmid structure
		if ((null == physicalid) || ((null != physicalid) && (physicalid.length() <= 0))) {
			if ((null == oallPLMID) || ((null != oallPLMID) && (oallPLMID.length() <= 0))) {
				return boolreturn;
			}
			physicalid = oallPLMID.substring(oallPLMID.indexOf("(") + 1, oallPLMID.indexOf(","));
		}
		if (true == VPMDataChecker._verbose_mode && VPMDataChecker.getTraceLevel() > 2) {
			System.out.println("processDetailReport:00: pid=>" + physicalid + "<");
			System.out.flush();
		}
		// ------------------------------------------------------------------------
		// take adminObjectKind from the argument adminObjKindStr; a type
		// derived from the oallPLMID argument overrides it
		// ------------------------------------------------------------------------
		if (null != adminobjectKind && adminobjectKind.length() > 0) {
			if (adminobjectKind.equals("TYPE")) {
				adminObjectKind = AdminObjectKind.TYPE;
			} else if (adminobjectKind.equals("RELATIONSHIP")) {
				adminObjectKind = AdminObjectKind.RELATIONSHIP;
			}
			if (true == VPMDataChecker._verbose_mode && VPMDataChecker.getTraceLevel() > 2) {
				System.out.println("processDetailReport:000: adminObjectKind=>" + adminObjectKind.toString() + "<");
				System.out.flush();
			}
		}

		if (null != oallPLMID && oallPLMID.length() > 0) {

			// ------------------------------------------------------------------------
			// get oallType from oallPLMID if needed
			// ------------------------------------------------------------------------
			if (null == oallType || oallType.length() <= 0) {
				oallType = oallPLMID.substring(oallPLMID.lastIndexOf("/") + 1, oallPLMID.lastIndexOf(","));
			}
			if (null != oallType && oallType.length() > 0) {
				if (true == VPMDataChecker.isBusOrRelObject(context, oallType)) {
					adminObjectKind = AdminObjectKind.TYPE;
				} else {
					adminObjectKind = AdminObjectKind.RELATIONSHIP;
				}
			}
		}
		if (true == VPMDataChecker._verbose_mode && VPMDataChecker.getTraceLevel() > 2) {
			System.out.println("*** " + DCRule.simpleFormat.format(new Date()) + " processDetailReport:00: adminObjectKind=>" + adminObjectKind.toString() + "<");
			System.out.flush();
		}
		// ------------------------------------------------------------------------
		// get typename from physicalid
		// ------------------------------------------------------------------------
		if ((null == oallType || oallType.length() <= 0) && physicalid.length() >= 7) {
			// here we can use physical id : 7 characters is minimum physicalid
			// possible
			oallType = VPMDataChecker.getObjectTypeByPID(context, physicalid);
		}
		if (true == VPMDataChecker._verbose_mode && VPMDataChecker.getTraceLevel() > 2) {
			System.out.println("*** " + DCRule.simpleFormat.format(new Date()) + "processDetailReport:00: type=>" + oallType + "<");
			System.out.flush();
		}
		// ------------------------------------------------------------------------
		// at this point we must have the type
		// ------------------------------------------------------------------------
		if ((adminObjectKind != AdminObjectKind.UNDEFINED) && (physicalid.length() >= 7)) {
			if (true == VPMDataChecker._verbose_mode && VPMDataChecker.getTraceLevel() > 2) {
				System.out.println("*** " + DCRule.simpleFormat.format(new Date()) + " processDetailReport:1: plmid    =>" + oallPLMID + "<");
				System.out.println("processDetailReport:1: type    =>" + oallType + "<");
				System.out.println("processDetailReport:1: pid\t=>" + physicalid + "<");
				System.out.println("processDetailReport:1: adminObjKindStr=>" + adminobjectKind + "<");
				System.out.println("processDetailReport:1: _M1TypLineage.size() =>" + _M1TypLineage.size() + "<");
				System.out.println("processDetailReport:1: _M1RelLineage.size() =>" + _M1RelLineage.size() + "<");
				System.out.flush();
			}
			if (true == VPMDataChecker._verbose_mode && VPMDataChecker.getTraceLevel() > 2) {

				System.out.println("processDetailReport:1: _M1TypLineage.size() =>" + _M1TypLineage.size() + "<");
				System.out.println("processDetailReport:1: _M1RelLineage.size() =>" + _M1RelLineage.size() + "<");
				System.out.flush();
			}
			// find the appropriate hierarchy and custom report
			Map<String, List<String>> M1Lineage = (adminObjectKind == AdminObjectKind.TYPE ? _M1TypLineage : _M1RelLineage);
			Hashtable cutomRulesHTab = (adminObjectKind == AdminObjectKind.TYPE ? _customRulesTypHashtab : _customRulesRelHashtab);

			if (true == VPMDataChecker._verbose_mode && VPMDataChecker.getTraceLevel() > 2) {
				System.out.println("*** " + DCRule.simpleFormat.format(new Date()) + " processDetailReport:1: M1Lineage.size() \t\t=>" + M1Lineage.size() + "<");
				System.out.println("processDetailReport:1: cutomRulesHTab.size() \t=>" + cutomRulesHTab.size() + "<");
				System.out.flush();
			}

			List<String> lineage = M1Lineage.get(oallType);
			if (null == lineage) {
				if (VPMDataChecker.getVerboseMode() == true) {
					System.out.println("*** " + DCRule.simpleFormat.format(new Date()) + " processDetailReport return boolreturn; type=" + oallType + "  adminObjectKind=" + adminObjectKind);
					System.out.flush();
				}
				return boolreturn;
			}

			// there must be something to customize
			boolean hasCustomRule = false;
			for (Iterator j = lineage.iterator(); j.hasNext();) {
				String curType = (String) j.next();
				if(true == VPMDataChecker._verbose_mode & VPMDataChecker.getTraceLevel() > 2){
					if(true == cutomRulesHTab.containsKey(curType)){			
						System.out.println("*** " + DCRule.simpleFormat.format(new Date()) + " processDetailReport curType=" + curType+ "  cutomRulesHTab.containsKey(curType)= true");
						System.out.flush();
					}
				}
				if (cutomRulesHTab.containsKey(curType)) {
					hasCustomRule = true;
					break;
				}
			}
			if (hasCustomRule) {
				// Write custom report in output
				_writer.write(_XML_CUSTOM_START_TAG);
				_writer.write(_XML_END_OF_LINE);

				Hashtable storedAttributeCusto = new Hashtable();
				for (Iterator i = lineage.iterator(); i.hasNext();) {
					String currentType = (String) i.next();
					TypeCusto thisCusto = (TypeCusto) cutomRulesHTab.get(currentType);
					if (null == thisCusto) {
						continue;
					}
					if (true == VPMDataChecker._verbose_mode & VPMDataChecker.getTraceLevel() > 1) {
						System.out.println("*** " + DCRule.simpleFormat.format(new Date()) + " processDetailReport:1: thisCusto.getTypeCustoName() =" + thisCusto.getTypeCustoName());
						System.out.flush();
					}
					if (true == VPMDataChecker._verbose_mode & VPMDataChecker.getTraceLevel() > 2) {
						thisCusto.printSelectablesByCustoType(oallType);
						System.out.flush();
					}
					for (Iterator iterator = thisCusto.getHSAttrCusto().iterator(); null != iterator && iterator.hasNext();) {
						AttributeCusto storedAttributeCustoForThisType = (AttributeCusto) iterator.next();
						if (true == VPMDataChecker.getVerboseMode() && VPMDataChecker.getTraceLevel() > 2) {
							System.out.println("*** "+DCRule.simpleFormat.format(new Date())+ " Custo Type NAME ="+ thisCusto.getTypeCustoName()+ " <==> "+ storedAttributeCustoForThisType.toString());
							System.out.flush();
						}
						
						if(true == VPMDataChecker._verbose_mode & VPMDataChecker.getTraceLevel() > 2){			
							if(true == storedAttributeCusto.containsKey(storedAttributeCustoForThisType.toString())){
								System.out.println("*** "+DCRule.simpleFormat.format(new Date())+ " already processed:"+storedAttributeCustoForThisType.toString());
								System.out.flush();
							}
						}
						if (true == storedAttributeCusto.containsKey(storedAttributeCustoForThisType.toString())) {
							continue;
						}
						// Put in Hashtable & display
						storedAttributeCusto.put(storedAttributeCustoForThisType.toString(), thisCusto);
						String mqlCmd = "";
						if (true == VPMDataChecker._verbose_mode & VPMDataChecker.getTraceLevel() > 1) {
							System.out.println("*** " + DCRule.simpleFormat.format(new Date()) + " processDetailReport:1: adminObjectKind=" + adminObjectKind);
							System.out.flush();
						}
						// ------------------------------------------------------------------------
						// Call MQL
						// ------------------------------------------------------------------------
						if (adminObjectKind == AdminObjectKind.TYPE) {

							mqlCmd = "print bus $1 select $2  dump $3 ";
						} else {

							mqlCmd = "print connection $1 select $2  dump $3 ";
						}
						if (true == VPMDataChecker.getVerboseMode() && VPMDataChecker.getTraceLevel() > 2) {
							System.out.println("mqlCmd =>" + mqlCmd.toString() + "<=");
							System.out.flush();
						}
						MQLCommand mql = new MQLCommand();
						mql.open(context);
						if (false == mql.executeCommand(context, mqlCmd, new String[] { physicalid,storedAttributeCustoForThisType.getM1Selectable(),PIPE_SEPARATOR })) {
							if (true == VPMDataChecker.getVerboseMode() && VPMDataChecker.getTraceLevel() > 2) {
								System.out.println("*** " + DCRule.simpleFormat.format(new Date()) + " false == mql.executeCommand(context, mqlCmd, pid, storedAttributeCustoForThisType.getM1Selectable()..... continue"
										);
								System.out.flush();
							}
							continue;
						} else {
							if (true == VPMDataChecker.getVerboseMode() && VPMDataChecker.getTraceLevel() > 2) {
								System.out.println("*** " + DCRule.simpleFormat.format(new Date()) + " executeCommand OK: " +mqlCmd +" $1=>"+ physicalid +"<= $2=>>"
												+ storedAttributeCustoForThisType.getM1Selectable() +"<<  \""+PIPE_SEPARATOR+"\" ");
								System.out.flush();
							}
						} 
						String rawResult = mql.getResult();
						String[] ids = rawResult.split("\\n");
						mql.close(context);
						if (true == VPMDataChecker.getVerboseMode() && VPMDataChecker.getTraceLevel() > 2) {
							System.out.println("*** " + DCRule.simpleFormat.format(new Date()) + " ids.length()=>" + ids.length + "<=");
							System.out.flush();
						}
						
						StringList mqlResult = new StringList();
						
						for (int i1 = 0; i1 < ids.length; i1++) {
							if (null != ids[i1]) {
								mqlResult.addElement(ids[i1]);
								if (true == VPMDataChecker._verbose_mode & VPMDataChecker.getTraceLevel() > 2) {
									System.out.println("ids[" + i1 + "]=" + ids[i1].toString());
									System.out.flush();
								}
							}
						}
						
						// due to possible multivalues
						if (null != mqlResult && mqlResult.size() > 0) {
							for (int i2 = 0; i2 < mqlResult.size(); i2++) {
								if (true == VPMDataChecker._verbose_mode & VPMDataChecker.getTraceLevel() > 2) {
									System.out.println("*** " + DCRule.simpleFormat.format(new Date()) + " processDetailReport:3: mqlResult.size() =" + mqlResult.size());
									System.out.flush();
								}
								// get the parameter value
								String attnameCustom = storedAttributeCustoForThisType.getM1Selectable();
								// get the current multi value
								String mqlResultValue = mqlResult.get(i2);
								if (null == mqlResultValue || mqlResultValue.isEmpty()) {
									mqlResultValue = "";
								}

											 StringBuffer currentXMLElement = new  StringBuffer();
												currentXMLElement.append(_XML_CUSTOM_ATT_NAME);
												currentXMLElement.append(attnameCustom);
											if (true == VPMDataChecker._verbose_mode & VPMDataChecker.getTraceLevel() > 3) {
													if (mqlResultValue != null && xmlNotCompat.matcher(mqlResultValue).find()) {
														
													System.out.println("*** " + DCRule.simpleFormat.format(new Date())+ " processDetailReport:attribute NAME=>" + attnameCustom + "<" + "  VALUE=>"
																+ mqlResultValue + "<  BINARYVALUE=>" + DCRule.traceXMLCompatibleString(mqlResultValue) + "<");
														System.out.flush();
													} else {
													System.out.println("*** " + DCRule.simpleFormat.format(new Date()) + " processDetailReport:attribute NAME=>" + attnameCustom + "<" + "  VALUE=>"
																+ DCRule.traceXMLCompatibleString(mqlResultValue) + "<");
													}
													System.out.flush();
												}
											// control characters are not allowed in XML: write them as a binary value
										    if((xmlNotCompat.matcher(mqlResultValue)).find()) {
										    	
										    	currentXMLElement.append(_XML_CUSTOM_ATT_BINARY_VALUE);

										    	currentXMLElement.append(DCRule.getXMLCompatibleString(mqlResultValue, attnameCustom));

												currentXMLElement.append(_XML_CUSTOM_ATT_END);
										       _writer.write(currentXMLElement.toString());
										       _writer.write(_XML_END_OF_LINE);

										        
										    }
										    else{
										          currentXMLElement.append(_XML_CUSTOM_ATT_VALUE);

											        // create the new element 
										        	currentXMLElement.append(DCRule.normalize(mqlResultValue));
																					// close the new element
										        	currentXMLElement.append( _XML_CUSTOM_ATT_END);  
										        // write it
												_writer.write(currentXMLElement.toString());
										        _writer.write(_XML_END_OF_LINE);
										    }
									}
								}
							else{
								String attnameCustom = storedAttributeCustoForThisType.getM1Selectable();
										String mqlResultValue = "";
										StringBuffer currentXMLElement = new  StringBuffer();
															currentXMLElement.append(_XML_CUSTOM_ATT_NAME);
															currentXMLElement.append(attnameCustom);
										            
										             currentXMLElement.append(_XML_CUSTOM_ATT_VALUE);
										             currentXMLElement.append(mqlResultValue);
										             currentXMLElement.append(_XML_CUSTOM_ATT_END);
										             	_writer.write(currentXMLElement.toString());
										             	_writer.write(_XML_END_OF_LINE);
							}
										
		
					}
				}
				_writer.write(_XML_CUSTOM_END_TAG);
				_writer.write(_XML_END_OF_LINE);				
				if(DCRule.getXMLCompatibleComment() != null && DCRule.getXMLCompatibleComment().length() > 0) {
										StringBuffer commentXMLElement = new  StringBuffer("\t<!--\n\t");
										commentXMLElement.append(DCRule.getXMLCompatibleComment());
										commentXMLElement.append("\n\t-->");
										_writer.write(commentXMLElement.toString());
										DCRule.setXMLCompatibleComment("");
				}
			}
		}
		else {
			if(physicalid.length() < 7){
				System.out.println("*** "+DCRule.simpleFormat.format(new Date())+ "processDetailReport: invalid physicalid length : "+physicalid.length()+" is minimum 7 .");
			}
			if((adminObjectKind == AdminObjectKind.UNDEFINED)){
				System.out.println("*** "+DCRule.simpleFormat.format(new Date())+ "processDetailReport: UNDEFINED adminObjectKind setting!");
			}
			System.out.flush();
		}	
	} catch (IOException e) {
		if (0 == VPMDataChecker.getGlobalRc()) {
			VPMDataChecker.setGlobalRc(20);
		}
		e.printStackTrace(System.err);
		throw new VPMDataCheckerException(e.getMessage());
	} catch (MatrixException m) {
		if (0 == VPMDataChecker.getGlobalRc()) {
			VPMDataChecker.setGlobalRc(23);
		}
		m.printStackTrace(System.err);
		throw new VPMDataCheckerException(m.getMessage());
	}
	return boolreturn;
}

 public static boolean copyFile(File inputFile, File outputFile) {

        try {

            FileInputStream fis = new FileInputStream(inputFile);
            try {

                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(outputFile);
                    byte[] buf = new byte[512 * 1024]; // 512k buffer;
                    int i = 0;
                    while ((i = fis.read(buf)) != -1) {
                        fos.write(buf, 0, i);
                    }
                } finally {	
                    if (fos != null) {
                        fos.close();
                    }
                }
            } finally {
                    fis.close();
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

	/**	detailReport
	 * @param context
	 * @param inputFileName   error report file, copied to a temporary working file and rewritten with the detail report
	 * @param outputFileStr  custom report file
	 * @throws VPMDataCheckerException 
	 */
 	public void detailReporting(Context context, String inputFileName,String outputFileStr) throws VPMDataCheckerException {
 		File inputFile_tmp = null;
 		try {

 			if (true == VPMDataChecker._verbose_mode && VPMDataChecker.getTraceLevel() >= 1) {
				System.out.println("*** " + DCRule.simpleFormat.format(new Date()) + " detailReporting 01: inputFileName is null. create temporary file.");
				System.out.println("detailReporting 01: outputFileName\t=>" + inputFileName + "<");
				System.out.println("detailReporting 01: customReportFile=>" + outputFileStr + "<");
				System.out.flush();
			}
            File inputFileName_tmp = new File(inputFileName);
             inputFile_tmp  = File.createTempFile("datachecker_work_file", ".tmp");
            if (true == copyFile(inputFileName_tmp, inputFile_tmp)) {
                String absPath = inputFile_tmp.getAbsolutePath();
                if (true == VPMDataChecker.getVerboseMode() && VPMDataChecker.getTraceLevel() > 2) {
                    System.out.println("*** " + DCRule.simpleFormat.format(new Date()) + " absPath =>>>"+absPath+"<<<");
                    System.out.flush();
                }
                detailReporting( context, absPath, inputFileName,outputFileStr);
            }
           
        } catch (IOException e) {
            if (0 == VPMDataChecker.getGlobalRc()) {
                VPMDataChecker.setGlobalRc(20);
            }
            e.printStackTrace(System.err);
            throw new VPMDataCheckerException(e.getMessage());
        } finally {
            inputFile_tmp.deleteOnExit();
        }
    }
 	
	/**	detailReport
	 * @param context
	 * @param inputFileName   specific input file which is temp file
	 * @param outputFileStr  real input file, rewritten with the detail report
	 * @param customReportFile  custom report file
	 * @throws VPMDataCheckerException 
	 */
	public void detailReporting(Context context, String inputFileName,String outputFileStr, String customReportFile) throws VPMDataCheckerException {

		if (true == VPMDataChecker._verbose_mode && VPMDataChecker.getTraceLevel() >= 2) {
			System.out.println("*** " + DCRule.simpleFormat.format(new Date()) + " detailReporting:  4 args entry");
			System.out.println("detailReporting:1: context ");
			System.out.println("detailReporting:1: inputFileName    =>" + inputFileName + "<");
			System.out.println("detailReporting:1: outputFileName\t=>" + outputFileStr + "<");
			System.out.println("detailReporting:1: customReportFile=>" + customReportFile + "<");
			System.out.flush();
		}
		boolean b_restore = false;
		try {
			
			_customReportReader = new BufferedReader(new InputStreamReader(new FileInputStream(customReportFile), "UTF8"));
// Reset globals
			if (null != _customRulesTypHashtab) {
				_customRulesTypHashtab.clear();
			}
			if (null != _customRulesRelHashtab) {
				_customRulesRelHashtab.clear();
			}
			
			Hashtable[] HashTabs = LoadCustomReportFile();
			_customRulesTypHashtab = HashTabs[0];
			_customRulesRelHashtab = HashTabs[1];

			
			if (null == _M1TypHierarchy) {
				_M1TypHierarchy = buildTypeHierarchy(context, "type");
			}
			if (null == _M1RelHierarchy) {
				_M1RelHierarchy = buildTypeHierarchy(context, "relationship");
			}
			// Setup _M1TypLineage
			if (_M1TypLineage == null) {
				_M1TypLineage = new HashMap<String, List<String>>();
				for (Iterator iterator = _M1TypHierarchy.keySet().iterator(); iterator.hasNext();) {
					String type = (String) iterator.next();
					_M1TypLineage.put(type, getLineage(_M1TypHierarchy, type));
				}
				if (true == VPMDataChecker._verbose_mode && VPMDataChecker.getTraceLevel() > 2) {
					System.out.println("*** " + DCRule.simpleFormat.format(new Date()) + " detailReporting:1: _M1TypLineage.size() =>" + _M1TypLineage.size() + "<");
					System.out.flush();
				}
			}
			// Setup _M1RelLineage
			if (_M1RelLineage == null) {
				_M1RelLineage = new HashMap<String, List<String>>();
				for (Iterator iterator = _M1RelHierarchy.keySet().iterator(); iterator.hasNext();) {
					String relation = (String) iterator.next();
					_M1RelLineage.put(relation, getLineage(_M1RelHierarchy, relation));
				}
				if (true == VPMDataChecker._verbose_mode && VPMDataChecker.getTraceLevel() > 2) {
					System.out.println("*** "+DCRule.simpleFormat.format(new Date())+ " detailReporting:1: _M1RelLineage.size() =>"+ _M1RelLineage.size()+ "<");
					System.out.flush();
				}
			}
			
			if (true == _customRulesTypHashtab.isEmpty() && true == _customRulesRelHashtab.isEmpty()) { 
				System.out.println("*** "+DCRule.simpleFormat.format(new Date())+" ***");
				System.out.println("######################################################################################");
				System.out.println("# WARNING: CustomReportFile not parsed properly! No Detail report will be generated. #");
				System.out.println("######################################################################################");
				System.out.flush();
			
				if (null != _customReportReader) {
					_customReportReader.close();
				}
				_customReportReader = null;
				return ;
			}
			
			if (true == VPMDataChecker._verbose_mode && VPMDataChecker.getTraceLevel() > 2) {
				System.out.println("detailReporting: _writer and _reader creation.");
				System.out.flush();
			}
			
				
			b_restore = true;
			_writer = new BufferedWriter(
					new OutputStreamWriter(new FileOutputStream(outputFileStr), "UTF8"));

			
			_reader = new BufferedReader(
					new InputStreamReader(new FileInputStream(inputFileName), "UTF8"));
			
			
			
			if (true == VPMDataChecker._verbose_mode  &&  VPMDataChecker.getTraceLevel() > 2) {
				System.out.println("*** " + DCRule.simpleFormat.format(new Date()) + " before loadErrorFileForCustomization");
				System.out.flush();
			}
			boolean b_return = loadErrorFileForCustomization(context);
			b_restore = !b_return;
			if (true == VPMDataChecker._verbose_mode &&  VPMDataChecker.getTraceLevel() > 2) {
				System.out.println("after  loadErrorFileForCustomization");
				System.out.flush();
			}
			if (true != b_return) {
				System.out.println("*** "+DCRule.simpleFormat.format(new Date())+" ***");
				System.out.println("###################################################");
				System.out.println("# WARNING: loadErrorFileForCustomization failed.  #");
				System.out.println("###################################################");
				System.out.flush();
			}
			

		} catch (IOException e) {
			if (0 == VPMDataChecker.getGlobalRc()) {
				VPMDataChecker.setGlobalRc(20);
			}
			e.printStackTrace(System.err);
			throw new VPMDataCheckerException(e.getMessage());
		} catch (MatrixException m) {
			if (0 == VPMDataChecker.getGlobalRc()) {
				VPMDataChecker.setGlobalRc(20);
			}
			m.printStackTrace(System.err);
			throw new VPMDataCheckerException(m.getMessage());
		} finally {
			try {
				if (null != _reader) {
					_reader.close();
				}
				_reader = null;

				if (null != _writer) {
					_writer.close();
				}
				_writer = null;
				// keep the original input content when the detail report is not complete
				if (true == b_restore) {
					copyFile(new File(inputFileName), new File(outputFileStr));
				}
	
				if (null != _customReportReader) {
					_customReportReader.close();
				}
				_customReportReader = null;
				
			} catch (IOException e) {
				if (0 == VPMDataChecker.getGlobalRc()) {
					VPMDataChecker.setGlobalRc(20);
				}
				e.printStackTrace(System.err);
				throw new VPMDataCheckerException(e.getMessage());
			}
			
		}
	}
	
	/**
	 * run.
	 * 
	 * @param context
	 *            : Matrix context
	 * @param fileName
	 *            : XML file name
	 * @param listOfRules
	 *            : ArrayList of rules to be applied by this correction tool
	 * @throws VPMDataCheckerException
	 */
	public void run(Context context, String fileName, ArrayList listOfRules) throws VPMDataCheckerException {
		// create the buffered reader
		try {
			_reader = new BufferedReader(new InputStreamReader(new FileInputStream(fileName), "UTF8"));

		} catch (IOException e) {
			if (0 == VPMDataChecker.getGlobalRc()) {
				VPMDataChecker.setGlobalRc(20);
			}
			e.printStackTrace(System.err);
			throw new VPMDataCheckerException(e.getMessage());
		}

		if (listOfRules.isEmpty()) {
			System.out.println("*** "+DCRule.simpleFormat.format(new Date())+" Empty list of rules");
			System.out.flush();
			if (0 == VPMDataChecker.getGlobalRc()) {
				VPMDataChecker.setGlobalRc(31);
			}
			throw new VPMDataCheckerException("Empty list of rules");
		}

		boolean is_error_list_empty = !loadErrorFile(context, listOfRules);
		if (is_error_list_empty) {
			System.out.println("*** "+DCRule.simpleFormat.format(new Date())+" Empty list of errors");
			System.out.flush();
			if (0 == VPMDataChecker.getGlobalRc()) {
				VPMDataChecker.setGlobalRc(0);
			}
			return;
		}
	}

	// staticclass : ErrorProcessor
	static class ErrorProcessor {

		private long nbPendingRelationships = 0;

		private DCRule oneRule = null;

		private ArrayList listOfRules = null;

		ErrorProcessor(ArrayList alist) {
			listOfRules = alist;
		}

		boolean haserror = false;

		boolean hasError() {
			return haserror;
		}

		void process(Context context, DCGroup oneGroupError) throws VPMDataCheckerException {

			if (true == VPMDataChecker.getVerboseMode() && VPMDataChecker.getTraceLevel() > 3) {
				System.out.println("*** " + DCRule.simpleFormat.format(new Date()) + " run: instanceof DCGroup oneGroupError.getName() =>" + oneGroupError.getName() + "<=");
				System.out.flush();
			}
			String ruleListToApply = DCRule.getRuleListToApply();
			if (ruleListToApply == null || ruleListToApply.equals("")) {
				System.getenv("DC_RULE_LIST");
			}

			for (Iterator i = listOfRules.iterator(); i.hasNext();) {
				oneRule = (DCRule) i.next();

				if (oneGroupError.getName().equals(oneRule.getErrorName())) {
					if (true == oneGroupError.start) {
						if (VPMDataChecker._verbose_mode == true) {
							System.out.println("*** "+DCRule.simpleFormat.format(new Date())+" startGroup for rule : <" + oneGroupError.getName() + ">");
							System.out.flush();
						}
						oneRule.startGroup(context, oneGroupError);
					} else {
						oneRule.endGroup(context, oneGroupError);
						if (VPMDataChecker._verbose_mode == true) {
							System.out.println("*** "+DCRule.simpleFormat.format(new Date())+" endGroup for rule : <" + oneGroupError.getName() + ">");
							System.out.flush();
						}
					}
				}

				try {
					if (context != null) {
						context.resume();
					}
				} catch (MatrixException m) {
					if (VPMDataChecker.getGlobalRc() == 0) {
						VPMDataChecker.setGlobalRc(35);
					}
					m.printStackTrace(System.err);
					throw new VPMDataCheckerException(m.getMessage());
				}

			}
		}

		void process(Context context, DCError oneError) throws VPMDataCheckerException {
			haserror = true;
			if (true == VPMDataChecker.getVerboseMode() && VPMDataChecker.getTraceLevel() > 3) {
				System.out.println("*** "+ DCRule.simpleFormat.format(new Date())+ " run: instanceof DCError oneError.physicalid=>"+ oneError.objectId + "<=");
				System.out.flush();
				if (null != oneError.type) {
					System.out.println("*** run: instanceof DCError oneError.type=>" + oneError.type + "<=");
					System.out.flush();
				} else {
					System.out.println("*** "+DCRule.simpleFormat.format(new Date())+" run: instanceof DCError oneError.type=>NULL<=");
					System.out.flush();
				}
				if (null != oneError.Name) {
					System.out.println("*** "+DCRule.simpleFormat.format(new Date())+" run: instanceof DCError oneError.Name=>" + oneError.Name + "<=");
					System.out.flush();
				} else {
					System.out.println("*** "+DCRule.simpleFormat.format(new Date())+" run: instanceof DCError oneError.Name=>NULL<=");
					System.out.flush();
				}
			}
			long localStartTime = 0;
			long localCurtTime = 0;
			String localElapsedTime = ""; 

			String ruleListToApply = DCRule.getRuleListToApply();
			if (ruleListToApply == null || ruleListToApply.equals("")) {
				System.getenv("DC_RULE_LIST");
			}
			Boolean isRuleFound = false;

			for (Iterator i = listOfRules.iterator(); i.hasNext();) {
				oneRule = (DCRule) i.next();

				if (oneError.Name.equals(oneRule.getErrorName())) {
					isRuleFound = true;
					if (true == VPMDataChecker.getVerboseMode() && VPMDataChecker.getTraceLevel() > 2) {
						System.out.println("*** "+DCRule.simpleFormat.format(new Date())+" Start correction for rule : <" + oneRule.getErrorName() + ">");
						System.out.flush();
					}

					localStartTime = System.currentTimeMillis();
					oneRule.fix(context, oneError);
					localCurtTime = System.currentTimeMillis();
					localElapsedTime = VPMDataChecker.millisToShortDHMS(localCurtTime - localStartTime);
					if (true == VPMDataChecker.getVerboseMode() && VPMDataChecker.getTraceLevel() > 2) {
						System.out.println("*** -maxtimetocorrect=>"+ VPMDataChecker.getMaxTimeToCorrect()/1000+ "< total elapsed time in seconds ="+ (localCurtTime - VPMDataChecker.getStartProcessTime())/1000 + "<<<<");
					}
					if ((VPMDataChecker.getMaxTimeToCorrect() != -1000) && ((localCurtTime - VPMDataChecker.getStartProcessTime()) > VPMDataChecker.getMaxTimeToCorrect())) {
						long localEllapsedTime = localCurtTime - VPMDataChecker.getStartProcessTime();
						System.out.println("*** -maxtimetocorrect=>"+ VPMDataChecker.getMaxTimeToCorrect()/1000+ "< total elapsed time in seconds ="+ localEllapsedTime/1000 + " ");
						VPMDataChecker.setMaxTimeReached();
					}
					DCRule.oneMoreErrorFound();
					System.out.println("*** DCRule.getNumberOfErrorFound="
							+ DCRule.getNumberOfErrorFound() + " End  correction for rule : <"+ oneRule.getErrorName() + "> Elapsed correction time = "
							+ localElapsedTime + " ");

					if (oneRule.getErrorName().equals("ERR_ORPHAN_INST")) {
						nbPendingRelationships++;
					}
					if (true == VPMDataChecker.getVerboseMode() && VPMDataChecker.getTraceLevel() > 2) {
						System.out.println("*** "+DCRule.simpleFormat.format(new Date())+" End  correction for rule : <"+ oneRule.getErrorName() + "> Elapsed correction time = "
								+ localElapsedTime + " ");
						System.out.flush();
					}
					
				}
				
				if (localStartTime != 0) {
					localElapsedTime = VPMDataChecker.millisToShortDHMS(System.currentTimeMillis() - localStartTime);
					System.out.println( "*** "+DCRule.simpleFormat.format(new Date())+" Elapsed time for error correction " + oneRule.getErrorName() + " equals : " + localElapsedTime + " .");
					System.out.flush();
				}

				try {
					if (context != null) {
						context.resume();
					}
				} catch (MatrixException m) {
					if (VPMDataChecker.getGlobalRc() == 0) {
						VPMDataChecker.setGlobalRc(35);
					}
					m.printStackTrace(System.err);
					throw new VPMDataCheckerException(m.getMessage());
				}

				if (true == VPMDataChecker.getMaxTimeReached() || (VPMDataChecker.getMaxErrorToCorrect() > 0 && (DCRule.getNumberOfErrorFound() >= VPMDataChecker.getMaxErrorToCorrect())) || isRuleFound == true) {
					break;
				}
			}
		}

		void dumpStat() {
			if (0 < nbPendingRelationships) {
				System.out.println("*** " + nbPendingRelationships+ " Pending relationships have been found but not corrected.");
				System.out.println("*** In order to suppress them, please run the \"correct vault\" command.");
				System.out.println("*** The \"correct vault\" command need to be executed by an administrator.");
				System.out.println("*** The database must not be used by someone else during the fix operation.");
				System.out.flush();
			}
		}
	}// staticclass : ErrorProcessor
	private class LoadCustomReportFileHandler extends DefaultHandler2 {

		public Hashtable _typHashTab = null;
		public Hashtable _relHashTab = null;
		private String _vplmType = null;
		private AdminObjectKind _AdminObjectKind = AdminObjectKind.UNDEFINED;
		private String _attNameValue = null;
		private StringBuffer _buf = new StringBuffer();
		private DCCorrectEngine.TypeCusto _custoType = new DCCorrectEngine.TypeCusto();

		public LoadCustomReportFileHandler(Hashtable statTypHashTab,Hashtable statRelHashTab) {
			_typHashTab = statTypHashTab;
			_relHashTab = statRelHashTab;
		}
			
		public void characters(char[] ch, int start, int length) {
			_buf.append(ch, start, length);
		}

		/**
		 * startElement.
		 *
		 * @param uri
		 * @param localName
		 * @param qName
		 * @param attributes
		 */
		public void startElement(String uri, String localName, String qName, Attributes attributes) {

			if (qName.equalsIgnoreCase("TYPE")) {
				_vplmType = attributes.getValue("NAME");
				if ((null != _vplmType && _vplmType.length() > 0)) {
					_vplmType = _vplmType.trim();
				}
				_AdminObjectKind = AdminObjectKind.TYPE;
			} else if (qName.equalsIgnoreCase("REL")) {
				_vplmType = attributes.getValue("NAME");
				if ((null != _vplmType && _vplmType.length() > 0)) {
					_vplmType = _vplmType.trim();
				}
				_AdminObjectKind = AdminObjectKind.RELATIONSHIP;
			} else if (qName.equalsIgnoreCase("ATTRIBUTE")) {

				String nsp = attributes.getValue("NAMESPACE");
				if (null != nsp && nsp.length() > 0) {
					System.out.println("Warning: NAMESPACE is a deprecated keyword.");
				}
				_attNameValue = attributes.getValue("NAME").trim();
			}
		}

		/**
		 * endElement.
		 *
		 * @param uri
		 * @param localName
		 * @param qName
		 */
		public void endElement(String uri, String localName, String qName) {
			if (qName.equalsIgnoreCase("ATTRIBUTE")) {
				Hashtable typToUse = _AdminObjectKind == AdminObjectKind.TYPE ? _typHashTab : _relHashTab;
				// find or create Type custo
				if (false == typToUse.containsKey(_vplmType.trim())) {
					_custoType = new TypeCusto(_vplmType.trim());
				} else {
					_custoType = (TypeCusto) typToUse.get(_vplmType.trim());
				}

				AttributeCusto attCusto = new AttributeCusto();
				attCusto.setM1Selectable(_attNameValue.trim());

				
				boolean b_AddCustomReport = true;
				if (null != _attNameValue && _attNameValue.trim().length() > 0) {
					attCusto.setAttName(_attNameValue.trim());
				} else {
					b_AddCustomReport = false;
				}

				if (true == b_AddCustomReport) {
					if (null != _vplmType && _vplmType.trim().length() > 0) {

						if ( _AdminObjectKind == AdminObjectKind.UNDEFINED) {
							b_AddCustomReport = false;
						}

					} else {
						b_AddCustomReport = false;
					}
				}
				if (true == b_AddCustomReport) {

					_custoType.addAttrCusto(attCusto);
					typToUse.put(_vplmType, _custoType);
				}
			}
		}
	}

	static Character pendingChar = null;

	static int codePoint = -1;

	private class LoadErrorFileHandler extends DefaultHandler2 {
		// local attributes
		private String _name = null;
		private String _expectedValue = null;
		private StringList _filesName = null;
		private String _plmid = null;
		private String _objectId = null;
		private AdminObjectKind _adminobjectKind = AdminObjectKind.UNDEFINED;
		private String _value = null;
		private String _vplmType = null;
		private String _vplmAttribute = null;
		private String _binValAttName = null;
		private String _new_sd_value = null;
		private String _sd_to_delete = null;
		private String _file_to_delete = null;
		private StringBuffer _bufVal = new StringBuffer();
		private StringList _multiValList = null;
		private boolean isInMultival = false;
		private boolean isInVal = false;
		private boolean isInGroupDef = false;
		private boolean isInErrorDef = false;
		private boolean isGroupNotified = false;
		private String valName = null;
		private String groupRuleName = null;
		private Hashtable<String, String> hashValues = null;
		private Hashtable _custom = null; // a <CUSTOM_ERROR> block: its attributes, then each <CUSTOM_INFORMATION> by info_type
		private Map<String, String> _customInfo = null;
		private ErrorProcessor errorProcessor = null;
		private DCGroup currentGroupStart = null;
		private DCGroup currentGroupEnd = null;
		private Context context = null;
		// constructor : context and errorProcessor initialization
		public LoadErrorFileHandler(Context context, ErrorProcessor errorProcessor) {
			_filesName = new StringList();
			_multiValList = new StringList();
			this.errorProcessor = errorProcessor;
			this.context = context;
		}

		/**
		 * characters.
		 *
		 * @param ch
		 * @param start
		 * @param length
		 */
		public void characters(char[] ch, int start, int length) {
			if (isInMultival || isInVal) {
				_bufVal.append(ch, start, length);
			}
		}

		/**
		 * startElement.
		 *
		 * @param uri
		 * @param localName
		 * @param qName
		 * @param attributes
		 */
		public void startElement(String uri, String localName, String qName, Attributes attributes) {
			if(true == VPMDataChecker.getMaxTimeReached() ) {
				// do nothing
				return;
			}
			if ((VPMDataChecker.getMaxErrorToCorrect() > 0) && (DCRule.getNumberOfErrorFound() >= VPMDataChecker.getMaxErrorToCorrect())) {
				// do nothing
				return;
			}
			
			try {
				isInMultival = false;
				isInVal = false;
				valName = null;

				// handle ERROR def :
				if (qName.equals("ERROR")) {

					if (true == VPMDataChecker.getVerboseMode() && VPMDataChecker.getTraceLevel() > 2) {
						for (int i = 0; i < attributes.getLength(); i++) {
							System.out.println("*** "+DCRule.simpleFormat.format(new Date())+" startElement: ERROR ATT NAME: =>" + attributes.getQName(i)+ "<= Value=>" + attributes.getValue(i) + "<=");
						}
					}

					for (int i = 0; i < attributes.getLength(); i++) {
						if (attributes.getQName(i).startsWith("BINARYVALUEOF_")) {
							_binValAttName = attributes.getQName(i).substring("BINARYVALUEOF_".length());
							if (true == VPMDataChecker.getVerboseMode()) {
								System.out.println("*** "+DCRule.simpleFormat.format(new Date())+" startElement: _binValAttName: =>" + _binValAttName+ "<= Value=>" + attributes.getValue(i) + "<=");
								
							}
						}
					}
					isInErrorDef = true;
					
					_expectedValue = "";
					_multiValList.clear();
					_filesName.clear();

					// then retrieve attributes value :
					_name = attributes.getValue("NAME");
					_plmid = attributes.getValue("PLMID");
					_objectId = attributes.getValue("OBJECTID");
					_expectedValue = attributes.getValue("ExpectedValue");
					_value = attributes.getValue("VALUE");
					_vplmType = attributes.getValue("TYPE");
					_vplmAttribute = attributes.getValue("ATTRIBUTE");
					_new_sd_value = attributes.getValue("NEW_SD_VALUE");
					_sd_to_delete = attributes.getValue("SD_TO_DELETE");
					_file_to_delete = attributes.getValue("FILE_TO_DELETE");
					
					if ("TYPE".equals(attributes.getValue("ADMINOBJECTKIND"))) {
						_adminobjectKind = AdminObjectKind.TYPE;
					} else if ("RELATIONSHIP".equals(attributes.getValue("ADMINOBJECTKIND"))) {
						_adminobjectKind = AdminObjectKind.RELATIONSHIP;
					} else if ("PATH".equals(attributes.getValue("ADMINOBJECTKIND"))) {
						_adminobjectKind = AdminObjectKind.PATH;
					} else if ("SET".equals(attributes.getValue("ADMINOBJECTKIND"))) {
						_adminobjectKind = AdminObjectKind.SET;
					} else if ("UNDEFINED".equals(attributes.getValue("ADMINOBJECTKIND"))) {
						_adminobjectKind = AdminObjectKind.UNDEFINED;
					} else if ((null != attributes.getValue("ADMINOBJECTKIND")) && (false == attributes.getValue("ADMINOBJECTKIND").isEmpty())){
						System.out.println("*** "+DCRule.simpleFormat.format(new Date())+" startElement: Value of \"ADMINOBJECTKIND\" =>" + attributes.getValue("ADMINOBJECTKIND")+ " is invalid for <ERROR NAME=\""+ _name + "\">");
						System.out.flush();
					}
					// Notify new group to group objects :
					if (isInGroupDef && !isGroupNotified) {

						currentGroupStart = new DCGroup(groupRuleName, hashValues, true);
						errorProcessor.process(context, currentGroupStart);
						currentGroupEnd = new DCGroup(groupRuleName, hashValues, false);
						isGroupNotified = true;
					}
					// and reinitialize it after if group mode enabled :
					hashValues = new Hashtable<String, String>();
					System.out.flush();
				} else if (qName.equals("GROUP")) {

					// handle GROUP def :
					isInGroupDef = true;
					isGroupNotified = false;
					if (true == VPMDataChecker.getVerboseMode() && VPMDataChecker.getTraceLevel() > 2) {
						for (int i = 0; i < attributes.getLength(); i++) {

							System.out.println("*** "+DCRule.simpleFormat.format(new Date())+" startElement: GROUP ATT NAME=>" + attributes.getQName(i)+ "<= Value=>" + attributes.getValue(i) + "<=");
							System.out.flush();
						}
					}
					hashValues = new Hashtable<String, String>();
					System.out.flush();
					groupRuleName = attributes.getValue("NAME");
				} else if (qName.equals("FILENOTFOUND")) {
					String filename = attributes.getValue("NAME");
					_filesName.addElement(filename);
				} else if (qName.equals("VAL")) {

					_bufVal.setLength(0); // reset the buffer
					isInVal = true;
					valName = attributes.getValue("NAME");
					if (true == VPMDataChecker.getVerboseMode() && VPMDataChecker.getTraceLevel() > 2) {
						for (int i = 0; i < attributes.getLength(); i++) {

							System.out.println("*** "+DCRule.simpleFormat.format(new Date())+" startElement: VAL: NAME=>" + attributes.getQName(i)+ "<= Value=>" + attributes.getValue(i) + "<=");
							System.out.flush();
						}

					}
				}
				else if (qName.equals("BINVAL")) {

					_bufVal.setLength(0); // reset the buffer
					isInVal = true;
					valName = "BINVAL_" + attributes.getValue("NAME");

				} else if (qName.equals("MULTIVALUE")) {
					_bufVal.setLength(0); // reset the buffer
					isInMultival = true;
					String rankvalue = attributes.getValue("RANK_VALUE");
					_multiValList.addElement(rankvalue);
				} else if (qName.equals("CUSTOM_ERROR")) {
					_custom = new Hashtable();
					_custom.put(qName, _customInfo = new HashMap<String, String>());
				} else if (qName.equals("CUSTOM_INFORMATION")) {
					_custom.put(attributes.getValue("info_type"), _customInfo = new HashMap<String, String>());
				}
				if (qName.equals("CUSTOM_ERROR") || qName.equals("CUSTOM_DETAIL")) {
					for (int i = 0; i < attributes.getLength(); i++) _customInfo.put(attributes.getQName(i), attributes.getValue(i));
				}

				System.out.flush();
			} catch (VPMDataCheckerException e) {
				// SAX callbacks cannot throw checked exceptions: wrap it
				throw new VPMDataCheckerRuntimeException(e);
			}
				
			finally {
				boolean b_StopReached = false;
				if(true == VPMDataChecker.getMaxTimeReached() ) {
					b_StopReached = true;
				}
				if ((VPMDataChecker.getMaxErrorToCorrect() > 0) && (DCRule.getNumberOfErrorFound() >= VPMDataChecker.getMaxErrorToCorrect())) {
					b_StopReached = true;
				}	
				if(true == b_StopReached) {
					System.out.println("##### getMaxTimeReached="+VPMDataChecker.getMaxTimeReached()+" DCRule.getNumberOfErrorFound()="+DCRule.getNumberOfErrorFound());
					return;
				}
			}	
		}

		/**
		 * endElement.
		 *
		 * @param uri
		 * @param localName
		 * @param qName
		 */
		public void endElement(String uri, String localName, String qName) {
			if(true == VPMDataChecker.getMaxTimeReached() ) {
				// do nothing
				return;
			}
			
			if ((VPMDataChecker.getMaxErrorToCorrect() > 0) && (DCRule.getNumberOfErrorFound() >= VPMDataChecker.getMaxErrorToCorrect())) {
				// do nothing
				return;
			}

			try {
				Hashtable hashError = new Hashtable();

				if (qName.equals("ERROR")) { // if error is terminated

					boolean validPLMID = ((null != _plmid) && (0 < _plmid.length()));
					boolean validPhysicalID =	(_objectId != null)	&& (7 <= _objectId.length()) && (_vplmType != null) && (0 < _vplmType.length());

					if ((null != _name) && (0 < _name.length()) && (validPLMID || validPhysicalID)) {// check
																										// name
																										// and
																										// id
																										// presence
						if (_name != null && 0 == _name.compareTo("ERR_SDV6_CLEANER") && _vplmType != null && _vplmType.length() > 0 && _vplmAttribute != null
								&& _vplmAttribute.length() > 0) {

							hashError.clear(); // reset hashError
							hashError.put("TYPE", _vplmType);
							hashError.put("ATTRIBUTE", _vplmAttribute);
							if (null != _new_sd_value) hashError.put("NEW_SD_VALUE", _new_sd_value);


							DCError dcerror = null;
							if (validPLMID) {
								dcerror = new DCError(_name, _plmid, hashError);
							} else {
								dcerror = new DCError(_name, _objectId,_vplmType, _adminobjectKind, hashError);
							}

							if (true == VPMDataChecker.getVerboseMode() && VPMDataChecker.getTraceLevel() > 2) {
								System.out.println("*** "+DCRule.simpleFormat.format(new Date())+" endElement TYPE ATTRIBUTE NEW_SD_VALUE validPLMID =" + validPLMID);
								System.out.flush();
							}
							// Fix error now :
							errorProcessor.process(context, dcerror);

						} else if (_vplmType != null && _vplmType.length() > 0 && _value != null && _value.length() > 0) {
							hashError.clear(); // reset hashError
							hashError.put("TYPE", _vplmType);
							if (null != _vplmAttribute) hashError.put("ATTRIBUTE", _vplmAttribute);
							hashError.put("VALUE", _value);

							DCError dcerror = null;
							if (validPLMID) {
								dcerror = new DCError(_name, _plmid,hashError);
							} else {
								dcerror = new DCError(_name, _objectId, _vplmType, _adminobjectKind, hashError);
							}
							if (true == VPMDataChecker.getVerboseMode() && VPMDataChecker.getTraceLevel() > 2) {
								System.out.println("*** "+DCRule.simpleFormat.format(new Date())+" endElement TYPE ATTRIBUTE VALUE validPLMID =" + validPLMID);
								System.out.flush();
							}
							errorProcessor.process(context, dcerror);
						} else {
							hashError.clear(); // reset hashError
							if (null != _expectedValue) {
								if (false == _expectedValue.isEmpty()) {
									hashError.put("ExpectedValue", _expectedValue);
									if (true == VPMDataChecker.getVerboseMode() && VPMDataChecker.getTraceLevel() > 2) {
										System.out.println("*** "+DCRule.simpleFormat.format(new Date())+" Endelement hashtab.put _expectedValue=>" + _expectedValue+ "<=");
										System.out.flush();
									}
								}
							}
							if (null != _vplmAttribute	&& false == _vplmAttribute.isEmpty()) {
								hashError.put("ATTRIBUTE", _vplmAttribute);
								// the <MULTIVALUE RANK_VALUE=> rank,value pairs go to the rule as RANKED_ATTRIBUTES
								if (false == _multiValList.isEmpty()) { hashError.put("TYPE", _vplmType); hashError.put("RANKED_ATTRIBUTES", _multiValList); } else
								if (null != _value) hashError.put("VALUE", _value);
								if (true == VPMDataChecker.getVerboseMode() && VPMDataChecker.getTraceLevel() > 2) {
									System.out
											.println("*** "+DCRule.simpleFormat.format(new Date())+" Endelement hashtab.put ATTRIBUTE=>"
													+ _vplmAttribute + "<=>"
													+ _value + "<=");
									System.out.flush();
								}
							} else {
								if (false == hashValues.isEmpty()) {
									hashError = hashValues; // insert the
															// hashValue in the
															// HashError to
															// process
								}
							}

							if (true == VPMDataChecker.getVerboseMode() && VPMDataChecker.getTraceLevel() > 2) {
								System.out
										.println("*** "+DCRule.simpleFormat.format(new Date())+" endElement else part validPLMID ="
												+ validPLMID);
								System.out.flush();
							}
							DCError dcerror = null;
							if (validPLMID) {
								dcerror = new DCError(_name, _plmid, hashError);
							} else {
								dcerror = new DCError(_name, _objectId, _vplmType, _adminobjectKind, hashError);
							}

							// Fix error now :
							errorProcessor.process(context, dcerror);
						}

						// put GROUP attribute value in element, if any :
						String param;
						String value;
						for (Iterator i = hashValues.keySet().iterator(); i.hasNext();) {
							param = (String) i.next(); // get the ith value
														// for this group ==>
														// and its corresponding
														// parameter
							value = hashValues.get(param);
							hashError.put(param, value);
						}
					}
					isInErrorDef = false;

				} else if (qName.equals("CUSTOM_ERROR")) {
					Map<String, String> custom = (Map<String, String>) _custom.get(qName);
					errorProcessor.process(context, new DCError(custom.get("NAME"), custom.get("physicalid"), custom.get("vplmtype"), AdminObjectKind.TYPE, _custom));
				} else if ((qName.equals("MULTIVALUE"))) {
					_multiValList.addElement(_bufVal.toString());
					isInMultival = false;
				}

				else if ((qName.equals("VAL"))) {
					String attrValue = _bufVal.toString();
					hashValues.put(valName, attrValue);
					if ((true == VPMDataChecker.getVerboseMode()) && (VPMDataChecker.getTraceLevel() > 2)) {
						System.out.println("*** "+DCRule.simpleFormat.format(new Date())+" endElement VAL  valName=" + valName + "<= attrValue =>" + attrValue);
						System.out.flush();
					}
				}// end of VAL

				else if ((qName.equals("BINVAL"))) {
					String attrBinValue = _bufVal.toString();
					if (true == VPMDataChecker.getVerboseMode() && VPMDataChecker.getTraceLevel() > 2) {
						System.out.println("*** "+DCRule.simpleFormat.format(new Date())+" endElement BINVAL  valName=" + valName
								+ "<= binary value =>" + attrBinValue + "<==");
						System.out.flush();
					}
					hashValues.put(valName, attrBinValue);
				}// end of BINVAL

				else if (qName.equals("GROUP")) {
					if (isInGroupDef && !isGroupNotified) {
						currentGroupStart = new DCGroup(groupRuleName,hashValues, true);
						errorProcessor.process(context, currentGroupStart);
						isGroupNotified = true;
						currentGroupEnd = new DCGroup(groupRuleName, hashValues,false);
					}
					errorProcessor.process(context, currentGroupEnd);

					isInGroupDef = false;
				}

			} catch (VPMDataCheckerException e) {
				throw new VPMDataCheckerRuntimeException(e);
			}
					finally {
						boolean b_StopReached = false;
						if(true == VPMDataChecker.getMaxTimeReached() ) {
							b_StopReached = true;
						}
						if ((VPMDataChecker.getMaxErrorToCorrect() > 0) && (DCRule.getNumberOfErrorFound() >= VPMDataChecker.getMaxErrorToCorrect())) {
							b_StopReached = true;
						}	
						if(true == b_StopReached) {
							System.out.println("##### getMaxTimeReached="+VPMDataChecker.getMaxTimeReached()+" DCRule.getNumberOfErrorFound()="+DCRule.getNumberOfErrorFound());
							return;
						}
					}	

		}
	}

	private class loadErrorFileForCustomizationHandler extends
			DefaultHandler2 {

		private StringBuffer _charBuf = new StringBuffer();
		private StringBuffer _commBuf = new StringBuffer();
		private String _plmidError = null;
		private String _typeError = null;
		private String _adminObjKindError = null; 
		private String _objectidError = null;
		private boolean _firstOpenCustom = false;

		private final Context context;

		public loadErrorFileForCustomizationHandler(
				Context context) {
			this.context = context;
		}

		private void flushCommBuf(){
			try {
				if (_commBuf.length() > 0) {				
					_writer.write("<!--");
					_writer.write(_commBuf.toString());
					_writer.write("-->");
					_commBuf.setLength(0);
				}
			} catch (IOException e) {
				if (0 == VPMDataChecker.getGlobalRc()) {
					VPMDataChecker.setGlobalRc(20);
				}
				e.printStackTrace(System.err);
				throw new VPMDataCheckerRuntimeException(e.getMessage());
			}
		}
		private void flushCharBuf(){
			try {
				if (_charBuf.length() > 0) {
					_writer.write(DCRule.normalize(_charBuf.toString()));
				    _charBuf.setLength(0);
				}
			} catch (IOException e) {
				if (0 == VPMDataChecker.getGlobalRc()) {
					VPMDataChecker.setGlobalRc(20);
				}
				e.printStackTrace(System.err);
				throw new VPMDataCheckerRuntimeException(e.getMessage());
			}
		}
		
		public void comment(char[] ch, int start,
				int length) throws SAXException {
				flushCharBuf();
				_commBuf.append(ch,start,length);
		}
		
		public void characters(char[] ch, int start, int length) {
			flushCommBuf();
			_charBuf.append(ch, start, length);
		}
		public void startElement(String uri, String localName, String qName,Attributes attributes) {

			try {
				if (true == VPMDataChecker.getVerboseMode() && VPMDataChecker.getTraceLevel() > 3) {
					_writer.write("\n<!--  startElement : _firstOpenCustom>"+ _firstOpenCustom+ "< -->");
					_writer.write("\n<!--  startElement : " + qName + " -->");
					_writer.flush();
				}

				if (qName.equals("CUSTOM") && (_firstOpenCustom == false)) {

					_firstOpenCustom = true;
					_charBuf.setLength(0);
					flushCommBuf();
					return;
				} else if (_firstOpenCustom == true) {
					if (true == VPMDataChecker.getVerboseMode() && VPMDataChecker.getTraceLevel() > 3) {
						_writer.write("\n<!--  startElement : _firstOpenCustom = true ");
					}
					return;
				}
						
				if (true == VPMDataChecker.getVerboseMode() && VPMDataChecker.getTraceLevel() > 3) {
					_writer.write("\n<!--  startElement : flushes  -->");
					_writer.flush();
				}
				flushCharBuf();
				flushCommBuf();
				if (_firstOpenCustom == false) {
					
					// keep the error ids for the detail report written at its end
					if (qName.equals("ERROR")) {
						_plmidError = attributes.getValue("PLMID");
						_typeError = attributes.getValue("TYPE");
						_adminObjKindError = attributes.getValue("ADMINOBJECTKIND");
						_objectidError = attributes.getValue("OBJECTID");
					}

					_writer.write("<" + qName);					
					for (int i = 0; i < attributes.getLength(); i++) {						
						_writer.write("\t");
						_writer.write(attributes.getQName(i));
						_writer.write("=\"");
						_writer.write(DCRule.normalize(attributes.getValue(i)));
						_writer.write("\"");
					}				    
					_writer.write(">");					
				}					  
			} catch (IOException e) {
				if (0 == VPMDataChecker.getGlobalRc()) {
					VPMDataChecker.setGlobalRc(20);
				}
				e.printStackTrace(System.err);
				throw new VPMDataCheckerRuntimeException(e.getMessage());
			}

		}

		public void endElement(String uri, String localName, String qName) {

			try {
				if (true == VPMDataChecker.getVerboseMode() && VPMDataChecker.getTraceLevel() > 3) {
					_writer.write("\n<!--  endElement : _firstOpenCustom>"+ _firstOpenCustom+ "< -->");
					_writer.write("\n<!--  endElement : " + qName + " -->");					
					_writer.flush();
				}
				if (qName.equals("CUSTOM")&& (_firstOpenCustom == true)) {
					_firstOpenCustom = false; // => remove </CUSTOM> and all
												// after until we go back again
												// for
												// each endElement
					_charBuf.setLength(0);
					_commBuf.setLength(0);
					
					
					return;
				} else if (_firstOpenCustom == true) {
					return;
				}

				if (true == VPMDataChecker.getVerboseMode() && VPMDataChecker.getTraceLevel() > 3) {
					_writer.write("\n<!--   endElement : flushes  -->");
					_writer.flush();
				}
				flushCharBuf();
				flushCommBuf();
				
				// End closing balise
				if (qName.equals("ERROR")) {
					String fileName = "NOFILE";

					if (true == VPMDataChecker.getVerboseMode() && VPMDataChecker.getTraceLevel() > 2) {
						if (null != _plmidError) {
							System.out.println("*** "+DCRule.simpleFormat.format(new Date())+" endElement:ERROR: _plmidError=>" + _plmidError+ "<");
						}
						if (null != _typeError) {
							System.out.println("*** "+DCRule.simpleFormat.format(new Date())+" endElement:ERROR: _typeError=>" + _typeError+ "<");
						}
						if (null != _adminObjKindError) {
							System.out.println("*** "+DCRule.simpleFormat.format(new Date())+" endElement:ERROR: _adminObjKindError=>" + _adminObjKindError+ "<"); 
						}
						if (null != _objectidError) {
							System.out.println("*** "+DCRule.simpleFormat.format(new Date())+" endElement:ERROR: _objectidError=>" + _objectidError+ "<"); 
						}
						System.out.flush();
					}
					processDetailReport(context, _plmidError, _typeError,_objectidError,_adminObjKindError, fileName);
					// reininitialize
					_plmidError = null;
					_typeError = null;
					_adminObjKindError = null;
					_objectidError = null;
				}
				// write </balise>
				_writer.write("</" + qName + ">");
			} catch (IOException e) {
				if (0 == VPMDataChecker.getGlobalRc()) {
					VPMDataChecker.setGlobalRc(20);
				}
				e.printStackTrace(System.err);
				throw new VPMDataCheckerRuntimeException(e.getMessage());
			} catch (VPMDataCheckerException e) {
				if (0 == VPMDataChecker.getGlobalRc()) {
					VPMDataChecker.setGlobalRc(20);
				}
				e.printStackTrace(System.err);
				throw new VPMDataCheckerRuntimeException(e.getMessage());
			}
		}
				
		public void startDocument() {

			try {
				_writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>"
						+ "\n");
			} catch (IOException e) {
				if (0 == VPMDataChecker.getGlobalRc()) {
					VPMDataChecker.setGlobalRc(20);
				}
				e.printStackTrace(System.err);
				throw new VPMDataCheckerRuntimeException(e.getMessage());
			}
		}

		public void endDocument() {
			flushCharBuf();
			flushCommBuf();
		}

	}

	public class TypeCusto {

		private String _typeName = null;
		private LinkedHashSet<AttributeCusto> _HSattributes = new LinkedHashSet<AttributeCusto>();

		protected String getTypeCustoName() {
			return _typeName;
		}

		protected void printSelectablesByCustoType(String type) {
			AttributeCusto thisAttCusto = null;
			Iterator i = _HSattributes.iterator();

			while (i.hasNext()) {
				thisAttCusto = (AttributeCusto) i.next();
				if (getTypeCustoName().equals(type)) {
					System.out.println("*** "+DCRule.simpleFormat.format(new Date())+" printSelectablesByCustoType: Type NAME ="
							+ getTypeCustoName() + " <==> " + thisAttCusto);
					System.out.flush();
				}
			}

		}

		protected void addAttrCusto(AttributeCusto thisAttCusto) {

			_HSattributes.add(thisAttCusto);
		}

		/**
		 * Get attribute list by Type
		 * 
		 * @return LinkedHashSet<AttributeCusto>
		 */
		protected LinkedHashSet<AttributeCusto> getHSAttrCusto() {
			return _HSattributes;
		}

		 @SuppressWarnings("unused")
		private TypeCusto() {
			
		}

		private TypeCusto( String typeName) {
			_typeName = typeName;
		}
	}

	public class AttributeCusto {
		private String _attName;

		private String _m1Selectable;

		protected String getAttName() {
			return _attName;
		}

		protected String getM1Selectable() {
			return _m1Selectable;
		}

		protected void setAttName(String p_name) {
			_attName = p_name;
		}

		protected void setM1Selectable(String p_value) {
			_m1Selectable = p_value;
		}

		public String toString() {
			return "AttributeCusto{" + "attName=" + _attName
					+ ",m1Selectable=" + _m1Selectable + '}';
		}

		public boolean equals(Object p_obj) {
			if (!(p_obj instanceof AttributeCusto))
				return false;

			AttributeCusto l_attCusto = (AttributeCusto) p_obj;

			return this._attName.equals(l_attCusto._attName)
					&& this._m1Selectable.equals(l_attCusto._m1Selectable);
		}

		public int hashCode() {
			return this._attName.hashCode() + this._m1Selectable.hashCode();

		}
		 @SuppressWarnings("unused")
		private AttributeCusto() {
			// nothing to do hide constructor
		}

		/**
		 * Constructor of an AttributeCusto
		 * 
		 * @param attName
		 * @param m1Selectable
		 */
		private AttributeCusto( String attName, String m1Selectable) {
			_attName = attName;
			_m1Selectable = m1Selectable;
		}

	}

	/**
	 * Build M1 type hierarchy
	 * 
	 * @param kind
	 *            the value can be (type|relationship|..)
	 * @return map of each M1 type name to its parent type name
	 */
	private static Map<String, String> buildTypeHierarchy(Context context, String kind) throws MatrixException {
		Map<String, String> hierarchy = new HashMap<String, String>();
		MQLCommand mql = new MQLCommand();
		mql.open(context);

		boolean  executeCommand =mql.executeCommand(context, "list $1 $2 " + "select $3 $4 dump $5",new String[]{kind, "*", "name", "derived", "|"});
		if (executeCommand && mql.getError().length() == 0) {
			String rawResult = mql.getResult();
			
			BufferedReader rd = new BufferedReader(new StringReader(rawResult.trim()));
			try {
				String temp;
				while (null != (temp = rd.readLine())) {
					// --> Contains |
					StringTokenizer st = new StringTokenizer(temp, "|");
					if (st.countTokens() > 1) {
						String childName = st.nextToken().trim();
						String parentName = st.nextToken().trim();
						if (true == VPMDataChecker.getVerboseMode() && VPMDataChecker.getTraceLevel() > 3) {
							System.out.println("*** "+DCRule.simpleFormat.format(new Date())+" buildTypeHierarchy: (" + kind + ") typeName ="+ childName + " parentName=" + parentName);
							System.out.flush();
						}
						hierarchy.put(childName, parentName);
					} else if (st.countTokens() == 1) {
						// No parent
						String typeName = st.nextToken().trim();
						if (true == VPMDataChecker.getVerboseMode() && VPMDataChecker.getTraceLevel() > 3) {
							System.out.println("*** "+DCRule.simpleFormat.format(new Date())+" buildTypeHierarchy: (" + kind + ") typeName ="+ typeName + " with NO parentName");
							System.out.flush();
						}
						hierarchy.put(typeName, null);
					}
				}

				System.out.flush();

			} catch (IOException e) {
				throw new MatrixException(e.getMessage());
			} finally {
				mql.close(context);
			}

		} else {
			if (0 == VPMDataChecker.getGlobalRc()) {
				VPMDataChecker.setGlobalRc(79);
			}
			System.out.println("*** "+DCRule.simpleFormat.format(new Date())+" list " + kind
					+ " * select name derived dump | ;  has FAILED");
			System.out.flush();
			mql.close(context);
			throw new MatrixException(mql.getError().trim());

		}
		return hierarchy;
	}

	/**
	 * Return the list of a type lineage
	 * 
	 * @param hierarchy
	 *            the value can be (typeHierarchy|relationshipHierarchy|..)
	 * @param type
	 *            the type whose lineage is wanted
	 * @return the list, from the top type down to the given type
	 */
	private static List<String> getLineage(final Map<String, String> hierarchy, final String type) {
		String tmp = type;
		List<String> lineage = new ArrayList<String>();
		// STOP CONDITION : null vs top
		while (tmp != null) { // by construction adding (relation,null)
			if (true == VPMDataChecker.getVerboseMode() && VPMDataChecker.getTraceLevel() > 3) {
				System.out.println("*** "+DCRule.simpleFormat.format(new Date())+" lineage.add(type): type =>" + tmp + "<=");
				System.out.flush();
			}
			lineage.add(tmp);
			tmp = hierarchy.get(tmp);
		}
		System.out.flush();
		// Reverse the list
		List<String> reversedlineage = new ArrayList<String>();
		for (int i = lineage.size() - 1; i >= 0; i--) {
			reversedlineage.add(lineage.get(i));
		}

		return reversedlineage;
	}

}
