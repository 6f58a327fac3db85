package messaging;

import java.nio.ByteBuffer;

import app.bridge.ChannelRequest;

/**
 * Sends binary messages to the host and registers handlers for the ones it sends back.
 */
public interface MenuHandler {
    void sendBuffer(String command, ByteBuffer buffer, ResponseCallback callback);

    void sendBufferNoCallback(String command, ByteBuffer buffer);

    void registerHandler(String messageKind, ResultHandler handler, ChannelRequest queue);

    void registerSimpleHandler(String messageKind, ResultHandler handler);

    ChannelRequest createRequest(RequestData request);
}
