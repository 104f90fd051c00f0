/*
 * Chooses a drawable child by view state, on top of ContainerDrawable. StateListState keeps one
 * state set per child index, in an array parallel to the children, and looks up the first child
 * whose set matches a given state. Subclasses supply onStateChange and onMutate, and applying a
 * theme re-evaluates the current state.
 */
package drawable;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.StateSet;

abstract class StatefulDrawable extends ContainerDrawable {
    private boolean mutated;
    private StateListState state;

    StatefulDrawable(StateListState stateListState) {
        if (stateListState != null) {
            setConstantState(stateListState);
        }
    }

    @Override
    public void applyTheme(Resources.Theme t) {
        super.applyTheme(t);
        onStateChange(getState());
    }

    @Override
    void setConstantState(ContainerDrawable.ContainerState containerState) {
        super.setConstantState(containerState);
        if (containerState instanceof StateListState) {
            state = (StateListState) containerState;
        }
    }

    /**
     * Turns an item's boolean attributes into a state spec. A true value gives the positive
     * attribute id and a false value gives the negative id, while ids 0, id and drawable are
     * skipped. For example, state_pressed="true" with state_enabled="false" yields {pressed,
     * -enabled}, trimmed to the two entries written.
     */
    int[] getStateFromAttributes(AttributeSet attrs) {
        int count = attrs.getAttributeCount();
        int[] states = new int[count];

        int i2 = 0;
        for (int i = 0; i < count; i++) {
            final int attrResId = attrs.getAttributeNameResource(i);
            if (attrResId != 0 && attrResId != android.R.attr.id && attrResId != android.R.attr.drawable) {
                states[i2++] = attrs.getAttributeBooleanValue(i, false) ? attrResId : -attrResId;
            }
        }
        return StateSet.trimStateSet(states, i2);
    }

    @Override
    public Drawable mutate() {
        // The mutation work runs only the first time. state.onMutate lets the subclass stop
        // sharing state with other drawables.
        if (!mutated && super.mutate() == this) {
            state.onMutate();
            mutated = true;
        }
        return this;
    }

    @Override
    protected abstract boolean onStateChange(int[] state);

    abstract static class StateListState extends ContainerState {

        /**
         * Indexed like the children. When the state is built from another state, it refers to that
         * state's array.
         */
        int[][] stateSets;

        StateListState(StateListState stateListState, final StatefulDrawable statefulDrawable, Resources resources) {
            super(stateListState, statefulDrawable, resources);
            if (stateListState != null) {
                stateSets = stateListState.stateSets;
            } else {
                stateSets = new int[getCapacity()][];
            }
        }

        /**
         * Returns the first match, so the order of addStateSet calls sets priority. Returns -1
         * when no child matches.
         */
        int indexOfStateSet(int[] stateSet) {
            final int[][] stateSets = this.stateSets;
            final int N = getChildCount();
            for (int i = 0; i < N; i++) {
                if (StateSet.stateSetMatches(stateSets[i], stateSet)) {
                    return i;
                }
            }
            return -1;
        }

        @Override
        abstract void onMutate();

        @Override
        public void growArray(int oldSize, int newSize) {
            // Keeps stateSets at the same capacity as the child array, so addStateSet can index it
            // with the position addChild returns.
            super.growArray(oldSize, newSize);
            final int[][] newStateSets = new int[newSize][];
            System.arraycopy(stateSets, 0, newStateSets, 0, oldSize);

            stateSets = newStateSets;
        }

        int addStateSet(int[] stateSet, Drawable dr) {
            final int pos = addChild(dr);
            stateSets[pos] = stateSet;
            return pos;
        }
    }
}
