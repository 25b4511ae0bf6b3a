/*
 * Unchecked error that LufBoard throws for an illegal push or an unreachable target.
 */
package exceptions;

public class IllegalMoveException extends RuntimeException {

    public IllegalMoveException(String message) {
        super(message);
    }
}
