/*
 * Interface to the host's binary channel: buffered commands with reply callbacks, per-kind
 * handlers with a queue, and request creation.
 */
package transport;

import java.nio.ByteBuffer;

import app.bridge.ChannelRequest;
import messaging.RequestData;
import messaging.ResponseCallback;
import messaging.ResultHandler;

/**
 * The host's binary message channel.
 */
public interface ChannelTransport {
    /**
     * The callback may be null; CallbackAdapter passes null when no reply is wanted.
     */
    void sendBuffer(String command, ByteBuffer buffer, ResponseCallback callback);

    void registerHandler(String messageKind, ResultHandler handler, ChannelRequest queue);

    ChannelRequest createRequest(RequestData request);
}
