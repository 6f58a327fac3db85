package messaging;

/**
 * The caller's handler for one kind of incoming message; the transport calls it.
 */
public interface ResultHandler {
}
