// Stand-in for the platform's list of business interfaces: a plain list.
package matrix.db;

import java.util.ArrayList;

public class BusinessInterfaceList extends ArrayList<BusinessInterface> {
}
