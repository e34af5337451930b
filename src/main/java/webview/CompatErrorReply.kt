/*
 * An error reply subclass that adds nothing to ErrorReply.
 */
package webview

class CompatErrorReply(kind: Int) : ErrorReply(kind)
