/*
 * Gathers the picker's message types: the Result callback, a Codec that keeps StandardCodec's
 * format unchanged, and replyTo, which adapts a channel reply into a Result.
 */
package app.imagepicker;

import app.messaging.StandardCodec;
import channels.ChannelReply;

import java.util.Arrays;
import java.util.Collections;

public final class PickerMessages {
    public interface Result<T> {
        void success(T result);

        void error(String code, String message, Object details);
    }

    public static final class Codec extends StandardCodec {
        public static final Codec INSTANCE = new Codec();
    }

    /** Answers with a one-item list of the result, or the list of code, message and details. */
    public static <T> Result<T> replyTo(ChannelReply reply) {
        return new Result<T>() {
            @Override
            public void success(T result) {
                // Even a null result is wrapped, so success always sends exactly one item.
                reply.send(Collections.singletonList(result));
            }

            @Override
            public void error(String code, String message, Object details) {
                // Errors always send three items, nulls included, such as ["denied", null, null].
                reply.send(Arrays.asList(code, message, details));
            }
        };
    }
}
