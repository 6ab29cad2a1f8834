// Stand-in for the platform's admin message catalog: messages of a resource bundle, with {0}.. substitutions; the key itself when the bundle or key is missing.
package com.lanvebex.vplmposadminservices;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class NLSCatalog {

    private final String _catalog;
    private final Locale _locale;

    public NLSCatalog(String catalog, Locale locale) {
        _catalog = catalog;
        _locale = locale;
    }

    public String getMessage(String key) {
        try {
            return ResourceBundle.getBundle(_catalog, _locale).getString(key);
        } catch (MissingResourceException e) {
            return key;
        }
    }

    public String getMessage(String key, String[] substitutions) {
        String text = getMessage(key);
        if (text.equals(key) && substitutions != null) {
            return key + " " + String.join(" ", substitutions);
        }
        return MessageFormat.format(text, (Object[]) substitutions);
    }
}
