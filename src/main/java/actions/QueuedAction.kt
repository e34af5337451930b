/*
 * Wraps one Runnable in a value, exposed as its action property.
 */
package actions

class QueuedAction(val action: Runnable)
