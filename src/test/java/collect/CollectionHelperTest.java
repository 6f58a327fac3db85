/*
 * Checks that toList returns the shared EmptyItems instance for no items and otherwise a list
 * equal to them. It also checks that SourceIterable pulls from a supplier until the supplier gives
 * null.
 */
package collect;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import java.util.*;
import org.junit.Test;
import lists.EmptyItems;

public class CollectionHelperTest {
  private static List<?> toList(Object... items) {
    return CollectionHelper.toList(() -> asList(items).iterator());
  }

  @Test
  public void toListAndSourceIterable() {
    assertSame(EmptyItems.INSTANCE, toList());
    assertEquals(List.of("a"), toList("a"));
    assertEquals(List.of("a", "b", "c"), toList("a", "b", "c"));
    // The null stops iteration, so "c" is never read.
    Iterator<?> items = asList("a", "b", null, "c").iterator();
    List<Object> got = new ArrayList<>();
    Iterator<?> it = new SourceIterable(items::next).iterator();
    it.forEachRemaining(got::add);
    assertFalse(it.hasNext());
    assertEquals(List.of("a", "b"), got);
  }
}
