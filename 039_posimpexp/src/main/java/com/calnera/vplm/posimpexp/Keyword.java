/*
 * Upper-case tokens shared by the import and export classes, kept as string constants in a class
 * that cannot be instantiated. Several constants share one value, so comparing text with equals
 * cannot tell them apart.
 */
package com.calnera.vplm.posimpexp;

/**
 * Public keywords used by import/export classes
 * @level public
 */
public final class Keyword
{
    public static final String BUSINESSUNIT = "BUSINESSUNIT";
    public static final String COMPANY = "COMPANY";
    public static final String CONTEXT = "CONTEXT";
    /**
     * Same value as PERSONALLCONTEXTS, so both constants match the token ALL.
     */
    public static final String CONTEXTALLPERSONS = "ALL";
    public static final String CONTEXTPERSON = "PERSON";
    public static final String PERSONPREFERREDCONTEXT = "PREFERREDCONTEXT";
    public static final String DEPARTMENT = "DEPARTMENT";
    /**
     * This is a literal keyword and is distinct from the NULL_DEFAULT string "$" that Environment
     * uses for undefined values.
     */
    public static final String NULL = "NULL";
    public static final String OBJECTATTRIBUTE = "ATTRIBUTE";
    /**
     * Same value as PERSONMEMBERSHIP and GROUPMEMBER.
     */
    public static final String ORGANIZATIONMEMBER = "MEMBER";
    public static final String PERSON = "PERSON";
    public static final String PERSONACTIVATE = "ACTIVE";
    public static final String PERSONADMIN = "ADMIN";
    public static final String PERSONALLCONTEXTS = "ALL";
    /**
     * Same value as CONTEXT and GROUPCONTEXT.
     */
    public static final String PERSONCONTEXT = "CONTEXT";
    public static final String PERSONDEACTIVATE = "INACTIVE";
    public static final String PERSONMEMBERSHIP = "MEMBER";
    public static final String PERSONPASSWORD = "PASSWORD";
    public static final String PROJECT = "PROJECT";
    public static final String OBJECTNAME = "NAME";
    public static final String RESOURCE = "RESOURCE";
    public static final String ROLE = "ROLE";
    public static final String ROLEANCESTOR = "ANCESTOR";
    public static final String SEPARATOR = "SEPARATOR";
    public static final String VERSION = "VERSION";
    public static final String DISCIPLINE = "DISCIPLINE";
    public static final String OBJECTACCREDITATION = "ACCREDITATION";
    public static final String PROJECTVISIBILITY = "VISIBILITY";
    public static final String ROLEAPPLICABILITY = "ORG";
    public static final String ALLROLEAPPLICABILITY = "ALLORG";
    public static final String CORPORATE = "CORPORATE";

    public static final String GROUP = "GROUP";
    public static final String GROUPCONTEXT = "CONTEXT";
    public static final String GROUPMEMBER = "MEMBER";

    public static final String PROJECTTITLE = "TITLE";

    /**
    * Empty constructor to avoid creating instances
    * @level private
    */
    private Keyword ()
    {}
}
