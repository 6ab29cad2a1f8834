// Stand-in for the platform's list of business objects.
package matrix.db;

import java.util.Vector;

public class BusinessObjectList extends Vector<BusinessObject> {
}
