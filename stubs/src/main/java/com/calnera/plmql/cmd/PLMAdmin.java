// Stand-in for the query engine's admin services: revision strings of a policy and kernel names of dictionary attributes (from the mapping library).
package com.calnera.plmql.cmd;

import com.calnera.vplm.Initializer;
import com.calnera.vplm.m1mapping.IMappingHoldingM1AttributeType;
import com.calnera.vplm.m1mapping.Mapping_VPLM_ENTITY;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryAttribute;

import matrix.db.BusinessType;
import matrix.db.Context;
import matrix.db.MQLCommand;
import matrix.util.MatrixException;

public class PLMAdmin {

    /** A dictionary attribute's kernel attribute. */
    public static class AdminAttribute {
        private final String _mxName;

        AdminAttribute(String mxName) {
            _mxName = mxName;
        }

        public String getMxName() {
            return _mxName;
        }
    }

    /** The kernel attribute the mapping library (025) maps a kernel type's dictionary attribute on. */
    public static AdminAttribute getAttribute(Context context, String type, String attribute) throws MatrixException {
        if (Initializer.getMappingManager().getEntityMapping(context, new BusinessType(type, null)) instanceof Mapping_VPLM_ENTITY entity) {
            IVPLMCoreDictionaryAttribute dicoAttr = entity.getVplmObject(context).getAttribute(context, attribute);
            if (dicoAttr != null && entity.getAttributeMapping(context, dicoAttr) instanceof IMappingHoldingM1AttributeType mapped)
                return new AdminAttribute(mapped.getM1Attribute(context).getName());
        }
        throw new MatrixException("no kernel attribute mapped for " + attribute + " of " + type);
    }

    /**
     * print policy <p> select revision dump: the major-th entry of the policy's revision sequence
     * (comma-separated), else major + 1; ".<minor>" after it when minor is not 0.
     */
    public static String getRevisionString(Context context, String policy, int major, int minor) throws MatrixException {
        String[] sequence = MQLCommand.exec(context, "print policy $1 select revision dump", new String[] { policy }).trim().split(",");
        String revision = major < sequence.length && !sequence[major].trim().isEmpty() ? sequence[major].trim() : String.valueOf(major + 1);
        return minor == 0 ? revision : revision + "." + minor;
    }
}
