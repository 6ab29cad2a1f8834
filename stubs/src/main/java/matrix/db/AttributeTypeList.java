// Stand-in for the platform's list of attribute types.
package matrix.db;

import java.util.ArrayList;

public class AttributeTypeList extends ArrayList<AttributeType> {
}
