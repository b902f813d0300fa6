// Stand-in for the Android support library's container helpers, written for this project.
// It holds only what android.support.v4.g.k uses: the shared empty arrays and a binary search.
package android.support.v4.g;

public class c {
    /** Shared empty hash array for maps that have no entries yet. */
    static final int[] a = new int[0];
    /** Shared empty key/value array for maps that have no entries yet. */
    static final Object[] c = new Object[0];

    /**
     * Binary search over the first {@code size} elements of a sorted array. Returns the index of
     * {@code value}, or {@code ~insertionPoint} when it is absent.
     */
    static int a(int[] array, int size, int value) {
        int low = 0;
        int high = size - 1;
        while (low <= high) {
            int mid = (low + high) >>> 1;
            int midValue = array[mid];
            if (midValue < value) {
                low = mid + 1;
            } else if (midValue > value) {
                high = mid - 1;
            } else {
                return mid;
            }
        }
        return ~low;
    }
}
