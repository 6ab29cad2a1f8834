// Stand-in for the platform's list of objects with select data.
package matrix.db;

import java.util.Vector;

public class BusinessObjectWithSelectList extends Vector<BusinessObjectWithSelect> {

    public BusinessObjectWithSelect getElement(int index) {
        return get(index);
    }

    public java.util.List<BusinessObjectWithSelect> getTypedList() {
        return this;
    }
}
