/*
 * Holds a message's optional id and sender with its string data map.
 */
package app.bridge

class IncomingMessage(val id: String?, val sender: String?, val data: Map<String, String>)
