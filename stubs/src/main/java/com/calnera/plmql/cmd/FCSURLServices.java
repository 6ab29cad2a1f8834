// Stand-in for the query engine's file URL helper: the file id is the URL's last path segment.
package com.calnera.plmql.cmd;

public class FCSURLServices {

    public static String computePLMID(String url) {
        return url.substring(url.lastIndexOf('/') + 1);
    }
}
