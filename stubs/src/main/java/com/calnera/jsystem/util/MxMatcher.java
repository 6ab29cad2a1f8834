// Stand-in for the platform's regular expression matcher: a java.util.regex matcher.
package com.calnera.jsystem.util;

import java.util.regex.Matcher;

public class MxMatcher {

    private final Matcher _matcher;

    MxMatcher(Matcher matcher) {
        _matcher = matcher;
    }

    public boolean find() {
        return _matcher.find();
    }

    public String replaceAll(String replacement) {
        return _matcher.replaceAll(replacement);
    }

    public String group(int group) {
        return _matcher.group(group);
    }
}
