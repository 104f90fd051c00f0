/*
 * Checks that setVisible on a WrappedDrawable passes on to the plain red ColorDrawable it wraps.
 */
package drawable;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WrappedDrawableTest {

    @Test
    public void hidingOrShowingTheWrapperHidesOrShowsTheWrappedDrawable() {
        ColorDrawable inner = new ColorDrawable(Color.RED);
        WrappedDrawable wrapper = new WrappedDrawable(inner) {};
        // setVisible returns true when the visibility changes; a drawable starts visible, so each
        // of these calls changes it and returns true.
        assertTrue(wrapper.setVisible(false, false));
        assertFalse(inner.isVisible());
        assertTrue(wrapper.setVisible(true, false));
        assertTrue(inner.isVisible());
    }
}
