/*
 * Appends the int and the tail to the given builder and returns all its text, so "n=" with 5 and
 * ";" gives "n=5;".
 */
package app.text;

public final class StringBuilderUtils {
    public static String appendTail(StringBuilder sb, int value, String tail) {
        return sb.append(value).append(tail).toString();
    }
}
