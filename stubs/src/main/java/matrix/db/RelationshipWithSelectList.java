// Stand-in for the platform's list of connections with select data.
package matrix.db;

import java.util.Vector;

public class RelationshipWithSelectList extends Vector<RelationshipWithSelect> {
}
