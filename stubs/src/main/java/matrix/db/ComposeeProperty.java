// Stand-in for the platform's ownership rules of composed objects in a clone: which owners the copies keep.
package matrix.db;

public class ComposeeProperty {

    public enum OwnershipRule { ORIGINAL, CONTEXT }

    private OwnershipRule _owner = OwnershipRule.CONTEXT, _project = OwnershipRule.CONTEXT, _organization = OwnershipRule.CONTEXT;

    public void setOwnerFlag(OwnershipRule rule) {
        _owner = rule;
    }

    public void setProjectFlag(OwnershipRule rule) {
        _project = rule;
    }

    public void setOrganizationFlag(OwnershipRule rule) {
        _organization = rule;
    }

    /** owner <rule> project <rule> organization <rule>, as the clone command's words. */
    @Override
    public String toString() {
        return "owner " + _owner + " project " + _project + " organization " + _organization;
    }
}
