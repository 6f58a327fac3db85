package collect;

import java.util.Iterator;

/**
 * A sequence of items that can be walked once through its iterator.
 */
public interface ItemSequence {
    Iterator iterator();
}
