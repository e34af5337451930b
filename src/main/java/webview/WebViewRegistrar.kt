/*
 * A concrete PigeonRegistrar that adds nothing beyond its messenger.
 */
package webview

import app.messaging.MessageBus

class WebViewRegistrar(messenger: MessageBus) : PigeonRegistrar(messenger)
