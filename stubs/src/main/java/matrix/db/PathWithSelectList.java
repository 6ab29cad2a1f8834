// Stand-in for the platform's list of paths read with selects.
package matrix.db;

import java.util.ArrayList;
import java.util.List;

public class PathWithSelectList extends ArrayList<PathWithSelect> {

    public List<PathWithSelect> getTypedList() {
        return this;
    }
}
