/*
 * Checks component start-up with StartupComponent classes whose dependencies are known. Loop
 * depends on itself, Leaf has no dependencies, and Slow records each creation and is slow enough
 * for two requests to overlap. The tests cover start through the content provider, discovery from
 * a metadata bundle, and creation under concurrent requests.
 */
package app.init

import android.content.Context
import android.os.Bundle
import app.errors.StartupException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import scheduling.SchedulingInitializer

/**
 * Lists itself as a dependency, so initializing it must hit a cycle.
 */
class Loop : StartupComponent<Any> {
    override fun create(context: Context) = Any()
    override fun dependencies() = listOf<Class<out StartupComponent<*>>>(Loop::class.java)
}

class Leaf : StartupComponent<String> {
    override fun create(context: Context) = "leaf"
    override fun dependencies() = emptyList<Class<out StartupComponent<*>>>()
}

/**
 * The 300 ms sleep keeps the first creation running while a second request arrives. The counter is
 * shared by every instance.
 */
class Slow : StartupComponent<Any> {
    override fun create(context: Context): Any { created.incrementAndGet(); Thread.sleep(300); return Any() }
    override fun dependencies() = emptyList<Class<out StartupComponent<*>>>()
    companion object { val created = java.util.concurrent.atomic.AtomicInteger() }
}

/** The app's start: Android creates the manifest's provider at process start. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun start() {
        // Creating the provider triggers component discovery, and its initializer is read back
        // through getInstance.
        Robolectric.setupContentProvider(InitializationProvider::class.java)
        val created = ComponentInitializer.getInstance(RuntimeEnvironment.getApplication()).initializedComponents
        println("Components created at start: $created")
        assertTrue(created[SchedulingInitializer::class.java] is SchedulingInitializer)
    }

    @Test
    fun discoveryRules() {
        val initializer = ComponentInitializer(RuntimeEnvironment.getApplication())
        // Only bundle entries whose value equals this resource string are treated as components.
        val marker = RuntimeEnvironment.getApplication().getString(0x7f11001d)
        // Leaf is created. The String entry matches the marker but is not a component, and Loop
        // has a different value, so both are skipped.
        initializer.discoverComponents(Bundle().apply {
            putString(Leaf::class.java.name, marker)
            putString("java.lang.String", marker)
            putString(Loop::class.java.name, "other")
        })
        assertEquals(mapOf(Leaf::class.java to "leaf"), initializer.initializedComponents)
        // The cycle error arrives wrapped, so the test checks the message of its cause.
        val cycle = runCatching { initializer.discoverComponents(Bundle().apply { putString(Loop::class.java.name, marker) }) }
        assertTrue(cycle.exceptionOrNull()?.cause?.message!!.contains("Cycle detected"))
        // A class name that cannot be loaded raises StartupException.
        assertTrue(runCatching { initializer.discoverComponents(Bundle().apply { putString("no.Such", marker) }) }
            .exceptionOrNull() is StartupException)
    }

    @Test
    fun concurrentRequestsCreateOnce() {
        val initializer = ComponentInitializer(RuntimeEnvironment.getApplication())
        // The second thread starts 50 ms after the first, during its 300 ms creation, yet Slow
        // must be created only once.
        val threads = List(2) { Thread { initializer.initializeComponent(Slow::class.java, HashSet<Any>()) } }
        threads.forEach { it.start(); Thread.sleep(50) }
        threads.forEach { it.join() }
        assertEquals(1, Slow.created.get())
    }
}
