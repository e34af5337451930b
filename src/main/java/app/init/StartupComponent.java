/*
 * create returns the component's value for a Context; dependencies names other StartupComponent
 * classes by Class object.
 */
package app.init;

import android.content.Context;

import java.util.List;

/** A component that ComponentInitializer creates at process start, after its dependencies. */
public interface StartupComponent<T> {
    T create(Context context);

    List<Class<? extends StartupComponent<?>>> dependencies();
}
