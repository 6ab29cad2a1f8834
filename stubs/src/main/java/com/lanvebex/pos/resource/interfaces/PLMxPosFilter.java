// Stand-in for the platform's P&O resource filter: the type, identifier and attribute values a search matches.
package com.lanvebex.pos.resource.interfaces;

import java.util.LinkedHashMap;
import java.util.Map;

public class PLMxPosFilter {

    String _type = "*";
    String _identifier = null;
    final Map<String, String> _attributes = new LinkedHashMap<>();

    /** customization/type */
    public void setPLMType(String type) {
        _type = type;
    }

    public void setPLMIdentifier(String identifier) {
        _identifier = identifier;
    }

    public void setAttributeValue(String attribute, String value) {
        _attributes.put(attribute, value);
    }
}
