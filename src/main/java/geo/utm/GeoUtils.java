/*
 * Collects the spherical formulas the radar relies on. destination builds points, while
 * distanceMeters and bearingDegrees measure between Locations. The angle helpers keep results in
 * fixed ranges so angles can be compared. distanceWeight and angleWeight turn a distance, and an
 * angle off the facing direction, into scores from 0 to 1. Angles are in degrees outside this
 * class; radians appear only inside the formulas.
 */
package geo.utm;

import android.graphics.Point;
import android.location.Location;

import app.ghost.Ghost;

import java.util.Calendar;
import java.util.Date;

/**
 * Geodesy on a sphere of the mean Earth radius, and angle helpers in degrees. Distance, bearing
 * and destination use the same sphere, so moving a distance along a bearing lands on the point
 * they were measured to.
 */
public class GeoUtils {

    /** Mean Earth radius in metres. */
    public static final double EARTH_RADIUS = 6371008.8;

    public static double toRadians(double degrees) {
        return Math.toRadians(degrees);
    }

    public static double toDegrees(double radians) {
        return Math.toDegrees(radians);
    }

    /**
     * The point reached from a location after distance metres along the initial bearing in
     * degrees (0 north, 90 east), on a great circle.
     */
    public static LatLng destination(Location from, double distance, double bearing) {
        double lat1 = toRadians(from.getLatitude());
        double lon1 = toRadians(from.getLongitude());
        // Angular distance in radians. For example, 1000 m gives about 1.5696e-4 rad, so bearing 0
        // from latitude 0 lands near latitude 0.00899 degrees.
        double delta = distance / EARTH_RADIUS;
        double theta = toRadians(bearing);

        double lat2 = Math.asin(Math.sin(lat1) * Math.cos(delta) + Math.cos(lat1) * Math.sin(delta) * Math.cos(theta));
        // atan2 keeps the change in longitude in the right quadrant for every bearing.
        double lon2 = lon1 + Math.atan2(Math.sin(theta) * Math.sin(delta) * Math.cos(lat1),
                Math.cos(delta) - Math.sin(lat1) * Math.sin(lat2));

        return new LatLng(toDegrees(lat2), wrapLongitude(toDegrees(lon2)));
    }

    private static double wrapLongitude(double longitude) {
        // Brings a longitude into -180 (inclusive) to 180 (exclusive). For example, 190 gives (730
        // % 360) - 180 = -170, and 180 gives -180.
        return ((longitude + 540.0) % 360.0) - 180.0;
    }

    /**
     * Great-circle distance in metres (haversine).
     */
    public static float distanceMeters(Location from, Location to) {
        double lat1 = toRadians(from.getLatitude());
        double lat2 = toRadians(to.getLatitude());
        double dLat = lat2 - lat1;
        double dLon = toRadians(to.getLongitude() - from.getLongitude());
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        // The atan2 form stays accurate for points very close together or nearly opposite, where a
        // plain asin or acos would lose precision.
        return (float) (2 * EARTH_RADIUS * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)));
    }

    /**
     * Initial great-circle bearing from one location to another, in degrees 0..360 (0 north,
     * 90 east).
     */
    public static float bearingDegrees(Location from, Location to) {
        double lat1 = toRadians(from.getLatitude());
        double lat2 = toRadians(to.getLatitude());
        double dLon = toRadians(to.getLongitude() - from.getLongitude());
        double y = Math.sin(dLon) * Math.cos(lat2);
        double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLon);
        // atan2 gives -180 to 180, which is then shifted up; for example, due west gives -90,
        // returned as 270.
        return normalizeDegrees((float) toDegrees(Math.atan2(y, x)));
    }

    /**
     * Speed that covers the distance between the two locations in deltaTimeMs, in the unit Ghost
     * moves by: it multiplies the speed by the elapsed seconds to get metres, so this is metres
     * per second. A non-positive time gives 0.
     */
    public static float speedMetersPerSecond(Location from, Location to, long deltaTimeMs) {
        if (deltaTimeMs <= 0) {
            return 0;
        }
        // For example, 100 m covered in 20,000 ms gives 100 / 20 = 5.
        return distanceMeters(from, to) / (deltaTimeMs / 1000f);
    }

    /**
     * Angle into 0 (inclusive) .. 360 (exclusive).
     */
    public static float normalizeDegrees(float degrees) {
        // Java's % keeps the sign of the dividend, so -30 stays -30 here and becomes 330 below.
        float a = degrees % 360f;
        if (a < 0) {
            a += 360f;
        }
        // A tiny negative value plus 360f can round to exactly 360f in float; this maps it to 0
        // and keeps the upper bound exclusive.
        return a >= 360f ? 0f : a;
    }

    /**
     * Angle into -180 (inclusive) .. 180 (exclusive), e.g. 350 gives -10.
     */
    public static float wrapDegrees(float degrees) {
        float a = normalizeDegrees(degrees);
        // 180 itself becomes -180, matching the exclusive upper bound.
        return a >= 180f ? a - 360f : a;
    }

    /**
     * Difference of two angles, a - b, normalised into 0..360.
     */
    public static float difference(float a, float b) {
        // For example, difference(10, 350) is -340, normalised to 20.
        return normalizeDegrees(a - b);
    }

    /**
     * Compass bearing (clockwise from north) to mathematical angle (counter-clockwise from east):
     * 90 - degrees, so north is 90 and east is 0.
     */
    public static float toMathDegrees(float degrees) {
        // The result is not normalised; for example, 270 gives -180.
        return 90f - degrees;
    }

    /**
     * Distance score: 1 at the spot, falling linearly to 0 at the outer (large) ghost zone. Times
     * five it is the meter level: 5 inside the small zone (50 m), 0 beyond the large one.
     */
    public static float distanceWeight(float distanceMeters) {
        // For example, a distance of half distanceLarge gives 0.5.
        float weight = 1f - distanceMeters / Ghost.DistanceLimits.distanceLarge;
        // Clamps both ends, so a negative distance still gives 1 and anything past distanceLarge
        // gives 0.
        return Math.max(0f, Math.min(1f, weight));
    }

    /**
     * Angle score: the cosine of the angle off the facing direction, 1 straight ahead, 0 at 90
     * degrees aside and behind.
     */
    public static float angleWeight(float degrees) {
        // For example, 60 gives 0.5, while 200 wraps to -160, whose negative cosine clamps to 0.
        return (float) Math.max(0.0, Math.cos(toRadians(wrapDegrees(degrees))));
    }

    public static Calendar toCalendar(Date date) {
        // Uses the default time zone and locale, as Calendar.getInstance does.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }

    /**
     * Straight-line distance between two screen points in pixels.
     */
    public static float pixelDistance(Point a, Point b) {
        // hypot avoids overflow and underflow in the intermediate square.
        return (float) Math.hypot(a.x - b.x, a.y - b.y);
    }
}
