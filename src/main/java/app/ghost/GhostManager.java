/*
 * Keeps the ghost list and drives it through simulation segments taken from RadarState.
 * spawnGhosts replaces the list with state.getGhostCount() ghosts, picks each type from its
 * position in the count, and starts them all at one fixed point with random speed and heading.
 * updateGhosts then sets each ghost's segment times, visible window and origin, advances the state
 * to the next segment for the target, and derives motion. Per-frame methods update times,
 * proximity, active flags and screen positions. Query methods pick the best-scoring ghost, filter
 * by visibility, radius and type, and count detected, captured or targeted ghosts.
 */
package app.ghost;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.util.Log;

import com.cyredor.ghostsandspirits.R;

import java.util.ArrayList;
import java.util.Random;

import controller.RadarState;
import geo.utm.GeoUtils;
import geo.utm.LatLng;

import org.osmdroid.views.MapView;

public class GhostManager{

    /**
     * Fills the static sprite id arrays with 1, 4 and 3 entries; they are static, so each new
     * manager replaces them for all.
     */
    public GhostManager(Context context)
    {

        BitmapFactory.Options options=new BitmapFactory.Options();
        options.inSampleSize= 4;
        typeFirstIds=new int[]{R.drawable.fantasma_a};
        typeSecondIds=new int[]{R.drawable.fantasma_b1,R.drawable.fantasma_b2,R.drawable.fantasma_b3,R.drawable.fantasma_b4};
        typeThirdIds=new int[]{R.drawable.fantasma_c1,R.drawable.fantasma_c2,R.drawable.fantasma_c3}; 
        
    }
    
    String debugMessage;
    static int[] typeFirstIds;
    static int[] typeSecondIds;
    static int[] typeThirdIds;
    boolean spawned=false;

    /**
     * Raw list of Ghost objects, cast on every read.
     */
    ArrayList ghosts=new ArrayList();

    /**
     * Works in two passes because state.nextSegment in between changes what getSegmentLocation
     * returns. The first pass uses it as the origin and the second as the target.
     */
    public void updateGhosts(RadarState state, MapView mapView, boolean keepPositions)
    {
        Ghost.sharedState=state;
        state.startSegment();
        for(Object thisGhost:ghosts)
        {
            Ghost ghost=(Ghost)thisGhost;
            // Sets ended so that isVisible can return true inside the window.
            ghost.markEnded();
            ghost.setStartTime(state.getSegmentStartTime());
            ghost.setEndTime(state.getSegmentEndTime());
            float[] percents=state.getVisiblePercents();
            ghost.setVisiblePercentStart(percents[0]);
            ghost.setVisiblePercentEnd(percents[1]);
            Location currentLocation=state.getSegmentLocation();
            // Without keepPositions every ghost restarts from the segment location; with it each
            // ghost continues from where it is on the map.
            if(!keepPositions){
                ghost.setOriginLocation(currentLocation);
                ghost.moveTo(currentLocation);
            }else{
                // With keepPositions the ghost keeps its own map position as the origin.
                ghost.setOriginLocation(ghost.getMapLocation());
                ghost.moveTo(ghost.getMapLocation());
            }
        }
        state.nextSegment();
        for(Object ob:ghosts){
            Ghost ghost=(Ghost)ob;
            state.getVisiblePercents();
            Location targetLocation=state.getSegmentLocation();
            ghost.setTargetLocation(targetLocation);
            ghost.updateMotion();
            // Places each ghost at the position for the state's current time.
            ghost.updateTime(state.getCurrentTime().getTimeInMillis()); 
        }
        // postInvalidate asks the map to redraw and may be called off the UI thread.
        mapView.postInvalidate();
    }

    public void addGhost(Ghost ghost){
        ghosts.add(ghost);
    }
    public ArrayList<Ghost> getGhosts()
    {
        // Null until spawnGhosts has run at least once.
        if(spawned){
            return ghosts;
        }else {
            return null;
        }
    }
    /**
     * Only visible ghosts count, and a score must exceed the best so far, which starts at 0. Ties
     * keep the earlier ghost, and if no score is above 0 the result is null.
     */
    public Ghost findClosestGhost(Location user, float azimuth, float declination){
        if(user==null)return null;
        float greater=0f;
        Ghost result=null;
        for(Object obj:ghosts){
            Ghost ghost=(Ghost)obj;
            if(!ghost.isVisible())continue;
            float score=ghost.getScore(user, azimuth, declination);
            if(score>greater){
                greater = score;
                result = ghost;
            }
        }
        return result;
    }
    /**
     * Each filter is skipped when off: visible null, radius 0 or less, type 0 or less. For
     * example, radius 100 with type 2 keeps type-2 ghosts within 100 m inclusive.
     */
    public ArrayList filterGhosts(Location user, float radius, int type, Boolean visible){
        ArrayList filteredGhosts = new ArrayList();
        
        for(Object obj:ghosts){
            Ghost ghost=(Ghost)obj;
            if(visible!=null){
                if(ghost.isVisible()!=visible)continue;    
            }
            float distance=ghost.getDistanceTo(user);
            if(radius>0){
                if(!(distance<=radius))continue;
            }
            if(type>0){
                if(ghost.getType()!=type)continue;
            }
            filteredGhosts.add(ghost);
        }
        
        return filteredGhosts;    
    }
    /**
     * Same filters as filterGhosts, applied to a caller-supplied list instead of the manager's
     * own.
     */
    public ArrayList filterGhostList(ArrayList ghosts, Location user, float radius, int type, Boolean visible){
        ArrayList filteredGhosts = new ArrayList();
        
        for(Object obj:ghosts){
            Ghost ghost=(Ghost)obj;
            if(visible!=null){
                if(ghost.isVisible()!=visible)continue;
            }
            float distance=ghost.getDistanceTo(user);
            if(radius>0){
                if(!(distance<=radius))continue;
            }
            if(type>0){
                if(ghost.getType()!=type)continue;
            }
            filteredGhosts.add(ghost);
        }
        
        return filteredGhosts;
    }
    /**
     * Shallow copy: a new list holding the same Ghost objects.
     */
    public ArrayList copyGhosts(){
        return new ArrayList(ghosts);
    }
    public void spawnGhosts(Context context, MapView mapView, RadarState state)
    {
        Random rng=new Random();
        int cantidad=state.getGhostCount();
        ghosts.clear();
        int typeFirstIndex=0;
        int typeSecondIndex=0;
        int typeThirdIndex=0;
        int counter=0;
        int tipoFantasma;
        // an unknown type keeps the previous ghost's subtype
        int subtipo=0;

        int typeFirstCount=typeFirstIds.length;
        int typeSecondCount=typeSecondIds.length;
        int typeThirdCount = typeThirdIds.length;
        int[] array;
        while (counter < cantidad) {
            counter++;
            // Fraction counter/cantidad runs through (0,1]; four ghosts give 0.25, 0.5, 0.75 and
            // 1.0.
            tipoFantasma = RadarState.getGhostType((float) counter/ cantidad);
            debugMessage="tipoFantasma="+tipoFantasma;
            int bitmapIndex=-1;
            if (tipoFantasma==Ghost.HuntTypes.typeFirst){
                array=new int[]{typeFirstIds[typeFirstIndex]};
                subtipo=typeFirstIndex;
                // Each type cycles its own ids round-robin; typeFirstIds has one entry, so its index
                // stays 0.
                typeFirstIndex=(typeFirstIndex+1)%typeFirstCount;
            }else if(tipoFantasma==Ghost.HuntTypes.typeSecond){
                array=new int[]{typeSecondIds[typeSecondIndex]};
                subtipo=typeSecondIndex;
                typeSecondIndex++;
                typeSecondIndex=typeSecondIndex%typeSecondCount;
            }else if(tipoFantasma== Ghost.HuntTypes.typeThird){
                array=new int[]{typeThirdIds[typeThirdIndex]};
                bitmapIndex=typeThirdIndex;
                subtipo=typeThirdIndex;
                typeThirdIndex=(typeThirdIndex+1)%typeThirdCount;
            }else {
                // An unrecognised type gets a ghost with null frames, so updateAnimation leaves
                // its frame bitmap unset.
                array=null;
            }

            Log.d("Ghosts", debugMessage  ="tipoFantasma="+tipoFantasma + ", Subtipo=" + subtipo);
            // bitmapIndex is set only for the third type, otherwise -1. All ghosts start at one fixed
            // point, with speed in [0,5) and heading in [0,360).
            Ghost ghost = new Ghost(context, array, bitmapIndex, tipoFantasma, subtipo,  mapView, new LatLng(45.51501, 25.367111), System.currentTimeMillis(), "markerTitle", "markerSnippet");

            //Inicializa variables de Movimiento
            ghost.setSpeed(rng.nextFloat()*5);
            ghost.setHeading(rng.nextFloat()*360f);
            addGhost(ghost);
        }
        // Turns on getGhosts, which returned null before.
        spawned=true;
        mapView.postInvalidate();
    }
    
    /**
     * Checks only active, visible ghosts against the half-open window from currentAngle up to but
     * not including currentAngle+sweepSpeed. With 30 and 5, angles from 30 to just under 35 match.
     * The first match is marked detected and returns at once, so later ghosts are not checked.
     */
    public boolean isInRadarSweep(Location userLocation, float currentAngle, float sweepSpeed)
    {
        for(Object obj:ghosts)
        {
            Ghost fantasma = (Ghost) obj;
            if (!fantasma.isActive())continue;
            if (!fantasma.isVisible())continue;

            float angleToGhost = fantasma.getBearingTo(userLocation);
            float normalizedAngle=GeoUtils.normalizeDegrees(GeoUtils.toMathDegrees(angleToGhost));
            debugMessage="angfantasma="+normalizedAngle+"\nangulo="+currentAngle+"\n(angulo+angbarridoradar)="+(currentAngle+sweepSpeed);
            if (normalizedAngle >= currentAngle && normalizedAngle < (currentAngle + sweepSpeed))
            {
                fantasma.detected=true;
                return true;
            }
        }
        return false;
    }
    /**
     * A type of 0 or less counts every captured ghost; getMagnetoCount and getRadarCount use the
     * same rule for targeted and detected.
     */
    public int getCameraCount(int type)
    {
        int count = 0;
        for(Object obj:ghosts){Ghost ghost=(Ghost)obj;
            if(type>0)if(ghost.getType()!=type)continue;
            if (ghost.captured)
            {
                count++;
            }
        }
        return count;
    }
    public int getMagnetoCount(int type)
    {
        int count = 0;
        for(Object obj:ghosts){Ghost ghost=(Ghost)obj;
            if(type>0)if(ghost.getType()!=type)continue;
            if (ghost.targeted)
            {
                count++;
            }
        }
        return count;
    }
    public int getRadarCount(int type)
    {
        int count = 0;
        for(Object obj:ghosts){ Ghost ghost=(Ghost)obj;
            if(type>0)if(ghost.getType()!=type)continue;
            if (ghost.detected)
            {
                count++;
            }
        }
        return count;
    }
    
    /**
     * Advances every ghost, and so runs each one's timeout check and position update.
     */
    public void updateAllTimes(long time){
        for(Object b:ghosts){
            Ghost ghost=(Ghost) b;
            ghost.updateTime(time);
        }
    }
    /**
     * Only near-range ghosts are reprojected; the others keep their last screen position and
     * scale.
     */
    public void updateScreenPositions(long time, int widthPx, int heightPx, float pitchDeg, float rollDeg, Location userLocation, float heading){
        for(Object b:ghosts){
            Ghost ghost=(Ghost) b;
            if(ghost.isInNearRange()){
                ghost.updateAnimation(time, widthPx, heightPx, pitchDeg, rollDeg, userLocation, heading);
            }
        }
    }
    /**
     * Visible ghosts get fresh range flags; the rest have both flags cleared through setNearby.
     */
    public void updateLocation(Location location){
        for(Object b:ghosts){
            Ghost ghost=(Ghost) b;
            if(ghost.isVisible()){
                ghost.updateProximity(location);
            }else {
                ghost.setNearby(false);
            }
        }
    }
    /**
     * A ghost is active only when it is visible and within radius metres, inclusive.
     */
    public void updateAllProximity(Location location, float radius){
        for(Object a:ghosts){ Ghost ghost=(Ghost) a;
            if(!ghost.isVisible()){
                ghost.setActive(false);
                continue;
            }
            if(ghost.getDistanceTo(location)<=radius){
                ghost.setActive(true);
            }else{
                ghost.setActive(false);
            }
        }
    }
}
