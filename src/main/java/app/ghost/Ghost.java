/*
 * Models one ghost as a map marker that moves in a straight line from an origin at a fixed speed
 * and heading, measured from the start of a time segment. GhostManager sets the segment times, the
 * visible window, origin and target, then calls updateMotion to derive speed and heading. Each
 * later updateTime call moves the marker's GeoPoint. The range flags come from updateProximity.
 * updateAnimation picks the sprite frame and projects the ghost onto the camera screen from its
 * bearing and the device pitch and roll. The isFirstHeld, isSecondHeld and isThirdHeld methods
 * read those results to time how long the ghost is held in view.
 */
package app.ghost;

import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.util.Log;

import app.util.BitmapCache;
import controller.RadarState;
import geo.utm.GeoUtils;
import geo.utm.LatLng;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.OverlayItem;

import org.osmdroid.views.MapView;

/**
 * Extends OverlayItem so that its GeoPoint is the ghost's live map position; getMapLocation,
 * getDistanceTo and getBearingTo all read that point back.
 */
public class Ghost extends OverlayItem
{
    /**
     * Static, so every instance sees one value; GhostManager.updateGhosts assigns it before each
     * segment.
     */
    public static RadarState sharedState;
    Context context;
    String debugText="";
    
    /**
     * Type values stored in type; each isXHeld method only acts for its own value, and
     * GhostManager uses them when it spawns and filters ghosts.
     */
    public static abstract class HuntTypes{
        public static int typeFirst=1;
        public static int typeSecond=2;
        public static int typeThird=3;
    }
    /**
     * Preference key strings, grouped by tool (radar, camera, magnetophone) and by level 1 to 3.
     */
    public static abstract class PreferenceKeys{
        public static String summaryKey="SUMMARY_TO_SHOW";
        public static String radarLevel1Key="RADAR_FANTASMA_NIVEL_1";
        public static String radarLevel2Key="RADAR_FANTASMA_NIVEL_2";
        public static String radarLevel3Key="RADAR_FANTASMA_NIVEL_3";

        public static String cameraLevel1Key="CAMERA_FANTASMA_NIVEL_1";
        public static String cameraLevel2Key="CAMERA_FANTASMA_NIVEL_2";
        public static String cameraLevel3Key="CAMERA_FANTASMA_NIVEL_3";

        public static String magnetoLevel1Key="MAGNETOPHONE_FANTASMA_NIVEL_1";
        public static String magnetoLevel2Key="MAGNETOPHONE_FANTASMA_NIVEL_2";
        public static String magnetoLevel3Key="MAGNETOPHONE_FANTASMA_NIVEL_3";

    }
    
    public static abstract class DistanceLimits{
        public static float distanceSmall=50f;
        public static float distanceMedium=100f;
        public static float distanceLarge=500f;
    }
    
    private MapView mapView;
    int bitmapIndex;
    int[] frames;
    Bitmap frameBitmap;
    public int screenX;
    public int screenY;
    int type;
    int subtype;
    /**
     * Milliseconds counted from resetTime before checkTimeout calls markEnded; 180_000 ms is three
     * minutes.
     */
    public int timeout=180_000;
    private float speed;
    private float heading;
    /**
     * Start of the straight path; updateLocation always measures from here, not from the last
     * position.
     */
    private Location originLocation;
    /**
     * End of the path; updateMotion reads it together with originLocation to get speed and
     * heading.
     */
    private Location targetLocation;
    private Location mapLocation;
    /**
     * Set by GhostManager.isInRadarSweep and counted by getRadarCount; captured and targeted are
     * counted by getCameraCount and getMagnetoCount.
     */
    boolean detected=false;
    public boolean captured=false;
    public boolean targeted=false;
    private long currentTime;
    private long previousTime;
    private long startTime;
    private long resetTime;
    private long endTime;
    /**
     * Fractions of the segment between startTime and endTime that bound the visible window (see
     * getVisibleStartTime).
     */
    private float visibleStartPercent;
    private float visibleEndPercent;
    long lastFrameTime;
    boolean active=false;
    /**
     * Milliseconds between sprite frames in updateAnimation.
     */
    int frameDelay=250;
    int frameIndex=0;
    int frameStep=1;
    private float distance;
    float bearing;
    float relativeDistance;
    boolean inNearRange=false;
    boolean inCloseRange=false;
    boolean onScreen=false;
    float scale=1;
    int toggle;
    /**
     * Hold-timer state, one set per hunt type, used by the matching isXHeld method.
     */
    boolean holdingFirst=false;
    long holdStartFirst;
    long holdDurationFirst=2000;
    boolean holdingSecond;
    long holdStartSecond;
    long holdDurationSecond=2000;
    boolean holdingThird;
    long holdStartThird;
    long holdDurationThird=2000;

    private boolean ended;
    /**
     * nearMeters drives inNearRange and the on-screen scale; closeMeters drives inCloseRange,
     * which the hold checks require.
     */
    public static abstract class Thresholds{
        public static float nearMeters=50f;
        public static float closeMeters=45f;
    }

    public static abstract class GhostModes{

        public static int modeNone;
        public static int modeOne=1;
        public static int modeTwo=2;
    }
    public static abstract class GhostLevels{

        public static int levelNone;
        public static int levelLow=1;
        public static int levelMid=2;
        public static int levelHigh=3;
    }
    public static abstract class GhostDefaults{
        public static int defaultFlags;
    }

    /**
     * Origin and target both start at latLng, so updateMotion would give zero speed until they are
     * changed. startTime stays 0 until setStartTime runs, so that call must come before updateTime
     * for elapsed time to count from the segment start.
     */
    public Ghost(Context context, int[] frames, int bitmapIndex, int type, int subtype, MapView mapView, LatLng latLng, long time, String title, String desc)
    {
        super(title,desc,new GeoPoint(latLng.getLatitude(), latLng.getLongitude()));
        this.frames=frames;
        this.bitmapIndex=bitmapIndex;
        this.lastFrameTime=time;
        this.type=type;
        this.subtype=subtype;
        this.sharedState=sharedState;
        originLocation = new Location("");
        originLocation.setLatitude(latLng.getLatitude());
        originLocation.setLongitude(latLng.getLongitude());
        targetLocation = new Location("");
        targetLocation.setLatitude(latLng.getLatitude());
        targetLocation.setLongitude(latLng.getLongitude());
        this.mapLocation=getMapLocation();
        currentTime=time;
        previousTime=time;
        this.distance=0;
        this.mapView=mapView;
        this.context=context;
    }
    private void updateLocation(){
        // Recomputed from time since startTime and applied from originLocation, not added to the
        // last position. Example: speed 2 and 5000 ms elapsed give 2*5000/1000 = 10.
        distance= speed * getElapsedTime() / 1000f;

        // GeoUtils.destination projects distance along heading from originLocation, and the result
        // is written into the overlay's point.
        LatLng latLng= GeoUtils.destination(originLocation, distance, heading);
        mapLocation=getMapLocation();
        ((GeoPoint) getPoint()).setCoords(latLng.getLatitude(), latLng.getLongitude());
    }
    /**
     * Builds a Location with an empty provider and copies only latitude and longitude.
     */
    public static Location toLocation(GeoPoint point){
        Location location=new Location("");
        location.setLatitude(point.getLatitude());
        location.setLongitude(point.getLongitude());
        return location;
    }
    public int getSubtype(){
        return subtype;
    }
    /**
     * Linear interpolation over the segment: start 0, end 10000 and visibleStartPercent 0.2 give 0
     * + 0.2*10000 = 2000.
     */
    public long getVisibleStartTime(){
        return startTime+(long)(visibleStartPercent*(endTime-startTime));
    }
    public long getVisibleEndTime(){
        return startTime+(long)(visibleEndPercent*(endTime-startTime));
    }
    public long getElapsedTime(){
        return currentTime-startTime;
    }
    public int getType(){
        return type;
    }
    public boolean isOnScreen(){
        return onScreen;
    }
    /**
     * Rebuilds debugText on every call before deciding.
     */
    public boolean isVisible(){
        debugText ="tiempoActualMillis="+currentTime
                +"\ntiempoComienzoTramoSimulacion="+startTime
                +"\ntiempoFinTramoSimulacion="+endTime
                +"\npercentInicioVisible="+visibleStartPercent
                +"\npercentFinVisible="+visibleEndPercent
                +"\ngetTiempoComienzoVisible()="+getVisibleStartTime()
                +"\ngetTiempoFinVisible()="+getVisibleEndTime()
                +"\nisVisible()="+(currentTime>=getVisibleStartTime()&&currentTime<=getVisibleEndTime());
        // Returns false until markEnded has run, either from GhostManager.updateGhosts or from
        // checkTimeout; restart sets this state back.
        if(!ended){
            return false;
        }
        // Both window ends are inclusive.
        return currentTime>=getVisibleStartTime()&&currentTime<=getVisibleEndTime();
    }
    public boolean isActive(){
        return active;
    }
    public boolean isInNearRange(){
        return inNearRange;
    }
    public boolean isInCloseRange(){
        return inCloseRange;
    }
    /**
     * Checks the timeout first and then moves the marker to the position for the new time.
     */
    public void updateTime(long time){
        previousTime =currentTime;
        currentTime=time;
        checkTimeout();
        updateLocation();
    }
    public void setVisiblePercentEnd(float percent){
        this.visibleEndPercent=percent;
    }
    public void setVisiblePercentStart(float percent){
        this.visibleStartPercent=percent;
    }
    /**
     * Moves only the displayed point; originLocation is unchanged, so the next updateLocation
     * recomputes the position from the origin.
     */
    public void moveTo(Location current){
        ((GeoPoint) getPoint()).setCoords(current.getLatitude(),current.getLongitude());
    }
    public void setTargetLocation(Location location)
    {
        this.targetLocation = location;
    }
    /**
     * Stores the given object itself as the origin.
     */
    public void setOriginLocation(Location location)
    {
        this.originLocation=location;
    }
    public void setHeading(float angle)
    {
        this.heading=angle;
    }
    /**
     * Resets currentTime and previousTime as well, so getElapsedTime returns 0 right after this
     * call.
     */
    public void setStartTime(long startTime)
    {
        this.startTime=startTime;
        this.currentTime=startTime;
        this.previousTime=startTime;
    }
    public void setEndTime(long endTime)
    {
        this.endTime=endTime;

    }
    public void setSpeed(float metersPerSecond)
    {
        this.speed = metersPerSecond;
    }

    /**
     * Sets the near and close flags to the same value.
     */
    public void setNearby(boolean nearby){
        inNearRange=nearby;
        inCloseRange=nearby;
    }
    
    public void setActive(boolean active){
        this.active=active;
    }
    /**
     * With more than one frame the sprite ping-pongs. With 4 frames the index runs 0,1,2,3,2,1,0,1
     * and so on, stepping at most once per frameDelay. The method then computes bearing, relative
     * distance, the on-screen test and the screen position.
     */
    public void updateAnimation(long time, int widthPx, int heightPx, float pitchDeg, float rollDeg, Location userLocation, float heading){
        if(frames!=null){
            if(frames.length>1){
                long elapsed=time-lastFrameTime;
                // lastFrameTime starts at the constructor time, so the first step comes frameDelay
                // ms after construction.
                if(elapsed>=frameDelay){
                    // frames play forward and backward
                    if(frameStep>0){
                        frameIndex++;
                        if(frameIndex>=frames.length-1)frameStep=-1;
                    }else {
                        frameIndex--;
                        if(frameIndex<=0)frameStep=1;
                    }
                    debugText ="frameActual="+frameIndex;
                    Log.d("Ghost", this.debugText);
                    frameBitmap = BitmapCache.getBitmapFromMap(context, frames[frameIndex]);
                    lastFrameTime=time;
                }
            }else if(frames.length==1){
                 frameBitmap = BitmapCache.getBitmapFromMap(context, frames[0]);
            }else {
                frameBitmap=null;
            }
        }
        // Cálculo del ángulo
        bearing = GeoUtils.normalizeDegrees(GeoUtils.toMathDegrees(getBearingTo(userLocation)-heading)) + rollDeg;
        // Distance as a fraction of nearMeters scaled by 0.9; 25 m gives 25/50*0.9 = 0.45.
        this.relativeDistance= getDistanceTo(userLocation)/Thresholds.nearMeters*.9f;
        // A 40 degree field centred on 90 means a bearing from 70 to 110 inclusive counts as on
        // screen.
        onScreen= isWithinAngle(40f,bearing);
        if(onScreen)
        {

            float angleOffset = bearing - 70;
            // Maps bearing 70..110 onto the width from right to left; with a width of 1000,
            // bearing 90 gives 1000-(20*1000/40) = 500, the centre, and 110 gives 0.
            screenX = (int)(widthPx-(angleOffset*widthPx/ 40f));

            float verticalShift = pitchDeg / 40f;
            // Pitch shifts the point from mid-height; with a height of 800 and pitch 20, 400 +
            // 0.5*400 = 600.
            screenY = (int)((heightPx/2f)+(verticalShift*(heightPx/2f)));
            // Shrinks with distance, down to a floor of 0.01; 25 m gives 1-25/50 = 0.5, and 49.5 m
            // or more gives 0.01.
            scale=Math.max(0.01f, 1.0f-(getDistanceTo(userLocation)/Thresholds.nearMeters));
        }
        else
        {

            // Off screen the position is zeroed and the scale fixed at 1.3.
            screenX = 0;
            screenY=0;
            scale=1.3f;
        }
    }
    public void checkTimeout(){
        // resetTime is set by restart; the ghost ends once timeout ms have passed since then, and
        // only if it has not already ended.
        if(!ended&&currentTime-resetTime>=timeout){
            markEnded();
        }
    }
    /**
     * Centres the ghost horizontally at three quarters of the height with scale 2. With a width of
     * 1000 and height 800 it gives x 500 and y 600, then 495 and 505 on alternate calls.
     */
    public void placeOnScreen(int width, int height){
        screenX=(int)(width/2f);
        screenY=(int)(height*.75f);
        scale=2f;
        // alternate slightly left and right on each call
        if(this.toggle==0)
        {
            screenX=(int)(screenX*.99f);
        }else{
            screenX=(int)(screenX*1.01f);
        }
        toggle++;
        toggle=toggle%2;
    }
    
    /**
     * Near means within 50 m and close within 45 m, both inclusive; 47 m sets near but not close.
     * An invisible ghost clears both flags.
     */
    public void updateProximity(Location userLocation){
        if(isVisible()){
            float distance=getDistanceTo(userLocation);
            if(distance<=Thresholds.nearMeters){
                inNearRange=true;
            }else{
                inNearRange=false;
            }
            if(distance<=Thresholds.closeMeters){
                inCloseRange=true;
            }else {
                inCloseRange=false;
            }
        }else{
            inNearRange=false;
            inCloseRange=false;
        }
    }
    public void markEnded(){
        this.ended=true;
    }
    public float getBearingTo(Location location){
        // Location.bearingTo gives degrees east of true north from the given location to the
        // ghost's current point.
        return location.bearingTo(getMapLocation());
    }
    /**
     * Derives speed from the origin-to-target pair over the segment length endTime-startTime, and
     * heading as the bearing from origin to target. Origin, target and both segment times must be
     * set first.
     */
    public void updateMotion()
    {
        long deltaTimeMs=(endTime-startTime);
        GeoUtils.distanceMeters(originLocation, targetLocation);
        float metersPerSecond= GeoUtils.speedMetersPerSecond(originLocation, targetLocation, deltaTimeMs);
        float direction = GeoUtils.bearingDegrees(originLocation, targetLocation);
        setSpeed(metersPerSecond);
        setHeading(direction);
    }
    // true when the angle lies within the field of view centered on 90 degrees
    boolean isWithinAngle(float fov, float angBear){
        // A fov of 30 accepts 75 to 105 inclusive.
        float offset=fov/2f;
        return angBear<=90+offset&&angBear>=90-offset;
    }
    /**
     * Uses the bearing stored by the last updateAnimation. The hold clock starts on the first call
     * that finds the ghost close and within 30 degrees of centre, and either condition failing
     * resets it. It returns true once holdDurationSecond has elapsed: start 1000 gives true from
     * 3000. Other types return false without touching the state.
     */
    public boolean isSecondHeld(long timeMillis){
        if(type==HuntTypes.typeSecond){
            if(isInCloseRange()){
                if(isWithinAngle(30f,getBearing())){
                    if(!holdingSecond){
                        holdingSecond=true;
                        holdStartSecond=timeMillis;
                    }
                }else {
                    holdingSecond=false;
                }
            }else {
                holdingSecond=false;
            }
            if(holdingSecond){
                if(timeMillis-holdStartSecond>=holdDurationSecond)
                return true;
            }
        }
        return false;
    }
    /**
     * Same hold logic as isSecondHeld, for typeFirst with its own timer fields.
     */
    public boolean isFirstHeld(long timeMillis){
        if(type==HuntTypes.typeFirst){
            if(isInCloseRange()){
                if(isWithinAngle(30f,getBearing())){
                    if(!holdingFirst){
                        holdingFirst=true;
                        holdStartFirst=timeMillis;
                    }
                }else {
                    holdingFirst=false;
                }
            }else {
                holdingFirst=false;
            }
            if(holdingFirst){
                if(timeMillis-holdStartFirst>=holdDurationFirst)
                    return true;
            }
        }
        return false;
    }
    /**
     * Same hold logic as isSecondHeld, for typeThird with its own timer fields.
     */
    public boolean isThirdHeld(long timeMillis){
        if(type==HuntTypes.typeThird){
            if(isInCloseRange()){
                if(isWithinAngle(30f,getBearing())){
                    if(!holdingThird){
                        holdingThird=true;
                        holdStartThird=timeMillis;
                    }
                }else {
                    holdingThird=false;
                }
            }else {
                holdingThird=false;
            }
            if(holdingThird){
                if(timeMillis-holdStartThird>=holdDurationThird)
                    return true;
            }
        }
        return false;
    }
    /**
     * Clears ended, which makes isVisible false again, and restarts the timeout clock at the
     * current time.
     */
    public void restart(){
        this.ended=false;
        this.resetTime=currentTime;
    }
    public float getDistanceTo(Location userLocation)
    {
        return userLocation.distanceTo(getMapLocation());
    }
    /**
     * Difference between a bearing and the azimuth adjusted by declination, normalized and wrapped
     * by GeoUtils.
     */
    public float getAngleDifference(float bearing,float azimuth, float declination){
        return GeoUtils.wrapDegrees(GeoUtils.normalizeDegrees(GeoUtils.normalizeDegrees(bearing)-GeoUtils.difference(azimuth, declination)));
    }
    public float getBearing(){
        return bearing;
    }

    public Bitmap getFrameBitmap()
    {
        return frameBitmap;
    }
    /**
     * Looks up bitmapIndex, which spawnGhosts sets only for typeThird and leaves at -1 otherwise.
     */
    public Bitmap getResourceBitmap(){

        return BitmapCache.getBitmapFromArray(context, bitmapIndex);
    }
    public float getScale()
    {
        return scale;
    }
    public int getScreenX()
    {
        return screenX;
    }
    public int getScreenY()
    {
        return screenY;
    }
    /**
     * Product of a distance weight and an angle weight from GeoUtils; findClosestGhost keeps the
     * highest score.
     */
    public float getScore(Location userLocation, float azimuth, float declination){
        float distance=getDistanceTo(userLocation);
        float angleTo=getBearingTo(userLocation);
        float distanceWeight= GeoUtils.distanceWeight(distance);
        float angleWeight= GeoUtils.angleWeight(getAngleDifference(angleTo,  azimuth, declination));
        return distanceWeight*angleWeight;
    }

    /**
     * Returns a new Location copied from the overlay point on each call.
     */
    public Location getMapLocation()
    {
        return toLocation((GeoPoint) getPoint());
    }

    public Location getTargetLocation()
    {
        return targetLocation;
    }

    public Location getOriginLocation()
    {
        return originLocation;
    }
    
    /**
     * Value stored by the last updateAnimation.
     */
    public float getRelativeDistance(){
        return relativeDistance;
    }
}
