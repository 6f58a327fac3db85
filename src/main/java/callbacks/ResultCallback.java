package callbacks;

/**
 * The reply to one method call, or the host's event sink: success per value, error with a code.
 */
public interface ResultCallback {
    void success(Object result);

    void error(String code, String message, Object details);
}
