// Stand-in for the platform's kernel exception: carries the kernel's error text.
package matrix.util;

public class MatrixException extends Exception {

    public MatrixException(String message) {
        super(message);
    }

    public MatrixException(Throwable cause) {
        super(cause);
    }

    /** The error as the kernel's native layer reports it: its text. */
    public String toJniFormat() {
        return String.valueOf(getMessage());
    }
}
