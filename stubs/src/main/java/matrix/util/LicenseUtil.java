// Stand-in for the platform's licence server: there is none here, so every call is refused.
package matrix.util;

import java.util.List;
import java.util.Map;

import matrix.db.Context;

/**
 * Each method throws the same refusal and never reads its arguments, unlike the platform's class,
 * which answers these calls from its licence server.
 */
public class LicenseUtil {

    private static MatrixException refused() {
        return new MatrixException("licence server refused the request");
    }

    public static List getLicenseInfo(Context context, Map options) throws MatrixException {
        throw refused();
    }

    public static List getLicenseUsage(Context context, String product, Map options) throws MatrixException {
        throw refused();
    }

    public static List getLicenseUsage(Context context, String onlineInstance, String product, Map options)
            throws MatrixException {
        throw refused();
    }

    public static void releaseLicenses(Context context, String person, String[] products, Map options)
            throws MatrixException {
        throw refused();
    }

    public static void releaseLicenses(Context context, String person, String onlineInstance, String[] products,
            Map options) throws MatrixException {
        throw refused();
    }

    public static List getUserLicenseUsage(Context context, String person, String onlineInstance, Map options)
            throws MatrixException {
        throw refused();
    }
}
