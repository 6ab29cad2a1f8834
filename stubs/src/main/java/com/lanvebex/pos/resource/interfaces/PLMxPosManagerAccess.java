// Stand-in for the platform's P&O resource managers: resource tables, disciplines and resource nodes as commands of the kernel stand-in.
package com.lanvebex.pos.resource.interfaces;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.calnera.apps.domain.util.FrameworkException;
import com.calnera.apps.domain.util.MqlUtil;

import matrix.db.Context;
import matrix.util.StringList;

/**
 * Commands: "list resource <custo/type> [identifier <id>] [<attribute> <value>]..." (answer: one
 * object per table, "identifier = ..." and "type = custo/type" lines, a blank line between),
 * "print resource <id> select identifier|attribute" ("name = value" lines), "print resource type
 * <type> attribute <a> select multivaluated dump", "add|modify|delete resource ...";
 * "list discipline <name> [root|parent <p>|project <p>]" (answer: "name", "description",
 * "parent" lines per discipline), "add|delete discipline ...", "print discipline <d> select
 * project dump", "modify project <p> add|remove discipline <d>"; "modify resourcenode <node>
 * bind|unbind <id>", "print resourcenode <node> select bound dump" (the corporate node is
 * "Corporate", a project's its name, a discipline's "project/discipline").
 */
public class PLMxPosManagerAccess {

    private static final ProjectResourceManager PROJECT_RESOURCE_MANAGER = new ProjectResourceManager();

    public static IPLMxPosResourceManager getResourceManager() {
        return new ResourceManager();
    }

    public static IPLMxPosProjectResourceManager getProjectResourceManager() {
        return PROJECT_RESOURCE_MANAGER;
    }

    /** Runs the command with its $n arguments; throws the kernel's error. */
    static String exec(Context context, String command, List<String> args) throws FrameworkException {
        return MqlUtil.mqlCommand(context, command, args.toArray(new String[0]));
    }

    static String exec(Context context, String command, String... args) throws FrameworkException {
        return MqlUtil.mqlCommand(context, command, args);
    }

    /** The answer's objects: "name = value" lines, a blank line between objects. */
    static List<Map<String, List<String>>> objects(String answer) {
        List<Map<String, List<String>>> objects = new ArrayList<>();
        Map<String, List<String>> current = null;
        for (String row : answer.split("\n")) {
            int eq = row.indexOf(" = ");
            if (eq < 0) {
                current = null;
                continue;
            }
            if (current == null) {
                current = new LinkedHashMap<>();
                objects.add(current);
            }
            current.computeIfAbsent(row.substring(0, eq).trim(), k -> new ArrayList<>()).add(row.substring(eq + 3));
        }
        return objects;
    }

    static String first(Map<String, List<String>> object, String name) {
        List<String> values = object.get(name);
        return values == null || values.isEmpty() ? "" : values.get(0);
    }

    static StringList lines(String answer) {
        StringList lines = new StringList();
        for (String line : answer.split("\n")) {
            if (!line.isBlank()) {
                lines.add(line.trim());
            }
        }
        return lines;
    }

    static IPLMxPosDiscipline[] disciplines(Context context, String name, String scope, String value) throws FrameworkException {
        List<String> args = new ArrayList<>(List.of(name));
        String command = "list discipline $1";
        if (scope != null) {
            command += " " + scope + (value == null ? "" : " $2");
            if (value != null) {
                args.add(value);
            }
        }
        List<IPLMxPosDiscipline> list = new ArrayList<>();
        for (Map<String, List<String>> o : objects(exec(context, command, args))) {
            list.add(new Discipline(first(o, "name"), first(o, "description"), first(o, "parent")));
        }
        return list.toArray(new IPLMxPosDiscipline[0]);
    }

    static class Table implements IPLMxPosAbstractTable {

        private final String _identifier;
        private final String _custo;
        private final String _type;

        Table(String identifier, String plmType) {
            _identifier = identifier;
            int slash = plmType.indexOf('/');
            _custo = slash < 0 ? "" : plmType.substring(0, slash);
            _type = plmType.substring(slash + 1);
        }

        public String getPLMIdentifier() {
            return _identifier;
        }

        public String getType() {
            return _type;
        }

        public String getCusto() {
            return _custo;
        }

        public Map getIdentifierAttributes(Context context) throws FrameworkException {
            return attributes(context, "identifier", null);
        }

        public Map getExportableAttributes(Context context, Map identifiers) throws FrameworkException {
            return attributes(context, "attribute", identifiers);
        }

        /** One String per attribute, a String[] for several values; the identifying ones left out. */
        private Map attributes(Context context, String select, Map identifiers) throws FrameworkException {
            Map<String, Object> map = new LinkedHashMap<>();
            List<Map<String, List<String>>> objects = objects(exec(context, "print resource $1 select $2", _identifier, select));
            if (!objects.isEmpty()) {
                for (Map.Entry<String, List<String>> e : objects.get(0).entrySet()) {
                    if (identifiers == null || !identifiers.containsKey(e.getKey())) {
                        map.put(e.getKey(), e.getValue().size() == 1 ? e.getValue().get(0) : e.getValue().toArray(new String[0]));
                    }
                }
            }
            return map;
        }

        public boolean isAttributeMultiValuated(Context context, String type, String attribute) throws FrameworkException {
            return "TRUE".equalsIgnoreCase(exec(context, "print resource type $1 attribute $2 select multivaluated dump", type, attribute).trim());
        }

        public void updateAttribute(Context context, String attribute, Object value) throws FrameworkException {
            String text = value instanceof String[] ? String.join(",", (String[]) value) : String.valueOf(value);
            exec(context, "modify resource $1 $2 $3", _identifier, attribute, text);
        }
    }

    static class Discipline implements IPLMxPosDiscipline {

        private final Map<String, String> _attributes = new HashMap<>();
        private final String _parent;

        Discipline(String name, String description, String parent) {
            _attributes.put("V_Name", name);
            _attributes.put("V_description", description);
            _parent = parent;
        }

        public String getPLMIdentifier() {
            return _attributes.get("V_Name");
        }

        public String getType() {
            return "PLMPosDiscipline";
        }

        public Map getAttributes() {
            return _attributes;
        }

        public IPLMxPosDiscipline getParentDiscipline(Context context) throws FrameworkException {
            if (_parent.isEmpty()) {
                return null;
            }
            IPLMxPosDiscipline[] parents = disciplines(context, _parent, null, null);
            return parents.length == 0 ? null : parents[0];
        }

        public IPLMxPosDiscipline[] getSubDisciplines(Context context) throws FrameworkException {
            return disciplines(context, "*", "parent", getPLMIdentifier());
        }

        public IPLMxPosDiscipline createSubDiscipline(Context context, String name, String description) throws FrameworkException {
            exec(context, "add discipline $1 description $2 parent $3", name, description, getPLMIdentifier());
            return new Discipline(name, description, getPLMIdentifier());
        }

        public int deleteSubDiscipline(Context context, IPLMxPosDiscipline discipline) throws FrameworkException {
            exec(context, "delete discipline $1", discipline.getPLMIdentifier());
            return 0;
        }
    }

    static class ResourceManager implements IPLMxPosResourceManager {

        public IPLMxPosEntity[] search(Context context, PLMxPosFilter filter) throws FrameworkException {
            List<String> args = new ArrayList<>(List.of(filter._type));
            StringBuilder command = new StringBuilder("list resource $1");
            if (filter._identifier != null) {
                args.add(filter._identifier);
                command.append(" identifier $").append(args.size());
            }
            for (Map.Entry<String, String> e : filter._attributes.entrySet()) {
                args.add(e.getKey());
                args.add(e.getValue());
                command.append(" $").append(args.size() - 1).append(" $").append(args.size());
            }
            List<IPLMxPosEntity> found = new ArrayList<>();
            for (Map<String, List<String>> o : objects(exec(context, command.toString(), args))) {
                found.add(new Table(first(o, "identifier"), first(o, "type")));
            }
            return found.isEmpty() ? null : found.toArray(new IPLMxPosEntity[0]);
        }

        public IPLMxPosAbstractTable createResourceTable(Context context, String customization, Hashtable fields) throws FrameworkException {
            List<String> args = new ArrayList<>(List.of(customization));
            StringBuilder command = new StringBuilder("add resource $1");
            for (Object o : fields.entrySet()) {
                Map.Entry e = (Map.Entry) o;
                args.add(String.valueOf(e.getKey()));
                args.add(String.valueOf(e.getValue()));
                command.append(" $").append(args.size() - 1).append(" $").append(args.size());
            }
            command.append(" select identifier type dump");
            String[] answer = (exec(context, command.toString(), args).trim() + "\n").split("\n");
            return new Table(answer[0].trim(), answer.length > 1 ? answer[1].trim() : customization + "/");
        }

        public int deleteResourceTable(Context context, IPLMxPosAbstractTable table) throws FrameworkException {
            exec(context, "delete resource $1", table.getPLMIdentifier());
            return 0;
        }

        public IPLMxPosDiscipline createDiscipline(Context context, String name, String description) throws FrameworkException {
            exec(context, "add discipline $1 description $2", name, description);
            return new Discipline(name, description, "");
        }

        public int deleteDiscipline(Context context, IPLMxPosDiscipline discipline) throws FrameworkException {
            exec(context, "delete discipline $1", discipline.getPLMIdentifier());
            return 0;
        }
    }

    static class ResourceNode implements IPLMxPosResourceNode {

        private final String _name;

        ResourceNode(String name) {
            _name = name;
        }

        public void bindResourceSet(Context context, String resource) throws FrameworkException {
            exec(context, "modify resourcenode $1 bind $2", _name, resource);
        }

        public void unbindResourceSet(Context context, String resource) throws FrameworkException {
            exec(context, "modify resourcenode $1 unbind $2", _name, resource);
        }

        public String[] getBoundResourceSets(Context context) {
            try {
                return lines(exec(context, "print resourcenode $1 select bound dump", _name)).toArray(new String[0]);
            } catch (FrameworkException e) {
                throw new IllegalStateException(e.getMessage(), e);
            }
        }
    }

    static class ProjectResourceManager implements IPLMxPosProjectResourceManager {

        private String _project = null;

        public IPLMxPosResourceNode getCorporateResourceNode(Context context) {
            return new ResourceNode("Corporate");
        }

        public IPLMxPosResourceNode getResourceNodeByName(Context context, String name) {
            return new ResourceNode(_project == null ? name : _project + "/" + name);
        }

        public void setCurrentProjectForDiscipline(String project) {
            _project = project;
        }
    }
}
