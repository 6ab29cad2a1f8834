/*
 * Rewrites an XML mapping file for one type, keeping a staging copy and a distribution copy of it.
 * The constructor binds the manager to a type name and to three file handles: staging, a temporary
 * staging file and distrib. update turns matching constant entries into attribute mappings, and
 * remove turns them back. Both stream the staging file into the temporary file, then copy the
 * result over staging. deploy pushes staging to distrib, and rollback pulls distrib back into
 * staging unless this same instance has already deployed.
 */
package com.calnera.vplm.TeamAttributeCustomize.managers;

import com.calnera.jsystem.xml.IReader;
import com.calnera.jsystem.xml.IWriter;
import com.calnera.jsystem.xml.impl.FactoryImpl;
import com.calnera.vplm.TeamAttributeCustomize.AttributeCollection;
import com.calnera.vplm.TeamAttributeCustomize.AttributeCustomizeException;
import com.calnera.vplm.TeamAttributeCustomize.AttributeCustomizeFile;
import com.calnera.vplm.TeamAttributeCustomize.AttributeProperties;
import com.calnera.vplm.parameterizationUtilities.ParameterizationTrace;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashMap;

import matrix.db.Context;
import matrix.util.MatrixException;

import org.xml.sax.InputSource;

/**
 * The type and the three file handles are fixed at construction. isDeployed is the only state that
 * changes afterwards, so deploy and rollback called on the same instance affect each other.
 */
public class MappingFileManager implements IManager {
	private final static ParameterizationTrace _trace = ParameterizationTrace.get("TeamAttributeCustomize");
	/**
	 * Every trace line is prefixed with the class name, because the trace channel is shared by the
	 * whole attribute customization package.
	 */
	private static void debug(String pMessageParam) {
		_trace.traceText("MappingFileManager::"+pMessageParam);
	}
	
	/**
	 * Compared with the name attribute of vplm.PLMCoreReference, vplm.PLMCoreInstance and
	 * vplm.PLMConnection elements to decide which section of the mapping file update and remove
	 * may rewrite.
	 */
	private final String 				 _type;
	private final AttributeCustomizeFile _mappingFileStaging;
	/**
	 * Receives the streamed rewrite. Staging is overwritten from it only after parsing and both
	 * stream closes succeed, so a failed rewrite leaves the staging content as it was.
	 */
	private final AttributeCustomizeFile _mappingFileStagingTmp;
	private final AttributeCustomizeFile _mappingFileDistrib;
	/**
	 * Set by deploy before it copies, even when that copy then fails. Once it is set, rollback on
	 * this instance refuses to restore.
	 */
	private boolean isDeployed = false;

	/**
	 * Requires a non-null context and one of the three collection kinds tested below, or it throws
	 * AttributeCustomizeException. All three files share the collection's metadata and differ only
	 * in area and file kind.
	 */
	MappingFileManager(Context pContext, AttributeCollection pCollection) throws AttributeCustomizeException, MatrixException {
		debug("MappingFileManager");
		String metadata;

		if (pContext == null) {
			debug("MappingFileManager - Context is null.");
			throw new AttributeCustomizeException("MappingFileManager - Context is null.");
		}
		
		// The three branches read the same type and metadata pair from three collection
		// subclasses. Any other collection kind ends in an exception, so _type is always assigned
		// when construction succeeds.
		if (AttributeCollection.isVPMCollection(pCollection)) {
			_type = ((AttributeCollection.VPMAttributeCollection) pCollection).getVPMType();
			metadata = ((AttributeCollection.VPMAttributeCollection) pCollection).getMetadata();
		} else if (AttributeCollection.isCBPCollection(pCollection)) {
			_type = ((AttributeCollection.CBPAttributeCollection) pCollection).getVPMType();
			metadata = ((AttributeCollection.CBPAttributeCollection) pCollection).getMetadata();
		} else if (AttributeCollection.isPartCollection(pCollection)) {
			_type = ((AttributeCollection.PartAttributeCollection) pCollection).getVPMType();
			metadata = ((AttributeCollection.PartAttributeCollection) pCollection).getMetadata();
		} else {
			throw new AttributeCustomizeException("ERROR - isNewTypingCollection");
		}
			
		// File kinds: 60 is the mapping file, 61 its temporary copy
		_mappingFileStaging   = new AttributeCustomizeFile(pContext, "STAGING", 60, metadata);
		_mappingFileStagingTmp = new AttributeCustomizeFile(pContext, "STAGING", 61, metadata);
		_mappingFileDistrib   = new AttributeCustomizeFile(pContext, "distrib", 60, metadata);

		if (_mappingFileStaging == null || _mappingFileStagingTmp == null || _mappingFileDistrib == null) {
			debug("MappingFileManager - Mapping File was not located in STAGING or distrib.");
			throw new AttributeCustomizeException("MappingFileManager - Mapping File was not located in STAGING.");
		}
	}

	/**
	 * Returns 0 on success and also when there is nothing to do (no staging file, or a null list).
	 * It returns -1 when the files cannot be opened, parsing fails or the final copy fails, and a
	 * more negative value when stream closes fail as well.
	 */
	@Override
	public int update(AttributeProperties[] pModifiedAttrs) {
		debug("update");
		if (!_mappingFileStaging.exists()) {
			return 0;
		}
		if (pModifiedAttrs == null) {
			debug("update - Modified attributes list is null.");
			return 0;
		}
		int returnCode = 0; 
		FileInputStream  fisMappingFile = null;
		FileOutputStream fosMappingFile = null;
		FactoryImpl factoryXML = null;
		IReader reader = null;
		IWriter writer = null;
        // If either stream or the XML reader or writer cannot be created, the streams already
        // opened are closed and -1 is returned before any parsing starts.
        try {
	        // Set HashMap for IFactory
        	factoryXML = new FactoryImpl();
        	fisMappingFile = new FileInputStream(_mappingFileStaging);
			reader = factoryXML.createReader(new InputSource(fisMappingFile), new HashMap<String, Object>());
			
			fosMappingFile = new FileOutputStream(_mappingFileStagingTmp);
			writer = factoryXML.createWriter(factoryXML.createOutputSource(fosMappingFile), new HashMap<String, Object>());
		} catch (Exception e) {
			if (fisMappingFile != null) { try {fisMappingFile.close();} catch (Exception e2) { debug("update - error"); } }
			if (fosMappingFile != null) { try {fosMappingFile.close();} catch (Exception e2) { debug("update - error"); } }
			debug("update - Error opening mapping/tmpMapping file in STAGING.");
			return -1;
		}
		try {
			String currentType = "";

			// Variables for Parsing of Mapping File
			// Node types: 0 start document, 1 element, 2 end element, 3 text, 4 comment,
			// 5 processing instruction, 6 entity reference, 7 end document
			int currentNodeType = -1;
			// True from an element naming _type until the next such element naming another type,
			// or until a pattern.VPLM_CLASS or pattern.VPLM_REL ends. Only constants inside that
			// span are candidates for rewriting.
			boolean findType = false;
			String nodeName = "";
			String nodeText = "";
			IReader subReader;
			String constantName = "";
			String attribName = "";
				
			// Parse through the Mapping File
	        while ((currentNodeType = reader.current()) != 7) {
	        	// If nodeType is START_DOCUMENT, writer must call the writeStartDocument() function
	        	if(currentNodeType == 0){
	        		writer.writeStartDocument(false);
	        		writer.writeRawXml(System.getProperty("line.separator"));	
	        		reader.next();
	        		continue;
	        	}
	        	
				switch (currentNodeType) {
		            case 1:
		                nodeName = reader.getLocalName();
		            	
		                // Example: inside the matching type, a constant whose vplm.Simple name is
		                // V_A and whose m1.constant name is c is read here. It is then re-emitted
		                // either as an attribute mapping or as the same constant.
		                if("pattern.VPLM_SIMPLE_CONSTANT".equals(nodeName) && findType){
		    				subReader = reader.subtree();
		    				constantName = "";
		    				attribName = "";
		    				
		    				// Scans the descendants through the subtree reader. Only vplm.Simple
		    				// and m1.constant contribute names, and a repeated name attribute
		    				// keeps the last value. Other nested content is not carried into the
		    				// output.
		    				while(subReader.current() != 7){
		    					subReader.next();
		    					if(subReader.current() ==  1 && !("pattern.VPLM_SIMPLE_CONSTANT".equals(subReader.getLocalName()))){
		    						if("vplm.Simple".equals(subReader.getLocalName())){
		    							for(int k = 0; k < subReader.getAttributeCount(); k++){
		    								if("name".equals(subReader.getAttributeLocalName(k))){
		    									constantName = subReader.getAttributeValue(k);
		    								}
		    							}
		    						}else if("m1.constant".equals(subReader.getLocalName())){
		    							for(int k = 0; k < subReader.getAttributeCount(); k++){
		    								if("name".equals(subReader.getAttributeLocalName(k))){
		    									attribName = subReader.getAttributeValue(k);
		    								}
		    							}
		    						}
		    					}
		    				}
		    				
		    				// Linear search by VPM name in which the first match wins. Later
		    				// duplicates in pModifiedAttrs are never used, and an empty
		    				// constantName matches only an entry whose VPM name is also empty.
		    				int modAttrIndex = -1;
		    				for(int k = 0; k < pModifiedAttrs.length; k++){
		    					if(constantName.equals(pModifiedAttrs[k].getVPMName())){
		    						modAttrIndex = k;
		    						break;
		    					}
		    				}
		    				
		    				// Example: if the list holds V_A with M1 name m1A, the output becomes
		    				// pattern.VPLM_SIMPLE with vplm.Simple name V_A and m1.attribute name
		    				// m1A. The old constant name c is dropped.
		    				if(modAttrIndex >= 0){
		    					writer.writeStartElement("pattern.VPLM_SIMPLE");
			    				writer.writeCharacters(System.getProperty("line.separator"));
								writer.writeStartElement("vplm.Simple");
								writer.writeAttribute("name", pModifiedAttrs[modAttrIndex].getVPMName());
								writer.writeEndElement();
			    				writer.writeCharacters(System.getProperty("line.separator"));
			    				writer.writeStartElement("m1.attribute");
			    				writer.writeAttribute("name", pModifiedAttrs[modAttrIndex].getM1Name());
			    				writer.writeEndElement();
			    				writer.writeCharacters(System.getProperty("line.separator"));
			    				writer.writeEndElement();
		    				}else{
			    				writer.writeStartElement("pattern.VPLM_SIMPLE_CONSTANT");
			    				writer.writeCharacters(System.getProperty("line.separator"));
								writer.writeStartElement("vplm.Simple");
								writer.writeAttribute("name", constantName);
								writer.writeEndElement();
			    				writer.writeCharacters(System.getProperty("line.separator"));
			    				writer.writeStartElement("m1.constant");
			    				writer.writeAttribute("name", attribName);
			    				writer.writeEndElement();
			    				writer.writeCharacters(System.getProperty("line.separator"));
			    				writer.writeEndElement();
		    				}
		                }else{
			                // Every other element is copied with all its attributes. The type
			                // tracking rides on the same attribute loop, so findType switches as
			                // soon as the name attribute of a type element is seen.
			                writer.writeStartElement(nodeName);
				            for(int i = 0; i < reader.getAttributeCount(); i++){
				            	String attrLocalName = reader.getAttributeLocalName(i);
	    		        		String attrValue = reader.getAttributeValue(i);
	    		        		writer.writeAttribute(attrLocalName, attrValue);
				    			if(("vplm.PLMCoreReference".equals(nodeName) || "vplm.PLMCoreInstance".equals(nodeName) || "vplm.PLMConnection".equals(nodeName)) && "name".equals(attrLocalName)){
				    				currentType = attrValue;
				    				if(_type.equals(currentType)){
				    					findType = true;
				    				}else{
				    					findType = false;
				    				}
				    			}
				            }
		                }
			    		break;
		    		case 2:
		    			nodeName = reader.getLocalName();
		    			// Leaving a class or relation pattern ends the matching section, so
		    			// constants of later sections are left as they are even if no new type
		    			// element appears first.
		    			if("pattern.VPLM_CLASS".equals(nodeName) || "pattern.VPLM_REL".equals(nodeName)){
		    				if(findType){
		    					findType = false;
		    				}
		    			}
		    			writer.writeEndElement();
		    			break;
		    		case 3:
		    			nodeText = reader.getText();
		    			writer.writeCharacters(nodeText);
		    			break;
		    		case 4:
		    			nodeText = reader.getText();
		    			writer.writeComment(nodeText);
		    			break;
		    		case 5:
		    			nodeName = reader.getName();
		    			nodeText = reader.getText();
		    			writer.writeProcessingInstruction(nodeName, nodeText);
		    			break;
		    		case 6:
		    			nodeName = reader.getName();
		    			writer.writeEntityReference(nodeName);
		    			break;
		    		// An unrecognized node kind aborts the rewrite. The catch below turns it into
		    		// -1, so the staging file is not replaced.
		    		default:
		    			throw new AttributeCustomizeException("Unknown nodeType in Mapping file.");
				}
				reader.next();
			}
			if(currentNodeType == 7){
				writer.writeEndDocument();
			}
		}catch(Exception e){
			debug("update - STAGING tmp Mapping file creation failed.");
			e.printStackTrace();
			returnCode = -1;
		}finally{
			try{ fisMappingFile.close(); }catch(Exception e){ debug("update - STAGING Mapping file closure failed.");  returnCode--;}
			try{ fosMappingFile.close(); }catch(Exception e){ debug("update - STAGING tmp Mapping file closure failed."); returnCode--;}
		}
		// The temporary content replaces staging, and then the temporary file is deleted without
		// checking the delete result. If the copy fails, -1 is returned and the temporary file
		// stays.
		if(returnCode == 0){
			if(_mappingFileStagingTmp.copyContentTo(_mappingFileStaging) != 0){
				debug("update - Copy from tmp to staging mapping file failed.");
				return -1;
			}
			_mappingFileStagingTmp.delete();
		}
		return returnCode;
	}
	
	/**
	 * Reports nothing done when there is no staging file. Otherwise it hands back the caller's
	 * array unchanged, which may be null.
	 */
	@Override
	public AttributeProperties[] checkDone(AttributeProperties[] pModifiedAttrs) {
		debug("checkDone");
		if (!_mappingFileStaging.exists()) {
			return new AttributeProperties[0];
		}
		return pModifiedAttrs;
	}
	
	/**
	 * A missing staging file counts as success with 0. Otherwise the result is whatever the copy
	 * to distrib returns, and isDeployed is set first regardless of that result.
	 */
	@Override
	public int deploy() {
		debug("deploy");
		if (!_mappingFileStaging.exists()) {
			return 0;
		}
		int returnCode = 0; 
		isDeployed = true;
		returnCode = _mappingFileStaging.copyContentTo(_mappingFileDistrib);
		return returnCode;
	}

	/**
	 * Restores staging from distrib. It returns 0 when distrib is missing, and that check runs
	 * before the isDeployed check, so a missing distrib yields 0 even after a deploy. It returns 1
	 * when this instance has deployed, and otherwise the copy's result.
	 */
	@Override
	public int rollback() 
	{
		debug("rollback");
		if (!_mappingFileDistrib.exists()) {
			return 0;
		}
		int returnCode = 0; 
		if(isDeployed){
			debug("rollback - is already deployed");
			return 1;
		}
		returnCode = _mappingFileDistrib.copyContentTo(_mappingFileStaging);
	    return returnCode;
	}
	
	/**
	 * Mirror of update with the same return codes, stream handling and type tracking. Here
	 * attribute mappings for the listed attributes are turned back into constants.
	 */
	@Override
	public int remove(AttributeProperties[] pModifiedAttrs) {
		debug("remove");
		if (!_mappingFileStaging.exists()) {
			return 0;
		}
		if (pModifiedAttrs == null) {
			debug("remove - Modified attributes list is null.");
			return 0;
		}
		int returnCode = 0; 
		FileInputStream  fisMappingFile = null;
		FileOutputStream fosMappingFile = null;
		FactoryImpl factoryXML = null;
		IReader reader = null;
		IWriter writer = null;
        try {
	        // Set HashMap for IFactory
        	factoryXML = new FactoryImpl();
        	fisMappingFile = new FileInputStream(_mappingFileStaging);
			reader = factoryXML.createReader(new InputSource(fisMappingFile), new HashMap<String, Object>());
			
			fosMappingFile = new FileOutputStream(_mappingFileStagingTmp);
			writer = factoryXML.createWriter(factoryXML.createOutputSource(fosMappingFile), new HashMap<String, Object>());
		} catch (Exception e) {
			if (fisMappingFile != null) { try {fisMappingFile.close();} catch (Exception e2) { debug("remove - error"); } }
			if (fosMappingFile != null) { try {fosMappingFile.close();} catch (Exception e2) { debug("remove - error"); } }
			debug("remove - Error opening mapping/tmpMapping file in STAGING.");
			return -1;
		}
		try {
			String currentType = "";

			// Variables for Parsing of Mapping File
			// Node types: 0 start document, 1 element, 2 end element, 3 text, 4 comment,
			// 5 processing instruction, 6 entity reference, 7 end document
			int currentNodeType = -1;
			boolean findType = false;
			String nodeName = "";
			String nodeText = "";
			IReader subReader;
			String simpleName = "";
			String attribName = "";
				
			// Parse through the Mapping File
	        while ((currentNodeType = reader.current()) != 7) {
	        	// If nodeType is START_DOCUMENT, writer must call the writeStartDocument() function
	        	if(currentNodeType == 0){
	        		writer.writeStartDocument(false);
	        		writer.writeRawXml(System.getProperty("line.separator"));	
	        		reader.next();
	        		continue;
	        	}
	        	
				switch (currentNodeType) {
		            case 1:
		                nodeName = reader.getLocalName();
		            	
		                // Only pattern.VPLM_SIMPLE entries inside the matching type section are
		                // examined. Constants pass through the generic copy branch unchanged.
		                if("pattern.VPLM_SIMPLE".equals(nodeName) && findType){
		    				subReader = reader.subtree();
		    				simpleName = "";
		    				attribName = "";
		    				// Collects the vplm.Simple name and the m1.attribute name from the
		    				// subtree. As in update, a repeated name attribute keeps its last
		    				// value and other nested content is dropped.
		    				while(subReader.current() != 7){
		    					subReader.next();
		    					if(subReader.current() ==  1 && !("pattern.VPLM_SIMPLE".equals(subReader.getLocalName()))){
		    						if("vplm.Simple".equals(subReader.getLocalName())){
		    							for(int k = 0; k < subReader.getAttributeCount(); k++){
		    								if("name".equals(subReader.getAttributeLocalName(k))){
		    									simpleName = subReader.getAttributeValue(k);
		    								}
		    							}
		    						}else if("m1.attribute".equals(subReader.getLocalName())){
		    							for(int k = 0; k < subReader.getAttributeCount(); k++){
		    								if("name".equals(subReader.getAttributeLocalName(k))){
		    									attribName = subReader.getAttributeValue(k);
		    								}
		    							}
		    						}
		    					}
		    				}
		    				
		    				// First match by VPM name wins. Example: with V_A in the list, an
		    				// entry mapping V_A to m1A is rewritten below, while an entry for V_B
		    				// is re-emitted unchanged.
		    				int modAttrIndex = -1;
		    				for(int k = 0; k < pModifiedAttrs.length; k++){
		    					if(simpleName.equals(pModifiedAttrs[k].getVPMName())){
		    						modAttrIndex = k;
		    						break;
		    					}
		    				}
		    				
		    				// The replacement constant carries an empty m1.constant name, so the
		    				// M1 attribute name read from the file is not preserved. A later
		    				// update rebuilds the mapping from getM1Name instead.
		    				if(modAttrIndex >= 0){
		    					writer.writeStartElement("pattern.VPLM_SIMPLE_CONSTANT");
			    				writer.writeCharacters(System.getProperty("line.separator"));
								writer.writeStartElement("vplm.Simple");
								writer.writeAttribute("name", pModifiedAttrs[modAttrIndex].getVPMName());
								writer.writeEndElement();
			    				writer.writeCharacters(System.getProperty("line.separator"));
			    				writer.writeStartElement("m1.constant");
			    				writer.writeAttribute("name", "");
			    				writer.writeEndElement();
			    				writer.writeCharacters(System.getProperty("line.separator"));
			    				writer.writeEndElement();
		    				}else{
			    				writer.writeStartElement("pattern.VPLM_SIMPLE");
			    				writer.writeCharacters(System.getProperty("line.separator"));
								writer.writeStartElement("vplm.Simple");
								writer.writeAttribute("name", simpleName);
								writer.writeEndElement();
			    				writer.writeCharacters(System.getProperty("line.separator"));
			    				writer.writeStartElement("m1.attribute");
			    				writer.writeAttribute("name", attribName);
			    				writer.writeEndElement();
			    				writer.writeCharacters(System.getProperty("line.separator"));
			    				writer.writeEndElement();
		    				}
		                }else{
			                writer.writeStartElement(nodeName);
				            for(int i = 0; i < reader.getAttributeCount(); i++){
				            	String attrLocalName = reader.getAttributeLocalName(i);
	    		        		String attrValue = reader.getAttributeValue(i);
	    		        		writer.writeAttribute(attrLocalName, attrValue);
				    			if(("vplm.PLMCoreReference".equals(nodeName) || "vplm.PLMCoreInstance".equals(nodeName) || "vplm.PLMConnection".equals(nodeName)) && "name".equals(attrLocalName)){
				    				currentType = attrValue;
				    				if(_type.equals(currentType)){
				    					findType = true;
				    				}else{
				    					findType = false;
				    				}
				    			}
				            }
		                }
			    		break;
		    		case 2:
		    			nodeName = reader.getLocalName();
		    			if("pattern.VPLM_CLASS".equals(nodeName) || "pattern.VPLM_REL".equals(nodeName)){
		    				if(findType){
		    					findType = false;
		    				}
		    			}
		    			writer.writeEndElement();
		    			break;
		    		case 3:
		    			nodeText = reader.getText();
		    			writer.writeCharacters(nodeText);
		    			break;
		    		case 4:
		    			nodeText = reader.getText();
		    			writer.writeComment(nodeText);
		    			break;
		    		case 5:
		    			nodeName = reader.getName();
		    			nodeText = reader.getText();
		    			writer.writeProcessingInstruction(nodeName, nodeText);
		    			break;
		    		case 6:
		    			nodeName = reader.getName();
		    			writer.writeEntityReference(nodeName);
		    			break;
		    		default:
		    			throw new AttributeCustomizeException("Unknown nodeType in Mapping file.");
				}
				reader.next();
			}
			// Closes the output document once the reader has reached end of document.
			if(currentNodeType == 7){
				writer.writeEndDocument();
			}
		}catch(Exception e){
			debug("remove - STAGING tmp Mapping file creation failed.");
			e.printStackTrace();
			returnCode = -1;
		}finally{
			try{ fisMappingFile.close(); }catch(Exception e){ debug("remove - STAGING Mapping file closure failed.");  returnCode--;}
			try{ fosMappingFile.close(); }catch(Exception e){ debug("remove - STAGING tmp Mapping file closure failed."); returnCode--;}
		}
		// The copy back over staging and the deletion of the temporary file happen only after a
		// fully clean rewrite. A failed copy returns -1 and leaves the temporary file behind.
		if(returnCode == 0){
			if(_mappingFileStagingTmp.copyContentTo(_mappingFileStaging) != 0){
				debug("remove - Copy from tmp to staging mapping file failed.");
				return -1;
			}
			_mappingFileStagingTmp.delete();
		}
		return returnCode;
	}
}
