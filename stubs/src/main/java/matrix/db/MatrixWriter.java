// Stand-in for the platform's program output writer: what a program called through the context prints goes to standard output.
package matrix.db;

import java.io.IOException;
import java.io.Writer;

public class MatrixWriter extends Writer {

    public MatrixWriter(Context context) {
    }

    @Override
    public void write(char[] chars, int offset, int length) throws IOException {
        System.out.print(new String(chars, offset, length));
    }

    @Override
    public void flush() throws IOException {
        System.out.flush();
    }

    @Override
    public void close() throws IOException {
        flush();
    }
}
