package widget;

import menu.MenuItemBase;
import menu.MenuListener;

/**
 * One open menu and the listener its events go on to.
 */
public class MenuHost {
    public final MenuItemBase menu;
    public MenuListener listener;

    public MenuHost(MenuItemBase menu, MenuListener listener) {
        this.menu = menu;
        this.listener = listener;
    }
}
