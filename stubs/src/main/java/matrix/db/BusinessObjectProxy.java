// Stand-in for the platform's file reference: an object, a format and a file name.
package matrix.db;

public class BusinessObjectProxy {

    private final String _oid;
    private final String _format;
    private final String _fileName;

    /**
     * lock and append are ignored in this stub, unlike the platform's class, which keeps them for
     * the file transfer.
     */
    public BusinessObjectProxy(String oid, String format, String fileName, boolean lock, boolean append) {
        _oid = oid;
        _format = format;
        _fileName = fileName;
    }

    public String getOID() {
        return _oid;
    }

    public String getFormat() {
        return _format;
    }

    public String getFileName() {
        return _fileName;
    }
}
