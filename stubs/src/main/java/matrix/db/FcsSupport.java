// Stand-in for the platform's file transfer support: the source of a checkin, a local file's path and format (no file server reads it here).
package matrix.db;

public class FcsSupport {

    public static class AdkInputStreamSource {

        public AdkInputStreamSource(String path, String format) {
        }
    }
}
