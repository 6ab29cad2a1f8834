// Stand-in for the platform's message catalog: a resource bundle from the class path.
package com.lanvebex.vplmsecurity.util;

import java.util.Locale;
import java.util.ResourceBundle;

public class MsgCatalog {

    private final ResourceBundle _bundle;

    /** Throws MissingResourceException when the bundle is not on the class path. */
    public MsgCatalog(String bundle, Locale locale) {
        _bundle = ResourceBundle.getBundle(bundle, locale);
    }

    public String getMessage(String key) {
        return _bundle.getString(key);
    }
}
