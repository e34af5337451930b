/*
 * Adapts the byte-level bus to typed messages through one codec: setHandler decodes incoming bytes
 * for the handler and encodes its answer, send encodes outgoing messages and decodes any reply,
 * and invokeMethod packs a method name and arguments into a two-item list.
 */
package app.messaging;

import channels.ChannelReply;

import java.nio.ByteBuffer;
import java.util.Arrays;

/** A named channel on a bus whose messages go through a codec. */
public final class MessageChannel<T> {
    public interface Handler {
        void onMethodCall(Object message, ChannelReply reply);
    }

    public final MessageBus bus;
    public final String name;
    public final MessageCodec<T> codec;
    public final MessageBus.TaskQueue taskQueue;

    public MessageChannel(MessageBus bus, String name, MessageCodec<T> codec, MessageBus.TaskQueue taskQueue) {
        this.bus = bus;
        this.name = name;
        this.codec = codec;
        this.taskQueue = taskQueue;
    }

    @SuppressWarnings("unchecked")
    public void setHandler(Handler handler) {
        // Null is forwarded rather than wrapped; otherwise the handler's answer is encoded with
        // the same codec before the bus reply sees it.
        bus.setMessageHandler(name, handler == null ? null : (message, reply) -> handler.onMethodCall(
                codec.decodeMessage(message), answer -> reply.send(codec.encodeMessage((T) answer))), taskQueue);
    }

    public void send(T message, ChannelReply reply) {
        bus.send(name, codec.encodeMessage(message),
                reply == null ? null : answer -> reply.send(codec.decodeMessage((ByteBuffer) answer)));
    }

    @SuppressWarnings("unchecked")
    public void invokeMethod(String method, Object arguments, ChannelReply reply) {
        // Needs a codec that accepts lists, as StandardCodec does; invokeMethod("pick", args)
        // sends ["pick", args].
        send((T) Arrays.asList(method, arguments), reply);
    }
}
