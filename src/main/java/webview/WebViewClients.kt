/*
 * Groups a web view API holder with two client classes that each wrap it.
 */
package webview

class WebViewClients {
    class Api(val registrar: PigeonRegistrar)

    class Client(val api: Api)

    class CompatClient(val api: Api)
}
