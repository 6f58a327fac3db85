package menu;

import widget.MenuHost;

/**
 * A sub-menu opened from an action item: the host it hangs from and the presenter that shows it.
 */
public class ActionMenuItem extends MenuItemBase {
    public final MenuHost host;
    public final Object presenter;

    public ActionMenuItem(MenuHost host, Object presenter) {
        this.host = host;
        this.presenter = presenter;
    }
}
