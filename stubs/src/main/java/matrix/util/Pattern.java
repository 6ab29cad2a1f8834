// Stand-in for the platform's name pattern: comma-separated patterns with * and ? wildcards, matched through java.util.regex.
package matrix.util;

public class Pattern {

    private String _pattern;

    public Pattern(String pattern) {
        _pattern = pattern == null ? "" : pattern;
    }

    public void addPattern(String pattern) {
        _pattern = _pattern.isEmpty() ? pattern : _pattern + "," + pattern;
    }

    public String getPattern() {
        return _pattern;
    }

    /** An empty pattern matches every name; else the name matches one of the patterns. */
    public boolean match(String name) {
        if (_pattern.isEmpty()) {
            return true;
        }
        for (String one : _pattern.split(",")) {
            StringBuilder regex = new StringBuilder();
            for (char c : one.trim().toCharArray()) {
                regex.append(c == '*' ? ".*" : c == '?' ? "." : java.util.regex.Pattern.quote(String.valueOf(c)));
            }
            if (name != null && name.matches(regex.toString())) {
                return true;
            }
        }
        return false;
    }
}
