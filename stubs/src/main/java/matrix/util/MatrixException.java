// Stand-in for the platform's kernel exception: carries the kernel's error text.
package matrix.util;

public class MatrixException extends Exception {

    private String _messages = "";

    public MatrixException() {
        super();
    }

    public MatrixException(String message) {
        super(message);
    }

    public MatrixException(Throwable cause) {
        super(cause);
    }

    /** Adds a line to the messages the exception carries. */
    public void addMessage(String message) {
        _messages = _messages.isEmpty() ? message : _messages + "\n" + message;
    }

    @Override
    public String getMessage() {
        return _messages.isEmpty() ? super.getMessage() : _messages;
    }

    /** The error as the kernel's native layer reports it: its text. */
    public String toJniFormat() {
        return String.valueOf(getMessage());
    }
}
