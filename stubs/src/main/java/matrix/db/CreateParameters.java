// Stand-in for the platform's creation parameters: the type, name, revision, vault and policy of the object to create.
package matrix.db;

public class CreateParameters {

    String _type, _name, _revision, _vault, _policy, _organization = "", _project = "";

    public static CreateParameters getParams() {
        return new CreateParameters();
    }

    public void setType(String type) {
        _type = type;
    }

    public void setName(String name) {
        _name = name;
    }

    public void setRevision(String revision) {
        _revision = revision;
    }

    public void setVault(String vault) {
        _vault = vault;
    }

    public void setPolicy(String policy) {
        _policy = policy;
    }

    /** The stand-in keeps no revision sequence. */
    public void setMajorOrder(int majorOrder) {
    }

    public void setOrganization(String organization) {
        _organization = organization;
    }

    public void setProject(String project) {
        _project = project;
    }

    /** The business object these parameters name. */
    public BusinessObject get() {
        return new BusinessObject(_type, _name, _revision, _vault);
    }
}
