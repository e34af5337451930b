/*
 * Moves encoded ByteBuffers over named channels: senders pass bytes and an optional reply, and
 * each channel's binary handler may run on a task queue from createTaskQueue.
 */
package app.messaging;

import channels.ChannelReply;

import java.nio.ByteBuffer;

/** Carries encoded messages between named channels; the engine's messenger implements it. */
public interface MessageBus {
    interface TaskQueue {
    }

    interface BinaryHandler {
        void onMessage(ByteBuffer message, ChannelReply reply);
    }

    TaskQueue createTaskQueue();

    /** A null handler clears the channel's handler. */
    void setMessageHandler(String channel, BinaryHandler handler, TaskQueue taskQueue);

    /** The reply, when given, receives the answer's bytes as a ByteBuffer. */
    void send(String channel, ByteBuffer message, ChannelReply reply);
}
