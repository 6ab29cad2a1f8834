// Stand-in for the platform's list of attribute types.
package matrix.db;

import java.util.ArrayList;
import java.util.List;

public class AttributeTypeList extends ArrayList<AttributeType> {

    /** The types named in a "|"-separated answer. */
    static AttributeTypeList of(String names) {
        AttributeTypeList list = new AttributeTypeList();
        for (String name : names.split("\\|"))
            if (!name.trim().isEmpty())
                list.add(new AttributeType(name.trim()));
        return list;
    }

    public List<AttributeType> getTypedList() {
        return this;
    }
}
