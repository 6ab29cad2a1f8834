// Stand-in for the platform's file transfer support: a file of the local disk as the source of a checkin.
package matrix.db;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FcsSupport {

    public static class AdkInputStreamSource {

        private final String _path;
        private final String _format;

        public AdkInputStreamSource(String path, String format) {
            _path = path;
            _format = format;
        }

        public InputStream open() throws IOException {
            return new FileInputStream(_path);
        }
    }
}
