package collector;

import flow.RequestEvent;
import kotlin.coroutines.CoroutineContext;

/**
 * Wraps the event a block runs on together with the coroutine context of the run; release drops
 * both once the block is done.
 */
public final class ContextCollector implements RequestEvent {
    public RequestEvent event;
    public CoroutineContext context;

    public ContextCollector(RequestEvent event, CoroutineContext context) {
        this.event = event;
        this.context = context;
    }

    public void release() {
        this.event = null;
        this.context = null;
    }
}
