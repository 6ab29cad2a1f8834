// Stand-in for the platform's image URLs: one URL of the file server for each file, built from its object, format and name.
package com.calnera.fcs.common;

import java.util.List;

import com.calnera.apps.domain.util.XSSUtil;

import matrix.db.BusinessObjectProxy;
import matrix.db.Context;

public class ImageRequestData {

    public static String[] getImageURLS(Context context, String fileServerURL, List files) {
        String[] urls = new String[files.size()];
        for (int i = 0; i < urls.length; i++) {
            BusinessObjectProxy file = (BusinessObjectProxy) files.get(i);
            urls[i] = fileServerURL + "?oid=" + XSSUtil.encodeForURL(file.getOID()) + "&format="
                    + XSSUtil.encodeForURL(file.getFormat()) + "&file=" + XSSUtil.encodeForURL(file.getFileName());
        }
        return urls;
    }
}
