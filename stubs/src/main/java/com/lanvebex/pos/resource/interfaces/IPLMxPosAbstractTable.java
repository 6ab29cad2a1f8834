// Stand-in for the platform's P&O resource table: identifying and exportable attributes read and written through the kernel stand-in.
package com.lanvebex.pos.resource.interfaces;

import java.util.Map;

import com.calnera.apps.domain.util.FrameworkException;

import matrix.db.Context;

public interface IPLMxPosAbstractTable extends IPLMxPosEntity {

    /** The customization the table's type belongs to. */
    String getCusto();

    Map getIdentifierAttributes(Context context) throws FrameworkException;

    /** The attributes to export besides the identifying ones: a String, or a String[] for a multi-valued one. */
    Map getExportableAttributes(Context context, Map identifiers) throws FrameworkException;

    boolean isAttributeMultiValuated(Context context, String type, String attribute) throws FrameworkException;

    /** A String, or a String[] for a multi-valued attribute. */
    void updateAttribute(Context context, String attribute, Object value) throws FrameworkException;
}
