/*
 * Converts typed messages to ByteBuffers and back for one channel.
 */
package app.messaging;

import java.nio.ByteBuffer;

public interface MessageCodec<T> {
    ByteBuffer encodeMessage(T message);

    T decodeMessage(ByteBuffer message);
}
