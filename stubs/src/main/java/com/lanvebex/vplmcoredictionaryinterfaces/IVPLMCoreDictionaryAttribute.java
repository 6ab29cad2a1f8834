// Stand-in for the platform's dictionary attribute: an attribute of a class, read by the metadata dictionary stand-in.
package com.lanvebex.vplmcoredictionaryinterfaces;

import java.util.List;
import matrix.db.Context;

public interface IVPLMCoreDictionaryAttribute extends IVPLMCoreDictionaryBaseObject {
    IVPLMCoreDictionaryBaseClass getBaseClass(Context ctx);

    IVPLMCoreDictionaryExtensionType getExtensionType(Context ctx);

    String getAttributeType(Context ctx);

    String getPLMExposition(Context ctx);

    String getCustomerExposition(Context ctx);

    String getCollectionType(Context ctx);

    String getDefaultValue(Context ctx);

    String getIntDefaultValue(Context ctx);

    String getMagnitude(Context ctx);

    String getMaxLength(Context ctx);

    String getProtection(Context ctx);

    List<String> getEqualsValues(Context ctx);

    List<String> getNotEqualsValues(Context ctx);

    boolean hasDefault(Context ctx);

    boolean isEnumType(Context ctx);

    boolean isSystemAttribute(Context ctx);

    boolean isParametric(Context ctx);

    boolean is3DXMLExposed(Context ctx);

    boolean isExtendedEnterprise(Context ctx);

    boolean isMandatory(Context ctx);

    boolean isMultiValuated(Context ctx);

    boolean isMultiline(Context ctx);

    boolean isPLMImpacting(Context ctx);

    boolean isResetOnCloning(Context ctx);

    boolean isResetOnNewVersion(Context ctx);

    String getManipulationUnit(Context ctx);
}
