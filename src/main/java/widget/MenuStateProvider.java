package widget;

/**
 * Marks a type that works on menu state.
 */
public interface MenuStateProvider {
}
