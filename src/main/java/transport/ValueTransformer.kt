/*
 * A contract for mapping one non-null value to another.
 */
package transport

interface ValueTransformer {
    fun apply(param: Any): Any
}
