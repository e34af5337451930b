/*
 * Bridges a message channel to the picker API: each incoming message is cast to an argument list
 * and passed to pickMedia, whose result or error goes back through the reply wrapped by
 * PickerMessages.
 */
package app.bridge;

import app.imagepicker.PickerApi;
import app.imagepicker.PickerMessages;
import app.messaging.MessageChannel;
import channels.ChannelReply;

import java.util.List;

/** Kind 24 picks media. */
public final class CallbackAdapter implements MessageChannel.Handler {
    private final PickerApi api;

    public CallbackAdapter(PickerApi api, int kind) {
        this.api = api;
    }

    @Override
    public void onMethodCall(Object message, ChannelReply reply) {
        api.pickMedia((List<?>) message, PickerMessages.replyTo(reply));
    }
}
