/*
 * Runs create, update and delete requests for position data through a subclass of the core PLMQL
 * save engine, with the context switched to the production vault while the request runs. Each
 * public method records the caller's vault, switches it if it differs, builds a fresh engine,
 * starts it, attaches an error manager, passes the entry on and then calls purge. Purge processes
 * the buffered deletes, updates and creates in a fixed order and then empties the engine's
 * buffers. A finally block restores the caller's vault even when a step throws. The inner class
 * changes how references, instances and connections are turned into stored objects.
 */
package com.calnera.vplm.posqeops;

import com.calnera.apps.domain.util.PropertyUtil;
import com.calnera.plmql.cmd.CRUDEntry;
import com.calnera.plmql.cmd.ErrorManager;
import com.calnera.plmql.cmd.PLMID;
import com.calnera.plmql.cmd.SemanticRelationship;
import com.calnera.plmql.cmd.SemanticRelationshipList;
import com.calnera.plmql.cmd.save.AttributeData;
import com.calnera.plmql.cmd.save.CreateData;
import com.calnera.plmql.cmd.save.SaveCorePLMQL;
import com.calnera.plmql.cmd.save.SaveServices;
import com.calnera.plmql.cmd.save.TypeData;
import com.calnera.plmql.cmd.save.TypeExtensionData;
import com.calnera.plmql.cmd.stream.PLMDataSetSaveWriter;
import com.calnera.vplm.SemanticRelation.ENOVPathElement;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import matrix.db.Attribute;
import matrix.db.AttributeTypeItr;
import matrix.db.AttributeTypeList;
import matrix.db.BusinessType;
import matrix.db.Context;
import matrix.util.MatrixException;

public class PLMPosSave implements SaveServices {

	public void create(Context context, PLMDataSetSaveWriter iDsSaveWriter,
			CRUDEntry iEntry) throws MatrixException, IOException {
		// The flag is set only when the vault is actually switched, so the finally block restores
		// the vault only in that case.
		boolean bModified = false;
		String iVaultName = context.getVault().getName();
		
		// switch to the production vault for the save, restore the caller's vault afterwards
		if(! iVaultName.equals(PropertyUtil.getSchemaProperty("vault_eServiceProduction"))){
			context.setVault(PropertyUtil.getSchemaProperty("vault_eServiceProduction"));
			bModified = true;
		}
		
		try {
		// A new engine is built for every call, and the error manager is built from that engine,
		// so it can only be attached once the engine exists.
		MySaveCorePLMQL saveCore = new MySaveCorePLMQL(context,iDsSaveWriter);
		saveCore.start(context);
		saveCore.setErrorManager(new ErrorManager(saveCore, iDsSaveWriter));
			saveCore.create(context, iDsSaveWriter, iEntry);
			// Purge runs inside the same try block as create, so the buffered work is processed
			// while the production vault is still selected.
			saveCore.purge();
		} finally {
		if(bModified)
			context.setVault(iVaultName);
		}
		
	}

	/**
	 * Follows the same vault switch, engine setup and purge sequence as create, but passes the
	 * entry to the engine's update.
	 */
	public void update(Context context, PLMDataSetSaveWriter iDsSaveWriter,
			CRUDEntry iEntry) throws MatrixException, IOException {
		boolean bModified = false;
		String iVaultName = context.getVault().getName();
		
		if(! iVaultName.equals(PropertyUtil.getSchemaProperty("vault_eServiceProduction"))){
			context.setVault(PropertyUtil.getSchemaProperty("vault_eServiceProduction"));
			bModified = true;
		}
		try {
		MySaveCorePLMQL saveCore = new MySaveCorePLMQL(context,iDsSaveWriter);
		saveCore.start(context);
		saveCore.setErrorManager(new ErrorManager(saveCore, iDsSaveWriter));
			saveCore.update(context, iDsSaveWriter, iEntry);
			saveCore.purge();
		} finally {
		if(bModified)
			context.setVault(iVaultName);
		}
	}

	/**
	 * Follows the same vault switch, engine setup and purge sequence as create, but passes the
	 * entry to the engine's delete.
	 */
	public void delete(Context context, PLMDataSetSaveWriter iDsSaveWriter,
			CRUDEntry iEntry) throws MatrixException, IOException {
		boolean bModified = false;
		String iVaultName = context.getVault().getName();
		if(! iVaultName.equals(PropertyUtil.getSchemaProperty("vault_eServiceProduction"))){
			context.setVault(PropertyUtil.getSchemaProperty("vault_eServiceProduction"));
			bModified = true;
		}
		
		try {
		MySaveCorePLMQL saveCore = new MySaveCorePLMQL(context,iDsSaveWriter);
		saveCore.start(context);
		saveCore.setErrorManager(new ErrorManager(saveCore, iDsSaveWriter));
			saveCore.delete(context, iDsSaveWriter, iEntry);
			saveCore.purge();
		} finally {
		if(bModified)
			context.setVault(iVaultName);
		}
	}
	
	
	class MySaveCorePLMQL extends SaveCorePLMQL{

		MySaveCorePLMQL(Context iContext,PLMDataSetSaveWriter iDsSaveWriter)
				throws MatrixException {
			super(iContext, iDsSaveWriter);
		}
		

		/**
		 * Keeps only the attributes whose type belongs to the business type read from the vault.
		 * It drops attributes with an empty name, clears the multi-valued list, then hands the
		 * entry to processBOCreation. For example, if the type defines A and B and the list holds
		 * A, C and an unnamed attribute, only A remains.
		 */
		protected final void processRef(CreateData iCreateData) throws MatrixException,IOException {
			TypeData _TypeData  = iCreateData._td;
			TypeExtensionData _TypeExtensionData = iCreateData._ted;
			AttributeData _AttributeData = iCreateData._AttrData;
			//je filtre par rapport au type
			BusinessType aBusinessType = new BusinessType(_TypeData._MatrixTypeName, _context.getVault());
			aBusinessType.open(_context);
			AttributeTypeList attTypeList = aBusinessType.getAttributeTypes(_context);
			AttributeTypeItr attTypeItr = new AttributeTypeItr(attTypeList);
			String currentAttName=null;
			// A ListIterator is used because it allows elements to be removed while the list is
			// being walked.
			ListIterator listIt = _AttributeData._mxattlist.listIterator();
			while (listIt.hasNext()) {
				Attribute _attInList =(Attribute)listIt.next(); 
				if(_attInList.getName().equals("")){
					listIt.remove();
				}else{
					currentAttName=_attInList.getAttributeType().getName();
					boolean existName = false;
					// The scan stops once a match is found; because next() is evaluated first, the
					// iterator moves one step past the match, which the reset below makes
					// harmless.
					while(attTypeItr.next() && !existName){
						if(currentAttName.equals(attTypeItr.obj().getName())){
							existName =true;
						}
					}
					if(!existName) 
						listIt.remove();
					// Without this reset, the next attribute would meet an exhausted iterator,
					// find no match and be removed.
					attTypeItr.reset();
				}
			}
			aBusinessType.close(_context);
			_AttributeData._mxmultiattlist.clear();
			
			super.processBOCreation(iCreateData);
		}
		
		/**
		 * Both attribute lists are emptied first, so the instance is created without any
		 * attributes, using the ids from the entry and the user, organization and project of the
		 * current session.
		 */
		protected final void processInstance(CreateData iCreateData)throws MatrixException, IOException {
			TypeData _TypeData  = iCreateData._td;
			TypeExtensionData _TypeExtensionData = iCreateData._ted;
			AttributeData _AttributeData = iCreateData._AttrData;
			String user = _context.getUser();
			String iOrganizationId = _Token.getOrganizationId();
			String iProjectId = _Token.getProjectId();

			_AttributeData._mxattlist.clear();
			_AttributeData._mxmultiattlist.clear();
			createInstanceForSave(_TypeData._PLMTypeName,
															_AttributeData._plmid,
															_AttributeData._fromid,
															_AttributeData._toid, 
															_AttributeData._mxattlist,
															_AttributeData._mxmultiattlist,
															new ArrayList<String>(5),
															user,
															iOrganizationId,
															iProjectId,
															_AttributeData._updatestamp,
															iCreateData._eventIDs,
															new ArrayList<String>()).fixup(_context);
			
			
		}

		/**
		 * Creates one connection instance for each semantic relationship found in the value list;
		 * any value that is not a SemanticRelationshipList is skipped. A list holding three
		 * relationships gives three instances that share the same plmid and from id but differ in
		 * target.
		 */
		protected final void processCnx(CreateData iCreateData) throws MatrixException, IOException {
			TypeData _TypeData  = iCreateData._td;
			TypeExtensionData _TypeExtensionData = iCreateData._ted;
			AttributeData _AttributeData = iCreateData._AttrData;
			String user = _context.getUser();
			String iOrganizationId = _Token.getOrganizationId();
			String iProjectId = _Token.getProjectId();

			_AttributeData._mxattlist.clear();
			_AttributeData._mxmultiattlist.clear();
			
			for(Object aObject : _AttributeData._valuelist){
				if(aObject instanceof SemanticRelationshipList ){
					SemanticRelationshipList aSemanticRelationshipList = (SemanticRelationshipList)aObject;
					 for (Iterator iter = aSemanticRelationshipList.iterator(); iter.hasNext();) {
						 SemanticRelationship aSemanticRelationShip = (SemanticRelationship) iter.next();
						 // Only the first path element gives the target, and its object PLMID
						 // becomes the connection's to id.
						 ENOVPathElement aPathElement = (ENOVPathElement)(aSemanticRelationShip.getPathElements().get(0));
						 PLMID aPlmId = aPathElement.object();
											
						 createInstanceForSave(_TypeData._PLMTypeName,
								 											_AttributeData._plmid,
								 											_AttributeData._fromid,
								 											aPlmId, 
								 											_AttributeData._mxattlist,
								 											_AttributeData._mxmultiattlist,
								 											new ArrayList<String>(5),
								 											user,
								 											iOrganizationId,
								 											iProjectId,
								 											_AttributeData._updatestamp,
								 											iCreateData._eventIDs,
								 											new ArrayList<String>()).fixup(_context);
					 }
				}				
			}
		}
		
		/**
		 * Order is fixed: data is loaded for checking first, then deletes run (aggregated objects
		 * before references), then updates, then creates (references before aggregated objects).
		 */
		protected final void purge() throws MatrixException, IOException {	
			loadDataForCheck();
			
			processDeleteAggregatedObject();
			processDeleteRef();
			
			processUpdateAggregatedObject();
			processUpdateRef();
	
			processCreateRef();
			processCreateAggregatedObject();
	
			cleanBuffer();	
			
		}
		
		/**
		 * Empties the first eight lists of each of the create, update and delete tables, skipping
		 * empty slots, and clears all caches and owner–child maps, so the engine keeps no entries
		 * after purge.
		 */
		private void cleanBuffer(){
			for(int i= 0; i < 8; i++){
				List anObjects = (List)_CreateData.get(i);
				if(anObjects!=null)
					anObjects.clear();
			}
			
			for(int i= 0; i < 8; i++){
				List anObjects = (List)_UpdateData.get(i);
				if(anObjects!=null)
					anObjects.clear();
			}
			
			for(int i= 0; i < 8; i++){
				List anObjects = (List)_DeleteData.get(i);
				if(anObjects!=null)
					anObjects.clear();
			}
			
			
			_CnxDataCache.clear();
			_PortDataCache.clear();
			_InstDataCache.clear();
			_RefDataCache.clear();
			_ChildPLMIDToOwner.clear();
			_OwnerPLMIDToChild.clear();
		}
		
		
	}//MySaveCorePLMQL
}
