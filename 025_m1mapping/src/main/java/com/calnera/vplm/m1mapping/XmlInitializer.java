/*
 * Loads an XML mapping document into the mapping manager by streaming it through a SAX handler
 * that builds mapping objects as elements close. init sets up one reader per instance, with XSD
 * validation when enabled, and parses the given URL with a single handler that lives as long as
 * the reader. The handler keeps a list with one slot per open element, which works as a stack of
 * enclosing mappings: a slot stays null until a pattern completes and stores its mapping there, so
 * nested patterns find their owner by position. Each pattern tag pushes a delegation object that
 * receives the pattern's child tags, builds the mapping once its required children have closed,
 * registers it with the manager or its owner, and pops itself.
 */
package com.calnera.vplm.m1mapping;

import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryAttribute;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryBaseClass;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryBaseObject;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryDefinedRelation;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryDimension;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryExtensionType;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryModeler;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryPathType;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryRelation;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryType;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryUK;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryUnit;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryVolatile;
import com.calnera.jsystem.xml.SAXReader;
import com.calnera.jsystem.xml.ValidationType;

import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

import javax.xml.namespace.QName;

import matrix.db.Context;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Holds parsing state between calls: the reader and its handler are created on the first init and
 * reused, while context and modeler are replaced on every call and read by the handler during
 * parsing.
 */
class XmlInitializer {
	/**
	 * Gives access to the mapping manager, through which every dictionary lookup and every
	 * registration of a finished mapping goes.
	 */
	private Initializer initializer;
	/**
	 * Read only when the reader is first built, so it decides once per instance whether the reader
	 * is configured for XSD validation.
	 */
	private boolean validate = true;
	private SAXReader reader = null;   
	
	/**
	 * Set by each init call before parsing; the root mapping element uses this modeler's name as
	 * the key for the mapping version.
	 */
	private IVPLMCoreDictionaryModeler modeler = null;
	private Context context = null;

	
	XmlInitializer(Initializer initializer) {
		this.initializer = initializer;
	}
	

	/**
	 * Parses one mapping document and registers each mapping it describes with the manager as a
	 * side effect. modeler and context are assigned first because the handler's callbacks read
	 * these fields while reader.parse runs. Any parse error, validation error or failed dictionary
	 * lookup leaves this method as an exception.
	 */
	void init(Context context, IVPLMCoreDictionaryModeler modeler, URL xmlMapping) throws Exception {
		this.modeler = modeler;
		this.context = context;
	    // The reader and its handler are built once and reused by later calls, so the handler's
	    // slot list and delegation stack are shared across calls.
	    if (reader == null) {
	        Handler handler = new Handler();
	        reader = new SAXReader();
	        reader.setErrorHandler(handler);
	        reader.setContentHandler(handler);
	        if (validate) {
	              reader.setValidationType(ValidationType.XSD);
	              // The schema is looked up first at an absolute classpath location, then relative
	              // to this class's package; if neither resource exists, parsing never starts and
	              // a RuntimeException is raised.
	              URL xsd = getClass().getResource("/vplm/matrixone/m1mapping/VplmM1Mapping.xsd");
	              if (xsd == null) {
	            	  xsd = getClass().getResource("VplmM1Mapping.xsd");
	              }
	              if (xsd == null) {
	            	  throw new RuntimeException("cannot locate VplmM1Mapping.xsd");
	              }
	              // The QName carries the mapping namespace as its namespace URI and the schema's
	              // URL as its local part.
	              reader.preloadSchemas(new  QName[] {
	            		  						new QName(MappingManager.XML_NAMESPACE, xsd.toExternalForm())
	            					  	});
	        }
	    }
	    // The stream is opened before the try, so a failure to open leaves nothing to close; once
	    // open it is closed in finally whether parsing succeeds or throws.
	    InputSource source = new InputSource(xmlMapping.openStream());
	    try {
	        // The system id lets the parser resolve relative references and puts the document's
	        // URL into the messages built by error and fatalError.
	        source.setSystemId(xmlMapping.toExternalForm());
	        reader.parse(source);
	    } finally {
	        source.getByteStream().close();
	    }
	}
		
	/**
	 * Receives both parse events and parse errors. delegationStack never holds more than one
	 * delegation, because a new one is pushed only when the stack is empty.
	 */
	private class Handler extends DefaultHandler {
		
		/**
		 * Every startElement that does not throw appends a null slot and every endElement removes
		 * the last one, so the length equals the depth of open elements. While a child of a
		 * pattern is opening, the pattern's slot is at size-1 and its owner at size-2; while that
		 * child is closing, its own slot has been added, so the pattern is at size-2 and the owner
		 * at size-3.
		 */
		List<Mapping> mappingList = new ArrayList<Mapping>();
		/**
		 * Holds the delegation of the pattern being read; the delegation pops itself once its
		 * pattern is complete.
		 */
		Stack<HandlerDelegation> delegationStack = new Stack<HandlerDelegation>();
	
		public void startDocument() {}

		public void endDocument() {}
		
		/**
		 * While a delegation is active, every opening tag goes to it, even tags that look like
		 * patterns. Otherwise a pattern tag starts a new delegation, and the tags external, pubsub
		 * and conversion decorate the mapping in the enclosing slot, which is the last one in the
		 * list because this element's own slot is added only at the end of the method.
		 */
		public void startElement(String namespaceURI, String localName, String qName, Attributes attrs) {
			// Always null here: the slot appended below is filled in later, if at all, by a
			// delegation calling set.
			Mapping mapping = null;
			if (!delegationStack.empty()) {
				HandlerDelegation delegation = delegationStack.peek();
				delegation.startElem(qName, attrs);
			} else if (qName.equals("pattern.VPLM_PACKAGE")) {
				delegationStack.push(new HandlerDelegation_VPLM_PACKAGE());
			} else if (qName.equals("pattern.VPLM_CLASS")) {
				delegationStack.push(new HandlerDelegation_VPLM_CLASS()); 
			} else if (qName.equals("pattern.VPLM_EXTENSION")) {
				delegationStack.push(new HandlerDelegation_VPLM_EXTENSION());
			} else if (qName.equals("pattern.VPLM_REL")) {
				delegationStack.push(new HandlerDelegation_VPLM_REL());
			} else if (qName.equals("pattern.VPLM_RELATIONCLASS")) {
				delegationStack.push(new HandlerDelegation_VPLM_RELATIONCLASS());
			} else if (qName.equals("pattern.VPLM_REL_ITF")) {
				delegationStack.push(new HandlerDelegation_VPLM_REL_ITF());
			} else if (qName.equals("pattern.VPLM_CLASS_EXTERNAL")) {
				delegationStack.push(new HandlerDelegation_VPLM_CLASS_EXTERNAL());
			} else if (qName.equals("pattern.VPLM_SIMPLE")) {
				delegationStack.push(new HandlerDelegation_VPLM_SIMPLE());
			} else if (qName.equals("pattern.VPLM_SIMPLE_MULTIVALUATED")) {
				delegationStack.push(new HandlerDelegation_VPLM_SIMPLE_MULTIVALUATED());
			} else if (qName.equals("pattern.VPLM_VOLATILE")) {
				delegationStack.push(new HandlerDelegation_VPLM_VOLATILE());
			} else if (qName.equals("pattern.VPLM_SIMPLE_BASIC")) {
				delegationStack.push(new HandlerDelegation_VPLM_SIMPLE_BASIC());
			} else if (qName.equals("pattern.VPLM_SIMPLE_CONSTANT")) {
				delegationStack.push(new HandlerDelegation_VPLM_SIMPLE_CONSTANT());
			} else if (qName.equals("pattern.VPLM_BASIC_CONCAT")) {
				delegationStack.push(new HandlerDelegation_VPLM_BASIC_CONCAT());
			} else if (qName.equals("pattern.VPLM_RELATIONSHIP")) {
				delegationStack.push(new HandlerDelegation_VPLM_RELATIONSHIP());
			} else if (qName.equals("pattern.VPLM_RELATIONSHIP_END")) {
				delegationStack.push(new HandlerDelegation_VPLM_RELATIONSHIP_END());
			} else if (qName.equals("pattern.VPLM_CBP_SR")) {
				delegationStack.push(new HandlerDelegation_VPLM_CBP_SR());
			} else if (qName.equals("pattern.VPLM_UNIQUEKEY")) {
				delegationStack.push(new HandlerDelegation_VPLM_UNIQUEKEY());
			} else if (qName.equals("pattern.VPLM_DIMENSION")) {
				delegationStack.push(new HandlerDelegation_VPLM_DIMENSION());
			} else if (qName.equals("pattern.VPLM_UNIT")) {
				delegationStack.push(new HandlerDelegation_VPLM_UNIT());
			} else if (qName.equals("pattern.VPLM_PATHTYPE")) {
				delegationStack.push(new HandlerDelegation_VPLM_PATHTYPE());
			} else if (qName.equals("external")) {
				// The enclosing slot must already hold a mapping, which it does once the
				// surrounding pattern has completed and popped its delegation.
				int n = mappingList.size() - 1;
				Mapping last = mappingList.get(n);
				String key = attrs.getValue("key");
				String classname = attrs.getValue("classname");
				last.addExternal(key, classname);
			} else if (qName.equals("pubsub")) {
				int n = mappingList.size() - 1;
				// The cast requires the enclosing mapping to be an entity mapping, and version
				// must be an integer or parseInt throws NumberFormatException.
				Mapping_VPLM_ENTITY last = (Mapping_VPLM_ENTITY) mappingList.get(n);
				int version = Integer.parseInt(attrs.getValue("version"));
				String suiteName = attrs.getValue("suiteName");
				String suiteShortName = attrs.getValue("suiteShortName");
				last.setPubSub(new PubSub(context, version, suiteName, suiteShortName));
			} else if (qName.equals("conversion")) {
				int n = mappingList.size() - 1;
				Mapping_VPLM_ATTRIBUTE last = (Mapping_VPLM_ATTRIBUTE)mappingList.get(n);
				// The alias is compared with each entry of CONVERTER_ID_ALIASES and the matching
				// index becomes the converter id; an alias that matches nothing leaves the
				// converter id unset, and because the loop does not stop at a match, a repeated
				// alias would end on its last index.
				String converterName = attrs.getValue("method_alias");
				for (int i = 0; i < Mapping_VPLM_ATTRIBUTE.CONVERTER_ID_ALIASES.length; i++) {
					if (converterName.equals(Mapping_VPLM_ATTRIBUTE.CONVERTER_ID_ALIASES[i])) {
						last.setConverterId(i);
					}
				}
			} else if (qName.equals("mapping")) {
				// An absent or empty version is recorded as 0, so version="3" records 3 and
				// version="" records 0, keyed by the name of the modeler passed to init.
				String versionMapping = attrs.getValue("version");
				int v = 0;
				if ((versionMapping != null) && (versionMapping.length() > 0)) {
					v = Integer.parseInt(versionMapping);
				}
				initializer.mappingManager.setMappingVersion(modeler.getName(context), v);
			} else {
				// With no delegation active, any tag not listed above aborts the parse, for
				// example an m1.type that arrives after its pattern's delegation has already
				// completed.
				throw new RuntimeException("unexpected " + qName + " tag");
			}
			// Appended for the root and decoration tags as well, so the list depth keeps matching
			// the element depth that endElement relies on when it removes the last slot.
			mappingList.add(mapping);
		}
		/**
		 * The delegation sees the closing tag before the slot is removed, which is why it finds
		 * the pattern at size-2 and the owner at size-3. A delegation that has popped itself never
		 * sees its pattern's own closing tag, which then only removes the pattern's slot.
		 */
		public void endElement(String namespaceURI, String localName, String qName) {
			if (!delegationStack.empty()) {
				HandlerDelegation delegation = delegationStack.peek();
				delegation.endElem(qName);
			}
			mappingList.remove(mappingList.size() - 1);
		}
		public void characters(char[] ch, int start, int length) {}
		public void ignorableWhitespace(char[] ch, int start, int length) {}
		/**
		 * Warnings are dropped, while error and fatalError both rethrow, so the first validation
		 * error stops the parse instead of being collected.
		 */
		public void warning(SAXParseException e) throws SAXException {}
		public void error(SAXParseException e) throws SAXException {
			// The message puts the system id, line and column in front of the parser's text, for
			// example "Parse Error <system id> L[12],C[5]: ..."; the original stack trace is
			// copied onto the new exception.
			String msg = "Parse Error " + e.getSystemId() + " L[" + e.getLineNumber() + "],C[" + e.getColumnNumber() + "]: " + e.getMessage();
			SAXParseException saxEx = new SAXParseException(msg, e.getPublicId(),  e.getSystemId(), e.getLineNumber(),  e.getColumnNumber());
			saxEx.setStackTrace(e.getStackTrace());
			throw saxEx;			
		}
		public void fatalError(SAXParseException e) throws SAXException {
			String msg = "Parse Fatal Error " + e.getSystemId() + " L[" + e.getLineNumber() + "],C[" + e.getColumnNumber() + "]: " + e.getMessage();
			SAXParseException saxEx = new SAXParseException(msg, e.getPublicId(),  e.getSystemId(), e.getLineNumber(),  e.getColumnNumber());
			saxEx.setStackTrace(e.getStackTrace());
			throw saxEx;			
		}

		/**
		 * Base of the per-pattern state machines. Most subclasses record a vplm half and an m1
		 * half from the pattern's child tags, check on each child close whether the required
		 * halves are present, then build and register the mapping and pop themselves. Since
		 * completion is tested on every close, required children may come in either order, and
		 * reaching endElem with the pattern's own tag means the pattern closed incomplete.
		 */
		abstract class HandlerDelegation {
			abstract void startElem(String qName, Attributes attrs);
			abstract void endElem(String qName);
			
			/**
			 * Looks up a type by the text after the last dot, so pkg.Product resolves Product and
			 * a name without a dot is used whole. When tag is given, it must equal "vplm." plus
			 * the type's core type, with a null core type counted as Class: such a type matches
			 * only the tag vplm.Class.
			 */
			IVPLMCoreDictionaryType getTypeByName(String name, String tag) {
				int i = name.lastIndexOf(".");
				if (i >= 0) name = name.substring(i + 1);
				IVPLMCoreDictionaryType t = initializer.mappingManager.vplmDic.getType(context, name);
				if (t == null) {
					throw new RuntimeException("Cannot find type \"" + name + "\" in dictionary (check if the metadata and m1mapping files are of same level)");
				}
				if (tag != null) {
					String coreType = t.getCoreType(context);
					if (coreType == null) coreType = "Class";
					String actualTag = "vplm." +  coreType;
					if (!tag.equals(actualTag)) {
						throw new RuntimeException("ERROR : PLMCoreType of " + name + " is \"" + actualTag + "\" in metadata file and \"" + tag + "\" in mapping file");
					}
				}
				return t;
			}
			IVPLMCoreDictionaryType getTypeByName(String name) {
				return getTypeByName(name, null);
			}
			/**
			 * Returns the dictionary's result unchecked; if it is null, the package pattern never
			 * completes and its closing tag raises the incomplete-pattern exception.
			 */
			IVPLMCoreDictionaryModeler getModelerByName(String name) {
				return initializer.mappingManager.vplmDic.getModeler(context, name);
			}
			IVPLMCoreDictionaryExtensionType getExtensionByName(String name) {
				int i = name.lastIndexOf(".");
				if (i >= 0) name = name.substring(i + 1);
				IVPLMCoreDictionaryExtensionType ext = initializer.mappingManager.vplmDic.getExtensionType(context, name);
				if (ext == null) {
					throw new RuntimeException("Cannot find extension \"" + name + "\" in dictionary (check if the metadata and m1mapping files are of same level)");	
				}
				return ext;
			}
			/**
			 * A missing attribute fails with the owner's name and the attribute name joined by a
			 * dot in the message, so the metadata entry can be found directly.
			 */
			IVPLMCoreDictionaryAttribute getAttrByName(IVPLMCoreDictionaryBaseObject vplmObject, String attrName) {
				// Types, relation types and extensions all expose their attributes as base classes.
				IVPLMCoreDictionaryAttribute res = ((IVPLMCoreDictionaryBaseClass)vplmObject).getAttribute(context, attrName);
				if (res == null) {
					throw new RuntimeException("Cannot find attribute \"" + vplmObject.getName(context) + "." + attrName + "\" in dictionary (check if the metadata and m1mapping files are of same level)");
				}
				return res;
			}
			IVPLMCoreDictionaryVolatile getVolByName(IVPLMCoreDictionaryBaseObject vplmObject, String volName) {
				IVPLMCoreDictionaryVolatile res = ((IVPLMCoreDictionaryBaseClass)vplmObject).getVolatile(context, volName);
				if (res == null) {
					throw new RuntimeException("Cannot find volatile \"" + vplmObject.getName(context) + "." + volName + "\" in dictionary (check if the metadata and m1mapping files are of same level)");
				}
				return res;
			}
			/**
			 * Searches only the relations defined on the given type, by exact name; nothing is
			 * stripped from relName here.
			 */
			IVPLMCoreDictionaryDefinedRelation getRelByName(IVPLMCoreDictionaryType vplmType, String relName) {
				IVPLMCoreDictionaryDefinedRelation res = vplmType.getDefinedRelation(context, relName);
				if (res == null) {
					throw new RuntimeException("Cannot find relationship \"" + vplmType.getName(context) + "." + relName + "\" in dictionary (check if the metadata and m1mapping files are of same level)");
				}
				return res;
			}
			/**
			 * Scans the type's relations, asked for with true as the second argument, and returns
			 * the first whose name equals relName; the raw List cast adapts the returned list to
			 * the relation interface without checking its elements.
			 */
			IVPLMCoreDictionaryRelation getSubRelByName(IVPLMCoreDictionaryType vplmType, String relName) {
				Iterator<IVPLMCoreDictionaryRelation> iter = ((List<IVPLMCoreDictionaryRelation>) (List) vplmType.getRelations(context, true)).iterator();
				IVPLMCoreDictionaryRelation res = null;
				while (iter.hasNext()) {
					IVPLMCoreDictionaryRelation r = iter.next();
					if (r.getName(context).equals(relName)) {
						res = r;
						break;
					}
				}
				if (res == null) {
					throw new RuntimeException("Cannot find subrelationship \"" + vplmType.getName(context) + "." + relName + "\" in dictionary (check if the metadata and m1mapping files are of same level)");
				}
				return res;
			}
			/**
			 * Keeps only the text after the last dot before asking the dictionary, so a qualified
			 * key name and its short name resolve to the same unique key.
			 */
			IVPLMCoreDictionaryUK getUniqueKeyByName(String name) {
				int i = name.lastIndexOf(".");
				if (i >= 0) name = name.substring(i + 1);
				IVPLMCoreDictionaryUK uk = initializer.mappingManager.vplmDic.getUK(context, name);
				if (uk == null) {
					throw new RuntimeException("Cannot find UniqueKey \"" + name + "\" in dictionary (check if the metadata and m1mapping files are of same level)");
				}
				return uk;
			}

			/**
			 * Searches only the given dimension, which callers take from the enclosing dimension
			 * mapping.
			 */
			IVPLMCoreDictionaryUnit getUnitByName(IVPLMCoreDictionaryDimension vplmDimension, String name) {
				IVPLMCoreDictionaryUnit res = vplmDimension.getUnit(context, name);
				if (res == null) {
					throw new RuntimeException("Cannot find unit \"" + vplmDimension.getName(context) + "." + name + "\" in dictionary (check if the metadata and m1mapping files are of same level)");
				}
				return res;
			}

			/**
			 * Strips everything up to the last dot, like getTypeByName, and fails with a
			 * RuntimeException when the dictionary has no such dimension.
			 */
			IVPLMCoreDictionaryDimension getDimensionByName(String name) {
				int i = name.lastIndexOf(".");
				if (i >= 0) name = name.substring(i + 1);
				IVPLMCoreDictionaryDimension d = initializer.mappingManager.vplmDic.getDimension(context, name);
				if (d == null) {
					throw new RuntimeException("Cannot find Dimension \"" + name + "\" in dictionary (check if the metadata and m1mapping files are of same level)");
				}
				return d;
			}
			
			// 1 = keep inheritance, 2 = do not keep it, 0 = not specified
			int processM1Inheritance(Attributes attrs) {
				// Any value other than the exact string yes, such as no or Yes, gives 2.
				String inherited = attrs.getValue("keep_inheritance");
				if (inherited != null) {
					return inherited.equals("yes") ? 1
									 			   : 2; 
				} else {
					return 0;
				}
			}
			/**
			 * Returns null when the attribute is absent, which callers treat as no where clause to
			 * set.
			 */
			String processWhereClause(Attributes attrs) {
				return attrs.getValue("where_clause");
			}
			/**
			 * A non-numeric sd_format makes parseInt throw NumberFormatException; null means
			 * absent, and callers then leave the mapping's setting as it is.
			 */
			Integer processSDFormat(Attributes attrs) {
				String sdformat = attrs.getValue("sd_format");
				if (sdformat != null) { 
					return new Integer(Integer.parseInt(sdformat));
				}
				return null;
			}
			/**
			 * Three states: TRUE for yes, FALSE for any other value, null when absent, so only an
			 * explicit attribute reaches setReadOnly.
			 */
			Boolean processReadOnly(Attributes attrs) {
				String readonly = attrs.getValue("read_only");
				if (readonly != null) { 
					return readonly.equals("yes") ? Boolean.TRUE : Boolean.FALSE;
				}
				return null;
			}
			/**
			 * Comparing from the literal side makes an absent attribute give false instead of
			 * throwing.
			 */
			boolean processLocalAtt(Attributes attrs) {
				return "yes".equals(attrs.getValue("local"));
			}
		}
		
		/**
		 * Pairs a vplm.Package with an m1.package. The finished package mapping goes into this
		 * pattern's slot, where patterns nested inside the package pattern find it at size-3 as
		 * their package.
		 */
		class HandlerDelegation_VPLM_PACKAGE extends HandlerDelegation{
			IVPLMCoreDictionaryModeler vplmModeler = null;
			String m1PackageName = null;
			
			void startElem(String qName, Attributes attrs) {
				String name = attrs.getValue("name");
				if (qName.equals("vplm.Package")) {
					vplmModeler = getModelerByName(name);
				} else if (qName.equals("m1.package")) {
					m1PackageName = name;
				} else {
					throw new RuntimeException();
				}
			}
			void endElem(String qName) {
				if ((vplmModeler != null) && (m1PackageName != null)) {
					Mapping_VPLM_PACKAGE mapping = new Mapping_VPLM_PACKAGE(initializer.mappingManager, vplmModeler, m1PackageName);
					// size-2 is this pattern's slot while a child is closing; a package has no
					// owner mapping, so it is registered with the manager only.
					mappingList.set(mappingList.size() - 2, mapping);
				    initializer.mappingManager.addMapping(context, mapping);
					delegationStack.pop();
				}
				// Reached only when the pattern closes with a half still missing, for example a
				// vplm.Package with no m1.package.
				if (qName.equals("pattern.VPLM_PACKAGE")) throw new RuntimeException();
			}
		}

		/**
		 * Pairs a type element, whose tag must be "vplm." plus the type's core type, with an
		 * m1.type. The package is taken from the slot enclosing the pattern; when the pattern is
		 * not inside a package pattern that slot is null and the mapping is registered with the
		 * manager only.
		 */
		class HandlerDelegation_VPLM_CLASS extends HandlerDelegation{
			IVPLMCoreDictionaryType vplmClass = null;
			String m1TypeName = null;
			String m1WhereClause = null;
			// The dump writes mxtnr_submitted="no" only for a type that is not submitted.
			boolean mxtnrSubmitted = true;
			/**
			 * Overwritten as soon as the vplm tag is read, so an absent keep_inheritance ends up
			 * as 0, not this 2; no mapping is ever built before the vplm tag has been read.
			 */
			int m1Inheritance = 2;
			Integer sdFormat = null;
			Boolean readOnly = null;
			
			void startElem(String qName, Attributes attrs) {
				String name = attrs.getValue("name");
				if (qName.startsWith("vplm.")) {
					vplmClass = getTypeByName(name, qName);
					m1Inheritance = processM1Inheritance(attrs);
					sdFormat = processSDFormat(attrs);
					readOnly = processReadOnly(attrs);
				} else if (qName.equals("m1.type")) {
					m1TypeName = name;
					m1WhereClause = processWhereClause(attrs);
					// Only the exact value no clears the flag; an absent attribute leaves it true.
					mxtnrSubmitted = !"no".equals(attrs.getValue("mxtnr_submitted"));
				} else {
					throw new RuntimeException();
				}
			}
			void endElem(String qName) {
				if ((vplmClass != null) && (m1TypeName != null)) {
					// Casting null succeeds, which covers the case with no enclosing package; a
					// non-null slot must hold a package mapping or the cast throws
					// ClassCastException.
					Mapping_VPLM_PACKAGE pkMapping = (Mapping_VPLM_PACKAGE) mappingList.get(mappingList.size() - 3);
					Mapping_VPLM_ENTITY mapping = new Mapping_VPLM_CLASS(initializer.mappingManager, vplmClass, m1TypeName, pkMapping, mxtnrSubmitted);
					mapping.setM1Inheritance(m1Inheritance);
					if (m1WhereClause != null) {
						mapping.setM1WhereClause(m1WhereClause);
					}
					if (sdFormat != null) {
						mapping.setSDFormat(sdFormat);
					}
					if (readOnly != null) {
						mapping.setReadOnly(readOnly);
					}
					mappingList.set(mappingList.size() - 2, mapping);
				    initializer.mappingManager.addMapping(context, mapping);
					if (pkMapping != null) {
						pkMapping.addMapping(context, mapping);
					}
					delegationStack.pop();
				}
				if (qName.equals("pattern.VPLM_CLASS")) throw new RuntimeException();
			}
		}
		/**
		 * Needs only its vplm half: it completes as soon as its single vplm child closes and
		 * records no m1 name.
		 */
		class HandlerDelegation_VPLM_CLASS_EXTERNAL extends HandlerDelegation {
			IVPLMCoreDictionaryType vplmClass = null;
			
			void startElem(String qName, Attributes attrs) {
				String name = attrs.getValue("name");
				if (qName.startsWith("vplm.")) {
					vplmClass = getTypeByName(name, qName);
				} else {
					throw new RuntimeException();
				}
			}
			void endElem(String qName) {
				if (vplmClass != null) {
					Mapping_VPLM_PACKAGE pkMapping = (Mapping_VPLM_PACKAGE) mappingList.get(mappingList.size() - 3);
					Mapping_VPLM_CLASS_EXTERNAL mapping = new Mapping_VPLM_CLASS_EXTERNAL(initializer.mappingManager, vplmClass, pkMapping);
					mappingList.set(mappingList.size() - 2, mapping);
				    initializer.mappingManager.addMapping(context, mapping);
					if (pkMapping != null) {
						pkMapping.addMapping(context, mapping);
					}
					delegationStack.pop();
				}
				if (qName.equals("pattern.VPLM_CLASS_EXTERNAL")) throw new RuntimeException();
			}
		}
		/**
		 * Pairs a vplm.Extension with an m1.interface; the extension name is resolved after its
		 * last dot, and read_only is taken from the vplm tag.
		 */
		class HandlerDelegation_VPLM_EXTENSION extends HandlerDelegation {
			IVPLMCoreDictionaryExtensionType vplmExtension = null;
			String m1InterfaceName = null;
			Boolean readOnly = null;
			
			void startElem(String qName, Attributes attrs) {
				String name = attrs.getValue("name");
				if (qName.equals("vplm.Extension")) {
					vplmExtension = getExtensionByName(name);
					readOnly = processReadOnly(attrs);
				} else if (qName.equals("m1.interface")) {
					m1InterfaceName = name;
				} else {
					throw new RuntimeException();
				}
			}
			void endElem(String qName) {
				if ((vplmExtension != null) && (m1InterfaceName != null)) {
					Mapping_VPLM_PACKAGE pkMapping = (Mapping_VPLM_PACKAGE) mappingList.get(mappingList.size() - 3);
					Mapping_VPLM_ENTITY mapping = new Mapping_VPLM_EXTENSION(initializer.mappingManager, vplmExtension, m1InterfaceName, pkMapping);
					if (readOnly != null) {
						mapping.setReadOnly(readOnly);
					}
					mappingList.set(mappingList.size() - 2, mapping);
				    initializer.mappingManager.addMapping(context, mapping);
					if (pkMapping != null) {
						pkMapping.addMapping(context, mapping);
					}
					delegationStack.pop();
				}
				if (qName.equals("pattern.VPLM_EXTENSION")) throw new RuntimeException();
			}
		}
		/**
		 * Pairs vplm.PathType with m1.pathtype. Inside an entity the path type is one its class
		 * owns and is held by that entity, as HardcodedInitializer holds it; otherwise it is a
		 * modeler's path type, registered with the manager and the package.
		 */
		class HandlerDelegation_VPLM_PATHTYPE extends HandlerDelegation {
			/**
			 * Resolved when vplm.PathType opens, using the entity that is nearest in the slot list
			 * at that moment.
			 */
			IVPLMCoreDictionaryPathType vplmPathType = null;
			String m1PathTypeName = null;
			boolean m1Local = false;

			void startElem(String qName, Attributes attrs) {
				String name = attrs.getValue("name");
				if (qName.equals("vplm.PathType")) {
					Mapping_VPLM_ENTITY last = getEmbeddingEntity();
					// The name is passed unchanged to either lookup; the entity path calls the
					// entity's vplm object with false as the third argument.
					vplmPathType = (last != null) ? last.getVplmObj().getPathType(context, name, false)
												  : initializer.mappingManager.vplmDic.getPathType(context, name);
					if (vplmPathType == null) {
						throw new RuntimeException("Cannot find pathtype \"" + name + "\" in dictionary (check if the metadata and m1mapping files are of same level)");
					}
				} else if (qName.equals("m1.pathtype")) {
					m1PathTypeName = name;
					m1Local = processLocalAtt(attrs);
				} else {
					throw new RuntimeException();
				}
			}
			void endElem(String qName) {
				if ((vplmPathType != null) && (m1PathTypeName != null)) {
					Mapping_VPLM_ENTITY last = getEmbeddingEntity();
					// Without an embedding entity the parent is the slot enclosing the pattern,
					// which must then be null or a package mapping for the cast below.
					Mapping parent = (last != null) ? last : mappingList.get(mappingList.size() - 3);
					Mapping_VPLM_PATHTYPE mapping = new Mapping_VPLM_PATHTYPE(initializer.mappingManager, vplmPathType, m1PathTypeName, parent, m1Local);
					mappingList.set(mappingList.size() - 2, mapping);
					if (last != null) {
						last.addMapping(context, mapping);
					} else {
						initializer.mappingManager.addMapping(context, mapping);
						if (parent != null) {
							((Mapping_VPLM_PACKAGE) parent).addMapping(context, mapping);
						}
					}
					delegationStack.pop();
				}
				if (qName.equals("pattern.VPLM_PATHTYPE")) throw new RuntimeException();
			}
		}

		/**
		 * Follows the same steps as the class pattern but takes an m1.relationship as its m1 half
		 * and has no where clause, sd_format or submission flag.
		 */
		class HandlerDelegation_VPLM_REL extends HandlerDelegation{
			IVPLMCoreDictionaryType vplmClass = null;
			String m1RelationshipName = null;
			int m1Inheritance = 2;
			Boolean readOnly = null;
			
			void startElem(String qName, Attributes attrs) {
				String name = attrs.getValue("name");
				if (qName.startsWith("vplm.")) {
					vplmClass = getTypeByName(name, qName);
					m1Inheritance = processM1Inheritance(attrs);
					readOnly = processReadOnly(attrs);
				} else if (qName.equals("m1.relationship")) {
					m1RelationshipName = name;
				} else {
					throw new RuntimeException();
				}
			}
			void endElem(String qName) {
				if ((vplmClass != null) && (m1RelationshipName != null)) {
					Mapping_VPLM_PACKAGE pkMapping = (Mapping_VPLM_PACKAGE) mappingList.get(mappingList.size() - 3);
					Mapping_VPLM_ENTITY mapping = new Mapping_VPLM_REL(initializer.mappingManager, vplmClass, m1RelationshipName, pkMapping);
					mapping.setM1Inheritance(m1Inheritance);
					if (readOnly != null) {
						mapping.setReadOnly(readOnly);
					}
					mappingList.set(mappingList.size() - 2, mapping);
				    initializer.mappingManager.addMapping(context, mapping);
					if (pkMapping != null) {
						pkMapping.addMapping(context, mapping);
					}
					delegationStack.pop();
				}
				if (qName.equals("pattern.VPLM_REL")) throw new RuntimeException();
			}
		}
		/**
		 * Pairs a vplm relation type (vplm.RelationClass or its core type) with an m1.relationship,
		 * as the relation-class dump writes it.
		 */
		class HandlerDelegation_VPLM_RELATIONCLASS extends HandlerDelegation{
			/**
			 * Unlike the other type lookups, the name goes to the dictionary as written, without
			 * stripping a prefix, and the tag is not compared with a core type.
			 */
			com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryRelationType vplmRelationClass = null;
			String m1RelationshipName = null;
			int m1Inheritance = 2;
			Boolean readOnly = null;

			void startElem(String qName, Attributes attrs) {
				String name = attrs.getValue("name");
				if (qName.startsWith("vplm.")) {
					vplmRelationClass = initializer.mappingManager.vplmDic.getRelationType(context, name);
					if (vplmRelationClass == null) {
						throw new RuntimeException("Cannot find relation type \"" + name + "\" in dictionary (check if the metadata and m1mapping files are of same level)");
					}
					m1Inheritance = processM1Inheritance(attrs);
					readOnly = processReadOnly(attrs);
				} else if (qName.equals("m1.relationship")) {
					m1RelationshipName = name;
				} else {
					throw new RuntimeException();
				}
			}
			void endElem(String qName) {
				if ((vplmRelationClass != null) && (m1RelationshipName != null)) {
					Mapping_VPLM_PACKAGE pkMapping = (Mapping_VPLM_PACKAGE) mappingList.get(mappingList.size() - 3);
					Mapping_VPLM_ENTITY mapping = new Mapping_VPLM_RELATIONCLASS(initializer.mappingManager, vplmRelationClass, m1RelationshipName, pkMapping);
					mapping.setM1Inheritance(m1Inheritance);
					if (readOnly != null) {
						mapping.setReadOnly(readOnly);
					}
					mappingList.set(mappingList.size() - 2, mapping);
				    initializer.mappingManager.addMapping(context, mapping);
					if (pkMapping != null) {
						pkMapping.addMapping(context, mapping);
					}
					delegationStack.pop();
				}
				if (qName.equals("pattern.VPLM_RELATIONCLASS")) throw new RuntimeException();
			}
		}
		/**
		 * Collects a type, an m1.relationship and an m1.interface, and refuses the pattern with an
		 * exception once all three are present.
		 */
		class HandlerDelegation_VPLM_REL_ITF extends HandlerDelegation{
			IVPLMCoreDictionaryType vplmClass = null;
			String m1RelationshipName = null;
			String m1InterfaceName = null;
			int m1Inheritance = 2;
			Boolean readOnly = null;
			
			void startElem(String qName, Attributes attrs) {
				String name = attrs.getValue("name");
				if (qName.startsWith("vplm.")) {
					vplmClass = getTypeByName(name, qName);
					m1Inheritance = processM1Inheritance(attrs);
					readOnly = processReadOnly(attrs);
				} else if (qName.equals("m1.relationship")) {
					m1RelationshipName = name;
				} else if (qName.equals("m1.interface")) {
					m1InterfaceName = name;
				} else {
					throw new RuntimeException();
				}
			}
			void endElem(String qName) {
				if ((vplmClass != null) && (m1RelationshipName != null) && (m1InterfaceName != null)) {
					Mapping_VPLM_PACKAGE pkMapping = (Mapping_VPLM_PACKAGE) mappingList.get(mappingList.size() - 3);
					// Mapping_VPLM_REL_ITF is deprecated: its only constructor throws, so the pattern is refused.
					if (vplmClass != null) throw new RuntimeException("deprecated class Mapping_VPLM_REL_ITF");
					Mapping_VPLM_ENTITY mapping = null;
					mapping.setM1Inheritance(m1Inheritance);
					if (readOnly != null) {
						mapping.setReadOnly(readOnly);
					}
					mappingList.set(mappingList.size() - 2, mapping);
				    initializer.mappingManager.addMapping(context, mapping);
					if (pkMapping != null) {
						pkMapping.addMapping(context, mapping);
					}
					delegationStack.pop();
				}
				if (qName.equals("pattern.VPLM_REL_ITF")) throw new RuntimeException();
			}
		}
		
		/**
		 * Maps one attribute of the enclosing entity to an m1 attribute. The vplm attribute is
		 * resolved while vplm.Simple opens, from the mapping in the slot at size-2, so this
		 * pattern must follow the enclosing pattern's own completed vplm and m1 children.
		 */
		class HandlerDelegation_VPLM_SIMPLE extends HandlerDelegation{
			IVPLMCoreDictionaryAttribute vplmAttr = null;
			String m1AttrName = null;
			boolean localAtt = false;
			
			void startElem(String qName, Attributes attrs) {
				String name = attrs.getValue("name");
				if (qName.equals("vplm.Simple")) {
					Mapping last = mappingList.get(mappingList.size() - 2);
					vplmAttr = getAttrByName(last.getVplmObj(), name);
				} else if (qName.equals("m1.attribute")) {
					m1AttrName = name;
					localAtt = processLocalAtt(attrs);
				} else {
					throw new RuntimeException();
				}
			}
			void endElem(String qName) {
				if ((vplmAttr != null) && (m1AttrName != null)) {
					// size-3 now points at the same enclosing mapping as size-2 did in startElem,
					// because the closing child's slot has been added since; it must be an entity
					// mapping for the cast.
					Mapping last = mappingList.get(mappingList.size() - 3);
					Mapping_VPLM_SIMPLE mapping = new Mapping_VPLM_SIMPLE(initializer.mappingManager, vplmAttr, m1AttrName, last, localAtt);
					((Mapping_VPLM_ENTITY)last).addMapping(context, mapping);
					mappingList.set(mappingList.size() - 2, mapping);
					delegationStack.pop();
				}
				if (qName.equals("pattern.VPLM_SIMPLE")) throw new RuntimeException();
			}
		}
		/**
		 * Completes only after vplm.Simple, m1.attribute and m1.relationship have all closed, so a
		 * missing one makes the pattern's closing tag throw.
		 */
		class HandlerDelegation_VPLM_SIMPLE_MULTIVALUATED extends HandlerDelegation{
			IVPLMCoreDictionaryAttribute vplmAttr = null;
			String m1AttrName = null;
			String m1RelName = null;
			
			void startElem(String qName, Attributes attrs) {
				String name = attrs.getValue("name");
				if (qName.equals("vplm.Simple")) {
					Mapping last = mappingList.get(mappingList.size() - 2);
					vplmAttr = getAttrByName(last.getVplmObj(), name);
				} else if (qName.equals("m1.attribute")) {
					m1AttrName = name;
				} else if (qName.equals("m1.relationship")) {
					m1RelName = name;
				} else {
					throw new RuntimeException();
				}
			}
			void endElem(String qName) {
				if ((vplmAttr != null) && (m1AttrName != null) && (m1RelName != null)) {
					Mapping last = mappingList.get(mappingList.size() - 3);
					Mapping_VPLM_SIMPLE_MULTIVALUATED mapping = new Mapping_VPLM_SIMPLE_MULTIVALUATED(initializer.mappingManager, vplmAttr, m1RelName, m1AttrName, last);
					((Mapping_VPLM_ENTITY)last).addMapping(context, mapping);
					mappingList.set(mappingList.size() - 2, mapping);
					delegationStack.pop();
				}
				if (qName.equals("pattern.VPLM_SIMPLE_MULTIVALUATED")) throw new RuntimeException();
			}
		}

		/**
		 * Same steps as the simple pattern, except that the vplm half is a volatile of the
		 * enclosing object, found through getVolByName.
		 */
		class HandlerDelegation_VPLM_VOLATILE extends HandlerDelegation{
			IVPLMCoreDictionaryVolatile vplmVol = null;
			String m1AttrName = null;
			boolean localAtt = false;
			
			void startElem(String qName, Attributes attrs) {
				String name = attrs.getValue("name");
				if (qName.equals("vplm.Volatile")) {
					Mapping last = mappingList.get(mappingList.size() - 2);
					vplmVol = getVolByName(last.getVplmObj(), name);
				} else if (qName.equals("m1.attribute")) {
					m1AttrName = name;
					localAtt = processLocalAtt(attrs);
				} else {
					throw new RuntimeException();
				}
			}
			void endElem(String qName) {
				if ((vplmVol != null) && (m1AttrName != null)) {
					Mapping last = mappingList.get(mappingList.size() - 3);
					Mapping_VPLM_VOLATILE mapping = new Mapping_VPLM_VOLATILE(initializer.mappingManager, vplmVol, m1AttrName, last, localAtt);
					((Mapping_VPLM_ENTITY)last).addMapping(context, mapping);
					mappingList.set(mappingList.size() - 2, mapping);
					delegationStack.pop();
				}
				if (qName.equals("pattern.VPLM_VOLATILE")) throw new RuntimeException();
			}
		}

		/**
		 * Only vplm.Simple and m1.basic are required; m1.attribute and m1.relationship are
		 * optional and passed as null when absent. Because the pattern pops as soon as both
		 * required children have closed, optional children must come before the later of those
		 * two, or they reach the handler with no delegation and are rejected as unexpected tags.
		 */
		class HandlerDelegation_VPLM_SIMPLE_BASIC extends HandlerDelegation {
			IVPLMCoreDictionaryAttribute vplmAttr = null;
			String m1Basic = null;
			String m1AttrName = null;
			String m1RelName = null;
			
			void startElem(String qName, Attributes attrs) {
				String name = attrs.getValue("name");
				if (qName.equals("vplm.Simple")) {
					Mapping last = mappingList.get(mappingList.size() - 2);
					vplmAttr = getAttrByName(last.getVplmObj(), name);
				} else if (qName.equals("m1.attribute")) {
					m1AttrName = name;
				} else if (qName.equals("m1.relationship")) {
					m1RelName = name;
			    } else if (qName.equals("m1.basic")) {
					m1Basic = name;
				} else {
					throw new RuntimeException();
				}
			}
			void endElem(String qName) {
				if ((vplmAttr != null) && (m1Basic != null)) {
					Mapping_VPLM_ENTITY last = (Mapping_VPLM_ENTITY)mappingList.get(mappingList.size() - 3);
					Mapping_VPLM_SIMPLE_BASIC mapping = new Mapping_VPLM_SIMPLE_BASIC(initializer.mappingManager, vplmAttr, m1Basic, m1AttrName, m1RelName, last);
					last.addMapping(context, mapping);
					mappingList.set(mappingList.size() - 2, mapping);
					delegationStack.pop();
				}
				if (qName.equals("pattern.VPLM_SIMPLE_BASIC")) throw new RuntimeException();
			}
		}
		/**
		 * Maps an attribute to the value named on m1.constant instead of to an m1 attribute; both
		 * children are required.
		 */
		class HandlerDelegation_VPLM_SIMPLE_CONSTANT extends HandlerDelegation {
			IVPLMCoreDictionaryAttribute vplmAttr = null;
			String m1Constant = null;
			
			void startElem(String qName, Attributes attrs) {
				String name = attrs.getValue("name");
				if (qName.equals("vplm.Simple")) {
					Mapping last = mappingList.get(mappingList.size() - 2);
					vplmAttr = getAttrByName(last.getVplmObj(), name);
			    } else if (qName.equals("m1.constant")) {
					m1Constant = name;
				} else {
					throw new RuntimeException();
				}
			}
			void endElem(String qName) {
				if ((vplmAttr != null) && (m1Constant != null)) {
					Mapping_VPLM_ENTITY last = (Mapping_VPLM_ENTITY)mappingList.get(mappingList.size() - 3);
					Mapping_VPLM_SIMPLE_CONSTANT mapping = new Mapping_VPLM_SIMPLE_CONSTANT(initializer.mappingManager, vplmAttr, m1Constant, last);
					last.addMapping(context, mapping);
					mappingList.set(mappingList.size() - 2, mapping);
					delegationStack.pop();
				}
				if (qName.equals("pattern.VPLM_SIMPLE_CONSTANT")) throw new RuntimeException();
			}
		}

		/**
		 * Walks the slot list from the innermost element outwards and returns the first entity
		 * mapping, skipping null slots and other mappings such as packages; returns null when no
		 * entity encloses the current element. With slots [null, package, class, null], for
		 * example, it returns the class mapping.
		 */
		private Mapping_VPLM_ENTITY getEmbeddingEntity() {
			for (int i = mappingList.size() - 1; i >= 0; i--) {
				Mapping last = mappingList.get(i);
				if ((last != null) && (last instanceof Mapping_VPLM_ENTITY)) {
					return (Mapping_VPLM_ENTITY)last;
				}
			}
			return null;
		}
		class HandlerDelegation_VPLM_RELATIONSHIP extends HandlerDelegation {
			IVPLMCoreDictionaryDefinedRelation vplmRel = null;
			String m1RelName = null;
			// 0 = from-to, 1 = to-from
			int m1Direction = 0;
			
			/**
			 * Inside an entity the name is a relation of that entity's class. At package level it
			 * must be qualified: pkg.Part.Owner splits at the last dot into the type pkg.Part,
			 * which getTypeByName reduces to Part, and the relation Owner.
			 */
			void startElem(String qName, Attributes attrs) {
				String name = attrs.getValue("name");
				if (qName.equals("vplm.Relationship")) {
					IVPLMCoreDictionaryType vplmVontext = null;
					String relName = null;
					Mapping_VPLM_ENTITY last = getEmbeddingEntity();
					if (last != null) {
						vplmVontext = ((IMappingHoldingVPLMType)last).getVplmClass(context);
						relName = name;
					} else {
						int i = name.lastIndexOf(".");
						vplmVontext = getTypeByName(name.substring(0, i));
						relName = name.substring(i+1);
					}
					vplmRel = getRelByName(vplmVontext, relName);
				} else if (qName.equals("m1.relationship")) {
					m1RelName = name;
					// direction is read without a null check, so the element must carry it; only
					// to-from gives 1, any other value keeps 0.
					if (attrs.getValue("direction").equals("to-from")) {
						m1Direction = 1; 
					}
				} else {
					throw new RuntimeException();
				}
			}
			void endElem(String qName) {
				if ((vplmRel != null) && (m1RelName != null)) {
					Mapping_VPLM_ENTITY last = getEmbeddingEntity();
					// At package level the owner is the entity mapping the manager returns for the
					// relation's type; it is cast and then used as owner, so the manager must hold
					// one.
					if (last == null) {
						last = (Mapping_VPLM_ENTITY)initializer.mappingManager.getEntityMapping(context, vplmRel.getType(context));
					}
					Mapping_VPLM_RELATIONSHIP mapping = new Mapping_VPLM_RELATIONSHIP(initializer.mappingManager, vplmRel, m1RelName, m1Direction, last);
					initializer.mappingManager.addMapping(context, mapping, false, true);
					last.addMapping(context, mapping);
					mappingList.set(mappingList.size() - 2, mapping);
					delegationStack.pop();
				}
				if (qName.equals("pattern.VPLM_RELATIONSHIP")) throw new RuntimeException();
			}
		}

		/**
		 * Maps a relation to one end of an m1 relationship instead of to a named m1 relationship:
		 * the m1.relationship tag supplies only an end, and its name is not read.
		 */
		class HandlerDelegation_VPLM_RELATIONSHIP_END extends HandlerDelegation {
			IVPLMCoreDictionaryDefinedRelation vplmRel = null;
			// 2 = from end, 3 = to end
			int m1End = 2;
			/**
			 * Set when m1.relationship opens, since this pattern stores no m1 name whose presence
			 * could mark that half as done.
			 */
			boolean foundRel = false;
			
			void startElem(String qName, Attributes attrs) {
				if (qName.equals("vplm.Relationship")) {
					String name = attrs.getValue("name");
					IVPLMCoreDictionaryType vplmVc = null;
					String relName = null;
					Mapping_VPLM_ENTITY last = getEmbeddingEntity();
					if (last != null) {
						vplmVc = ((IMappingHoldingVPLMType)last).getVplmClass(context);
						relName = name;
					} else {
						int i = name.lastIndexOf(".");
						vplmVc = getTypeByName(name.substring(0, i));
						relName = name.substring(i+1);
					}
					vplmRel = getRelByName(vplmVc, relName);
				} else if (qName.equals("m1.relationship")) {
					foundRel = true;
					// end is read without a null check; only to selects 3, any other value keeps
					// the from end 2.
					if (attrs.getValue("end").equals("to")) {
						m1End = 3;
					}
				} else {
					throw new RuntimeException();
				}
			}
			void endElem(String qName) {
				if ((vplmRel != null) && foundRel) {
					Mapping_VPLM_ENTITY last = getEmbeddingEntity();
					if (last == null) {
						last = (Mapping_VPLM_ENTITY)initializer.mappingManager.getEntityMapping(context, vplmRel.getType(context));
					}
					Mapping_VPLM_RELATIONSHIP_END mapping = new Mapping_VPLM_RELATIONSHIP_END(context, initializer.mappingManager, vplmRel, m1End, last);
					initializer.mappingManager.addMapping(context, mapping, false, true);
					last.addMapping(context, mapping);
					mappingList.set(mappingList.size() - 2, mapping);
					delegationStack.pop();
				}
				if (qName.equals("pattern.VPLM_RELATIONSHIP_END")) throw new RuntimeException();
			}
		}

		/**
		 * Maps a sub-relationship of the enclosing entity's class to one end of an m1
		 * relationship. It is accepted only inside an entity whose vplm object is a kind of
		 * PLMConnection or PLMPort; outside any entity it throws before any lookup.
		 */
		class HandlerDelegation_VPLM_CBP_SR extends HandlerDelegation {
			IVPLMCoreDictionaryRelation vplmSubRel = null;
			// 2 = from end, 3 = to end
			int m1End = 2;
			boolean foundSubRel = false;
			/**
			 * Captured when vplm.SubRelationship opens and reused at completion, so the slot list
			 * is not searched again.
			 */
			Mapping_VPLM_ENTITY last = null;
			
			void startElem(String qName, Attributes attrs) {
				if (qName.equals("vplm.SubRelationship")) {
					String name = attrs.getValue("name");
					last = getEmbeddingEntity();
					if (last == null) throw new RuntimeException();
					IVPLMCoreDictionaryType vplmObj = (IVPLMCoreDictionaryType)last.getVplmObject(context);
					if ((vplmObj.isKindOf(context, "PLMConnection") == false) && (vplmObj.isKindOf(context, "PLMPort") == false)) {
						throw new RuntimeException("<pattern.VPLM_CBP_SR> usage restricted to PLMConnection and PLMPort types");
					}
					IVPLMCoreDictionaryType vplmVc = ((IMappingHoldingVPLMType)last).getVplmClass(context);
					vplmSubRel = getSubRelByName(vplmVc, name);
				} else if (qName.equals("m1.relationship")) {
					foundSubRel = true;
					if (attrs.getValue("end").equals("to")) {
						m1End = 3;
					}
				} else {
					throw new RuntimeException();
				}
			}
			void endElem(String qName) {
				if ((vplmSubRel != null) && foundSubRel && (last != null)) {
					Mapping_VPLM_CBP_SR mapping = new Mapping_VPLM_CBP_SR(context, initializer.mappingManager, vplmSubRel, m1End, last);
					last.addMapping(context, mapping);
					mappingList.set(mappingList.size() - 2, mapping);
					delegationStack.pop();
				}
				if (qName.equals("pattern.VPLM_CBP_SR")) throw new RuntimeException();
			}
		}

		/**
		 * Concatenates several vplm attributes into one m1 basic. Because it may hold any number
		 * of vplm.Simple and vplm.Context.Simple children, it cannot complete on a child close; it
		 * builds the mapping only at its own closing tag and ignores its children's closing tags.
		 */
		class HandlerDelegation_VPLM_BASIC_CONCAT extends HandlerDelegation {
			/**
			 * Keeps document order, the order in which the attributes are handed to the mapping.
			 */
			List<IVPLMCoreDictionaryAttribute> vplmList = new ArrayList<IVPLMCoreDictionaryAttribute>();
			/**
			 * Stays null unless at least one vplm.Context.Simple appears, so the mapping then
			 * receives null, not an empty list.
			 */
			List<IVPLMCoreDictionaryAttribute> vplmContextList = null;
			String m1AttrName = null;

			void startElem(String qName, Attributes attrs) {
				String name = attrs.getValue("name");
				if (qName.equals("vplm.Context.Simple")) {
					IVPLMCoreDictionaryBaseObject vplmObj = mappingList.get(mappingList.size() - 2).getVplmObj();
					// Context attributes are looked up on the type that owns the enclosing object,
					// not on that object itself; the cast requires the enclosing object to be a
					// type.
					IVPLMCoreDictionaryType t = ((IVPLMCoreDictionaryType)vplmObj).getOwnedByType(context);
					if (t == null) {
						throw new RuntimeException("While loading a contextual VPLM_BASIC_CONCAT, cannot find the \"" + vplmObj.getName(context) + "\" owner in dictionary");
					}
					IVPLMCoreDictionaryAttribute attr = getAttrByName(t, name);
					if (vplmContextList == null) {
						vplmContextList = new ArrayList<IVPLMCoreDictionaryAttribute>();
					}
					vplmContextList.add(attr);
				} else if (qName.equals("vplm.Simple")) {
					IVPLMCoreDictionaryAttribute attr = getAttrByName(mappingList.get(mappingList.size() - 2).getVplmObj(), name);
					vplmList.add(attr);
				} else if (qName.equals("m1.basic")) {
					m1AttrName = name;
				} else {
					throw new RuntimeException();
				}
			}
			void endElem(String qName) {
				if (qName.equals("pattern.VPLM_BASIC_CONCAT")) {
					// At the pattern's own closing tag no child slot is open, so the enclosing
					// mapping is at size-2 and this pattern's slot at size-1, one position lower
					// than in the other patterns; m1AttrName is still null if no m1.basic
					// appeared.
					Mapping last = mappingList.get(mappingList.size() - 2);
					Mapping_VPLM_BASIC_CONCAT mapping = new Mapping_VPLM_BASIC_CONCAT(initializer.mappingManager, vplmList, vplmContextList, m1AttrName, last);
					((Mapping_VPLM_ENTITY)last).addMapping(context, mapping);
					mappingList.set(mappingList.size() - 1, mapping);
					delegationStack.pop();
				}
			}
		}

		/**
		 * Pairs a unique key with an m1.uniquekey at package level; any tag beginning with
		 * vplm.UniqueKey is accepted as the vplm half.
		 */
		class HandlerDelegation_VPLM_UNIQUEKEY extends HandlerDelegation {
			IVPLMCoreDictionaryUK vplmUniqueKey = null;
			String m1UniqueKeyName = null;

			void startElem(String qName, Attributes attrs) {
				String name = attrs.getValue("name");
				if (qName.startsWith("vplm.UniqueKey")) {
					vplmUniqueKey = getUniqueKeyByName(name);
				} else if (qName.equals("m1.uniquekey")) {
					m1UniqueKeyName = name;
				} else {
					throw new RuntimeException();
				}
			}
			void endElem(String qName) {
				if ((vplmUniqueKey != null) && (m1UniqueKeyName != null)) {
					Mapping_VPLM_PACKAGE pkMapping = (Mapping_VPLM_PACKAGE) mappingList.get(mappingList.size() - 3);
					Mapping_VPLM_UNIQUEKEY mapping = new Mapping_VPLM_UNIQUEKEY(initializer.mappingManager, vplmUniqueKey, m1UniqueKeyName, pkMapping);
					mappingList.set(mappingList.size() - 2, mapping);
				    initializer.mappingManager.addMapping(context, mapping);
					if (pkMapping != null) {
						pkMapping.addMapping(context, mapping);
					}
					delegationStack.pop();
				}
				if (qName.equals("pattern.VPLM_UNIQUEKEY")) throw new RuntimeException();
			}
		}

		/**
		 * Pairs a vplm.Dimension with an m1.dimension at package level; the finished mapping sits
		 * in this pattern's slot, where unit patterns nested inside it can reach it.
		 */
		class HandlerDelegation_VPLM_DIMENSION extends HandlerDelegation{
			IVPLMCoreDictionaryDimension vplmDimension = null;
			String m1DimensionName = null;
			
			void startElem(String qName, Attributes attrs) {
				String name = attrs.getValue("name");
				if (qName.equals("vplm.Dimension")) {
					vplmDimension = getDimensionByName(name);
				} else if (qName.equals("m1.dimension")) {
					m1DimensionName = name;
				} else {
					throw new RuntimeException();
				}
			}
			void endElem(String qName) {
				if ((vplmDimension != null) && (m1DimensionName != null)) {
					Mapping_VPLM_PACKAGE pkMapping = (Mapping_VPLM_PACKAGE) mappingList.get(mappingList.size() - 3);
					Mapping_VPLM_DIMENSION mapping = new Mapping_VPLM_DIMENSION(initializer.mappingManager, vplmDimension, m1DimensionName, pkMapping);
					mappingList.set(mappingList.size() - 2, mapping);
				    initializer.mappingManager.addMapping(context, mapping);
					if (pkMapping != null) {
						pkMapping.addMapping(context, mapping);
					}
					delegationStack.pop();
				}
				if (qName.equals("pattern.VPLM_DIMENSION")) throw new RuntimeException();
			}
		}

		/**
		 * Maps one unit of the enclosing dimension to an m1 unit and attaches it to that dimension
		 * mapping only, without a separate registration with the manager.
		 */
		class HandlerDelegation_VPLM_UNIT extends HandlerDelegation{
			IVPLMCoreDictionaryUnit vplmUnit = null;
			String m1UnitName = null;
			
			void startElem(String qName, Attributes attrs) {
				String name = attrs.getValue("name");
				if (qName.equals("vplm.Unit")) {
					// The enclosing slot must hold the dimension mapping, so unit patterns belong
					// inside a dimension pattern that has already completed; any other mapping
					// there fails the cast.
					Mapping_VPLM_DIMENSION last = (Mapping_VPLM_DIMENSION)mappingList.get(mappingList.size() - 2);
					vplmUnit = getUnitByName(last.getVplmDimension(context), name);
				} else if (qName.equals("m1.unit")) {
					m1UnitName = name;
				} else {
					throw new RuntimeException();
				}
			}
			void endElem(String qName) {
				if ((vplmUnit != null) && (m1UnitName != null)) {
					Mapping last = mappingList.get(mappingList.size() - 3);
					Mapping_VPLM_UNIT mapping = new Mapping_VPLM_UNIT(initializer.mappingManager, vplmUnit, m1UnitName, last);
					((Mapping_VPLM_DIMENSION)last).addMapping(context, mapping);
					mappingList.set(mappingList.size() - 2, mapping);
					delegationStack.pop();
				}
				if (qName.equals("pattern.VPLM_UNIT")) throw new RuntimeException();
			}
		}

	}

}
