package sources;

/**
 * Produces items one at a time.
 */
public interface Source {
    /**
     * Returns the next item, or null once there are no more.
     */
    Object next();
}
