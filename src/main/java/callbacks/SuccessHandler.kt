/*
 * Names a callback that takes one result of any type and returns nothing.
 */
package callbacks

typealias SuccessHandler = (Any?) -> Unit
