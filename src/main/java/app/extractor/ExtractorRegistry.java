/*
 * Holds extension-loading types; a ConstructorProvider reports a missing class or constructor
 * through its two checked exceptions.
 */
package app.extractor;

import java.lang.reflect.Constructor;

public final class ExtractorRegistry {
    public static final class ExtensionLoading {
        /** Finds an extension extractor's constructor, which may be absent at run time. */
        public interface ConstructorProvider {
            Constructor getConstructor() throws ClassNotFoundException, NoSuchMethodException;
        }
    }
}
