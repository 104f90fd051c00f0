package ranges;

abstract class RangeUtils extends BaseRangeUtils {
    /**
     * Returns the smaller of two values.
     */
    public static int minOf(int a, int b) {
        return Math.min(a, b);
    }

    /**
     * Returns the smaller of two values.
     */
    public static long minOf(long a, long b) {
        return Math.min(a, b);
    }

    /**
     * Returns the greater of two values.
     */
    public static int maxOf(int a, int b) {
        return Math.max(a, b);
    }

    /**
     * Returns a progression from start down to end with step -1.
     *
     * The returned progression is empty if start is less than end.
     */
    public static IntProgression intRangeTo(final int start, final int end) {
        // Step -1: intRangeTo(5, 2) gives 5, 4, 3, 2; intRangeTo(2, 5) gives nothing.
        return IntProgression.Companion.fromClosedRange(start, end, -1);
    }
}
