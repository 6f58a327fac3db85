package widget;

import android.view.MenuItem;

import menu.MenuItemBase;
import menu.MenuRequest;

/**
 * Hover handling for a cascade of menus.
 */
public interface MenuItemProvider {
    void postDelayedItem(MenuItemBase menu, MenuRequest request);

    void cancelPending(MenuItemBase menu, MenuItem item);
}
