// Stand-in for the installation server: registers ids and issues tokens derived from the request.
package installations

import java.io.IOException

class InstallationServer {
    class Grant(val refreshToken: String, val authToken: String, val expiresInSecs: Long)

    private val registered = HashSet<String>()
    private val forgotten = HashSet<String>()
    private var issued = 0

    fun forget(id: String) { if (registered.remove(id)) forgotten.add(id) }

    fun register(id: String): Grant? = if (id in forgotten) null else grant(id).also { registered.add(id) }

    /** Null for an id the server does not know; a refresh token it did not issue is an error. */
    fun issueToken(id: String, refreshToken: String): Grant? {
        if (id !in registered) return null
        if (refreshToken != refreshTokenOf(id)) throw IOException("Invalid refresh token")
        return grant(id)
    }

    private fun refreshTokenOf(id: String) = Integer.toHexString("refresh:$id".hashCode())

    private fun grant(id: String) = Grant(refreshTokenOf(id), Integer.toHexString("$id#${++issued}".hashCode()), 3600)
}
