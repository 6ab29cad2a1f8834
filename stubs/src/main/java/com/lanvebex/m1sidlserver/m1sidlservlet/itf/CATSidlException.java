// Stand-in for the SIDL server's exception (an IOException, as the processors throw it from stream methods): a message key of a resource bundle with parameter groups, its text made of them.
package com.lanvebex.m1sidlserver.m1sidlservlet.itf;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class CATSidlException extends IOException {

    private final String _bundle;
    private final String _key;
    private final Map<Integer, String[]> _params = new TreeMap<>();

    public CATSidlException(String bundle, String key) {
        this(null, bundle, key);
    }

    public CATSidlException(Throwable cause, String bundle, String key) {
        super(cause);
        _bundle = bundle;
        _key = key;
    }

    public String getKey() {
        return _key;
    }

    public void setNbParam(int group, int count) {
        _params.put(group, new String[count]);
    }

    public void setMessageParam(int group, int index, String value) {
        _params.get(group)[index - 1] = value;
    }

    /** bundle.key, then the parameters of each group. */
    @Override
    public String getMessage() {
        List<String> values = new ArrayList<>();
        for (String[] group : _params.values())
            for (String value : group)
                values.add(value);
        return _bundle + "." + _key + (values.isEmpty() ? "" : " " + values);
    }
}
