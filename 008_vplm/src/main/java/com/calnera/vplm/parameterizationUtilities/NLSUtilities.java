/*
 * Looks up localized messages for one context, locale and resource. Any Chinese locale is mapped
 * to simplified Chinese, and a failed lookup returns the key itself.
 */
package com.calnera.vplm.parameterizationUtilities;

import com.calnera.apps.domain.util.EnoviaResourceBundle;

import java.util.Locale;

import matrix.db.Context;

public class NLSUtilities {

  public static class ParameterizationNLSCatalog {

    private final Locale _locale;
    private final String _resource;
    private final Context _context;

    public ParameterizationNLSCatalog(Context context, Locale locale, String resource) {
      _context = context;
      _resource = resource;
      // Every "zh" language, for example zh_TW, becomes zh_CN.
      if (locale.getLanguage().equals("zh"))
        _locale = Locale.SIMPLIFIED_CHINESE;
      else
        _locale = locale;
    }

    public String getMessage(String key) {
      try {
        return EnoviaResourceBundle.getProperty(_context, _resource, _locale, key);
      } catch (Exception e) {
        return key;
      }
    }
  }
}
