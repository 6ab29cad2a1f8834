/*
 * Writes one schema-installer XML file per schema definition and keeps a schema manifest alongside
 * them. start opens the output set and, when an input set exists, loads the previous manifest from
 * it. Each startSchemaDefinition opens an output file, writes or copies its header, adds a new
 * VersionHistory entry and leaves a CDATA section open. The write overloads stream MQL orders into
 * that section until endSchemaDefinition closes the elements and the files. end dumps the manifest
 * and closes both sets, while the inner SAX handler copies an existing definition's history so the
 * new version follows it.
 */
package com.calnera.vplm.mqljgenerator;

import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/*
//
//SCHEMA INSTALLER
//
This file is in charge of generating a SchemaInstaller file.
*/
class MQLWriterSchema extends MQLWriter {
	
	/**
	 * Writer of the definition file now open; it is null between endSchemaDefinition and the next
	 * startSchemaDefinition.
	 */
	private Writer out = null;
	/**
	 * Stream of the previous definition file, set only for MODIFY or DELETE and reset to null once
	 * closed.
	 */
	private InputStream in = null;
	private final FileSetIn fileSetIn;
	private final FileSetOut fileSetOut;
	private final String versionName;		
	private final String applicationName;
	private final String manifestFileName;
	/**
	 * Records each schema definition under its admin type; loaded from the input set in start and
	 * written to the output set in end.
	 */
	private SchemaManifest schemaManifest = null;
	/**
	 * True at the start of an output line, so the first token after an ENDL gets the '# ' prefix
	 * in comment or postpone mode.
	 */
	private boolean blankLine = true;
	
	MQLWriterSchema(
			MQLGenerator gen, 
			FileSetIn fileSetIn, 
			FileSetOut fileSetOut, 
			String versionName, 
			String applicationName, 
			String manifestFileName) {
		super(gen);
		this.fileSetIn = fileSetIn;
		this.fileSetOut = fileSetOut;
		this.versionName = versionName;		
		this.applicationName = applicationName;
		this.manifestFileName = manifestFileName;
		// The manifest sits under the SchemaManifest folder, named by manifestFileName.
		this.schemaManifest = new SchemaManifest(this, "SchemaManifest/" 
				+ manifestFileName, applicationName);
	}

	@Override
	public String toString() {
		return "MQLWriterFile("+fileSetIn+","+fileSetOut+")";
	}
	
	/**
	 * Output must be open before any definition is written; the manifest is loaded only when a
	 * previous input set exists.
	 */
	@Override protected void start(MQLText mqlInit) throws IOException {
		fileSetOut.open();
		
		if (fileSetIn != null) {
			fileSetIn.open();	
			schemaManifest.load(fileSetIn);
		}
	}
	
	@Override protected void end() throws IOException {
		// The manifest is dumped before the sets close because it is written into the output set.
		schemaManifest.dump(fileSetOut);
		
		if (fileSetIn != null) {
			fileSetIn.close();
		}			
		fileSetOut.close();
	}
	
	@Override protected void startSchemaDefinition(SchemaDefinition schemaDefinition) throws IOException {

		M1Object.Command logicalCommand = schemaDefinition.getLogicalCommand();
		M1Id m1Id = schemaDefinition.getM1Id();
		
		String adminTypeName = m1Id.getAdminTypeName();
		String originalName = m1Id.getName(1);
		String symbolicName = m1Id.getSymbolicName();
		// The same relative path is used to read the previous file from the input set and to write
		// the new one to the output set.
		String fileName = "SchemaDefinition/" + symbolicName + ".xml"; 
		
		// Fails before any file is opened when the installer cannot handle this admin type.
		if (!m1Id.isSupportedBySchemaInstaller()) {
			throw new MQLGeneratorException(
				symbolicName + " Needs to create a schema definition of admin type not supported by schema installer : "
				+ adminTypeName
			);
		} 
		
		fileSetOut.openFile(fileName);
		out = fileSetOut.getWriter();
		
		out.write("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n");
		
		// ADD writes a fresh header; MODIFY and DELETE copy the existing file's header and version
		// history, which also checks that this version is not already there.
		if (logicalCommand == M1Object.Command.ADD) {
			out.write("<SchemaDefinition>\n");					
			out.write("  <AdminType>"+adminTypeName+"</AdminType>\n");
			out.write("  <OriginalName>"+originalName+"</OriginalName>\n");
			out.write("  <SymbolicName>"+symbolicName+"</SymbolicName>\n");
		} else if ((logicalCommand == M1Object.Command.MODIFY) || (logicalCommand == M1Object.Command.DELETE)) {
			
			fileSetIn.openFile(fileName);
			in = fileSetIn.getInputStream();
			copySchemaHeader();
		} else {
			throw new MQLGeneratorException("unexpected state " + logicalCommand);
		}
		
		// Each definition is registered in the manifest under its admin type once its header is in
		// place.
		schemaManifest.getAdminTypeHash(adminTypeName).push(schemaDefinition);			

		// The new VersionHistory entry comes after any copied ones, and the Command CDATA is left
		// open so the MQL orders written next land inside it.
		out.write("  <VersionHistory Version=\""+versionName+"\">\n");
		out.write("    <CommandInfo>\n");			
		out.write("      <Application Version=\""+versionName+"\">"+applicationName+"</Application>\n");			
		out.write("      <Description>\n");
		out.write("        <![CDATA[\n");
		out.write("          "+originalName+"\n");
		out.write("        ]]>\n");
		out.write("      </Description>\n");
		out.write("      <Command Type=\"MQL\">\n");
		out.write("        <![CDATA[");						
	}

	@Override protected void endSchemaDefinition(SchemaDefinition schemaDefinition) throws IOException {
		// Closes what startSchemaDefinition opened, including the SchemaDefinition root whose end
		// tag the copy step holds back.
		if (out != null) {
			out.write("        ]]>\n");
			out.write("      </Command>\n");
			out.write("    </CommandInfo>\n");
			out.write("  </VersionHistory>\n");
			out.write("</SchemaDefinition>\n");
		}			
		if (in != null) {
			fileSetIn.closeFile();
			in = null;
		}
		if (out != null) {
			fileSetOut.closeFile();
			out = null;
		}		
	}
	
	/**
	 * Each order starts on a fresh, indented line inside the CDATA section, and endMqlOrder ends
	 * it with ' ;'.
	 */
	@Override protected void startMqlOrder(MQLOrder mqlOrder) throws IOException {					
		write(MQLText.TokenType.ENDL);
	}
	
	@Override protected void endMqlOrder(MQLOrder mqlOrder) throws IOException {					
		out.write(" ;\n");
	}

	@Override protected void write(String text) throws IOException {
		// In comment or postpone mode only the first token on each line gets the '# ' prefix.
		if (blankLine && (commentMode() || postponeMode())) {
			out.write("# ");
		}
		blankLine = false;
		out.write(text);
	}	
	
	@Override protected void write(M1Id m1Id, int mode) throws IOException {
		if (blankLine && (commentMode() || postponeMode())) {
			out.write("# ");
		}
		blankLine = false;		
		
		// Bit 0 of mode clear means the name is quoted: mode 0 gives a space, a quote, the name
		// and a closing quote, while mode 1 gives the bare name.
		if ((mode & 1) == 0) {
			out.write(" \"");
		}			
		// Admin types the installer supports are written as symbolic-name tags; others fall back
		// to their name at index 1.
		if (m1Id.isSupportedBySchemaInstaller()) {				
			out.write("<SYM>");
			out.write(m1Id.getSymbolicName());
			out.write("</SYM>");
		} else {
			out.write(m1Id.getName(1));
		}
		
		if ((mode & 1) == 0) {
			out.write("\"");
		}
	}

	@Override protected void write(MQLText.TokenType tokenType) throws IOException {
		if (blankLine && (commentMode() || postponeMode())) {
			out.write("# ");
		}
		blankLine = false;		
		
		switch(tokenType) {
			case ENDL:
				// Ten spaces after the newline align MQL lines with the CDATA indentation;
				// blankLine is set afterwards so the next token gets the comment prefix if needed.
				out.write("\n          ");
				blankLine = true;
				break;
			case INDENT:		
				out.write("    ");
				break;
			case CREATOR:		
				out.write("<ENV>eServiceAdmin</ENV>");
				break;
			default:
				// Any other token type has no schema-installer form and stops generation.
				throw new MQLGeneratorException("MQLWriterSchema.write("+tokenType+") not supported");
		}
	}
	
	@Override protected void processNotification(MQLText.TokenType type, M1Id m1Id, Object cookie) throws IOException {
		// Notification events cannot be expressed in this output, so any one aborts generation.
		throw new MQLGeneratorException("Event not supported in Schema Installer mode : " + type);
	}
	
	private SAXParser saxParser = null;
	private CopySchemaHeaderHandler handler = null;
	
	/**
	 * Copies the previous definition file from 'in' to 'out' up to, but not including, its root
	 * end tag; parser and handler are built on first use and reused for later files.
	 */
	void copySchemaHeader() {
		
		try {			
			if (saxParser == null) {
				handler = new CopySchemaHeaderHandler();
				
				SAXParserFactory spf = SAXParserFactory.newInstance();
				spf.setNamespaceAware(true);
				spf.setValidating(false);
				// no external entities or DTDs are resolved
				spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				spf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				
				saxParser = spf.newSAXParser();
			}
			
			InputSource inputSource = new InputSource(in);
			// The system id gives the handler a file location to quote in duplicate-version and
			// parse error messages.
			inputSource.setSystemId(fileSetIn.getExternalForm());
			handler.init(inputSource, out, versionName);
			saxParser.parse(inputSource, handler);
			
		} catch (Exception e) {
			// Any parse or I/O failure, including the handler's duplicate-version error, is
			// rethrown as MQLGeneratorException.
			throw new MQLGeneratorException(e);
		}
	}
	
	/**
	 * Echoes elements, attributes and text of the parsed file, except that Description and Command
	 * text is re-wrapped in a fresh CDATA block and the SchemaDefinition end tag is dropped. SAX
	 * does not report the XML declaration, so the one already written is not repeated.
	 */
	private final class CopySchemaHeaderHandler extends DefaultHandler {
		private InputSource in = null;
		private Writer out = null;
		/**
		 * Cleared at the SchemaDefinition end tag so that tag is not written.
		 */
		private boolean dump = true;
		private String newVersion = null;
		private StringBuffer buf = new StringBuffer();
		private boolean needCDATAText = false;
		
		void init(InputSource inputSource, Writer writer, String version) {			
			dump = true;
			in = inputSource;
			out = writer;
			newVersion = version;
		}
			
		public void startDocument() {}
		public void endDocument() {}
		
		public void startElement
			(String namespaceURI, String localName, String qName, Attributes atts) {
			
			try {
				if (dump) {
					// Text inside these elements goes into buf rather than straight to out, so it
					// can be re-wrapped in CDATA at the end tag.
					needCDATAText = "Description".equals(qName) || "Command".equals(qName);
					buf.setLength(0);
					
					boolean checkVersion = "Application".equals(qName) || "VersionHistory".equals(qName);
					
					out.write("<"); out.write(qName);							
					if (atts.getLength() > 0) {
						for (int i=0; i<atts.getLength(); i++) {
							String qname = atts.getQName(i);
							String value = atts.getValue(i);
							out.write(" ");
							out.write(qname);
							out.write("=\"");
							out.write(value);
							out.write("\"");
							
							// An existing VersionHistory or Application entry with the new version
							// means this version was generated before, so generation stops rather
							// than adding a second entry.
							if (checkVersion && "Version".equals(qname) && value.equals(newVersion)) {
								throw new MQLGeneratorException("Version history \""+newVersion+"\" already defined in \""+in.getSystemId()+"\"");
							}
						}						
					}
					out.write(">");								
				}
			} catch (IOException e) {
				throw new MQLGeneratorException(e);
			}
		}
			
		public void endElement(String uri, String localName, String qName) {
			
			try {
				// Example: Description text ' foo ' becomes a CDATA block holding 'foo' on a line
				// indented ten spaces, followed by six spaces before the end tag.
				if (needCDATAText) {
					out.write("\n");
					out.write("        <![CDATA[\n");
					out.write("          "+buf.toString().trim()+"\n");
					out.write("        ]]>\n");
					out.write("      ");
					buf.setLength(0);
					needCDATAText = false;
				}
				if ("SchemaDefinition".equals(qName)) {
					dump = false;
				}
				if (dump) {
					out.write("</"+qName+">");				
				}
			} catch (IOException e) {
				throw new MQLGeneratorException(e);
			}
		}

		public void characters(char ch[], int start, int length) {
			
			try {
				if (needCDATAText) {					
					buf.append(ch, start, length);
				} else {
					out.write(ch, start, length);
				}
			} catch (IOException e) {
				throw new MQLGeneratorException(e);
			}
		}
			
		public void ignorableWhitespace (char ch[], int start, int length) {
			characters(ch, start, length);
		}

		public void warning(SAXParseException e) throws SAXException {
			String msg = "Parse Warning "+e.getSystemId()+" L["+e.getLineNumber()+"],C["+e.getColumnNumber()+"]: "+e.getMessage();
			System.out.println(msg);
		}
		
		/**
		 * Errors are rethrown with file, line and column so parsing stops, while warnings are only
		 * printed.
		 */
		public void error(SAXParseException e) throws SAXException {
			String msg = "Parse Error "+e.getSystemId()+" L["+e.getLineNumber()+"],C["+e.getColumnNumber()+"]: "+e.getMessage();
			throw new SAXParseException(msg, e.getPublicId(), e.getSystemId(), e.getLineNumber(), e.getColumnNumber());
		}
		
		public void fatalError(SAXParseException e) throws SAXException {
			String msg = "Parse Fatal Error "+e.getSystemId()+" L["+e.getLineNumber()+"],C["+e.getColumnNumber()+"]: "+e.getMessage();
			throw new SAXParseException(msg, e.getPublicId(), e.getSystemId(), e.getLineNumber(), e.getColumnNumber());
		}		
	}
			
}
