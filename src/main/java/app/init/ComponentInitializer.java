/*
 * Runs startup components in dependency order and caches what each one creates. Discovery scans a
 * metadata Bundle for class-name keys whose value equals a string resource and keeps the classes
 * that implement StartupComponent. Each one is then initialized, and initialization first recurses
 * into that component's dependencies before calling its create method. A per-pass set of
 * in-progress classes detects cycles. The shared instance is created lazily with double-checked
 * locking, and later calls reuse it.
 */
package app.init;

import app.R;
import app.errors.StartupException;
import app.tracing.TraceUtils;

import android.content.Context;
import android.os.Bundle;
import android.os.Trace;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public final class ComponentInitializer {

    /**
     * Guards creation of the singleton only; initializeComponent locks on the instance itself
     * instead.
     */
    public static final Object lock = new Object();

    /**
     * Volatile so a thread passing the unlocked null check never sees a partly built instance.
     */
    public static volatile ComponentInitializer instance;

    public final Context appContext;

    public final HashSet discoveredClasses;

    public final HashMap initializedComponents;

    public ComponentInitializer(Context context) {
        // The application context is kept, so a short-lived context passed in is not held by the
        // long-lived singleton.
        this.appContext = context.getApplicationContext();
        this.discoveredClasses = new HashSet();
        this.initializedComponents = new HashMap();
    }

    public static ComponentInitializer getInstance(Context context) {
        // Only the first caller's context is used; contexts passed on later calls are ignored.
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new ComponentInitializer(context);
                }
            }
        }
        return instance;
    }

    public final void discoverComponents(Bundle bundle) {
        String startupValue = appContext.getString(R.string.startup_component);
        // A null bundle does nothing; a key naming a missing class aborts discovery with
        // StartupException.
        if (bundle != null) {
            try {
                HashSet initializing = new HashSet();
                for (String key : bundle.keySet()) {
                    if (startupValue.equals(bundle.getString(key, null))) {
                        Class<?> cls = Class.forName(key);
                        if (StartupComponent.class.isAssignableFrom(cls)) {
                            this.discoveredClasses.add(cls);
                        }
                    }
                }
                // Discovered classes persist across calls, so later passes revisit them, but
                // already created ones just return their cached result.
                Iterator it = this.discoveredClasses.iterator();
                while (it.hasNext()) {
                    initializeComponent((Class) it.next(), initializing);
                }
            } catch (ClassNotFoundException e) {
                throw new StartupException(e);
            }
        }
    }

    /**
     * Returns the cached object or creates it. For example, if A depends on B and B depends on A,
     * the call for A marks A, the nested call for B marks B, and B's nested call for A finds A
     * marked and throws. That error surfaces wrapped in StartupException by each enclosing call.
     */
    public final synchronized Object initializeComponent(Class cls, HashSet initializing) {
        boolean tracing = TraceUtils.isEnabled();
        try {
            if (tracing) {
                Trace.beginSection(TraceUtils.toSectionName(cls.getSimpleName()));
            }
            if (initializing.contains(cls)) {
                throw new IllegalStateException("Cannot initialize ".concat(cls.getName()) + ". Cycle detected.");
            }
            if (!initializedComponents.containsKey(cls)) {
                initializing.add(cls);
                try {
                    // Needs a no-argument constructor; any failure here or in create is wrapped in
                    // StartupException.
                    StartupComponent component = (StartupComponent) cls.getDeclaredConstructor().newInstance();
                    List dependencies = component.dependencies();
                    if (!dependencies.isEmpty()) {
                        for (Class dependency : (List<Class>) dependencies) {
                            // Dependencies already cached are skipped, so a dependency shared by
                            // several components is created once.
                            if (!initializedComponents.containsKey(dependency)) {
                                initializeComponent(dependency, initializing);
                            }
                        }
                    }
                    Object result = component.create(appContext);
                    initializing.remove(cls);
                    // Cached only after create succeeds, so later lookups return this same object.
                    initializedComponents.put(cls, result);
                    return result;
                } catch (Throwable th) {
                    throw new StartupException(th);
                }
            }
            return initializedComponents.get(cls);
        } finally {
            Trace.endSection();
        }
    }
}
