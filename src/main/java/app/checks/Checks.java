/*
 * Throws an IllegalArgumentException with no message whenever the condition is false.
 */
package app.checks;

public final class Checks {
    public static void checkArgument(boolean expression) {
        if (!expression) {
            throw new IllegalArgumentException();
        }
    }
}
