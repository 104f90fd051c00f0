package ranges;

import collections.IntIterator;

import java.util.NoSuchElementException;

/**
 * An iterator over a progression of values of type `Int`, advancing by `step` on each step.
 */
public final class IntProgressionIterator extends IntIterator {
    private final int step;
    private final int end;

    private boolean hasNextValue;
    private int next;

    public IntProgressionIterator(int first, int last, int step) {
        this.step = step;
        this.end = last;

        boolean bool;
        if (step > 0) {
            bool = first <= last;
        } else {
            bool = first >= last;
        }
        this.hasNextValue = bool;
        // When empty, next is last and hasNextValue is false, so the first nextInt throws.
        this.next = bool ? first : last;
    }

    @Override
    public boolean hasNext() {
        return hasNextValue;
    }

    /**
     * Returns the next value in the progression as an [Int].
     */
    @Override
    public int nextInt() {
        int value = next;
        // Stopping on equality with end means last must be reachable from first in whole steps.
        // Example: 1, last 7, step 3 gives 1, 4, 7.
        if (value == end) {
            if (!hasNextValue) throw new NoSuchElementException();
            hasNextValue = false;
        } else {
            // Not run for the final value, so adding step never passes end.
            next += step;
        }
        return value;
    }
}
