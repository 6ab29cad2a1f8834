/*
 * Tracks, per admin type, the element names listed in a previous schema manifest and the
 * definitions added in the current run, and writes the merged list back as a new manifest. load
 * parses the previous file through a SAX handler that pushes each listed name into its admin
 * type's Entry; definitions are then pushed and checked against those names, so load must run
 * before them, and dump finally writes every admin type. Entries live in adminTypes and are
 * created on first lookup; the parser and handler are built once and reused for later loads.
 */
package com.calnera.vplm.mqljgenerator;

import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

class SchemaManifest {

    private final String applicationName;
    private MQLWriterSchema mqlWriterSchema;
    private String fileName;
    /**
     * Keyed by admin type name, which is the XML element name under SchemaList.
     */
    private Map<String, Entry> adminTypes;

    /**
     * oldElements keeps names in manifest order for dump, oldElementsHash holds the same names for
     * lookups and duplicate checks, and newElementsHash holds only definitions pushed with ADD.
     */
    class Entry {
        List<String> oldElements;
        Set<String> oldElementsHash;
        Map<String, SchemaDefinition> newElementsHash;

        Entry() {
            oldElements     = new ArrayList<String>();
            oldElementsHash = new HashSet<String>();
            newElementsHash = new HashMap<String, SchemaDefinition>();
        }

        void push(String name) {
            oldElements.add(name);
            // A name repeated within one admin type of the previous manifest is rejected.
            if(!oldElementsHash.add(name)) {
                throw new MQLGeneratorException(name + " declared twice in previous manifest file");
            }
        }

        void push(SchemaDefinition definition) {
            String symbolicName = definition.getM1Id().getSymbolicName();
            M1Object.Command cmd = definition.getLogicalCommand();
            // MODIFY and DELETE must name an existing element and record nothing, so those names
            // stay in oldElements and dump keeps listing them; ADD must name a new element.
            switch(cmd) {
                case MODIFY:
                    if(!oldElementsHash.contains(symbolicName))
                        throw new MQLGeneratorException(symbolicName + ", " + "detected as 'modified' from input metadata scans" +
                                                        ", is missing in previous manifest file");
                    break;
                case DELETE:
                    if(!oldElementsHash.contains(symbolicName))
                        throw new MQLGeneratorException(symbolicName + ", " + "detected as 'deleted' from input metadata scans" +
                                                        ", is missing in previous manifest file");
                    break;
                case ADD:
                    // Adding to oldElementsHash makes a second ADD of the same name fail here,
                    // while dump writes the name only once, from newElementsHash.
                    if(!oldElementsHash.add(symbolicName))
                        throw new MQLGeneratorException(symbolicName + ", " + "detected as 'added' from input metadata scans" +
                                                        ", was found in previous manifest file");
                    if(null != newElementsHash.put(symbolicName, definition))
                        throw new MQLGeneratorException(symbolicName + " registered twice");
                    break;
                default:
                    throw new MQLGeneratorException(definition.getLogicalCommand() + " is an unsupported state");
            }
        }
    }

    SchemaManifest(MQLWriterSchema writer, String fileName, String applicationName) {
        this.adminTypes = new HashMap<String, Entry>();
        this.mqlWriterSchema = writer;
        this.fileName = fileName;
        this.applicationName = applicationName;
    }

    Entry getAdminTypeHash(String adminType) {
        // Querying an unknown admin type creates an empty entry, so dump then writes an empty
        // section for it.
        Entry entry = adminTypes.get(adminType);
        if(null == entry) {
            adminTypes.put(adminType, new Entry());
            entry = adminTypes.get(adminType);
        }
        return entry;
    }

    void load(FileSetIn in) throws IOException {
        in.openFile(fileName);
        loadManifestFile(in.getInputStream(), in.getExternalForm());
        in.closeFile();
    }

    void dump(FileSetOut out) throws IOException {
        out.openFile(fileName);
        Writer writer = out.getWriter();
        writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n");
        writer.write("<SchemaManifest>\n");
        writer.write("  <ApplicationName>" + applicationName + "</ApplicationName>\n");
        writer.write("    <SchemaList>\n\n");

        // Admin types are written in alphabetical order, so the output does not depend on HashMap
        // iteration order.
        ArrayList<String> adminTypeNames = new ArrayList<String>(this.adminTypes.keySet());
        Collections.sort(adminTypeNames);

        for(String adminType : adminTypeNames) {
            Entry adminTypeHash = getAdminTypeHash(adminType);

            List<SchemaDefinition> newElements = new ArrayList<SchemaDefinition>(adminTypeHash.newElementsHash.values());
            // New definitions are sorted with mqlWriterSchema as the comparator and written before
            // the previous names, which keep their loaded order.
            Collections.sort(newElements, this.mqlWriterSchema);
            List<String> entities = new ArrayList<String>(newElements.size() + adminTypeHash.oldElements.size());
            for(SchemaDefinition sd : newElements) {
                entities.add(sd.getM1Id().getSymbolicName());
            }
            entities.addAll(adminTypeHash.oldElements);

            writer.write("      <" + adminType + ">\n");

            for(String op : entities) {
                // Each symbolic name goes on its own line, the format endElement splits on when
                // the file is loaded again.
                writer.write("        " + op + "\n");
            }

            writer.write("      </" + adminType + ">\n\n");
        }
        writer.write("    </SchemaList>\n");
        writer.write("</SchemaManifest>\n");
        out.closeFile();
    }

    private SAXParser            saxParser = null;
    private LoadManifestFileHandler handler    = null;

    void loadManifestFile(InputStream fin, String inputName) {
        try {
            // Built on the first call only; later calls reuse the same parser and handler.
            if(null == saxParser) {
                handler = new LoadManifestFileHandler();
                SAXParserFactory factory = SAXParserFactory.newInstance();
                factory.setNamespaceAware(true);
                factory.setValidating(false);
                // manifest files never need external entities or DTDs
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                saxParser = factory.newSAXParser();
            }

            InputSource source = new InputSource(fin);
            // The system id is what the handler's messages report as the file name.
            source.setSystemId(inputName);

            // init points the handler at this manifest and clears underSchemaList before each
            // parse.
            handler.init(this);
            saxParser.parse(source, handler);
        }
        catch(Exception e) {
            // Parse and I/O failures, including the errors rethrown by the handler, reach the
            // caller as MQLGeneratorException.
            throw new MQLGeneratorException(e);
        }
    }

    private final class LoadManifestFileHandler extends DefaultHandler {

        private SchemaManifest schemaManifest;
        /**
         * underSchemaList is true between the SchemaList start and end tags; entry is the admin
         * type being read, non-null only inside one of its child elements; buf accumulates that
         * element's text.
         */
        private boolean underSchemaList;
        private Entry entry;
        private StringBuffer buf;

        LoadManifestFileHandler() {
            underSchemaList = false;
            entry = null;
            buf = new StringBuffer();
        }

        void init(SchemaManifest schemaManifest) {
            this.schemaManifest = schemaManifest;
            underSchemaList = false;
        }

        @Override
        public void startDocument() {
            ;
        }

        @Override
        public void endDocument() {
            ;
        }

        @Override
        public void startElement(String namespaceURI, String localName, String qName, Attributes atts) {
            // Text is cleared at every start tag, so only text after the latest start tag is kept.
            buf.setLength(0);
            if(underSchemaList) {
                // Inside SchemaList every start tag is taken as an admin type name and selects its
                // Entry.
                entry = schemaManifest.getAdminTypeHash(qName);
            } else if("SchemaList".equals(qName)) {
                underSchemaList = true;
            }
        }

        @Override
        public void endElement(String namespaceURI, String localName, String qName) {
            if(null!=entry) {
                // For example text "\n  A\n  B\n" splits into "", "  A", "  B"; trimming and
                // skipping blanks pushes A then B.
                String[] list = buf.toString().split("\\n");
                for(int i=0; i<list.length; ++i) {
                    final String name = list[i].trim();
                    if(name.length() > 0) {
                        entry.push(name);
                    }
                }
                // Clearing entry stops characters from buffering text outside an admin type
                // element.
                entry = null;
            }
            if("SchemaList".equals(qName)) {
                underSchemaList = false;
            }
        }

        @Override
        public void characters(char ch[], int start, int length) {
            if(null != entry) {
                buf.append(ch, start, length);
            }
        }

        @Override
        public void ignorableWhitespace(char ch[], int start, int length) {
            // Whitespace reported as ignorable is kept too, so line breaks separating names are
            // not lost.
            characters(ch, start, length);
        }

        @Override
        public void warning(SAXParseException e) throws SAXException {
            // Warnings are printed as "Parse Warning <systemId> L[line],C[column]: message" and
            // parsing continues.
            StringBuffer errorMsg = new StringBuffer();
            errorMsg.append("Parse Warning ").append(e.getSystemId());
            errorMsg.append(" L[").append(e.getLineNumber()).append("]");
            errorMsg.append(",C[").append(e.getColumnNumber()).append("]:");
            errorMsg.append(" ").append(e.getMessage());
            System.out.println(errorMsg.toString());
        }

        @Override
        public void error(SAXParseException e) throws SAXException {
            StringBuffer errorMsg = new StringBuffer();
            errorMsg.append("Parse Error ").append(e.getSystemId());
            errorMsg.append(" L[").append(e.getLineNumber()).append("]");
            errorMsg.append(",C[").append(e.getColumnNumber()).append("]:");
            errorMsg.append(" ").append(e.getMessage());
            // Errors are not tolerated: the same location prefix is added and the exception
            // rethrown, stopping the parse.
            throw new SAXParseException(errorMsg.toString(), e.getPublicId(), e.getSystemId(), e.getLineNumber(), e.getColumnNumber());
        }

        @Override
        public void fatalError(SAXParseException e) throws SAXException {
            StringBuffer errorMsg = new StringBuffer();
            errorMsg.append("Parse Fatal Error ").append(e.getSystemId());
            errorMsg.append(" L[").append(e.getLineNumber()).append("]");
            errorMsg.append(",C[").append(e.getColumnNumber()).append("]:");
            errorMsg.append(" ").append(e.getMessage());
            // Fatal errors are rethrown with the same location prefix.
            throw new SAXParseException(errorMsg.toString(), e.getPublicId(), e.getSystemId(), e.getLineNumber(), e.getColumnNumber());
        }
    }
}
