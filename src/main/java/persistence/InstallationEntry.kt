/*
 * The defaults give empty tokens and an expiry of 0, which RefreshPolicy always treats as due for
 * renewal.
 */
package persistence

data class InstallationEntry(
    val id: String,
    val status: InstallationStore.Status,
    val refreshToken: String = "",
    val authToken: String = "",
    val expiresAt: Long = 0,
) {
    fun currentStatus() = status
}
