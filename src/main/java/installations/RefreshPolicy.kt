/*
 * With the five-minute margin, a token that expires in four minutes is renewed and one that
 * expires in six is not.
 */
package installations

import persistence.InstallationEntry

/** An auth token is renewed when missing or within five minutes of its expiry. */
class RefreshPolicy {
    fun shouldRefresh(entry: InstallationEntry) =
        entry.authToken.isEmpty() || entry.expiresAt < System.currentTimeMillis() + 300_000
}
