// Stand-in for the query engine's buffered save entry: type, extensions, values and the events it raises.
package com.calnera.plmql.cmd.save;

import java.util.ArrayList;
import java.util.List;

public class CreateData {

    public TypeData _td;
    public TypeExtensionData _ted = new TypeExtensionData();
    public AttributeData _AttrData = new AttributeData();
    public List<String> _eventIDs = new ArrayList<>();
}
