/*
 * Checks HeadingAverager's circular mean on a two-sample buffer: an empty start, a pair straddling
 * north, and the oldest sample being replaced.
 */
package app.orientation;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HeadingAveragerTest {

    @Test
    public void averagesAcrossNorthAndDropsTheOldestSample() {
        HeadingAverager averager = new HeadingAverager(2);
        // Before any sample, the heading reads 0.
        assertEquals(0f, averager.getHeading(), 0f);

        // 350 and 10 meet at north, not at 180.
        averager.addSample(350f);
        averager.addSample(10f);
        // Taking % 360 accepts either 0 or 360 as north.
        assertEquals(0f, averager.getHeading() % 360f, 0.1f);

        // A full buffer overwrites its oldest slot: 10 and 90 remain.
        averager.addSample(90f);
        assertEquals(50f, averager.getHeading(), 0.1f);
    }
}
