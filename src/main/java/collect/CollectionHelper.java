/*
 * Offers a static way to turn an ItemSequence into a List, taking at most one iterator from the
 * sequence and passing over it once.
 */
package collect;

import lists.EmptyItems;

import boundary.ItsManagerAccessor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class CollectionHelper extends ListBase {
    // 空序列返回共享的空列表，单元素返回单元素列表，否则复制到 ArrayList
    public static List toList(ItemSequence sequence) {
        Iterator it = sequence.iterator();
        if (!it.hasNext()) {
            return EmptyItems.INSTANCE;
        }
        Object next = it.next();
        if (!it.hasNext()) {
            return ItsManagerAccessor.singleItemList(next);
        }
        ArrayList arrayList = new ArrayList();
        // The first item was already taken to test for a single element, so it goes in before the
        // loop; for a, b, c this adds a here and b, c in the loop.
        arrayList.add(next);
        while (it.hasNext()) {
            arrayList.add(it.next());
        }
        return arrayList;
    }
}
