/*
 * Reads a previous XML manifest into one Entry per admin type, checks new schema definitions
 * against those old names, then writes a merged manifest back to the same file name. The
 * adminTypes map is the shared state between both steps. load is meant to run before definitions
 * are pushed, since push checks against the names already loaded. dump then writes the new names
 * ahead of the old ones.
 */
package com.calnera.vplm.mqljgenerator;

import com.calnera.jsystem.xml.SAXReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Framework Generator Manifest
**/
   
class SchemaManifest {

   // Governs XML + Strings
   // - reads previous Manifest files to compute a delta
   // - generates an XML manifest file

   class Entry {
      /**
       * Old names in the order the manifest listed them; dump writes them back in this order.
       */
      List<String> oldElements = new ArrayList<String>();
      /**
       * Membership set for the old names; state 0 in push(SchemaDefinition) also adds new names
       * here, so later pushes see them as known.
       */
      HashSet<String> oldElementsHash = new HashSet<String>();
      HashMap<String,SchemaDefinition> newElementsHash 
         = new HashMap<String,SchemaDefinition>();
      
      /**
       * Called by the SAX handler for each non-empty line of an admin type's text; a name seen
       * twice across the file throws.
       */
      void push(String oldElement) {
         oldElements.add(oldElement);
         if (!oldElementsHash.add(oldElement))
            throw new MQLGeneratorException("" + oldElement + " declared twice in previous manifest file");
      }
      
      /**
       * Validates a definition by its logical command; only case 0 stores it for dump, while cases
       * 1 and 2 just require the name to be in the old manifest.
       */
      void push(SchemaDefinition newDef) {
         String symbolicName = newDef.getM1Id().getSymbolicName();
         switch (newDef.getLogicalCommand()) {
            case 0 : 
               // added objects must not be declared in previous manifest
               if (!oldElementsHash.add(symbolicName))
                  throw new MQLGeneratorException(
                        symbolicName + ", detected as 'added' from " +
                        "input metadata scans, was found in previous manifest file");
               if (null != newElementsHash.put(symbolicName, newDef))
                  throw new MQLGeneratorException(symbolicName + " registered twice");
               break;
            case 1 :
               // all object in input files must be already declared in manifest
               if (!oldElementsHash.contains(symbolicName))
                  throw new MQLGeneratorException(
                        symbolicName + ", detected as 'modified' from " +
                        "input metadata scans, is missing in previous manifest file");
               break;
            case 2 : 
               // all object in input files must be already declared in manifest
               if (!oldElementsHash.contains(symbolicName))
                  throw new MQLGeneratorException(
                        symbolicName + ", detected as 'deleted' from " +
                        "input metadata scans, is missing in previous manifest file");
               break;
            default :
               throw new MQLGeneratorException("" + newDef.getLogicalCommand() + 
                                               " is an unsupported state");
         }
      }
   }
   
   private final String applicationName;
   private MQLWriterSchema mqlWriterSchema;
   private String fileName;
   private HashMap<String,Entry> adminTypes = new HashMap<String,Entry>();

   SchemaManifest(MQLWriterSchema mqlWriterSchema, String fileName, String applicationName) {
      this.mqlWriterSchema = mqlWriterSchema;
      this.fileName = fileName;
      this.applicationName = applicationName;
   }

   /**
    * Creates the Entry on first lookup, so manifest parsing and later pushes for the same admin
    * type share one instance.
    */
   Entry getAdminTypeHash(String adminType) {
      Entry foundHash = adminTypes.get(adminType);
      if (null == foundHash) {
         adminTypes.put(adminType, new Entry());
         foundHash = adminTypes.get(adminType);
      }
      return foundHash;
   }
      
   /**
    * Parses the whole manifest from the file set before closing it.
    */
   void load(FileSetIn fileSetIn) throws IOException {
      fileSetIn.openFile(fileName);
      loadManifestFile(fileSetIn.getInputStream(), fileSetIn.getExternalForm());
      fileSetIn.closeFile();
   }

   void dump(FileSetOut fileSetOut) throws IOException {
      fileSetOut.openFile(fileName);
      Writer writer = fileSetOut.getWriter();
      
      writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n");
      writer.write("<SchemaManifest>\n");
      writer.write("  <ApplicationName>" + applicationName + "</ApplicationName>\n");
      writer.write("    <SchemaList>\n\n");

      // Admin types are written in alphabetical order, which gives a stable file layout.
      ArrayList<String> adminTypeSorted = new ArrayList<String>(adminTypes.keySet());
      Collections.sort(adminTypeSorted);
      
      for (String adminType : adminTypeSorted) {
         Entry adminTypeHash = getAdminTypeHash(adminType);
         
         List<SchemaDefinition> sorted = 
               new ArrayList<SchemaDefinition>(adminTypeHash.newElementsHash.values());
         // When IP protection is off, the "application" admin type is left out of the output,
         // including its old names.
         if (!mqlWriterSchema.gen.applyIPProtection() && adminType.equals("application")) {
            continue;
         }
         
         // mqlWriterSchema serves as the Comparator that orders the definitions.
         Collections.sort(sorted, mqlWriterSchema);
         
         // New names come first, then old ones; e.g. old [B, A] and new {C} give lines C, B, A.
         // Names in states 1 and 2 appear only through the old list, so they stay listed.
         List<String> newElementsAndOld = new ArrayList<String>
               (sorted.size() + adminTypeHash.oldElements.size());
         for (SchemaDefinition schemaDef : sorted)
            newElementsAndOld.add(schemaDef.getM1Id().getSymbolicName());
         newElementsAndOld.addAll(adminTypeHash.oldElements);
         
         writer.write("      <" + adminType + ">\n");
         for (String elem : newElementsAndOld)
            writer.write("        " + elem + "\n");
         writer.write("      </" + adminType + ">\n\n");
      }
      
      writer.write("    </SchemaList>\n");
      writer.write("</SchemaManifest>\n");
      fileSetOut.closeFile();
   }

   private SAXReader saxReader = null;
   private LoadManifestFileHandler handler = null;
   
   /**
    * The parser and handler are built on the first call and reused; init resets the handler's
    * state for each parse.
    */
   @SuppressWarnings("deprecation")
   void loadManifestFile(InputStream is, String systemid) {
      try {
         if (saxReader == null) {
            handler = new LoadManifestFileHandler();
            saxReader = new SAXReader();
            saxReader.setErrorHandler(handler);
            saxReader.setContentHandler(handler);
         }
         InputSource is2 = new InputSource(is);
         is2.setSystemId(systemid);
         handler.init(this);
         saxReader.parse(is2);
      }
      catch (Exception e) {
         e.printStackTrace(System.err);
         throw new MQLGeneratorException(e.getMessage());
      }
   }

   /**
    * Handler with a two-level state: inside SchemaList, each child element's name is an admin type
    * and its text holds one name per line.
    */
   private class LoadManifestFileHandler extends DefaultHandler {
      
      private SchemaManifest schemaManifest;
      
      private boolean underSchemaList = false;
      private Entry entry = null;
      private StringBuffer buf = new StringBuffer();
      
      void init(SchemaManifest schemaManifest) {
         this.schemaManifest = schemaManifest;
         underSchemaList = false;
      }
      
      public void startDocument() {
      }
      
      public void endDocument() {
      }
      
      public void startElement(String namespaceURI, 
                               String sName, // simple name
                               String qName, // qualified name
                               Attributes attrs) {
         // Clearing on every start keeps text from a previous element out of the next admin type.
         buf.setLength(0);
         // While underSchemaList is true, any element's name is taken as an admin type.
         if (underSchemaList) // <Program> inside <SchemaList> 
            entry = schemaManifest.getAdminTypeHash(qName);
         else if (qName.equals("SchemaList"))
            underSchemaList = true;
      }
      
      public void endElement(String namespaceURI,
                             String sName, // simple name
                             String qName  // qualified name
                             ) {
         if (entry != null) {
            // Text such as "\n  t1\n  t2\n" gives tokens "", "  t1", "  t2"; after trim, the empty
            // one is skipped and t1 and t2 are pushed.
            String[] tokens = buf.toString().split("\\n");
            for (int i = 0; i < tokens.length; i++) {
               String oldElement = tokens[i].trim();
               if (oldElement.length()>0)
                  entry.push(oldElement);   
            }
            // Resetting entry makes characters ignore text until the next admin type element
            // starts.
            entry = null;
         }
         // Leaving SchemaList stops further elements from being read as admin types.
         if (qName.equals("SchemaList"))
            underSchemaList = false;
      }
      
      public void characters(char[] buf, int offset, int len) {
         if (entry != null) {
            this.buf.append(buf, offset, len);
         }
      }
      
      /**
       * Routing ignorable whitespace into the buffer keeps the newline separators that the split
       * at endElement relies on.
       */
      public void ignorableWhitespace(char buf[], int offset, int len) {
         characters(buf, offset, len);
      }
      
      /**
       * Warnings are only reported, so parsing goes on.
       */
      public void warning(SAXParseException e) throws SAXException {
         String msg = "Parse Warning "
               + e.getSystemId()
               + " L[" + e.getLineNumber() 
               + "],C[" + e.getColumnNumber() 
               + "]: " + e.getMessage();
         System.err.println(msg);
      }
      
      public void error(SAXParseException e) throws SAXException {
         String msg = "Parse Error "
               + e.getSystemId()
               + " L[" + e.getLineNumber() 
               + "],C[" + e.getColumnNumber() 
               + "]: " + e.getMessage();
         // Rethrowing with the position in the message aborts the parse; loadManifestFile then
         // converts it.
         throw new SAXParseException(msg,
                                     e.getPublicId(),
                                     e.getSystemId(),
                                     e.getLineNumber(),
                                     e.getColumnNumber());
      }
      
      public void fatalError(SAXParseException e) throws SAXException {
         String msg = "Parse Fatal Error "
               + e.getSystemId()
               + " L[" + e.getLineNumber() 
               + "],C[" + e.getColumnNumber() 
               + "]: " + e.getMessage();
         throw new SAXParseException(msg,
                                     e.getPublicId(),
                                     e.getSystemId(),
                                     e.getLineNumber(),
                                     e.getColumnNumber());
      }
   }
   
}
