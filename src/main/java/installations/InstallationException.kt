/*
 * The message is optional; InstallationService passes an IOException's message into it.
 */
package installations

class InstallationException(message: String? = null) : Exception(message)
