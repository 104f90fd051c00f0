/*
 * Closed range of ints with step 1 on top of IntProgression, adding a membership test, emptiness
 * and value equality; every empty range counts as equal to every other and shares one hash.
 */
package ranges;

public final class IntRange extends IntProgression {
    public static final Companion Companion = new Companion(null);
    /**
     * Shared empty instance, built with its start above its end.
     */
    private final static IntRange EMPTY = new IntRange(1, 0);

    public IntRange(int start, int endInclusive) {
        super(start, endInclusive, 1);
    }

    public boolean contains(int value) {
        return getFirst() <= value && value <= getLast();
    }

    @Override
    public boolean equals(Object other) {
        if (other instanceof IntRange) {
            // Bounds are ignored when both are empty, so 5..3 equals 1..0.
            if (isEmpty() && ((IntRange) other).isEmpty()) return true;
            return getFirst() == ((IntRange) other).getFirst() && getLast() == ((IntRange) other).getLast();
        }
        return false;
    }

    @Override
    public int hashCode() {
        // All empty ranges hash alike to agree with equals; otherwise 2..5 gives 31*2+5 = 67.
        if (isEmpty()) return -1;
        return 31 * getFirst() + getLast();
    }

    @Override
    public boolean isEmpty() {
        return getFirst() > getLast();
    }

    @Override
    public String toString() {
        return getFirst() + ".." + getLast();
    }

    public static final class Companion {
        public Companion(internal.DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        private Companion() {}
    }
}
