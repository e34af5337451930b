// Stand-in for the Flutter engine's messenger: delivers messages between channel handlers in process.
package io.flutter.embedding.engine.dart;

import app.messaging.MessageBus;
import channels.ChannelReply;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

public final class DartMessenger implements MessageBus {
    public final Map<String, BinaryHandler> handlers = new HashMap<>();

    @Override
    public TaskQueue createTaskQueue() {
        return new TaskQueue() {
        };
    }

    /**
     * Ignores taskQueue: handlers run on the sender's thread, not on a background queue as in
     * Flutter.
     */
    @Override
    public void setMessageHandler(String channel, BinaryHandler handler, TaskQueue taskQueue) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    @Override
    public void send(String channel, ByteBuffer message, ChannelReply reply) {
        BinaryHandler handler = handlers.get(channel);
        ChannelReply answer = reply == null ? bytes -> { } : reply;
        if (handler == null) {
            answer.send(null);
        } else {
            handler.onMessage(message, answer);
        }
    }
}
