// Stand-in for the platform's clone parameters: the settings given, passed as words of the clone command.
package matrix.db;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CloneParameters {

    private final Map<String, String> _settings = new LinkedHashMap<>();

    protected void set(String name, Object value) {
        if (value != null)
            _settings.put(name, String.valueOf(value));
    }

    /** " <name> $n" for each setting given, its value appended to the arguments. */
    String arguments(List<String> args) {
        StringBuilder words = new StringBuilder();
        for (Map.Entry<String, String> e : _settings.entrySet()) {
            args.add(e.getValue());
            words.append(' ').append(e.getKey()).append(" $").append(args.size());
        }
        return words.toString();
    }

    public void setNewname(String name) { set("name", name); }
    public void setNewrev(String revision) { set("revision", revision); }
    public void setNewvault(String vault) { set("vault", vault); }
    public void setVersionId(String id) { set("versionid", id); }
    public void setMinorOrder(int order) { set("minororder", order); }
    public void setMajorOrder(int order) { set("majororder", order); }
    public void setCopyFiles(boolean copy) { set("copyfiles", copy); }
    public void setCopyHistory(boolean copy) { set("copyhistory", copy); }
    public void setCopyPaths(boolean copy) { set("copypaths", copy); }
    public void setKeepLogicalId(boolean keep) { set("keeplogicalid", keep); }
    public void setOwner(String owner) { set("owner", owner); }
    public void setKeepProject(boolean keep) { set("keepproject", keep); }
    public void setKeepOrganization(boolean keep) { set("keeporganization", keep); }
    public void setKeepUpdatestamp(boolean keep) { set("keepupdatestamp", keep); }
    public void setKeepCEStamp(boolean keep) { set("keepcestamp", keep); }

    /** Each attribute as "attribute[<name>] $n". */
    public void setAttributeList(AttributeList attributes) {
        if (attributes != null)
            for (Attribute a : attributes)
                set("attribute[" + a.getName() + "]", a.getValue());
    }
}
