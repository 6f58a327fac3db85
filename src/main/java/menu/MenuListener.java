package menu;

/**
 * Told when a menu closes, and asked whether an item's sub-menu may be handled.
 */
public interface MenuListener {
    void onMenuClosed(MenuItemBase menu, boolean closingAll);

    boolean canCloseItem(MenuItemBase menu);
}
