// Stand-in for the platform's list of objects with select data: the objects a query read from the kernel stand-in's answer.
package matrix.db;

import java.util.ArrayList;

public class BusinessObjectWithSelectList extends ArrayList<BusinessObjectWithSelect> {

    public BusinessObjectWithSelect getElement(int index) {
        return get(index);
    }
}
