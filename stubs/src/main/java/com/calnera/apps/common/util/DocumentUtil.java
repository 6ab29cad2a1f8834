// Stand-in for the apps framework's document helper: the request parameter that carries a checkin job receipt.
package com.calnera.apps.common.util;

import matrix.db.Context;

public class DocumentUtil {

    public static String getJobReceiptParameterName(Context context) {
        return "jobReceipt";
    }
}
