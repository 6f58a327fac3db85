/*
 * An empty marker interface; implementing it requires no methods.
 */
package session;

public interface SessionEvent {
}
