/*
 * Fixed set of ten object kinds, each held as a singleton instance because the constructor is
 * private. Code compares kinds by reference, and toString turns a kind into its lower-case name
 * for output.
 */
package com.calnera.vplm.posimpexp;

/**
 * Public object types used by import/export classes
 * @level public
 */
public final class ObjectType
{
    /**
     * No code in this class creates further instances, so == is a valid way to compare kinds.
     */
    public static final ObjectType BUSINESSUNIT = new ObjectType ();
    public static final ObjectType COMPANY = new ObjectType ();
    public static final ObjectType CONTEXT = new ObjectType ();
    public static final ObjectType DEPARTMENT = new ObjectType ();
    public static final ObjectType PERSON = new ObjectType ();
    public static final ObjectType PROJECT = new ObjectType ();
    public static final ObjectType ROLE = new ObjectType ();
    public static final ObjectType DISCIPLINE = new ObjectType ();
    public static final ObjectType RESOURCE = new ObjectType ();
    public static final ObjectType GROUP = new ObjectType ();    
    
    /**
     * Names returned by toString; for example, GROUP.toString() yields "group".
     */
    public static final String STRING_BUSINESSUNIT = "businessunit";
    public static final String STRING_COMPANY = "company";
    public static final String STRING_CONTEXT = "context";
    public static final String STRING_DEPARTMENT = "department";
    public static final String STRING_PERSON = "person";
    public static final String STRING_PROJECT = "project";
    public static final String STRING_ROLE = "role";
    public static final String STRING_DISCIPLINE = "discipline";
    public static final String STRING_RESOURCE = "resource";
    public static final String STRING_GROUP = "group";

    /**
    * Constructor
    * @level private
    */
    private ObjectType () {}

    /**
    * Return string from ObjectType
    * @level public
    * @return object type name
    */
    @Override
    public String toString ()
    {
        // Compares by reference, checking each instance in turn until one matches.
        if (this == BUSINESSUNIT) {
            return STRING_BUSINESSUNIT;
        }
        else if (this == COMPANY) {
            return STRING_COMPANY;
        }
        else if (this == CONTEXT) {
            return STRING_CONTEXT;
        }
        else if (this == DEPARTMENT) {
            return STRING_DEPARTMENT;
        }
        else if (this == PERSON) {
            return STRING_PERSON;
        }
        else if (this == PROJECT) {
            return STRING_PROJECT;
        }
        else if (this == ROLE) {
            return STRING_ROLE;
        }
        else if (this == DISCIPLINE) {
            return STRING_DISCIPLINE;
        }
        else if (this == RESOURCE) {
            return STRING_RESOURCE;
        }
        else if (this == GROUP) {
            return STRING_GROUP;
        }
        else {
            // None of the ten declared instances reaches this branch.
            return "";
        }
    }
}
