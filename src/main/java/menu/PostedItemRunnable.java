package menu;

import app.bridge.CallbackAdapter;
import widget.MenuHost;

/**
 * The delayed hover action postDelayedItem posts: hands the request the entry after the menu.
 */
public final class PostedItemRunnable implements Runnable {
    public final CallbackAdapter adapter;
    public final MenuHost next;
    public final MenuRequest request;
    public final MenuItemBase menu;

    public PostedItemRunnable(CallbackAdapter adapter, MenuHost next, MenuRequest request, MenuItemBase menu) {
        this.adapter = adapter;
        this.next = next;
        this.request = request;
        this.menu = menu;
    }

    @Override
    public void run() {
        request.run(adapter, next, menu);
    }
}
