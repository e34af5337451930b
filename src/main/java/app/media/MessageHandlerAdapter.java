/*
 * Forwards each channel message, cast to an argument list, to the picker's pickVideos, and sends
 * the result or error back through a reply built by PickerMessages.
 */
package app.media;

import app.imagepicker.PickerApi;
import app.imagepicker.PickerMessages;
import app.messaging.MessageChannel;
import channels.ChannelReply;

import java.util.List;

/** Kind 1 picks videos. */
public final class MessageHandlerAdapter implements MessageChannel.Handler {
    private final PickerApi api;

    public MessageHandlerAdapter(PickerApi api, int kind) {
        this.api = api;
    }

    @Override
    public void onMethodCall(Object message, ChannelReply reply) {
        api.pickVideos((List<?>) message, PickerMessages.replyTo(reply));
    }
}
