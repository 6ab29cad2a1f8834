// Stand-in for the platform's path: a chain of objects and connections owned by an object or connection, written and read through the kernel stand-in.
package matrix.db;

import java.util.ArrayList;
import java.util.List;

import matrix.util.MatrixException;
import matrix.util.StringList;

public class Path extends ErrorObject<Path> {

    /** One element of a path: its order, kind (1 object, 2 connection), type and ids. */
    public static class Element {
        public final int order;
        public final int Kind;
        public final String Type;
        public final String PhysicalId;
        public final String MajorId;
        public final String LogicalId;
        public final String ProxyStamp;
        public final boolean Relevant;

        public Element(int order, int kind, String type, String pid, String mid, String lid, String proxyStamp, boolean relevant) {
            this.order = order;
            Kind = kind;
            Type = type;
            PhysicalId = pid;
            MajorId = mid;
            LogicalId = lid;
            ProxyStamp = proxyStamp;
            Relevant = relevant;
        }
    }

    public Path(String id) {
        super(id);
    }

    public void open(Context context) throws MatrixException {
    }

    public void close(Context context) throws MatrixException {
    }

    public byte[] getIcon() throws MatrixException {
        return new byte[0];
    }

    /** print path <ids> select ...: one path per object of the answer. */
    public static PathWithSelectList getSelectPathData(Context context, String[] ids, StringList selects, boolean preventNull)
            throws MatrixException {
        PathWithSelectList list = new PathWithSelectList();
        for (BusinessObjectWithSelect data : Kernel.objects(Kernel.execute("print path " + String.join(",", ids) + " select " + selects.join(" "))))
            list.add(new PathWithSelect(data));
        return list;
    }

    /** add path <type> owner <kind> <id> element <order> <pid> ... attribute ... interface ...: the id answered. */
    static String add(Context context, String ownerKind, String owner, String type, Element[] elements, AttributeList attributes,
            BusinessInterfaceList interfaces) throws MatrixException {
        List<String> args = new ArrayList<>(List.of(type, owner));
        StringBuilder command = new StringBuilder("add path $1 owner " + ownerKind + " $2");
        for (Element e : elements) {
            args.add(e.PhysicalId);
            command.append(" element ").append(e.order).append(e.Kind == 2 ? " connection" : " bus").append(" $").append(args.size());
        }
        for (Attribute a : attributes) {
            args.add(a.getName());
            args.add(a.getValue());
            command.append(" attribute $").append(args.size() - 1).append(" $").append(args.size());
        }
        for (BusinessInterface i : interfaces) {
            args.add(i.getName());
            command.append(" interface $").append(args.size());
        }
        return MQLCommand.exec(context, command.toString(), args.toArray(new String[0])).trim();
    }
}
