/*
 * Returns first unless it is null, otherwise second, which may also be null.
 */
package app.objects;

public final class ObjectUtils {
    public static <T> T firstNonNull(T first, T second) {
        return first != null ? first : second;
    }
}
