// Stand-in for the platform's business type: a business type named in the kernel stand-in's schema.
package matrix.db;

import matrix.util.MatrixException;

public class BusinessType extends ErrorObject<BusinessType> {

    private final String _name;

    public BusinessType(String name, Vault vault) {
        super(name);
        _name = name;
    }

    public String getName() {
        return _name;
    }

    /** Nothing is read until getAttributeTypes. */
    @Override
    public void open(Context context) throws MatrixException {
    }

    @Override
    public void close(Context context) throws MatrixException {
    }

    @Override
    public byte[] getIcon() throws MatrixException {
        throw new MatrixException("not available here: " + _name);
    }

    /** print type <name> select attribute dump | : the attributes the type declares. */
    public AttributeTypeList getAttributeTypes(Context context) throws MatrixException {
        AttributeTypeList list = new AttributeTypeList();
        for (String name : MQLCommand.exec(context, "print type $1 select attribute dump $2", new String[] {_name, "|"}).split("\\|"))
            if (!name.trim().isEmpty())
                list.add(new AttributeType(name.trim()));
        return list;
    }

    /** The attribute types of the type (the stand-in reads them the same, inherited or not). */
    public AttributeTypeList getAttributeTypes(Context context, boolean inherited) throws MatrixException {
        return getAttributeTypes(context);
    }
}
