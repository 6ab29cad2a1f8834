// Stand-in for the platform's list of business interfaces.
package matrix.db;

import java.util.ArrayList;
import java.util.List;

public class BusinessInterfaceList extends ArrayList<BusinessInterface> {

    public List<BusinessInterface> getTypedList() {
        return this;
    }
}
