// Stand-in for the platform's resource bundles: reads the named bundle (by default the key's first word) from the class path.
package com.calnera.apps.domain.util;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import matrix.db.Context;

public class EnoviaResourceBundle {

    public static String getProperty(Context context, String key) throws FrameworkException {
        int dot = key.indexOf('.');
        return getProperty(context, dot < 0 ? key : key.substring(0, dot), Locale.getDefault(), key);
    }

    public static String getProperty(Context context, String resource, Locale locale, String key)
            throws FrameworkException {
        try {
            return ResourceBundle.getBundle(resource, locale).getString(key);
        } catch (MissingResourceException e) {
            throw new FrameworkException(e);
        }
    }
}
