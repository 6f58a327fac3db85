package messaging;

/**
 * The caller's reply handle for one sent message; the transport answers through it.
 */
public interface ResponseCallback {
}
