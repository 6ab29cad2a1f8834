/*
 * Sets the V_AuthorityControl attribute of each listed PLMReference object to TRUE or FALSE, and
 * records each change through a dataset stamp writer. For every PLMID it opens a stamp record and
 * checks that the type is a PLMReference whose attribute maps to a simple M1 attribute. It then
 * writes the value on the business object, logs it through the change log and workspace mapping,
 * and writes the attribute and CE stamp into the record. Failures are posted to the inherited
 * error manager instead of being thrown.
 */
package com.calnera.plmql.cmd;

import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryType;
import com.calnera.plmql.cmd.save.SaveCorePLMQL;
import com.calnera.plmql.cmd.stream.CEStampWriter;
import com.calnera.plmql.cmd.stream.PLMDataSetSaveWriter;
import com.calnera.util.ActiveFeatures;
import com.calnera.vplm.Initializer;
import com.calnera.vplm.m1mapping.Mapping;
import com.calnera.vplm.m1mapping.Mapping_VPLM_CLASS;
import com.calnera.vplm.m1mapping.Mapping_VPLM_SIMPLE;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import matrix.db.AttributeList;
import matrix.db.AttributeType;
import matrix.db.BusinessInterface;
import matrix.db.BusinessObject;
import matrix.db.Context;
import matrix.db.Vault;
import matrix.util.MatrixException;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * This is responsible for managing the change control operation. Depending
 * upon the input parameter value it either gives change control over to the
 * specified objects or takes change control back from those objects, by
 * setting their V_AuthorityControl attribute.
 */

public class ChangeControlQL extends SaveCorePLMQL {
	
	/**
	 * Dictionary-side name. It is resolved through the entity mapping to find the M1 attribute
	 * actually written, and it is written unchanged into the stamp.
	 */
	private static final String ATTR_AuthorityControl = "V_AuthorityControl";
	private static final String ATTR_AuthorityControl_Value_TRUE = "TRUE";
	private static final String ATTR_AuthorityControl_Value_FALSE = "FALSE";

	/**
	 * Record type opened in the stamp for every PLMID, including PLMIDs that are later skipped.
	 */
	private static final String RECORD_NAME_OPERATION = "ChangeManagment";
	
	private final XLogger _log = XLoggerFactory.getXLogger(getClass());

    public ChangeControlQL(Context context, PLMDataSetSaveWriter stamp)
    		throws MatrixException
    {
    	super(context, stamp);
    }
    
    /**
     * Elements of PLMIdList must be PLMID instances, or the cast throws ClassCastException out of
     * the method. The result is always true, so per-object failures show only through
     * _ErrorManager. IOException from the stamp writer is not caught here. realIsON true writes
     * TRUE (gives control); false writes FALSE (takes it back).
     */
    public boolean ChangeControl(Context context, PLMDataSetSaveWriter stamp, ArrayList PLMIdList, boolean realIsON) throws MatrixException, IOException {

    	boolean tbReturn = true;
        String   authorityControlValue;
        PLMID    PLMId;
        AttributeList businessObjectAttributeList;
        IVPLMCoreDictionaryType dicoType;
        BusinessObject businessObject;
        Mapping mapping;

        try {
            if(realIsON)
            	authorityControlValue = ATTR_AuthorityControl_Value_TRUE;
            else
            	authorityControlValue = ATTR_AuthorityControl_Value_FALSE;
            // PLMIDs are handled one at a time, and a skip or an inner failure moves on to the
            // next one. A MatrixException raised outside the inner try reaches the outer catch and
            // ends the remaining iterations.
            for(int i = 0; i < PLMIdList.size(); i++) {
                PLMId = (PLMID) PLMIdList.get(i);

                // Open a record of type RECORD_NAME_OPERATION for this PLMID
        		stamp.openRecordForWrite(PLMId, RECORD_NAME_OPERATION);

                // Every continue below still runs the finally block, so a skipped PLMID leaves a
                // closed record with no attributes in it.
                try {

                	String mid = PLMMatrixCoreServices.getOid(context,PLMId);
                	String typeName =PLMId.getTypeName();
                    boolean isPLMReference = false;
                    
                    // Analyse type: only PLMReference types are supported
                    IVPLMCoreDictionaryType plmTypedico = PLMDicoServices.PLMType2dicoType(context, typeName);
                    // A type unknown to the dictionary leaves isPLMReference false and is reported
                    // as InvalidPLMType with the type name.
                    if (plmTypedico != null) {
                    	isPLMReference = plmTypedico.isKindOf(context, "PLMReference");
                    }                    
                    if (!isPLMReference) {
                        List<String> ll = new ArrayList<String>();
                        ll.add(typeName);
                        _ErrorManager.PostLimitedError("InvalidPLMType", "PLMServerActionErrors", ll);
                        continue;

                    }
                    // Nothing is written to the object until setAttributeValues, which runs only
                    // after all mapping checks have passed.
                    businessObject = (BusinessObject) PLMMatrixCoreServices.newMatrixObject(context, mid,typeName);
                    businessObjectAttributeList = new AttributeList();
        			CEStampWriter.toString(getCEStamp());
                    
                    dicoType = PLMDicoServices.PLMType2dicoType(context, typeName);

                    
                    // Check the attribute
                    mapping =   Initializer.getMappingManager().getEntityMapping(context, dicoType);
                    // Only pattern 0 is cast to Mapping_VPLM_CLASS here; any other pattern is
                    // posted as an unsupported attribute and the PLMID is skipped.
                    if(mapping.getPattern(context) == 0){//expected pattern

                        Mapping attrMapping = ((Mapping_VPLM_CLASS)mapping).getAttributeMapping(context,dicoType.getAttribute(context, ATTR_AuthorityControl));
                        // A null result means the type's entity mapping has no entry for
                        // V_AuthorityControl.
                        if (attrMapping == null) {
                        	//Attribute V_AuthorityControl not supported
                            _ErrorManager.PostLimitedError("AttributeNotSupported", "PLMServerActionErrors", null);
                            continue;
                        }
                        // The Mapping_VPLM_SIMPLE cast on the next lines depends on this check.
                        if(attrMapping.getPattern(context) != 5){
                            //Only a simple attribute mapping is supported
                        	List<String> ll = new ArrayList<String>();
                            ll.add(typeName);
                            _ErrorManager.PostLimitedError("PLMTypeMultiValuated", "PLMTypeMultiValuated", ll);
                        	continue;
                        }
                        // The business object receives the value under the M1 attribute name,
                        // while the stamp below records the dictionary name.
                        String m1AttrName = ((Mapping_VPLM_SIMPLE)attrMapping).getM1Attribute(context).getName();
                        matrix.db.Attribute authorityControl = new matrix.db.Attribute(new AttributeType(m1AttrName), authorityControlValue);
                        businessObjectAttributeList.addElement(authorityControl);

                    } else {
                        _ErrorManager.PostLimitedError("AttributeNotSupported", "PLMServerActionErrors", null);
                        continue;
                    }
                    
                    

                // With this flag set, taking control back fails here, before any change-log entry
                // or attribute write. The inner catch posts the exception as fatal for this PLMID
                // only.
                if (ActiveFeatures.isDisableCACheck && !realIsON) {
                	throw new MatrixException("This method is deprecated.");
                }

                //-- CHANGE MANAGEMENT
                if (ActiveFeatures.isChangeLogOnFTEnabled) {
                	// The flag only selects which logChangeManagement overload records the PLMID.
                	_ChangeLog.logChangeManagement(PLMId, null, null, "", null, null, null, null);
                }else {
                	_ChangeLog.logChangeManagement(PLMId, null, null);
                }
                
                _WorkspaceMapping.logUpdateOperation(PLMId);
                //-- END CHANGE MANAGEMENT

                
				// Change Control Logic Impact
				businessObject.setAttributeValues(context,businessObjectAttributeList);
				// With the flag on, giving control also adds the "Change Control" business
				// interface and calls update after the attribute values are set.
				if (ActiveFeatures.isDisableCACheck) {
					if (!realIsON) {//Cannot take back Change Control anymore - use of deprecated method
						throw new MatrixException("This method is deprecated.");
					}
					BusinessInterface backUnlock = new BusinessInterface("Change Control", new Vault(""));
					businessObject.addBusinessInterface(context, backUnlock);
					businessObject.update(context);
				}
				// Change Control Logic Impact
				

	            stamp.openAttributesForWrite();
	            // Stamp attributes are written only after the object update succeeded, so only
	            // successful PLMIDs carry attributes in their record.
	            stamp.writeAttribute(ATTR_AuthorityControl, authorityControlValue);
	            stamp.writeCEStampAttr(getCEStamp());
	            stamp.closeAttributes();

                } catch(MatrixException e) {
    	        	// Logged and posted as fatal; the finally block closes the record and the loop
    	        	// continues.
    	        	_log.catching(e);
                _ErrorManager.PostFatalError(e);
                } finally {
                	// Close record
                	stamp.closeRecord();
                }
            }
        } catch(MatrixException e) {
	    	_log.catching(e);
            _ErrorManager.PostFatalError(e);
        }
        return tbReturn;
    }

}
