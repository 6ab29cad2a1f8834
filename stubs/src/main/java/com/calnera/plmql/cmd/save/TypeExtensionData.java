// Stand-in for the query engine's extensions of a save entry: the interfaces added to the object (none are given here).
package com.calnera.plmql.cmd.save;

import java.util.ArrayList;
import java.util.List;

public class TypeExtensionData {

    public List<String> _extensions = new ArrayList<>();
}
