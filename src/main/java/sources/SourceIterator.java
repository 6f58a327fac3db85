package sources;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Walks a Source, asking it for one item ahead; the first null ends the walk for good.
 */
public final class SourceIterator implements Iterator {
    private final Source source;
    private Object nextItem;
    private boolean done;

    public SourceIterator(Source source) {
        this.source = source;
    }

    @Override
    public boolean hasNext() {
        if (nextItem == null && !done) {
            nextItem = source.next();
            done = nextItem == null;
        }
        return nextItem != null;
    }

    @Override
    public Object next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        Object item = nextItem;
        nextItem = null;
        return item;
    }
}
