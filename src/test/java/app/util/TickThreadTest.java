/*
 * Starts a TickThread whose frame listener records each delta, waits until it has produced at
 * least three frames, then asks it to stop. It checks that the thread really ends and that every
 * delta is a plausible elapsed time: from 0 up to, but not including, 1000 ms.
 */
package app.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The main screen's clock: each frame hears the milliseconds since the one before. */
@RunWith(RobolectricTestRunner.class)
public class TickThreadTest {

    @Test
    public void everyFrameFromTheFirstGetsTheElapsedMillisAndTheLoopStopsWhenAsked() throws Exception {
        List<Long> deltas = new CopyOnWriteArrayList<>();
        TickThread thread = new TickThread(deltas::add, 20, RuntimeEnvironment.getApplication());
        thread.start();
        // Polls every 10 ms for at most 200 rounds, about 2 s, so a slow thread fails the size
        // assertion rather than hanging the test.
        for (int i = 0; i < 200 && deltas.size() < 3; i++) Thread.sleep(10);
        thread.setRunning(false);
        thread.join(1000);
        assertFalse(thread.isAlive());
        assertTrue(deltas.size() >= 3);
        for (long delta : deltas) assertTrue("delta " + delta, delta >= 0 && delta < 1000);
    }
}
