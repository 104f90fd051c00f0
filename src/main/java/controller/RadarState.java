/*
 * Owns the deterministic draws behind the ghost scenario. build fixes the segment and area from
 * the held time and location, then rewinds the stream. Callers then read a window and a waypoint
 * per ghost and move on with nextSegment. stream and streamSegment are shared state, so all reads
 * between startSegment and nextSegment come from one segment's sequence. setLocation must be
 * called before build, which copies the held location.
 */
package controller;

import android.location.Location;

import app.ghost.Ghost;
import geo.utm.GeoUtils;
import geo.utm.LatLng;

import java.util.Calendar;
import java.util.Random;

/**
 * The simulation scenario. Time is cut into segments of equal length counted from the epoch;
 * each segment draws, from a random stream seeded with its number, one waypoint and one visible
 * window per ghost. A ghost walks from its waypoint of one segment to its waypoint of the next
 * during the segment, so the scenario depends only on the (synchronised) time and the area.
 * The area is the square around the location held at build, with the large ghost zone as half
 * side; point A is its south-west corner and point B its north-east corner.
 */
public class RadarState {

    /** Length of a segment: five minutes. */
    public static final long segmentMillis = 5 * 60 * 1000;

    /** Ghosts in a scenario. */
    public static final int ghostCount = 12;

    /** Shares of the first and second hunt types; the rest are of the third. */
    public static final float typeFirstShare = 0.5f;
    /**
     * The two shares add to 0.8, leaving 0.2 for the third type.
     */
    public static final float typeSecondShare = 0.3f;

    /** A visible window starts in the first half of its segment and lasts a quarter to a half. */
    public static final float visibleStartMax = 0.5f;
    /**
     * End lies between start + 0.25 and start + 0.5, exclusive of the top. With start below 0.5, a
     * window always ends before its segment does.
     */
    public static final float visibleLengthMin = 0.25f;

    /**
     * Holds the moment of construction until setTime replaces it. setTime stores the caller's
     * object itself, so later changes to it are seen here.
     */
    Calendar currentTime = Calendar.getInstance();
    Location location;

    /**
     * A copy taken at build, so a later setLocation leaves the area unchanged until the next
     * build.
     */
    Location centerLocation;
    Location pointA, pointB;

    /** Segment the scenario was built for. */
    long segment;
    /** Segment the stream reads from: startSegment and nextSegment move it. */
    long streamSegment;
    /**
     * java.util.Random gives the same sequence for the same seed, so every device in the same
     * segment draws the same ghosts.
     */
    Random stream;

    /**
     * Type of the ghost at the given fraction (0..1] of the ghost list: the first half is of the
     * first type, the next 30% of the second, the rest of the third.
     */
    public static int getGhostType(float fraction) {
        // For fractions k/12, k 1 to 6 give the first type (6/12 = 0.5), 7 to 9 the second (9/12 =
        // 0.75 ≤ 0.8), and 10 to 12 the third.
        if (fraction <= typeFirstShare) {
            return Ghost.HuntTypes.typeFirst;
        } else if (fraction <= typeFirstShare + typeSecondShare) {
            return Ghost.HuntTypes.typeSecond;
        }
        return Ghost.HuntTypes.typeThird;
    }

    public int getGhostCount() {
        return ghostCount;
    }

    public void setTime(Calendar time) {
        currentTime = time;
    }

    public Calendar getCurrentTime() {
        return currentTime;
    }

    /**
     * Only held: the area moves to it at the next build.
     */
    public void setLocation(Location location) {
        this.location = location;
    }

    /**
     * Takes the segment of the current time and the area around the held location, and starts
     * the stream at that segment.
     */
    public void build() {
        // Integer division. For example, 900,000 ms gives segment 3, which covers 900,000 up to
        // 1,200,000 ms.
        segment = currentTime.getTimeInMillis() / segmentMillis;

        centerLocation = new Location(location);
        // The side of the square is twice this half side.
        float halfSide = Ghost.DistanceLimits.distanceLarge;
        LatLng south = GeoUtils.destination(centerLocation, halfSide, 180);
        LatLng west = GeoUtils.destination(centerLocation, halfSide, 270);
        LatLng north = GeoUtils.destination(centerLocation, halfSide, 0);
        LatLng east = GeoUtils.destination(centerLocation, halfSide, 90);

        // Corners combine the latitude of the north or south point with the longitude of the east
        // or west point. The provider name is empty because these points are computed.
        pointA = new Location("");
        pointA.setLatitude(south.getLatitude());
        pointA.setLongitude(west.getLongitude());
        pointB = new Location("");
        pointB.setLatitude(north.getLatitude());
        pointB.setLongitude(east.getLongitude());

        // build always rewinds the stream, so a rebuild within the same segment repeats the same
        // draws.
        startSegment();
    }

    /**
     * True when the location lies inside the built area, bounds inclusive; false before the first
     * build.
     */
    public boolean containsLocation(Location location) {
        // pointA and pointB stay null until the first build.
        if (pointA == null || pointB == null || location == null) {
            return false;
        }
        return location.getLatitude() >= pointA.getLatitude() && location.getLatitude() <= pointB.getLatitude()
                && location.getLongitude() >= pointA.getLongitude() && location.getLongitude() <= pointB.getLongitude();
    }

    /**
     * True once the current time reaches the end of the built segment.
     */
    public boolean isSegmentFinished() {
        // Compares against the built segment, not streamSegment. For example, segment 3 is
        // finished from 1,200,000 ms on.
        return currentTime.getTimeInMillis() >= (segment + 1) * segmentMillis;
    }

    /**
     * Restarts the stream at the built segment.
     */
    public void startSegment() {
        streamSegment = segment;
        // A new Random, rather than further reads, makes the draws start from the beginning of the
        // segment's sequence.
        stream = new Random(streamSegment);
    }

    /**
     * Moves the stream to the following segment, from its start.
     */
    public void nextSegment() {
        // Only the stream moves on; segment keeps the built value, so isSegmentFinished still
        // refers to the build.
        streamSegment++;
        stream = new Random(streamSegment);
    }

    public long getSegmentStartTime() {
        // Follows streamSegment; for example, segment 4 runs from 1,200,000 to 1,500,000 ms.
        return streamSegment * segmentMillis;
    }

    public long getSegmentEndTime() {
        return (streamSegment + 1) * segmentMillis;
    }

    /**
     * The next ghost's visible window, as start and end fractions of its segment. Drawn from the
     * stream, like getSegmentLocation: reading both for each ghost in the same order keeps a
     * segment's draws the same whichever build reads them.
     */
    public float[] getVisiblePercents() {
        // Two draws per call, start first. For example, draws 0.4 and 0.6 give start 0.2 and end
        // 0.2 + 0.25 + 0.15 = 0.6.
        float start = stream.nextFloat() * visibleStartMax;
        float end = start + visibleLengthMin + stream.nextFloat() * visibleLengthMin;
        return new float[]{start, end};
    }

    /**
     * The next ghost's waypoint in the stream's segment: a bearing and a distance up to the large
     * zone from the centre, so waypoints gather near the centre.
     */
    public Location getSegmentLocation() {
        // Two draws per call, bearing first; changing the order or count shifts every later
        // ghost's draws.
        float bearing = stream.nextFloat() * 360f;
        float distance = stream.nextFloat() * Ghost.DistanceLimits.distanceLarge;
        // Measured from the build's centre, so a waypoint is never farther from it than the
        // square's half side.
        LatLng latLng = GeoUtils.destination(centerLocation, distance, bearing);

        Location waypoint = new Location("");
        waypoint.setLatitude(latLng.getLatitude());
        waypoint.setLongitude(latLng.getLongitude());
        return waypoint;
    }

    public Location getCenterLocation() {
        return centerLocation;
    }

    public Location getPointA() {
        return pointA;
    }

    public Location getPointB() {
        return pointB;
    }
}
