/*
 * Generates one schema-installer XML entry per schema definition into an output file set. start
 * opens the output set and, when an input set is given, loads the schema manifest from it; end
 * dumps the manifest into the output set before closing both. startSchemaDefinition opens
 * SchemaDefinition/<symbolic name>.xml and writes a fresh header for ADD, or copies the existing
 * header from the same input entry for MODIFY and DELETE. It then opens a new VersionHistory block
 * whose Command CDATA receives the MQL orders written until endSchemaDefinition closes it.
 * Supported admin names are written as SYM placeholders, and name or owner change notifications
 * are rejected.
 */
package com.calnera.vplm.mqljgenerator;

import com.calnera.jsystem.xml.SAXReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;

import org.xml.sax.InputSource;

/**
 * Generation of an XML file for the SchemaInstaller
 */
class MQLWriterSchema extends MQLWriter {

	private Writer out = null;
	private InputStream in = null;
	private final FileSetIn fileSetIn;
	private final FileSetOut fileSetOut;
	private final String versionName;
	private final String applicationName;
	private final String manifestFileName;
	
	/**
	 * Built under the entry path "SchemaManifest/" plus manifestFileName; each definition is
	 * pushed into it by admin type.
	 */
	private SchemaManifest schemaManifest = null;
	/**
	 * Same role as in the flat-file writer: a "# " prefix is added only at the start of a line.
	 */
	private boolean blankLine = true;

	MQLWriterSchema(MQLGenerator gen, FileSetIn fileSetIn, FileSetOut fileSetOut, String versionName, String applicationName, String manifestFileName) {
		super(gen);
		this.fileSetIn  = fileSetIn;
		this.fileSetOut = fileSetOut;
		this.versionName = versionName;
		this.applicationName = applicationName;
		this.manifestFileName = manifestFileName;
		schemaManifest = new SchemaManifest(this, "SchemaManifest/"+this.manifestFileName, applicationName);
	}



	public String toString() {
		return "MQLWriterFile(" + fileSetIn  +  "," + fileSetOut + ")";
	}

	//----------

	protected void start(MQLText comment) throws IOException {
		fileSetOut.open();
		if (fileSetIn != null) {
			fileSetIn.open();
			// The manifest is loaded before any startSchemaDefinition pushes a definition into it.
			schemaManifest.load(fileSetIn);
		}
	}


	protected void end() throws IOException {

		// Dumped before fileSetOut.close, because the dump writes into the still-open output set.
		schemaManifest.dump(fileSetOut);

		if (fileSetIn != null) {
			fileSetIn.close();
		}
		fileSetOut.close();
	}


	protected void startSchemaDefinition(SchemaDefinition schemaDefinition) throws IOException {
		M1Object.Command command = schemaDefinition.getLogicalCommand();

		M1Id m1Id = schemaDefinition.getM1Id();
		String adminTypeName = m1Id.getAdminTypeName();
		String name = m1Id.getName(1);

		String key = m1Id.getSymbolicName();
		String entryName = "SchemaDefinition/" + key + ".xml";

		// The check comes before any entry is opened, so a rejected definition leaves no partial
		// file.
		if (!m1Id.isSupportedBySchemaInstaller()) {
			throw new MQLGeneratorException(key + " Needs to create a schema definition of admin type not supported by schema installer : " + adminTypeName);
		}

		fileSetOut.openFile(entryName);
		out = fileSetOut.getWriter();

		// The declaration is always written here; the copied header adds none, because the SAX
		// handler does not reproduce it.
		out.write("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n");

		if (command == M1Object.Command.ADD) {
			out.write("<SchemaDefinition>\n");
			out.write("  <AdminType>" + adminTypeName + "</AdminType>\n");
			out.write("  <OriginalName>" + name + "</OriginalName>\n");
			out.write("  <SymbolicName>" + key + "</SymbolicName>\n");
		} else {
			if (command == M1Object.Command.MODIFY || command == M1Object.Command.DELETE) {
				// The same entry name is read from the input set; copySchemaHeader copies
				// everything except the closing SchemaDefinition tag, so earlier VersionHistory
				// blocks are kept and the new one is appended after them.
				fileSetIn.openFile(entryName);				
				in = fileSetIn.getInputStream();
				copySchemaHeader();
			} else {
				throw new MQLGeneratorException("unexpected state " + command);
			}
		}

		// Registered by admin type for ADD, MODIFY and DELETE alike.
		schemaManifest.getAdminTypeHash(adminTypeName).push(schemaDefinition);

		out.write("  <VersionHistory Version=\"" + versionName + "\">\n");
		out.write("    <CommandInfo>\n");
		out.write("      <Application Version=\"" + versionName + "\">" + applicationName +  "</Application>\n");
		out.write("      <Description>\n");
		out.write("        <![CDATA[\n");
		out.write("          "+name+"\n"); // TODO: add after Creator
		out.write("        ]]>\n");
		out.write("      </Description>\n");
		out.write("      <Command Type=\"MQL\">\n");
		// The CDATA section is left open so the MQL orders written next land inside Command;
		// endSchemaDefinition closes it.
		out.write("        <![CDATA[");
	}


	protected void endSchemaDefinition(SchemaDefinition schemaDefinition) throws IOException {
		// The null checks let this run harmlessly when no entry is open; both fields are cleared
		// below, so each definition starts from nothing.
		if (out != null) {
			out.write("        ]]>\n");
			out.write("      </Command>\n");
			out.write("    </CommandInfo>\n");
			out.write("  </VersionHistory>\n");			
			out.write("</SchemaDefinition>\n");	
		}
		
		if (in != null) {
			fileSetIn.closeFile();
			in=null;
		}

		if (out != null) {
			fileSetOut.closeFile();
			out=null;
		}
	}

	protected void startMqlOrder(MQLOrder mo) throws IOException {
		// Each order begins with ENDL, which sets blankLine, so the order's first token gets "# "
		// when it is commented out or postponed.
		write(MQLText.TokenType.ENDL);
	}
	protected void endMqlOrder(MQLOrder mo) throws IOException {
		// The terminator is written directly and never prefixed; the next order's ENDL supplies
		// the line break and indentation.
		out.write(" ;\n");
	}


	protected void write(String elem) throws IOException {
		// Postponed orders are also emitted commented out here, since this writer has no second
		// pass.
		if (blankLine && (commentMode() || postponeMode())) {
			out.write("# ");
		}
		blankLine = false;
		out.write(elem);
	}

	protected void write(M1Id m1Id, int flags) throws IOException {
		
		if (blankLine && (commentMode() || postponeMode())) {
			out.write("# ");
		}
		blankLine = false;

		// flag 1: write without quotes
		if ((flags & 1)==0) out.write(" \"");

		// Example: with flags 0, a supported id with symbolic name S is written as a space and
		// then "<SYM>S</SYM>" in quotes; an unsupported id is written with its getName(1) value
		// instead.
		if (m1Id.isSupportedBySchemaInstaller()) {
			out.write("<SYM>");
			out.write(m1Id.getSymbolicName());
			out.write("</SYM>");
		} else {
			out.write(m1Id.getName(1));
		}
		
		if ((flags & 1)==0) out.write("\"");
	}

	protected void write(MQLText.TokenType type) throws IOException {
		if (blankLine && (commentMode() || postponeMode())) {
			out.write("# ");
		}
		blankLine = false;

		switch (type) {
		case ENDL:
			// A newline plus ten spaces aligns each MQL line with the indentation used inside the
			// Command CDATA.
			out.write("\n          ");
			blankLine = true;
			break;
		case INDENT:
			out.write("    ");
			break;
		case CREATOR:
			// The creator is a fixed ENV placeholder, not the generator's creator name.
			out.write("<ENV>eServiceAdmin</ENV>"); // TODO: Remove ENV tag
			break;
		default:
			throw new MQLGeneratorException("MQLWriterSchema.write(" + type +") not supported");
		}
	}

	protected void processNotification(MQLText.TokenType type, M1Id m1Id, Object param) throws IOException {
			// Any notification aborts generation in this mode.
			throw new MQLGeneratorException("Event not supported in Schema Installer mode : " + type);
	}

	
	
	//######################################
	//       COPY SCHEMA HEADER
	//######################################

	private SAXReader saxReader = null;
	private CopySchemaHeaderHandler handler = null;

	void copySchemaHeader() {
		try {
			// The reader and handler are created on first use and reused for later entries;
			// handler.init resets the per-entry state.
			if (saxReader == null) {
				handler = new CopySchemaHeaderHandler();
				saxReader = new SAXReader();
				saxReader.setErrorHandler(handler);
				saxReader.setContentHandler(handler);
			}

			InputSource is = new InputSource(in);
			// The system id lets parse messages and the duplicate-version error name the entry
			// being copied.
			is.setSystemId(fileSetIn.getExternalForm());
			handler.init(is, out, versionName);

			saxReader.parse(is);
			
		} catch (Exception e) {
			// Every exception from parsing is wrapped, including those the handler throws.
			throw new MQLGeneratorException(e);
		}
	}

	/**
	 * Echoes the elements, attributes and text of an existing entry into out, re-wrapping
	 * Description and Command text as CDATA.
	 */
	private class CopySchemaHeaderHandler extends org.xml.sax.helpers.DefaultHandler {

		private InputSource in = null;
		private Writer out = null;
		/**
		 * Becomes false once the root element closes, which stops the root's closing tag from
		 * being copied.
		 */
		private boolean dump = true;
		private String newVersion = null;
		private StringBuffer buf = new StringBuffer();
		/**
		 * True inside Description or Command, where text is buffered rather than copied.
		 */
		private boolean needCDATAText = false;

		void init(InputSource in, Writer out, String newVersion) {
			// dump is reset for each entry, because the previous parse left it false.
			this.dump = true;
			this.in = in;
			this.out = out;
			this.newVersion = newVersion;
		}

		public void startDocument() {
		}

		public void endDocument() {
		}

		public void startElement (String uri, String localName, String qName, org.xml.sax.Attributes attributes) {
			try {
				if (dump) {
					// Set at every element start, so buffering begins at Description or Command
					// and stops at any other element.
					needCDATAText = "Description".equals(qName) || "Command".equals(qName);
					buf.setLength(0);

					boolean needVersionCheck = "Application".equals(qName) || "VersionHistory".equals(qName);

					out.write("<");
					out.write(qName);
					if (attributes.getLength() > 0) {
						for (int i=0; i<attributes.getLength(); i++) {
							String attName  = attributes.getQName(i);
							String attValue = attributes.getValue(i);
							out.write(" ");
							out.write(attName);
							out.write("=\"");
							out.write(attValue);
							out.write("\"");
							// Check if the version is new...
							if (needVersionCheck && "Version".equals(attName) && attValue.equals(newVersion)) {
								// Rejects a run whose version already appears on an Application or
								// VersionHistory element, so a given version can be added to an
								// entry only once.
								throw new MQLGeneratorException("Version history \""+newVersion+"\" already defined in \""+in.getSystemId()+"\"");
							}
						}
					}
					out.write(">");
				}
			} catch (java.io.IOException e) {
				throw new MQLGeneratorException(e);				
			}
		}


		public void endElement(String namespaceURI, String localName, String qName) {
			try {
				// Example: buffered Description text "\n   Foo  \n" is trimmed to "Foo" and
				// written on its own line inside a new CDATA block, followed by six spaces that
				// indent the closing tag.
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
					// The root closing tag is dropped here; startSchemaDefinition then appends the
					// new VersionHistory, and endSchemaDefinition writes the closing tag.
					dump = false; // Avoid copy of foot				
				}
				if (dump) {
					out.write("</");
					out.write(qName);
					out.write(">");
				}
			} catch (java.io.IOException e) {
				throw new MQLGeneratorException(e);				
			}
		}


		public void characters(char[] ch, int start, int length) {
			try {
				if (needCDATAText) {
					// Text can arrive in several chunks, so the buffer joins them before trimming.
					buf.append(ch, start, length);				
				} else {
					out.write(ch, start, length);				
				}
			} catch (java.io.IOException e) {
				throw new MQLGeneratorException(e);
			}
		}


		public void ignorableWhitespace(char[] ch, int start, int length) {
			// Ignorable whitespace is copied like text, so the original indentation is preserved.
			characters(ch, start, length);
		}

		public void warning(org.xml.sax.SAXParseException exception) throws org.xml.sax.SAXException {
			String msg = "Parse Warning "+exception.getSystemId()+" L["+exception.getLineNumber()+"],C["+exception.getColumnNumber()+"]: "+exception.getMessage();		
			// Warnings are only reported on standard error, and parsing continues.
			System.err.println(msg);
		}

		public void error(org.xml.sax.SAXParseException exception) throws org.xml.sax.SAXException {
			String msg = "Parse Error "+exception.getSystemId()+" L["+exception.getLineNumber()+"],C["+exception.getColumnNumber()+"]: "+exception.getMessage();			
			// Errors are rethrown with their location in the message, which stops the parse.
			throw new org.xml.sax.SAXParseException(msg, exception.getPublicId(), exception.getSystemId(), exception.getLineNumber(), exception.getColumnNumber());
		}

		public void fatalError(org.xml.sax.SAXParseException exception) throws org.xml.sax.SAXException {
			String msg = "Parse Fatal Error "+exception.getSystemId()+" L["+exception.getLineNumber()+"],C["+exception.getColumnNumber()+"]: "+exception.getMessage();			
			throw new org.xml.sax.SAXParseException(msg, exception.getPublicId(), exception.getSystemId(), exception.getLineNumber(), exception.getColumnNumber());
		}

	}
}
