/*
 * Checks that the int and long searches return a match's index, or the bitwise complement of the
 * insertion point when there is no match.
 */
package app.util;

import static app.util.BinarySearch.*;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class BinarySearchTest {
  @Test
  public void searchesIntsAndLongs() {
    int[] a = {1, 3, 5, 7, 9};
    assertEquals(2, binarySearchInts(5, 5, a));
    // 4 falls between 3 and 5, so it would be inserted at index 2, giving ~2.
    assertEquals(~2, binarySearchInts(5, 4, a));
    // Only the first 3 elements are searched, so 7 lands past their end, at ~3.
    assertEquals(~3, binarySearchInts(3, 7, a));
    // With length 0, nothing is searched and the result is ~0, which is -1.
    assertEquals(-1, binarySearchInts(0, 1, a));
    long big = 1L << 40;
    long[] b = {big, big + 2, big + 4, 0};
    // Only the first 3 longs are searched, so the trailing 0 never breaks the ordering; big + 5
    // gives ~3.
    assertEquals(1, binarySearchLongs(b, 3, big + 2));
    assertEquals(~1, binarySearchLongs(b, 3, big + 1));
    assertEquals(~3, binarySearchLongs(b, 3, big + 5));
  }
}
