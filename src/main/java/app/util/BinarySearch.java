/*
 * Binary search over the first size elements of an ascending int or long array, returning the
 * index of a match or ~insertionPoint, a negative value, when the value is absent. Example: {1, 3,
 * 5} with size 3 and value 4 narrows to low 2 and returns ~2 = -3. With duplicates, any one
 * matching index may be returned.
 */
package app.util;

import kotlin.jvm.internal.Intrinsics;

public abstract class BinarySearch {
    public static final int[] EMPTY_INTS;
    public static final Object[] EMPTY_OBJECTS;

    public static final int binarySearchInts(int size, int value, int[] array) {
        Intrinsics.checkNotNullParameter(array, "array");
        int low = 0;
        int high = size - 1;
        while (low <= high) {
            // The unsigned shift halves the sum correctly even if low + high overflows int.
            int mid = (low + high) >>> 1;
            int midVal = array[mid];
            if (midVal < value) {
                low = mid + 1;
            } else if (midVal > value) {
                high = mid - 1;
            } else {
                return mid;
            }
        }
        // Size 0 skips the loop and returns ~0 = -1, meaning insert at index 0.
        return ~low;
    }

    public static final int binarySearchLongs(long[] array, int size, long value) {
        Intrinsics.checkNotNullParameter(array, "array");
        int low = 0;
        int high = size - 1;
        while (low <= high) {
            int mid = (low + high) >>> 1;
            long midVal = array[mid];
            if (midVal < value) {
                low = mid + 1;
            } else if (midVal > value) {
                high = mid - 1;
            } else {
                return mid;
            }
        }
        return ~low;
    }

    static {
        EMPTY_INTS = new int[0];
        EMPTY_OBJECTS = new Object[0];
    }
}
