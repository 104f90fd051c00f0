/*
 * Draws a square radar display: a rotating white sweep, an outer circle, colored zone rings,
 * spokes, a grid, a translucent green overlay and, optionally, a background bitmap. onMeasure
 * shrinks the view to its smaller side and calls computeGeometry. computeGeometry derives the
 * center, the outer radius (ringScale of half the side), the ring radii from zoneFractions and the
 * spacings the drawing helpers use. onDraw moves the origin to the center and flips y so the
 * helpers draw around (0,0) with y pointing up. It restores the canvas before the overlay and the
 * map. Setters change the sweep angle, heading, range in meters and sound flag; the range feeds
 * the zone getters and rangeRatio.
 */
package com.cyredor.ghostsandspirits.views;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.SweepGradient;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

import app.util.BitmapCache;
import com.cyredor.ghostsandspirits.R;
import controller.GhostController;
import org.osmdroid.views.MapView;

/*
 * RadarView es una subclase de View que pinta un fondo, unos ejes y un barrido.
 */

public class RadarView extends View {

    /**
     * Fallbacks when the matching XML attribute is absent.
     */
    private static boolean defaultShowRings     = true;
    private static boolean defaultShowSpokes    = true;
    private static boolean defaultShowMap    = true;
    private static boolean defaultShowGrid      = true;

    /**
     * Fraction of half the side used as the outer radius, e.g. a 400 px view gives 200 * 0.87 =
     * 174 px.
     */
    public static float ringScale = 0.87f;
    public static int defaultTickCount = 5;
    /**
     * Ring radii as fractions of outerRadius, innermost first. Index 0 feeds getZonaRoja and index
     * 1 feeds getZonaAmarilla.
     */
    public    float[] zoneFractions = new float[]{1f / 3f, 2f / 3f, 1.0f};
    /** Color de cada una  zoneFractions*/
    public    int[] zoneColors = new int[]{Color.parseColor("#FFD92B4B"), Color.YELLOW, Color.GREEN};
    /** Sector Number */
    public    int sectorCount = 8;
    /**
     * Kept as a float. Grid loops run while i < ringCount, so 3.0 gives lines at 1 and 2 spacings
     * on each side.
     */
    public    float ringCount = 3.0f;
    float[] ringRadii;
    /* Anchura */
    int width;
    /** Altura */
    int height;
    /**
     * Sweep rotation in degrees. computeGeometry resets it to 0 on every measure.
     */
    float sweepAngle;
    int centerX, centerY;
    float outerRadius;
    float sectorAngle;
    /**
     * outerRadius / ringCount, the gap between grid lines.
     */
    float ringSpacing;
    int metersRange = 0;
    int counter = 0;
    long frameCounter = 0L;
    Paint arrowPaint;
    Paint gridPaint;
    Paint ringPaint;
    Paint dotPaint;
    Paint sweepPaint;
    Paint ghostPaint;
    Paint backgroundPaint;
    Paint textPaint;
    Paint borderPaint;
    Paint overlayPaint;
    MapView mapView;
    /**
     * Range in meters that the outer radius represents.
     */
    private float radarRangeMeters = 0;

    GhostController game;
    SoundPool soundPool;
    int soundId;

    /**
     * Read from XML (default true) and from setSonidoActivo.
     */
    private boolean soundActive;
    private boolean showSpokes;
    private boolean showGrid;
    private boolean showRings;
    private boolean showMap;

   /**
    * Square covering the whole view; onDraw fills it with the green overlay.
    */
   Rect       clipRect;

    /**
     * Meters per pixel of radius, e.g. 60 m over 174 px is about 0.345. Before the first measure
     * outerRadius is 0, so the float division yields Infinity or NaN rather than throwing.
     */
    float rangeRatio;
    private Paint blipPaint;
    private Paint labelPaint;
    private SparseArray touchPoints;

    /**
     * Called whenever the range or outerRadius changes so the ratio stays current.
     */
    private void updateRangeRatio() {
        this.rangeRatio = this.radarRangeMeters / this.outerRadius;
    }

    /**
     * Creates every paint plus touchPoints and clipRect. It must run before onMeasure and
     * onTouchEvent use them, which the constructor ensures.
     */
    private void initPaints() {

        // Color base
        int color = Color.argb(127, 255, 0, 255);
        // Tamaños de letra
        float densiy = getResources().getDisplayMetrics().scaledDensity;

        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        backgroundPaint.setStyle(Style.FILL_AND_STROKE);
        backgroundPaint.setAlpha(100);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setStyle(Style.FILL_AND_STROKE);
        textPaint.setColor(Color.WHITE);
        textPaint.setStrokeWidth(1);

        sweepPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        sweepPaint.setStyle(Style.FILL_AND_STROKE);
        sweepPaint.setColor(Color.BLACK);
        sweepPaint.setStrokeWidth(1);

        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setStyle(Style.FILL_AND_STROKE);
        borderPaint.setColor(Color.BLACK);
        borderPaint.setStrokeWidth(1);

        // transparente
        borderPaint.setAlpha(50);

        gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        gridPaint.setStyle(Style.STROKE);
        gridPaint.setColor(Color.parseColor("#FF99CC99"));
        // Grid and ring stroke widths scale with scaled density, so lines look the same on every
        // screen.
        gridPaint.setStrokeWidth(0.5f * densiy);

        // Color ruedas de Ring
        ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringPaint.setStyle(Style.STROKE);
        ringPaint.setColor(Color.parseColor("#FF99CC99"));
        ringPaint.setStrokeWidth(2.5f * densiy);

        arrowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        arrowPaint.setColor(Color.RED);
        arrowPaint.setStyle(Style.STROKE);
        arrowPaint.setStrokeWidth(3);

        dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dotPaint.setStyle(Style.FILL_AND_STROKE);
        dotPaint.setColor(Color.BLACK);
        dotPaint.setStrokeWidth(1);

        touchPoints = new SparseArray();

        blipPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        blipPaint.setColor(Color.BLUE);
        blipPaint.setStyle(Style.FILL_AND_STROKE);

        labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        labelPaint.setTextSize(0);


        overlayPaint = new Paint();
        overlayPaint.setStyle(Style.FILL);
        overlayPaint.setColor(Color.GREEN);
        overlayPaint.setAlpha(25);

        clipRect = new Rect();
    }

    /**
     * Attributes are read by their R.styleable.RadarView indexes. recycle must follow the reads.
     */
    public RadarView(Context context, AttributeSet attr) {
        // Reads the display flags from XML, then builds the paints and, outside the layout editor,
        // the sound pool.
        super(context, attr);

        // Inject references
        this.context = context;

        TypedArray attributes = context.obtainStyledAttributes(attr,
                R.styleable.RadarView, 0, 0);

        showMap = attributes.getBoolean(R.styleable.RadarView_radarMapa, defaultShowMap);
        showRings = attributes.getBoolean(R.styleable.RadarView_radarAnillos, defaultShowRings);
        showSpokes = attributes.getBoolean(R.styleable.RadarView_radarRadios, defaultShowSpokes);
        showGrid = attributes.getBoolean(R.styleable.RadarView_radarCuadricula, defaultShowGrid);
        soundActive = attributes.getBoolean(R.styleable.RadarView_radarSonido, true);

        // TypedArray must be recycled after the reads and before it is dropped.
        attributes.recycle();

        initPaints();

        // Skipped in the layout editor, where loadSounds' cast of the context to Activity may not
        // hold.
        if (!isInEditMode()) {
            loadSounds();
        }
    }

    /**
     * Degrees to radians, e.g. 180 gives PI.
     */
    public float toRadians(float angle) {
        return (float) (Math.PI * (angle / 180.0f));
    }

    private int[] palette = {Color.BLUE, Color.GREEN, Color.MAGENTA, Color.BLACK,
            Color.CYAN, Color.GRAY, Color.RED, Color.DKGRAY, Color.LTGRAY, Color.YELLOW,};

    // Partes
    void drawBackgroundMap(Canvas c) {
        // Draws the bitmap scaled for viewSize into (0, 0, width, height), which equal viewSize
        // once computeGeometry has run.
        if (c == null) {
            return;
        }

        if (BitmapCache.getScaledRadarBitmap(context, viewSize, viewSize) != null)
            c.drawBitmap(BitmapCache.getScaledRadarBitmap(context, viewSize, viewSize), null,
                    new Rect(0, 0, width, height), null);
    }

    float headingOffset = 0;
    private Context context;
    int viewSize;

    /**
     * Example: viewSize 400 gives center (200, 200), outerRadius 174, ring radii 58, 116 and 174,
     * sectorAngle 45 and ringSpacing 58.
     */
    void computeGeometry() {

        width = viewSize;
        height = viewSize;
        centerX = width / 2;
        centerY = height / 2;
        outerRadius = (viewSize) / 2.0f;
        outerRadius *= ringScale;

        // Sized from zoneFractions. drawRings reads zoneColors at the same indexes, so zoneColors
        // needs at least as many entries.
        ringRadii = new float[zoneFractions.length];
        int index = 0;

        // Circle radius
        for (float zoneFraction : zoneFractions) {
            ringRadii[index] = zoneFraction * outerRadius;
            index++;
        }

        sweepAngle = 0;
        sectorAngle = 360.0f / sectorCount;
        ringSpacing = outerRadius / ringCount;

        updateRangeRatio();
    }

    /**
     * Because of the y flip, angle 0 points right and 90 points up. With sectorCount 8, spokes
     * fall every 45 degrees from the center to outerRadius.
     */
    void drawSpokes(Canvas canvas) {
        float x, y;

        for (int i = 0; i < sectorCount; i++) {
            float angle = (i) * sectorAngle;

            x = (float) (outerRadius * Math.cos(toRadians(angle)));
            y = (float) (outerRadius * Math.sin(toRadians(angle)));

            // Dibujo
            canvas.drawLine(0, 0, x, y, gridPaint);

        }
    }

    void drawRings(Canvas canvas) {
        for (int i = 0; i < ringRadii.length; i++) {
            // ringPaint is shared, so after the loop it keeps the last ring's color.
            ringPaint.setColor(zoneColors[i]);
            canvas.drawCircle(0, 0, ringRadii[i], ringPaint);
        }
    }

    /**
     * The gradient runs from opaque white at 0 degrees to transparent at 360, giving a fading
     * wedge. It is rebuilt on every draw.
     */
    void drawSweep(Canvas canvas) {
        int color1 = Color.parseColor("#FFFFFFFF");
        int color2 = Color.parseColor("#00FFFFFF");

        int color3 = Color.parseColor("#FF000000");
        int color4 = Color.parseColor("#00000000");
        int[] colors;
        colors = new int[]{color1, color2};

        float[] positions = new float[]{0.0f, 1.0f};
        SweepGradient gradient = new SweepGradient(0, 0, colors, positions);
        sweepPaint.setShader(gradient);

        canvas.save();
        // Sweep and heading add together. Under the flipped y axis, a growing angle turns the
        // wedge counterclockwise on screen.
        canvas.rotate(sweepAngle + headingOffset);
        canvas.drawCircle(0, 0, outerRadius, sweepPaint);
        canvas.restore();

    }

    // Pinta la cuadricula
    void drawGrid(Canvas canvas) {

        // Draws center lines across the full width and height, plus parallels at each multiple of
        // ringSpacing below ringCount on both sides, e.g. ±58 and ±116 px for ringSpacing 58.
        float x, y;

        // Línea vertical central (Norte Sur)
        canvas.drawLine(0, height / 2.0f, 0, -height / 2.0f, gridPaint);

        // Lineas E del centro
        for (int i = 1; i < ringCount; i++) {

            x = i * ringSpacing;
            y = -height / 2.0f;
            canvas.drawLine(x, height / 2.0f, x, y, gridPaint);
        }

        // Lineas W del centro
        for (int i = 1; i < ringCount; i++) {

            x = -i * ringSpacing;
            y = -height / 2.0f;
            canvas.drawLine(x, height / 2.0f, x, y, gridPaint);
        }

        // Línea horizontal central (Este Oeste)
        canvas.drawLine(-width / 2.0f, 0, width / 2.0f, 0, gridPaint);

        // Lineas N del centro
        for (int i = 1; i < ringCount; i++) {

            y = i * ringSpacing;
            x = width / 2.0f;
            canvas.drawLine(-width / 2.0f, y, x, y, gridPaint);
        }

        // Lineas S del centro
        for (int i = 1; i < ringCount; i++) {

            y = -i * ringSpacing;
            x = width / 2.0f;
            canvas.drawLine(-width / 2.0f, y, x, y, gridPaint);
        }

    }

    // Para poder medir desde otras clases
    public int getAncho() {
        // The square's side after measuring; 0 before the first measure.
        return viewSize;
    }

    public float getAngulo() {
        return sweepAngle;
    }

    public float getMetrosAlcanceRadar() {
        return radarRangeMeters;
    }

    /**
     * Range times the yellow fraction, e.g. 60 m gives 40 m; getZonaRoja gives 20 m.
     */
    public float getZonaAmarilla() {
        return radarRangeMeters * zoneFractions[1];
    }

    public float getZonaRoja() {
        return radarRangeMeters * zoneFractions[0];
    }

    public float getrExterior() {
        return outerRadius;
    }

    public int getxCenter() {
        return centerX;
    }

    public int getyCenter() {
        return centerY;
    }

    /**
     * Up to 8 simultaneous streams on the music stream, whose volume the hardware keys then
     * control. SoundPool.load is asynchronous, so soundId may not be playable immediately.
     */
    void loadSounds() {
        soundPool = new SoundPool(8, AudioManager.STREAM_MUSIC, 0);
        ((Activity) context).setVolumeControlStream(AudioManager.STREAM_MUSIC);
        soundId = soundPool.load(context, R.raw.blip2, 1);
    }

    /**
     * The rings, spokes and grid are each optional; the sweep and outer circle are always drawn.
     */
    @Override
    protected void onDraw(Canvas canvas) {

        canvas.save();
        canvas.translate(centerX, centerY);
        // Flips y so positive y points up for the helpers. The restore before the overlay returns
        // to screen coordinates.
        canvas.scale(1, -1);

        // Will draw sweep
        drawSweep(canvas);

        // Area exterior
        canvas.drawCircle(0, 0, outerRadius, gridPaint);

        if (showRings) {
            drawRings(canvas);
        }

        // Spoke
        if (showSpokes) {
            drawSpokes(canvas);
        }
        // Cuadricula
        if (showGrid) {
            drawGrid(canvas);
        }

        canvas.restore();

        // Drawn in view coordinates over the whole square, then the map goes on top.
        canvas.drawRect(clipRect, overlayPaint);

        // Draw map
        if (!isInEditMode() && showMap) {
            this.drawBackgroundMap(canvas);
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // setMeasuredDimension below replaces the size super chose. width and height hold the spec
        // sizes only until computeGeometry sets them to viewSize.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        this.width = MeasureSpec.getSize(widthMeasureSpec);
        this.height = MeasureSpec.getSize(heightMeasureSpec);

        // Example: 1080 by 1500 gives a 1080 px square.
        viewSize = Math.min(width, height);

        setMeasuredDimension(viewSize, viewSize);

        clipRect.set(0, 0, viewSize, viewSize);

        computeGeometry();

    }

    /**
     * Records the first pointer down and updates its position on moves or later downs. Every event
     * is consumed and triggers a redraw.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // keep track of multiple touches
        final int mPointerIndex = event.getActionIndex();
        final int mPointerId = event.getPointerId(mPointerIndex);
        final int mAction = event.getActionMasked();
        boolean updatePoints = false;

        switch (mAction) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN: {

                // Implementar eventos
                if (touchPoints.size() == 0) {
                    PointF point = new PointF();

                    point.x =  event.getX(mPointerIndex) ;
                    point.y = event.getY(mPointerIndex) ;

                    Log.d("RadarView", "x=" + point.x + ",y=" + point.y);
                    touchPoints.put(mPointerId, point);

                } else {
                    // Further downs only refresh the recorded points instead of adding new ones.
                    updatePoints = true;
                }

                break;

            }

            case MotionEvent.ACTION_MOVE: {
                updatePoints = true;
                break;
            }

            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // Removing an id that was never recorded changes nothing.
                touchPoints.remove(mPointerId);
                break;
            }

        }

        if (updatePoints) {
            final int count = event.getPointerCount();

            for (int i = 0; i < count; i++) {
                PointF point = (PointF) touchPoints.get(event.getPointerId(i));
                if (point == null) {
                    continue;
                }

                point.x = event.getX(i);
                point.y = event.getY(i);

            }
        }

        invalidate();

        return true;

    }

    /**
     * postInvalidate, so callers off the UI thread can request a redraw.
     */
    public void requestRedraw() {
        postInvalidate();
    }

    // Para cambiar propiedades dinamicamente
    public void setAngulo(float angle) {
        // Causes no redraw by itself; callers pair it with requestRedraw.
        this.sweepAngle = angle;

    }


    public void setGame(GhostController game) {
        this.game = game;
    }

    /**
     * Added to sweepAngle when drawSweep rotates.
     */
    public void setHeading(float heading) {
        this.headingOffset = heading;

    }

    // Rango del Radar
    public void setMetrosAlcanceRadar(float meters) {

        // Updates rangeRatio before redrawing so both use the new range.
        this.radarRangeMeters = meters;

        updateRangeRatio();

        postInvalidate();

    }

    public void setMyOpenMapView(MapView mv) {
        this.mapView = mv;
    }

    public void handleDestroy() {
        statusText = "onDestroy";
        Log.d("RadarView", "onDestroy");
        // Frees the SoundPool's resources; the null check covers edit mode, where no pool was
        // made.
        if (soundPool != null) soundPool.release();

    }

    /** Para debugging rapido*/
    // lienzo para actualizar el estado
    String statusText;

    public void setSonidoActivo(final boolean b) {

        // Only stores the flag.
        soundActive = b;

    }
}
