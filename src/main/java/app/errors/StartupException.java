/*
 * Unchecked wrapper for a startup failure that keeps its original cause.
 */
package app.errors;

public final class StartupException extends RuntimeException {
    public StartupException(Throwable cause) {
        super(cause);
    }
}
