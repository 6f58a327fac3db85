package markers;

/**
 * Marks a type that hands out items.
 */
public interface Supplier {
}
