// Stand-in for the platform's unique identifiers: hands on to java.util.UUID.
package matrix.util;

public class UUID {

    /** 32 upper-case hexadecimal digits. */
    public static String getNewUUIDHEXString() {
        return java.util.UUID.randomUUID().toString().replace("-", "").toUpperCase();
    }

    public static String getNewUUIDString() {
        return java.util.UUID.randomUUID().toString();
    }
}
