// Stand-in for the apps framework's output encoding: URL encoding by the JDK.
package com.calnera.apps.domain.util;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class XSSUtil {

    public static String encodeForURL(String text) {
        return URLEncoder.encode(text, StandardCharsets.UTF_8);
    }
}
