// Stand-in for the platform's regular expression: a java.util.regex pattern.
package com.calnera.jsystem.util;

import java.util.regex.Pattern;

public class MxPattern {

    private final Pattern _pattern;

    private MxPattern(Pattern pattern) {
        _pattern = pattern;
    }

    public static MxPattern compile(String regex) {
        return new MxPattern(Pattern.compile(regex));
    }

    public MxMatcher matcher(CharSequence input) {
        return new MxMatcher(_pattern.matcher(input));
    }
}
