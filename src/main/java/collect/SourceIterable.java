/*
 * Wraps a Source as an Iterable, and each iterator() call builds a new SourceIterator over that
 * same Source.
 */
package collect;

import sources.Source;

import sources.SourceIterator;

import java.util.Iterator;

import markers.Supplier;

public final class SourceIterable implements Iterable, Supplier {

    public final Source source;

    public SourceIterable(Source source) {
        this.source = source;
    }

    @Override
    public final Iterator iterator() {
        return new SourceIterator(this.source);
    }
}
