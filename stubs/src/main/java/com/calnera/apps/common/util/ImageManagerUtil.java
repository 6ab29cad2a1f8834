// Stand-in for the apps framework's image helper: file name parts, and the default thumbnail from the resource bundle.
package com.calnera.apps.common.util;

import com.calnera.apps.domain.util.EnoviaResourceBundle;
import com.calnera.apps.domain.util.FrameworkException;

import matrix.db.Context;

public class ImageManagerUtil {

    public static String getFileBaseName(String fileName) {
        int dot = fileName.lastIndexOf('.');
        return dot < 0 ? fileName : fileName.substring(0, dot);
    }

    public static String getFileExtension(String fileName) {
        int dot = fileName.lastIndexOf('.');
        return dot < 0 ? "" : fileName.substring(dot + 1);
    }

    public static String defaultThumbnailUrl(Context context) throws FrameworkException {
        return EnoviaResourceBundle.getProperty(context, "emxComponents.ImageManager.DefaultThumbnail");
    }
}
