/*
 * Checked error for incoming bytes that do not form a valid message.
 */
package network;

public class MalformedMessageException extends Exception {

    public MalformedMessageException() {
        super("Malformed message");
    }

    public MalformedMessageException(String message) {
        super(message);
    }
}
