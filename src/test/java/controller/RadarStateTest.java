/*
 * Starts the app's activity through GhostControllerTest, then builds a RadarState at a fixed time
 * and centre. A GhostManager spawns and updates ghosts from that state on the activity's map view.
 * The test checks ghost counts per type, the state's roughly 500 m edge, where the segment ends,
 * each ghost's visibility window and where it stands at the segment end. It then moves the same
 * state into the next segment and compares its ghosts with those of a second manager built afresh
 * there. The activity is stopped and destroyed in finally, whatever the asserts do.
 */
package controller;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.location.Location;

import com.cyredor.ghostsandspirits.MainActivity;
import com.cyredor.ghostsandspirits.MainFragmentActivity;

import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.views.MapView;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.ghost.Ghost;
import app.ghost.GhostManager;
import geo.utm.GeoUtils;
import geo.utm.LatLng;

/** The scenario's five-minute segments as the ghost manager plays them out. */
@RunWith(RobolectricTestRunner.class)
public class RadarStateTest {

    /**
     * Gives a point the given number of metres from `from` on the given bearing.
     * GeoUtils.destination works it out, and GhostControllerTest.loc turns it back into a
     * Location.
     */
    static Location at(Location from, float metres, float bearing) {
        LatLng p = GeoUtils.destination(from, metres, bearing);
        return GhostControllerTest.loc(p.getLatitude(), p.getLongitude());
    }

    /**
     * Sets the time and the centre before build(). Later asserts also call it only to get a
     * Calendar for a given instant through getCurrentTime.
     */
    static RadarState scenario(long time, Location centre) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        RadarState state = new RadarState();
        state.setTime(c);
        state.setLocation(centre);
        state.build();
        return state;
    }

    @Test
    public void ghostsWalkBetweenSegmentWaypointsAndShowOnlyInTheirWindow() {
        // The started, paused activity supplies the Context and, through
        // MainActivity.ghostController, the map view.
        ActivityController<MainFragmentActivity> main = GhostControllerTest.start().pause();
        try {
            Context context = main.get();
            MapView map = MainActivity.ghostController.mapView;
            // segStart is a whole number of segments, so it lies on a boundary: the asserts below
            // find segEnd - 1 still inside the segment and segEnd past it.
            long segStart = 5991300L * RadarState.segmentMillis, segEnd = segStart + RadarState.segmentMillis;
            Location centre = GhostControllerTest.loc(GhostControllerTest.LAT, GhostControllerTest.LON);
            // The state is built 100000 ms into the segment, yet every ghost's window must still
            // lie between segStart and segEnd.
            RadarState state = scenario(segStart + 100000, centre);
            GhostManager manager = new GhostManager(context);
            manager.spawnGhosts(context, map, state);
            manager.updateGhosts(state, map, false);
            List<Ghost> ghosts = manager.getGhosts();

            // Counts are indexed by getType, so a type outside 0 to 3 throws. Twelve ghosts are
            // expected in all, none of type 0.
            int[] perType = new int[4];
            for (Ghost g : ghosts) perType[g.getType()]++;
            assertArrayEquals(new int[]{0, 6, 3, 3}, perType);

            // A point 490 m out on bearings 0 and 270 lies inside the state and one 510 m out does
            // not, so the edge falls between the two.
            assertTrue(state.containsLocation(at(centre, 490, 0)) && state.containsLocation(at(centre, 490, 270)));
            assertFalse(state.containsLocation(at(centre, 510, 0)) || state.containsLocation(at(centre, 510, 270)));
            state.setTime(scenario(segEnd - 1, centre).getCurrentTime());
            assertFalse(state.isSegmentFinished());
            state.setTime(scenario(segEnd, centre).getCurrentTime());
            assertTrue(state.isSegmentFinished());

            for (Ghost g : ghosts) {
                assertTrue(g.getOriginLocation().distanceTo(centre) <= 503);
                // Both ends of the window count as visible: from and to show the ghost, and one
                // millisecond to either side hides it.
                long from = g.getVisibleStartTime(), to = g.getVisibleEndTime();
                assertTrue(segStart <= from && from < to && to <= segEnd);
                g.updateTime(from - 1);
                assertFalse(g.isVisible());
                g.updateTime(from);
                assertTrue(g.isVisible());
                g.updateTime(to);
                assertTrue(g.isVisible());
                g.updateTime(to + 1);
                assertFalse(g.isVisible());
                // At the end of the segment the ghost stands on its next waypoint.
                g.updateTime(segEnd);
                assertEquals(0, g.getMapLocation().distanceTo(g.getTargetLocation()), 1);
            }

            // The next segment goes on from where the ghosts stand, with the same waypoints and
            // windows as a scenario built afresh in that segment.
            state.setTime(scenario(segEnd + 1000, centre).getCurrentTime());
            // Rebuilt once the time is in the next segment. updateGhosts then takes true here,
            // where the first call took false.
            state.build();
            manager.updateGhosts(state, map, true);
            // Built 2000 ms rather than 1000 ms into the segment, so matching results show that
            // waypoints and windows follow the segment, not the exact instant.
            RadarState fresh = scenario(segEnd + 2000, centre);
            GhostManager other = new GhostManager(context);
            other.spawnGhosts(context, map, fresh);
            other.updateGhosts(fresh, map, false);
            // Ghosts are paired by list index, so both managers must list them in the same order.
            // Times must match exactly and positions to within 1 m.
            for (int i = 0; i < ghosts.size(); i++) {
                Ghost g = ghosts.get(i), o = other.getGhosts().get(i);
                assertEquals(0, g.getOriginLocation().distanceTo(o.getOriginLocation()), 1);
                assertEquals(0, g.getTargetLocation().distanceTo(o.getTargetLocation()), 1);
                assertEquals(o.getVisibleStartTime(), g.getVisibleStartTime());
                assertEquals(o.getVisibleEndTime(), g.getVisibleEndTime());
            }
        } finally {
            main.stop().destroy();
        }
    }
}
