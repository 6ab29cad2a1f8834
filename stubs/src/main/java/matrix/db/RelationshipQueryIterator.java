// Stand-in for the platform's connection query iterator: walks the connections a query took from the kernel stand-in's answer.
package matrix.db;

import java.util.List;

public class RelationshipQueryIterator extends ExpansionIterator {

    RelationshipQueryIterator(List<RelationshipWithSelect> connections) {
        super(connections);
    }
}
