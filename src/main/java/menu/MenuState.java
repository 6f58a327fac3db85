package menu;

import android.os.Handler;

import java.util.List;

import widget.MenuHost;

/**
 * The open cascade of menus, outermost first, and the handler their delayed updates go through.
 */
public final class MenuState {
    public final Handler handler;
    public final List<MenuHost> items;

    public MenuState(Handler handler, List<MenuHost> items) {
        this.handler = handler;
        this.items = items;
    }
}
