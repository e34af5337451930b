/*
 * Wraps one non-null value; HttpBackend keeps its encoder config in one.
 */
package holders

class ValueHolder(val value: Any)
