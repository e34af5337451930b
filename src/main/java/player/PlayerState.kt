/*
 * Holds one player payload of any type.
 */
package player

class PlayerState(val payload: Any?)
