package app.bridge;

/**
 * A request queue the transport made; handlers registered with it run there.
 */
public interface ChannelRequest {
}
