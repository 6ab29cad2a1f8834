package com.calnera.vplm.ParameterizationImportExport;

import com.calnera.jsystem.xml.IReader;
import com.calnera.jsystem.xml.IWriter;
import com.calnera.jsystem.xml.impl.FactoryImpl;
import com.calnera.vplm.ParameterizationInfrastructure.IXPParameter;
import com.calnera.vplm.ParameterizationInfrastructure.XPParameterBase;
import com.calnera.vplm.applicationsIntegrationInfra.AppIntHandler;
import com.calnera.vplm.applicationsIntegrationInfra.AppIntParameter;
import com.calnera.vplm.parameterizationUpgrade.ParameterizationMultipleCompatibility;
import com.calnera.vplm.parameterizationUtilities.MatrixUtilities;
import com.calnera.vplm.parameterizationUtilities.ParameterizationTrace;
import com.calnera.vplm.parameterizationUtilities.StringUtilities;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

import matrix.db.Context;
import matrix.util.MatrixException;

import org.xml.sax.InputSource;

/**
 * This class manages the XML generation and reading.
 * The XML can be read from a file or taken directly from a stream. Abstract methods getInputStream()
 * and getOutputStream() let each implementing class decide how to get and close the respective streams.
 */
public abstract class ParameterizationXMLImportExportBase {

	/**
	 * Flag identifying XML files with parameters
	 */
	public final static String GLOBAL_FLAG = "TeamParameterization";
	public final static String PARAMETER_FLAG = "Parameter";
	public final static String ARGUMENT_FLAG = "Argument";
	public final static String PARAM_ID_PROP = "id";
	public final static String DESC_PROP = "description";
	public final static String CATEGORY_PROP = "category";
	public final static String PARAMETERNAME_PROP = "name";
	public final static String VERSION_PROP = "version";
	public final static String DATE_PROP = "date";
	public final static String COMMENT_PROP = "comment";
	public final static String ARG_ID_PROP = "id";
	public final static String ARG_LABEL_PROP = "label";
	/**
	 * Values of the inMultiValue argument of generateXML: NEVER writes the arguments as raw text,
	 * ONMULTI uses Argument elements only when there are two or more arguments, and ALWAYS always
	 * uses them.
	 */
	public final static char NEVER = 0;
	public final static char ONMULTI = 1;
	public final static char ALWAYS = 2;

	private static final String SEPARATOR = System.getProperty("line.separator");

	private static final String DTD_WithoutArgumentsItems =
	  SEPARATOR +
	  "<!ELEMENT " + GLOBAL_FLAG + " (" + PARAMETER_FLAG + "*)>" + SEPARATOR +
	  "<!ATTLIST " + GLOBAL_FLAG + SEPARATOR +
	  " " + DATE_PROP + " CDATA #IMPLIED" + SEPARATOR +
	  " " + VERSION_PROP + " CDATA #IMPLIED" + SEPARATOR +
	  " " + COMMENT_PROP + " CDATA #IMPLIED>" + SEPARATOR +
	  "<!ELEMENT " + PARAMETER_FLAG + " (#PCDATA)>" + SEPARATOR +
	  "<!ATTLIST " + PARAMETER_FLAG + SEPARATOR +
	  " " + PARAM_ID_PROP + " CDATA #IMPLIED" + SEPARATOR +
	  " " + CATEGORY_PROP + " CDATA #REQUIRED" + SEPARATOR +
	  " " + PARAMETERNAME_PROP + " CDATA #REQUIRED" + SEPARATOR +
	  " " + DESC_PROP + " CDATA #IMPLIED>" + SEPARATOR;

	/**
	 * Under this DTD a Parameter can hold either raw text or Argument children, because ONMULTI
	 * writes both forms in the same file.
	 */
	private static final String DTD_WithArgumentsForMultiOnlyItems =
    	SEPARATOR +
    	"<!ELEMENT " + GLOBAL_FLAG + " (" + PARAMETER_FLAG + "*)>" + SEPARATOR +
    	"<!ATTLIST " + GLOBAL_FLAG + SEPARATOR +
    	"\t" + DATE_PROP + " CDATA #IMPLIED" + SEPARATOR +
    	"\t" + VERSION_PROP + " CDATA #IMPLIED" + SEPARATOR +
    	"\t" + COMMENT_PROP + " CDATA #IMPLIED>" + SEPARATOR +
    	"<!ELEMENT " + PARAMETER_FLAG + " (#PCDATA|" + ARGUMENT_FLAG + ")*>" + SEPARATOR +
    	"<!ATTLIST " + PARAMETER_FLAG + SEPARATOR +
    	"\t" + PARAM_ID_PROP + " CDATA #IMPLIED" + SEPARATOR +
    	"\t" + CATEGORY_PROP + " CDATA #REQUIRED" + SEPARATOR +
    	"\t" + PARAMETERNAME_PROP + " CDATA #REQUIRED" + SEPARATOR +
    	"\t" + DESC_PROP + " CDATA #IMPLIED>" + SEPARATOR +
    	"<!ELEMENT " + ARGUMENT_FLAG + " (#PCDATA)>" + SEPARATOR +
    	"<!ATTLIST " + ARGUMENT_FLAG + SEPARATOR +
    	"\t" + ARG_ID_PROP + " CDATA #IMPLIED" + SEPARATOR +
    	"\t" + ARG_LABEL_PROP + " CDATA #IMPLIED>" + SEPARATOR;

	/**
	 * Under this DTD a Parameter holds only Argument children, which matches the ALWAYS output.
	 */
	private static final String DTD_WithArgumentsItems =
		SEPARATOR +
		"<!ELEMENT " + GLOBAL_FLAG + " (" + PARAMETER_FLAG + "*)>" + SEPARATOR +
		"<!ATTLIST " + GLOBAL_FLAG + SEPARATOR +
		"\t" + DATE_PROP + " CDATA #IMPLIED" + SEPARATOR +
		"\t" + VERSION_PROP + " CDATA #IMPLIED" + SEPARATOR +
		"\t" + COMMENT_PROP + " CDATA #IMPLIED>" + SEPARATOR +
		"<!ELEMENT " + PARAMETER_FLAG + " (" + ARGUMENT_FLAG + "*)>" + SEPARATOR +
		"<!ATTLIST " + PARAMETER_FLAG + SEPARATOR +
		"\t" + PARAM_ID_PROP + " CDATA #IMPLIED" + SEPARATOR +
		"\t" + CATEGORY_PROP + " CDATA #REQUIRED" + SEPARATOR +
		"\t" + PARAMETERNAME_PROP + " CDATA #REQUIRED" + SEPARATOR +
		"\t" + DESC_PROP + " CDATA #IMPLIED>" + SEPARATOR +
		"<!ELEMENT " + ARGUMENT_FLAG + " (#PCDATA)>" + SEPARATOR +
		"<!ATTLIST " + ARGUMENT_FLAG + SEPARATOR +
		"\t" + ARG_ID_PROP + " CDATA #IMPLIED" + SEPARATOR +
		"\t" + ARG_LABEL_PROP + " CDATA #IMPLIED>" + SEPARATOR;
	
	/**
	 * trace used for debugging
	 */
	private static final ParameterizationTrace _trace = ParameterizationTrace.get("ParameterizationImportExport");

	/**
	 * writes a debug message to the trace
	 */
	private static void debug(String text) {
		_trace.traceText("ParameterizationExportXML::" + text);
	}

	private final Context _context;
	private final ParameterizationImportExport _pie;
	private final String _releaseName;


	public ParameterizationXMLImportExportBase(Context context, ParameterizationImportExport parent){
		_context = context;
		_pie = parent;
		_releaseName = MatrixUtilities.getReleaseName(_context);
	}

	/**
	 * Implemented by a child class, it tells where to write the output
	 * @return the output stream, or null if it cannot be obtained
	 */
	protected abstract OutputStream getOutputStream();

	/**
	 * Implemented by a child class, it closes the output stream
	 * @param outputStream
	 * @return true if the stream was closed
	 */
	protected abstract boolean closeOutputStream(OutputStream outputStream);

	/**
	 * Implemented by a child class, it tells where to read the input
	 * @return the input stream, or null if it cannot be obtained
	 */
	protected abstract InputStream getInputStream();

	/**
	 * Implemented by a child class, it closes the input stream
	 * @param inputStream
	 * @return true if the stream was closed
	 */
	protected abstract boolean closeInputStream(InputStream inputStream);

	/**
	 * Generate a Xml file which describe the parameters
	 * @param parameters
	 * @param comment
	 * @param isAbstract
	 * @param inMultiValue
	 * @param useDTD
	 * @return 0 on success, 1 on failure
	 */
	int generateXML(IXPParameter[] parameters, String comment, boolean isAbstract, char inMultiValue, boolean useDTD) {
		debug("generateXML");

		OutputStream os = getOutputStream();
		if (os == null) {
			debug("generateXML - output stream is null");
			return 1;
		}

		// we create a writer to write the xml stream to the underlying outputstream
		IWriter writer = null;
		try {
			FactoryImpl factory = new FactoryImpl();
			writer = factory.createWriter(factory.createOutputSource(os), new HashMap<>());
		} catch (Exception e) {
			debug("generateXML - Unable to create writer");
			e.printStackTrace();
			return 1;
		}
		
		try {
			writer.writeStartDocument(false);
			if(useDTD) {
				// The DTD chosen here has to match the body layout picked further down from the
				// same inMultiValue value, or a validating reader would reject the file.
				writer.writeDocumentType(GLOBAL_FLAG, null, null, inMultiValue == ALWAYS ? DTD_WithArgumentsItems : (inMultiValue == ONMULTI) ? DTD_WithArgumentsForMultiOnlyItems : DTD_WithoutArgumentsItems);
			}

			writer.writeRawXml(SEPARATOR);

			// add the global flag
			_pie.log(101, "Add flag " + GLOBAL_FLAG + ".");
			writer.writeStartElement(GLOBAL_FLAG);

			// add version property
			_pie.log(101,  "version : " + _releaseName + ".");
			writer.writeAttribute(VERSION_PROP, _releaseName);

			// add day property
			String date = StringUtilities.getCurrentDate();
			_pie.log(101,  "date : " + date + ".");
			writer.writeAttribute(DATE_PROP, date);
			if (comment != null) {
				_pie.log(101,  "comment : " + comment + ".");
				writer.writeAttribute(COMMENT_PROP, comment);
			}

			writer.writeCharacters(SEPARATOR);
			writer.writeComment( "Exported parameters XML file should never be modified manually. Modifying such file and reimporting it can trigger " +
								 "major impacts on your environment !"); 
			// handle sub parameters
			for (IXPParameter p : parameters) {

				// add the parameter flag
				writer.writeStartElement(PARAMETER_FLAG);
				if (isAbstract) {
					// add information properties
					writer.writeAttribute(PARAM_ID_PROP, p.getID());
					writer.writeAttribute(DESC_PROP, p.getDescription());
				}

				// identify the parameter
				String category = "", paramKey = "";
				if (AppIntParameter.class.isInstance(p)) {
					category = ((AppIntParameter)p).getDomainID();
					paramKey = ((AppIntParameter)p).getParameterID();
				} else {
					category = _pie.getParameterizationProperties().getCategory(p.getHandlerImplementation());
					paramKey = _pie.getParameterizationProperties().getParameterName(category, p.getImplementation());
				}
				writer.writeAttribute(CATEGORY_PROP, category);
				writer.writeAttribute(PARAMETERNAME_PROP, paramKey);

				// arguments
				String[] arguments = p.getArguments();

				// With ONMULTI, a parameter with zero or one argument falls back to the raw form.
				// With ALWAYS, arguments is read here without a null check, so getArguments() must
				// not return null.
				if (inMultiValue == ALWAYS || (inMultiValue == ONMULTI && arguments != null && arguments.length > 1)) {
					String[] labels = p.getArgumentsLabels();
					// feed the body of the parameter
					writer.writeCharacters(SEPARATOR);
					for (int i = 0; i < arguments.length; i++) {
						writer.writeCharacters("\t");
						writer.writeStartElement(ARGUMENT_FLAG);
						// A missing label or a short labels array writes the Argument element with
						// no id or label attribute. The reader then collects fewer labels than
						// arguments.
						if (labels != null && labels.length > i)
							writer.writeAttribute(AppIntParameter.class.isInstance(p) ? ARG_ID_PROP : ARG_LABEL_PROP , labels[i]);
				        writer.writeCharacters(arguments[i]);
				        writer.writeEndElement();
				        writer.writeCharacters(SEPARATOR);
					}
				} else {
					// Raw arguments go out as a single text node. On import this text is split on
					// "|".
					writer.writeCharacters(p.getRawArguments());
				}
				// close the parameter
				writer.writeEndElement();
				_pie.log(101,  "Add parameter : " + p.getDescription() + ".");
				writer.writeCharacters(SEPARATOR);
			}

			// close the global flag
			writer.writeEndElement();

			writer.writeEndDocument();
		} catch (Exception e) {
			_pie.log(103, "Not able to generate XML file.");
			debug("generateXML - Problem in xml format generating");
			e.printStackTrace();
			return 1;
		}

		// A failure to close is only traced. The export still reports success (0).
		if (false == closeOutputStream(os))
			debug("generateXML - error while closing output stream");
		return 0;
	}

	/**
	 * Instantiate parameters by reading a file which describes them
	 * @return the parameters read, or null if the input could not be parsed
	 */
	IXPParameter[] readXML() {
		debug("readXML");
		InputStream is = getInputStream();
		if (is == null) {
			debug("readXML - cannot get input stream");
			// A missing stream gives an empty array, not null. Callers can tell "no input" apart
			// from "parse failure", which gives null.
			return new IXPParameter[0];
		}

		// we create a reader to read the xml stream from the underlying inputstream
		IReader r = null;
		try {
			r = new FactoryImpl().createReader(new InputSource(is), new HashMap<>());
		} catch (Exception e) {
			debug("readXML - Unable to create reader");
			return new IXPParameter[0];
		}
		IXPParameter[] parameters = new IXPParameter[0];
		// This stays false until the root element is seen. If it is still false at the end, the
		// whole input is treated as malformed and null is returned.
		boolean toClose = false;
		try {
			String category = "";
			String paramKey = "";
			String desc = "";
			String rawArguments = "";
			String[] argumentsLabels = new String[0];
			String[] arguments = new String[0];
			boolean inGlobal = false;
			boolean inParameter = false;
			boolean inArgument = false;
			// event codes: 1 start element, 2 end element, 3 characters, 7 end document
			while (r.current() != 7) {
				String target = "";
				switch (r.current()) {
					case 1:
						// manage global flag
						if (GLOBAL_FLAG.equals(r.getLocalName())) {
							inGlobal = true;
							toClose = true; // we can stop on close flag
						} else if (inGlobal == true && PARAMETER_FLAG.equals(r.getLocalName())) {
							inParameter = true;
							for (int i = 0; i < r.getAttributeCount(); i++) {
								target = r.getAttributeLocalName(i);
								if (CATEGORY_PROP.equals(target)) {
									category = r.getAttributeValue(i);
								} else if (PARAMETERNAME_PROP.equals(target)) {
									paramKey = r.getAttributeValue(i);
								} else if (DESC_PROP.equals(target)) {
									desc = r.getAttributeValue(i);
								}
							}
						} else if (inGlobal && inParameter && ARGUMENT_FLAG.equals(r.getLocalName())) {
							inArgument = true;
							// An empty slot is added at the start of each Argument element. The
							// text events that follow append to it, so split text nodes are joined
							// together.
							arguments = StringUtilities.addString(arguments, "");
							for (int i = 0; i < r.getAttributeCount(); i++) {
								if (ARG_ID_PROP.equals(r.getAttributeLocalName(i))) {
									// Labels are added only when an id attribute is present, so
									// the labels array can end up shorter than the arguments
									// array.
									argumentsLabels = StringUtilities.addString(argumentsLabels, r.getAttributeValue(i));
								}
							}
						}
						break;
					case 2:
						if (GLOBAL_FLAG.equals(r.getLocalName())) {
							inGlobal = false;
						} else if (inParameter && PARAMETER_FLAG.equals(r.getLocalName())) {
							inParameter = false;
							// if mandatory data are not available we can not instantiate this parameter
							if (!"".equals(paramKey) && !"".equals(category)) {
								// Argument elements take priority over the raw text. With no
								// Argument elements, for example "a|b", the raw text gives
								// {"a","b"}.
								String[] argumentsList = arguments.length > 0? arguments : StringUtilities.splitString(rawArguments, "|");
								String[] labelsList =  argumentsLabels;
								ParameterizationMultipleCompatibility pmc = new ParameterizationMultipleCompatibility(_context, category, paramKey, argumentsList, labelsList, desc);
								// A migrated entry can expand into several parameters. Each one is
								// added on its own, in place of the original.
								if (pmc.getHasBeenMigrated()) {
									for (int t = 0; t < pmc.getNbOfParameters(); t++)
										parameters = addParameterToList(parameters, pmc.getDomainID(t), pmc.getParameterID(t), pmc.getArguments(t), pmc.getArgumentLabels(t), pmc.getDescription(t));
								} else {
									parameters = addParameterToList(parameters, category, paramKey, argumentsList, labelsList, desc);
								}
							}
							// reset fields
							category = "";
							paramKey = "";
							desc = "";
							arguments = new String[0];
							argumentsLabels = new String[0];
							rawArguments = "";
						} else if (inArgument && ARGUMENT_FLAG.equals(r.getLocalName())) {
							inArgument = false;
						}
						break;
					case 3:
						String field = r.getText();
						// ignore text made only of a line break
						if("\n".equals(field) || "\r".equals(field) || "\r\n".equals(field) || "\n\r".equals(field))
							 field = "";
						if (inArgument && arguments.length > 0) {
							// get appropriate argument line value
	    					arguments[arguments.length - 1] += field;
						} else if (inParameter) {
							rawArguments += field;
						}
						break;
					default:
						break;
				}
				// Reading stops at the root's end tag, so anything after the root is never read.
				if (inGlobal == false && toClose == true)
					break;
				r.next();
			}
		} catch (Exception e) {
			_pie.log(103, "File format is not applicable for parameterization import.");
			debug("readXML - Problem with xml format in import file");
			e.printStackTrace();
			// An exception, including one thrown by addParameterToList for an unknown
			// implementation, discards every parameter collected so far.
			parameters = null;
		}

		if (toClose == false) {
			_pie.log(103, "Malformed XML File : no " + GLOBAL_FLAG + " flag found.");
			parameters = null;
		}

		if (false == closeInputStream(is))
			debug("readXML - error while closing input stream");
		return parameters;
	}

	/**
	 * add a parameter to the given list and return the resulting list
	 * @param parameters
	 * @param domainID
	 * @param parameterID
	 * @param args
	 * @param labels
	 * @param desc
	 * @throws MatrixException
	 */
	private IXPParameter[] addParameterToList(IXPParameter[] parameters, String domainID, String parameterID, String[] args, String[] labels, String desc) throws MatrixException {
		// The input array is cloned so that the caller's array stays unchanged. addMeTo works on
		// the copy.
		IXPParameter[] resultList = parameters.clone();

		String paramHandler = _pie.getParameterizationProperties().getHandlerImplementation(domainID);
		String paramImpl = "";
		if (null != paramHandler && !"".equals(paramHandler)) {
			paramImpl = _pie.getParameterizationProperties().getImplementation(domainID, parameterID);
		} else {
			paramHandler = AppIntHandler.class.getName();
			paramImpl =  AppIntParameter.class.getName();
		}


		IXPParameter parameter = null;
		if (null != paramImpl && !"".equals(paramImpl))
			parameter = XPParameterBase.getInstance(_context, paramImpl);
		if (parameter == null) {
			debug("addParameterToList - One parameter could not be instanciated");
			_pie.log(102, "Parameter : " + domainID + " - " + parameterID + " cannot be proceeded.");
			throw new MatrixException("addParameterToList - One parameter could not be instanciated");
		}

		boolean isAppIntParam = AppIntParameter.class.isInstance(parameter);
		if (isAppIntParam)
			((AppIntParameter)parameter).setIDs(domainID, parameterID);
		// Such a parameter is only logged and skipped. The returned list stays unchanged, and no
		// exception is thrown.
		if (isAppIntParam && !((AppIntParameter)parameter).hasADefinition()) {
			// This parameter has no definition here, it won't be imported
			_pie.log(102, "Unknown category for parameter : " + domainID + " - " + parameterID + ".");
		} else {
			parameter.setHandlerImplementation(paramHandler);
			parameter.setDescription(desc);
			// Arguments are set by label only when every argument has a label. Otherwise they are
			// set by position.
			if (isAppIntParam && args.length == labels.length) {
				for (int i = 0; i < args.length; i++)
					((AppIntParameter)parameter).setArgument(labels[i], args[i]);
			} else
				parameter.setArguments(args);
			resultList = parameter.addMeTo(resultList);
			_pie.log(101, "Found parameter : " + domainID + " - " + parameterID + ".");
		}
		return resultList;
	}

}
