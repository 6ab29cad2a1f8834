/*
 * Maps symbolic keys to an attribute name and the select expression used in queries. The
 * one-argument constants use the same string for both; the path and reference constants wrap the
 * attribute name as attribute[...].
 */
package com.calnera.vplm.clonerevise.util;

import matrix.db.AttributeType;

public enum I3DXSelectable {

    /**
     * For basic properties such as this one, getAttribute and getSelectable return the same
     * string.
     */
    ID("id"),
    PID("physicalid"),
    LID("logicalid"),
    MID("majorid"),
    VID("versionid"),
    TYPE("type"),
    NAME("name"),
    REVISION("revision"),
    OWNER("owner"),
    PROJECT("project"),
    ORGANIZATION("organization"),
    POLICY("policy"),
    CURRENT("current"),
    MODIFIED("modified"),
    INTERFACE("interface"),
    RESERVED("reserved"),
    RESERVED_BY("reservedby"),
    UPDATE_STAMP("updatestamp"),
    MINOR_ORDER("minororder"),
    MAJOR_ORDER("majororder"),
    KIND("kind"),
    ORDER("order"),
    RELEVANT("relevant"),
    PROXY_STAMP("proxystamp"),

    /**
     * Utility for Path Relationship
     */
    PATH_ROLE("Role", "attribute[Role]"),
    /**
     * Path relationship attributes: getAttribute gives the bare name such as IDRel, and
     * getSelectable gives attribute[IDRel] for queries.
     */
    PATH_ID_REL("IDRel", "attribute[IDRel]"),
    PATH_SEMANTICS("Semantics", "attribute[Semantics]"),
    PATH_ROLE_SEMANTICS("RoleSemantics", "attribute[RoleSemantics]"),
    PATH_OUT_OF_SCOPE("OutOfScopes", "attribute[OutOfScopes]"),
    PATH_LAST_PID_ROLE("LastPIDAndRole", "attribute[LastPIDAndRole]"),
    PATH_APP_INDEX("AppIndex", "attribute[AppIndex]"),
    PATH_PRIVATE_DATA("PrivateData", "attribute[PrivateData]"),
    /**
     * Utility to filter on reference attribute
     */
    V_ORDER("PLMReference.V_order", "attribute[PLMReference.V_order]"),
    V_VERSION_ID("PLMReference.V_VersionID", "attribute[PLMReference.V_VersionID]"),
    V_DERIVED_FROM("PLMReference.V_DerivedFrom", "attribute[PLMReference.V_DerivedFrom]"),
    V_IS_LAST_VERSION("PLMReference.V_isLastVersion","attribute[PLMReference.V_isLastVersion]"),
    V_IS_LAST_MINOR_VERSION("PLMReference.V_isLastMinorVersion","attribute[PLMReference.V_isLastMinorVersion]"),
    V_VPLM_CONTROLLED_INSTANCE("PLMInstance.V_isVPLMControlled", "attribute[PLMInstance.V_isVPLMControlled]"),

    /**
     * Workspace id has separate entity and instance attributes, so the right constant depends on
     * whether the row is a reference-side entity or an instance.
     */
    WORKSPACE_ENTITY("PLMEntity.workspaceid", "attribute[PLMEntity.workspaceid]"),
    WORKSPACE_INSTANCE("PLMInstance.workspaceid", "attribute[PLMInstance.workspaceid]"),

    ;

    private String attribute = null;
    private String selectable = null;

    /**
     * One-argument form: the selectable is the attribute string itself.
     */
    I3DXSelectable(String attribute)
    {
        this.attribute = attribute;
        this.selectable = attribute;
    }

    /**
     * Two-argument form, used where the query needs a wrapped expression rather than the bare
     * name.
     */
    I3DXSelectable(String attribute, String selectable)
    {
        this.attribute = attribute;
        this.selectable = selectable;
    }

    public String getAttribute(){
        return attribute;
    }

    public String getSelectable()
    {
        return selectable;
    }

    /**
     * Builds the AttributeType from the bare attribute name, not the selectable. For example,
     * PATH_ROLE gives an AttributeType named Role, not attribute[Role].
     */
    public AttributeType getAttributeType()
    {
        return new AttributeType(attribute);
    }


}
