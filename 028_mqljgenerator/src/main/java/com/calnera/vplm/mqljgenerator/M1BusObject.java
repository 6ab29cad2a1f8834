/*
 * Describes one business object by its type id, name and revision, with optional owner, policy,
 * state and vault values and a list of name/value attribute pairs. The constructor rejects a type
 * id whose admin type is not 3, so instances exist only for 'type' admin objects. Attribute pairs
 * sort by name, then by value.
 */
package com.calnera.vplm.mqljgenerator;

import java.util.ArrayList;
import java.util.List;

class M1BusObject extends M1Object
{
    static class Attribute implements Comparable<Attribute>
    {
        final String name;
        final String value;
        Attribute(String name, String value)
        {
            // Nulls become empty strings here, so compareTo never meets a null field.
            this.name = (name!=null)?name:"";
            this.value = (value!=null)?value:"";
        }
        String getName() { return name; }
        String getValue() { return value; }
        public int compareTo(Attribute other)
        {
            // For example, ("a","2") sorts before ("b","1"), and ("a","1") sorts before ("a","2").
            int res = name.compareTo(other.name);
            if (res==0) res = value.compareTo(other.value);
            return res;
        }
    }

    private final M1Id     type;
    private final String   name;
    private final String   revision;
    private       String   owner = null;
    private       String   policy     = null;
    private       String   state  = null;
    private       String   vault  = null;
    /**
     * The numeric owner is kept apart from the string owner; both start null, and neither setter
     * clears the other.
     */
    private       Integer  ownerInt = null;
    private final ArrayList<Attribute> attributeList = new ArrayList<Attribute>();

    M1BusObject(MQLGenerator _gen, M1Id type, String name, String revision, int version)
    {
        super(_gen, version);
        this.type     = type;
        this.name     = name;
        this.revision = revision;

        // admin type 3 is 'type'
        if (type.getAdminType()!=3)
        {
            throw new MQLGeneratorException("A BusinessObject can only be created on a 'type', not" +
                                            " on a '"+type.getAdminTypeName()+"'");
        }
    }
    public String toString() { return "bus("+getType()+","+getName()+","+getRevision()+")"; }

    M1Id    getType() { return this.type; }
    String  getName() { return this.name; }
    String  getRevision() { return this.revision; }
    void    setPolicy(String policy) { this.policy = policy; }
    String  getPolicy() { return this.policy; }
    void    setOwner(String owner) { this.owner = owner; }
    void    setOwnerInt(int owner) { this.ownerInt = new Integer(owner); }
    String  getOwner() { return owner; }
    Integer getOwnerInt() { return ownerInt; }
    void    setState(String state) { this.state = state; }
    String  getState() { return this.state; }
    void    setVault(String vault) { this.vault = vault; }
    String  getVault() { return vault; }
    /**
     * Each call appends, so setting the same name twice keeps both pairs rather than replacing the
     * first.
     */
    void    setAttribute(String name, String value) { this.attributeList.add(new Attribute(name, value)); }
    List<Attribute> getAttributeList() { return attributeList; }

    void accept(M1ElementVisitor visitor) { visitor.visit_M1BusObject(this); }
}
