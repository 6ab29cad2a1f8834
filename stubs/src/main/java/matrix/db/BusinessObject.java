// Stand-in for the platform's business object: an object id whose basics are read through the kernel stand-in.
package matrix.db;

import matrix.util.MatrixException;

public class BusinessObject {

    private String _id;
    private String _type, _name, _revision, _vault;
    private String _description;

    public BusinessObject(String id) {
        _id = id;
    }

    public BusinessObject(String type, String name, String revision, String vault) {
        _type = type;
        _name = name;
        _revision = revision;
        _vault = vault;
    }

    public String getObjectId() {
        return _id;
    }

    public String getTypeName(Context context) throws MatrixException {
        return Kernel.execute("print bus " + getObjectId() + " select type dump").trim();
    }

    /** The object in commands: its id, or its type, name and revision. */
    private String ref() {
        return _id != null ? _id : _type + " " + _name + " " + _revision;
    }

    public boolean exists(Context context) throws MatrixException {
        return "TRUE".equalsIgnoreCase(Kernel.execute("print bus " + ref() + " select exists dump").trim());
    }

    public void create(Context context, CreateParameters params) throws MatrixException {
        Kernel.execute("add bus " + ref() + " vault " + _vault + " policy " + params._policy
                + (params._organization.isEmpty() ? "" : " organization " + params._organization)
                + (params._project.isEmpty() ? "" : " project " + params._project));
    }

    public String getDescription(Context context) throws MatrixException {
        return Kernel.execute("print bus " + ref() + " select description dump").trim();
    }

    /** Kept until update writes it. */
    public void setDescription(Context context, String description) {
        _description = description;
    }

    public void update(Context context) throws MatrixException {
        Kernel.execute("modify bus " + ref() + " description " + _description);
    }

    /** Locks the object until the transaction ends; fails when another session holds it. */
    public void lockForUpdate(Context context) throws MatrixException {
        Kernel.execute("lock bus " + ref() + " for update");
    }
}
