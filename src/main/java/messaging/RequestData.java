package messaging;

/**
 * The caller's options for a request queue the transport makes.
 */
public interface RequestData {
}
