package menu;

import app.bridge.CallbackAdapter;
import widget.MenuHost;

/**
 * The caller's action for an item hovered in a menu; it runs 200 ms later unless cancelled, with
 * the entry that was open after that menu (or null).
 */
public interface MenuRequest {
    void run(CallbackAdapter adapter, MenuHost next, MenuItemBase menu);
}
