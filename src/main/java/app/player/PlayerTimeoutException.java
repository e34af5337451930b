/*
 * An unchecked exception that carries only a message.
 */
package app.player;

public final class PlayerTimeoutException extends RuntimeException {
    public PlayerTimeoutException(String message) {
        super(message);
    }
}
