/*
 * Robolectric tests of installation registration and token validation against an in-memory
 * InstallationServer. The executor runs each task at once on the calling thread, so every start
 * has finished by the next line. Each step takes an awaitEntry handle, starts the service, then
 * checks the handle's result or exception, the stored entry and the ids heard by listeners. Each
 * step also writes the store to set up the next one, so the order inside validation matters.
 */
package installations

import app.workers.DispatchRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import persistence.InstallationEntry
import persistence.InstallationStore.Status
import java.io.IOException

@RunWith(RobolectricTestRunner::class)
class InstallationTest {
    private val server = InstallationServer()
    private val service = InstallationService(InstallationService.App(RuntimeEnvironment.getApplication()), server) { it.run() }
    private val heard = ArrayList<String>()

    init { service.idListeners.add { heard.add(it) } }

    /**
     * The handle is taken before start because, with the synchronous executor, completion happens
     * during start and could otherwise be missed.
     */
    private fun start() = service.awaitEntry().also { service.start() }

    @Test
    fun newInstallation() {
        val done = service.awaitEntry()
        // A single run with operation 21 covers the whole first-time registration.
        DispatchRunner(service, 21).run()
        assertEquals(Status.REGISTERED, done.result.status)
        assertEquals(listOf(done.result.id), heard)
        assertEquals(done.result, service.store.read())
    }

    @Test
    fun validation() {
        val first = start().result
        // A fresh token: nothing is done.
        val pending = start()
        // A start that changes nothing leaves the handle open.
        assertFalse(pending.isComplete)
        assertEquals(first, service.store.read())
        // An expired token is refreshed under the same id.
        service.store.write(first.copy(expiresAt = 0))
        service.start()
        // The handle taken earlier is completed by this later start, so open handles survive a
        // start that does nothing.
        assertEquals(first.id, pending.result.id)
        assertNotEquals(first.authToken, pending.result.authToken)
        assertEquals(pending.result, service.store.read())
        // A refresh the server rejects reports the error and keeps the stored entry.
        val badToken = first.copy(refreshToken = "x", expiresAt = 0)
        service.store.write(badToken)
        assertTrue(start().exception is InstallationException)
        assertEquals(badToken, service.store.read())
        // The server forgot the id: the validation fails and the entry is dropped.
        server.forget(first.id)
        service.store.write(first.copy(expiresAt = 0))
        // With the id forgotten, issueToken returns null, and the start must fail with
        // IOException.
        assertTrue(start().exception is IOException)
        assertNotEquals(first.id, service.store.read().id)
        // A refused registration is stored as REGISTER_ERROR, which registers afresh next time.
        service.store.write(InstallationEntry(first.id, Status.UNREGISTERED))
        // Run twice to show that REGISTER_ERROR leads to another registration attempt. The server
        // refuses it again because first.id stays forgotten.
        repeat(2) {
            assertTrue(start().exception is InstallationException)
            assertEquals(Status.REGISTER_ERROR, service.store.read().status)
        }
        // Only the first registration and the refresh under the same id notify listeners. Every
        // failed start, including the one that replaced the entry, adds nothing.
        assertEquals(listOf(first.id, first.id), heard)
    }
}
