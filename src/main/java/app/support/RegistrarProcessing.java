/*
 * Declares a processor that turns one component registrar into a raw list.
 */
package app.support;

import com.google.firebase.components.ComponentRegistrar;

import java.util.List;

public final class RegistrarProcessing {
    public interface Processor {
        List process(ComponentRegistrar registrar);
    }
}
