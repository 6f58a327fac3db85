package flow;

/**
 * The receiver a request's block runs on.
 */
public interface RequestEvent {
}
