// Stand-in for the apps framework's image holder: its formats and files read, and its images deleted, through the kernel stand-in.
package com.calnera.apps.domain;

import com.calnera.apps.domain.util.FrameworkException;
import com.calnera.apps.domain.util.MqlUtil;

import matrix.db.Context;
import matrix.db.Format;
import matrix.db.FormatList;

public class Image extends DomainObject {

    public Image(String id) {
        super(id);
    }

    /** The formats of the object: print bus <id> select format dump, one per line. */
    public FormatList getFormats(Context context) throws FrameworkException {
        FormatList formats = new FormatList();
        for (String name : getInfoList(context, "format")) {
            formats.add(new Format(name));
        }
        return formats;
    }

    public void deleteImages(Context context, String[] imageNames) throws FrameworkException {
        for (String name : imageNames) {
            MqlUtil.mqlCommand(context, "delete bus $1 format $2 file $3", getObjectId(), "generic", name);
        }
    }
}
