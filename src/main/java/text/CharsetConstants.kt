/*
 * A shared holder for the UTF-8 charset.
 */
package text

object CharsetConstants {
    val UTF8 = Charsets.UTF_8
}
