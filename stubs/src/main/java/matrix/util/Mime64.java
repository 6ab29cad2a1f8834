// Stand-in for the platform's base64 codec: hands on to java.util.Base64.
package matrix.util;

import java.io.IOException;
import java.util.Base64;

public class Mime64 {

    public static byte[] decode(String text) throws IOException {
        try {
            return Base64.getMimeDecoder().decode(text);
        } catch (IllegalArgumentException e) {
            throw new IOException(e);
        }
    }
}
