/*
 * Routes channel messages to the picker API by kind, wrapping the reply so results and errors go
 * back as lists.
 */
package app.imagepicker;

import app.messaging.MessageChannel;
import channels.ChannelReply;

import java.util.List;

/** Kind 0 picks images, kind 1 retrieves lost results. */
public final class PickerHandler implements MessageChannel.Handler {
    private final PickerApi api;
    private final int kind;

    public PickerHandler(PickerApi api, int kind) {
        this.api = api;
        this.kind = kind;
    }

    @Override
    public void onMethodCall(Object message, ChannelReply reply) {
        if (kind == 0) {
            api.pickImages((List<?>) message, PickerMessages.replyTo(reply));
        } else {
            // Any kind other than 0 lands here, and the message itself is not read.
            api.retrieveLostResults(PickerMessages.replyTo(reply));
        }
    }
}
