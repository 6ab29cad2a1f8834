// Stand-in for the platform's business type: a business type named in the kernel stand-in's schema.
package matrix.db;

import matrix.util.MatrixException;

public class BusinessType extends ErrorObject<BusinessType> {

    public BusinessType(String name, Vault vault) {
        super(name);
    }

    /** print type <name> select attribute dump | : the attributes the type declares. */
    public AttributeTypeList getAttributeTypes(Context context) throws MatrixException {
        AttributeTypeList list = new AttributeTypeList();
        for (String name : MQLCommand.exec(context, "print type $1 select attribute dump $2", new String[] {getName(), "|"}).split("\\|"))
            if (!name.trim().isEmpty())
                list.add(new AttributeType(name.trim()));
        return list;
    }

    /** The attribute types of the type (the stand-in reads them the same, inherited or not). */
    public AttributeTypeList getAttributeTypes(Context context, boolean inherited) throws MatrixException {
        return getAttributeTypes(context);
    }
}
