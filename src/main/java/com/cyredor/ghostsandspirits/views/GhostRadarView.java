/*
 * A radar-style SurfaceView for a ghost-hunting screen, driven by a tick thread through onTick and
 * drawn on the UI thread in onDraw. Each tick refreshes ghost locations and screen positions on
 * slower cadences, advances a sweep bar, and runs a four-state machine (scan, approach,
 * leave-screen, fade-out) whose timed states set the flags that onDraw reads to pick flashes,
 * flicker frames and full-screen ghost images. Ghost data comes from the static
 * MainActivity.ghostController, while sensor angles, location and power state arrive through the
 * public setters. Touch input lets the first finger trigger the subclass's catch action, and
 * lifting that finger or dragging it off the hit circle powers the radar off.
 */
package com.cyredor.ghostsandspirits.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.widget.Toast;

import java.text.DecimalFormat;

import app.util.BitmapCache;
import app.util.TickThread;
import geo.utm.GeoUtils;
import com.cyredor.ghostsandspirits.MainActivity;
import tick.TickListener;
import app.ghost.Ghost;
import config.ConfigManager;

/**
 * Layout fields stay zero until onMeasure runs, so drawing and hit tests depend on the view having
 * been measured first.
 */
public abstract class GhostRadarView extends SurfaceView implements TickListener {

    // Variables de ciclo de vida y loop inicial

    boolean stateChanged;
    /**
     * Wall-clock time when the current state was entered; getDeltaTimeMsgESTADO measures the
     * state's age against it.
     */
    long stateStartTime;

    // Variables de datos general

    public static boolean debugEnabled = false;
    public static long cycleDurationMs = 30000;
    /**
     * Shared by all instances; drawTimer shows it as whole seconds, and a negative value is shown
     * as "-".
     */
    public static long remainingTimeMs = 0;
    String debugMessage;
    Location currentLocation;
    /**
     * Passed to the ghost manager with inclination and rotation to project ghosts onto the screen;
     * rotation also turns the drawn ghost bitmaps.
     */
    float azimuth;
    float rotation;
    float inclination;
    /**
     * Ghost picked by findNearbyGhost for the current animation; states 2 to 4 set it to null when
     * their time runs out.
     */
    Ghost activeGhost;
    CustomEventListener customEventListener;
    Context context;
    Activity activity;
    /**
     * Gates ghost updates, scanning and radar drawing; turnOff clears it and setEncendido sets it.
     */
    protected boolean powered;

    // Variables de draw y canvas

    int measuredWidth, measuredHeight;
    int canvasWidth, canvasHeight;
    float density;
    /**
     * Circle used by isInsideButton for the touch hit test, not for drawing.
     */
    int centerX, centerY, radius;
    /**
     * Box where drawTimer paints the countdown.
     */
    int buttonLeft, buttonTop, buttonRight, buttonBottom;

    static Typeface digitalFont;
    /**
     * Zero-padded formats; twoDigitFormat turns 7 into "07".
     */
    static DecimalFormat threeDigitFormat = new DecimalFormat("000");
    static DecimalFormat twoDigitFormat = new DecimalFormat("00");

    public final static int lightColor = Color.parseColor("#FFCCCCCC");
    public final static int darkColor = Color.parseColor("#FF222222");
    public final static int grayColor = Color.parseColor("#FFAAAAAA");

    private Paint textPaint = new Paint();

    /**
     * These paints are shared and changed between draws, so every draw step sets the color and
     * alpha it needs before using them.
     */
    Paint bitmapPaint;
    Paint shapePaint;
    Paint gradientPaint;

    Rect destRect;
    Rect fullRect;

    /**
     * Set when state 4 starts and cleared after 1000 ms; while set, onDraw alternates two flicker
     * bitmaps.
     */
    boolean fadeActive = false;
    /**
     * Toggles between 0 and 1 on each frame drawn with fadeActive on.
     */
    int flickerFrame = 0;

    /**
     * White flash shown during states 2 and 3, on frames chosen by shakeFrame.
     */
    boolean overlayActive = false;
    /**
     * Fraction of the canvas width where the sweep bar sits, kept in the range 0 to 1.
     */
    float sweepProgress = 0;

    // estados y transiciones
    public float angle = 0.0f;
    /**
     * Starts at 0, which matches no state block, so the first tick moves to state 1 with
     * stateChanged set.
     */
    int state = 0;
    int nextState = 1;

    /**
     * Tick counter; the modulo checks in onTick use it to run work every few ticks.
     */
    long frameCount = 0;

    /**
     * The three requests are raised by findNearbyGhost and cleared when their state starts; the
     * phase flags below are set by the current state for onDraw and drawGhosts.
     */
    boolean fadeOutRequested = false;
    boolean fadeOutPhase = false;
    boolean approachRequested = false;
    boolean approaching = false;
    boolean escapeRequested = false;
    boolean leavingScreen = false;

    /**
     * Cycles 0 to 3 once per onDraw; frame 1 shifts the leaving ghost image and frames 0 and 2
     * show the flash.
     */
    int shakeFrame = 0;

    // Booleans para Licencia gratuita / Registro PRO

    boolean proUnlocked = false;

    /**
     * Called from onTouchEvent when the first finger lands inside the hit circle.
     */
    abstract void onCatchPressed();

    public interface CustomEventListener {
        void onCustomEvent();
    }

    // Variables sensores del movil

    ConfigManager permissionHelper = ConfigManager.getInstance();

    /**
     * Paints and rects are made once here and reused each frame; setWillNotDraw(false) is needed
     * because SurfaceView otherwise skips onDraw.
     */
    public GhostRadarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initialize();

        bitmapPaint = new Paint();
        bitmapPaint.setColor(Color.GREEN);
        bitmapPaint.setAlpha(100);
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setFilterBitmap(true);
        bitmapPaint.setDither(true);

        shapePaint = new Paint();
        shapePaint.setAntiAlias(true);
        shapePaint.setColor(Color.GREEN);
        shapePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        shapePaint.setAlpha(200);

        gradientPaint = new Paint();
        gradientPaint.setAntiAlias(true);
        gradientPaint.setColor(Color.GREEN);
        gradientPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        gradientPaint.setAlpha(200);

        textPaint.setARGB(255, 200, 0, 0);
        textPaint.setTextSize(60);

        destRect = new Rect();
        fullRect = new Rect();

        setWillNotDraw(false);
    }

    /**
     * Short 30 ms buzz; any exception from the service lookup or the call is swallowed so feedback
     * can never break the caller.
     */
    protected void vibrate() {
        try {
            Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            if (v != null) {
                v.vibrate(30);
            }
        } catch (Exception e) {
        }
    }

    // BOOLEANOS e INVALIDACION

    private boolean isInsideButton(float x, float y) {
        // Compares squared distances to avoid a square root. Example: radius 66 gives hit radius
        // 99; a point 60 and 80 pixels off center gives 3600 + 6400 = 10000, above 9801, so it
        // misses.
        double dist = Math.pow(x - centerX, 2) + Math.pow(y - centerY, 2);
        float hitRadius = radius * 1.5f;
        return dist <= Math.pow(hitRadius, 2);
    }

    private void initialize() {
        // Skipped in the layout editor, where assets are not loaded.
        if (!isInEditMode()) {
            loadFont();
        }
    }

    /**
     * Reads state and writes only nextState; onTick commits the switch afterwards, so each block
     * sees the state for the whole tick. Every state sets approaching, leavingScreen and
     * fadeOutPhase so only its own phase flag is on.
     */
    private void updateState() {
        // estado 1
        if (state == 1) {
            stateMessage = "Estado UNO. Estado normal ... -> deltatime=" + getDeltaTimeMsgESTADO();
            approaching = false;
            leavingScreen = false;
            fadeOutPhase = false;

            // Scanning only when powered; if a scan raises several requests, fade-out wins over
            // approach, and approach over escape.
            if (powered) {
                findNearbyGhost();
            }

            if (fadeOutRequested) {
                nextState = 4;
            } else if (approachRequested) {
                nextState = 2;
            } else if (escapeRequested) {
                nextState = 3;
            } else {
                nextState = 1;
            }
        }

        // estado 2
        if (state == 2) {
            // Approach animation lasting 1000 ms from entry.
            stateMessage = "Estado DOS. Animaci\u00f3n acercamiento r\u00e1pido ... -> deltatime=" + getDeltaTimeMsgESTADO();
            approaching = true;
            leavingScreen = false;
            fadeOutPhase = false;
            if (activeGhost == null) {
                nextState = 1;
            }
            // One-time entry work: restart the ghost's animation and clear the request so state 1
            // does not fire it again.
            if (stateChanged) {
                if (activeGhost != null) {
                    activeGhost.restart();
                }
                approachRequested = false;
                if (MainActivity.ghostController != null && MainActivity.ghostController.soundManager != null) {
                    MainActivity.ghostController.soundManager.playShutterSound();
                    MainActivity.ghostController.vibrate(2000);
                    // The flash is only turned on when the controller and its sound manager exist.
                    overlayActive = true;
                }
            }
            // Once the state is 1000 ms old the flash and ghost are dropped and the machine goes
            // back to scanning.
            if (getDeltaTimeMsgESTADO() < 1000) {
                nextState = 2;
            } else {
                overlayActive = false;
                activeGhost = null;
                nextState = 1;
            }
        }

        // estado 3
        if (state == 3) {
            // Leave-screen animation lasting 2000 ms, with the entry sound chosen by the ghost's
            // subtype.
            stateMessage = "Estado TRES. Animaci\u00f3n fuera pantalla ... -> deltatime=" + getDeltaTimeMsgESTADO();
            approaching = false;
            leavingScreen = true;
            fadeOutPhase = false;
            if (activeGhost == null) {
                nextState = 1;
            }
            // Entry work here also needs a ghost, so escapeRequested is only cleared when one is
            // present.
            if (stateChanged && activeGhost != null) {
                activeGhost.restart();
                escapeRequested = false;
                if (MainActivity.ghostController != null && MainActivity.ghostController.soundManager != null) {
                    if (activeGhost.getSubtype() == Ghost.GhostModes.modeNone)
                        MainActivity.ghostController.soundManager.playScannerSoundZero(); // ninguno
                    else if (activeGhost.getSubtype() == Ghost.GhostModes.modeOne)
                        MainActivity.ghostController.soundManager.playScannerSoundOne(); // uno
                    else if (activeGhost.getSubtype() == Ghost.GhostModes.modeTwo)
                        MainActivity.ghostController.soundManager.playScannerSoundTwo(); // dos
                    else
                        MainActivity.ghostController.soundManager.playShutterSound();

                    MainActivity.ghostController.vibrate(2000);
                    overlayActive = true;
                }
            }
            if (getDeltaTimeMsgESTADO() < 2000) {
                nextState = 3;
            } else {
                overlayActive = false;
                activeGhost = null;
                nextState = 1;
            }
        }

        // estado 4

        if (state == 4) {
            // Fade-out state; its entry turns on the flicker instead of the white flash.
            stateMessage = "Estado CUATRO. Desvanecimiento ... -> deltatime=" + getDeltaTimeMsgESTADO();
            approaching = false;
            leavingScreen = false;
            fadeOutPhase = true;
            if (activeGhost == null) {
                nextState = 1;
            }
            if (stateChanged) {
                if (activeGhost != null) {
                    activeGhost.restart();
                }
                fadeOutRequested = false;
                if (MainActivity.ghostController != null && MainActivity.ghostController.soundManager != null) {
                    MainActivity.ghostController.soundManager.playMiscSound();
                    MainActivity.ghostController.vibrate(2000);
                    fadeActive = true;
                }
            }
            if (getDeltaTimeMsgESTADO() < 1000) {
                nextState = 4;
            } else {
                fadeActive = false;
                activeGhost = null;
                nextState = 1;
            }
        }

    }

    public boolean isPowered() {
        return powered;
    }

    /**
     * Notifies the listener and requests a redraw so onDraw switches to the powered-off gradient.
     */
    protected void turnOff() {
        powered = false;
        debugMessage = "encendido=" + powered;
        if (customEventListener != null) customEventListener.onCustomEvent();
        vibrate();
        postInvalidate();
    }

    /**
     * Stored in a static field, so every instance shares the font and each new view reloads it.
     */
    void loadFont() {
        digitalFont = Typeface.createFromAsset(
                getContext().getAssets(),
                "fonts/Digital_Dismay.otf"
        );
    }

    /**
     * Places everything as fractions of the canvas. Example: width 1080 gives centerX 524 (524.25
     * truncated) and radius 148 (148.5 truncated).
     */
    void computeLayout() {
        centerX = (int) (canvasWidth * 0.48541668f);
        centerY = (int) (canvasHeight * 0.85275084f);
        radius = (int) (canvasWidth * 0.1375f);
        buttonLeft = (int) (canvasWidth * 0.6979167f);
        buttonTop = (int) (canvasHeight * 0.83980584f);
        buttonRight = (int) (canvasWidth * 0.80833334f);
        buttonBottom = (int) (canvasHeight * 0.9158576f);
        density = getResources().getDisplayMetrics().scaledDensity;
    }

    /**
     * Takes the first visible ghost that matches a held check, tried per ghost in the order first,
     * third, second; it raises one request, sets activeGhost and stops looking.
     */
    void findNearbyGhost() {
        // Verificar si el detector está encendido
        if (!powered) {
            return;
        }

        // Verificar si ghostController o sus componentes necesarios son nulos
        if (MainActivity.ghostController == null ||
                MainActivity.ghostController.getGhostManager() == null ||
                MainActivity.ghostController.getGhostManager().getGhosts() == null) {
            return;
        }

        // Comprobar si la ubicación actual es nula
        if (currentLocation == null) {
            return;
        }

        // Iterar sobre cada fantasma para verificar su visibilidad y posición
        for (Ghost g : MainActivity.ghostController.getGhostManager().getGhosts()) {
            // Comprobar si el fantasma es visible
            if (g.isVisible()) {
                // Solicitar desvanecimiento
                if (g.isFirstHeld(System.currentTimeMillis())) {
                    fadeOutRequested = true;
                    activeGhost = g; // Asignar el fantasma activo para su renderizado futuro
                    return; // Salir después de detectar un fantasma
                }

                // Solicitar salida de pantalla
                if (g.isThirdHeld(System.currentTimeMillis())) {
                    escapeRequested = true;
                    activeGhost = g; // Establecer el fantasma activo
                    return; // Salir después de asignar
                }

                // Solicitar acercamiento
                if (g.isSecondHeld(System.currentTimeMillis())) {
                    approachRequested = true;
                    activeGhost = g; // Establecer el fantasma activo
                    return; // Salir después de detectar un fantasma
                }
            }
        }
    }

    /**
     * The bitmap is drawn 60% of the canvas wide, keeping its aspect ratio, centered on the origin
     * and then moved, scaled and rotated so it turns about the given point. Example: canvas 1000
     * and a 200x300 bitmap give a rect from -300,-450 to 300,450.
     */
    void drawRotatedBitmap(Canvas canvas, Bitmap bitmap, int x, int y, float angleDeg, float scale) {
        float width = (float) canvasWidth * 0.6f;
        float height = width * bitmap.getHeight() / bitmap.getWidth();
        destRect.set((int) (-width / 2), (int) (-height / 2), (int) (width / 2), (int) (height / 2));
        canvas.save();
        canvas.translate(x, y);
        canvas.scale(scale, scale);
        canvas.rotate(angleDeg);
        bitmapPaint.setAlpha(200);
        canvas.drawBitmap(bitmap, null, destRect, bitmapPaint);
        canvas.restore();
    }
    //==============================================================================================

    long getDeltaTimeMsgESTADO() {
        // Age of the current state in milliseconds.
        return System.currentTimeMillis() - stateStartTime;
    }

    // Loop Principal / Game Loop

    String stateMessage;

    /**
     * Order matters: data refresh first, then updateState, then the state commit, so a new state's
     * entry actions run on the next tick with stateChanged set.
     */
    @Override
    public void onTick(long now) {

        debugMessage = "triggerVersionPROTiempoAcumuladoMsg=" + GhostRadarView.remainingTimeMs + ", triggerVersionPROActivado=" + proUnlocked;

        // Actualiza el estado de los fantasmas en pantalla

        if (powered) {
            // Ghost locations refresh on a slower cadence than screen positions and the sweep. The
            // tick counts come from TickThread.ceilIntervals.
            if (frameCount % TickThread.ceilIntervals(250) == 0) {
                // Ghost locations refresh on the 250 ms cadence and only with a known location.
                if (MainActivity.ghostController != null && MainActivity.ghostController.getGhostManager() != null && MainActivity.ghostController.getGhostManager().getGhosts() != null && currentLocation != null) {
                    MainActivity.ghostController.getGhostManager().updateLocation(currentLocation);
                }
            }
            if (frameCount % TickThread.ceilIntervals(40) == 0) {
                // Adds 0.04 per step and wraps, so the bar crosses the screen in 25 steps.
                sweepProgress += 40 / 1000f;
                sweepProgress %= 1f;
                if (MainActivity.ghostController != null && MainActivity.ghostController.getGhostManager() != null && MainActivity.ghostController.getGhostManager().getGhosts() != null && currentLocation != null) {
                    MainActivity.ghostController.getGhostManager().updateScreenPositions(System.currentTimeMillis(), measuredWidth, measuredHeight, inclination, rotation, currentLocation, azimuth);
                }
            }
        }

        // Runs even when powered off so the ghost keeps a screen position during its animation.
        if (activeGhost != null) {
            activeGhost.placeOnScreen(measuredWidth, measuredHeight);
        }
        updateState();
        // Example: in state 1 a scan sets nextState to 2; here stateChanged turns true and the
        // timer restarts, and on the next tick state 2 runs its entry block.
        if (state != nextState) {
            stateChanged = true;
            stateStartTime = System.currentTimeMillis();
        } else {
            stateChanged = false;
        }
        state = nextState;
        frameCount++;
        postInvalidate();
    }

    // DRAW SWEEPER

    void drawSweep(Canvas canvas) {
        // A bar 1% of the width wide at the sweep position. Example: width 1000 and progress 0.4
        // give x from 400 to 410.
        int w = canvasWidth;
        int h = canvasHeight;
        int x = (int) (sweepProgress * w);
        shapePaint.setColor(Color.GREEN);
        shapePaint.setAlpha(200);
        canvas.drawRect(x, 0, (int) (x + 0.01 * w), h, shapePaint);
    }

    // DRAW GHOSTS

    void drawGhosts(Canvas canvas) {
        int w = canvasWidth;
        int h = canvasHeight;

        // Calcular la posición y tamaño del radar
        canvas.save();
        // The small radar sits at 73% across and 64% down, with a radius of 9% of the height.
        int xOffset = (int) (0.73f * w);
        int yOffset = (int) (0.64f * h);
        canvas.translate(xOffset, yOffset);

        // Dibujar el círculo de fondo del radar
        shapePaint.setColor(Color.WHITE);
        shapePaint.setAlpha(150);
        int radarRadius = (int) (0.09f * h);
        canvas.drawCircle(0, 0, radarRadius, shapePaint);

        // Dibujar el barrido del radar
        shapePaint.setColor(Color.GRAY);
        RectF rect = new RectF(-radarRadius, -radarRadius, radarRadius, radarRadius);
        // Android angles run clockwise from the positive x axis, so -110 to -70 degrees is a wedge
        // centered on straight up.
        canvas.drawArc(rect, -110, 40, true, shapePaint);
        canvas.restore();

        // Dibujar cada fantasma en el radar si ghostController y sus componentes no son nulos
        if (MainActivity.ghostController != null && MainActivity.ghostController.getGhostManager() != null &&
                MainActivity.ghostController.getGhostManager().getGhosts() != null && currentLocation != null) {
            // Each near ghost becomes a dot at its relative distance along the negated bearing.
            // Example: radar radius 90, relative distance 0.5 and bearing 90 put the dot at (0,
            // -45) from the radar center.
            for (Ghost g : MainActivity.ghostController.getGhostManager().getGhosts()) {
                if (g.isInNearRange()) {
                    float rel = g.getRelativeDistance();
                    float bearingDeg = g.getBearing();
                    double distance = radarRadius * rel;
                    double offsetX = distance * Math.cos(GeoUtils.toRadians(-bearingDeg));
                    double offsetY = distance * Math.sin(GeoUtils.toRadians(-bearingDeg));

                    // Establecer color según tipo de fantasma
                    if (g.getType() == Ghost.HuntTypes.typeFirst) {
                        shapePaint.setColor(Color.BLACK);
                    } else if (g.getType() == Ghost.HuntTypes.typeSecond) {
                        shapePaint.setColor(Color.BLUE);
                    } else if (g.getType() == Ghost.HuntTypes.typeThird) {
                        shapePaint.setColor(Color.RED);
                    }

                    // Each dot is drawn in its own save and restore so the radar translation does
                    // not leak into the ghost bitmaps below.
                    canvas.save();
                    canvas.translate(xOffset, yOffset);
                    canvas.drawCircle((float) offsetX, (float) offsetY, radarRadius * 0.08f, shapePaint);
                    canvas.restore();

                    // Dibujar el fantasma en pantalla si está en su rango
                    if (g.isOnScreen()) {
                        int screenX = g.getScreenX();
                        int screenY = g.getScreenY();
                        float scale = g.getScale();

                        // Dibujar el bitmap del fantasma si está en el rango cercano
                        if (g.isInCloseRange()) {
                            // Drawing a close ghost also sets its captured flag, so this draw pass
                            // changes ghost state.
                            drawRotatedBitmap(canvas, g.getFrameBitmap(), screenX, screenY, rotation, scale);
                            g.captured = true; // se marcó una captura
                        }
                    }
                }
            }
        }

        // Dibujar el fantasma activo si está aproximándose
        if (activeGhost != null && approaching) {
            // The approaching ghost is drawn again on top of the radar layer at its own screen
            // point.
            if (activeGhost.getFrameBitmap() != null) {
                drawRotatedBitmap(canvas, activeGhost.getFrameBitmap(), activeGhost.screenX, activeGhost.screenY, rotation, activeGhost.getScale());
            }
        }
    }

    void drawTimer(Canvas canvas) {
        // Paints and bounds are made fresh on every call, so nothing carries over between timer
        // draws.
        Paint timerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Paint timerBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        timerPaint.setColor(Color.RED);
        timerPaint.setStrokeWidth(1);
        timerPaint.setTypeface(digitalFont);
        timerPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        timerBgPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        timerBgPaint.setColor(grayColor);
        timerBgPaint.setStrokeWidth(1);
        timerBgPaint.setAlpha(70);

        if (debugEnabled)
            Toast.makeText(context, "scale=" + density, Toast.LENGTH_SHORT).show();
        // Text height scales with the user's font density taken in computeLayout.
        timerPaint.setTextSize(30.0f * density);
        timerPaint.setTextAlign(Paint.Align.CENTER);

        float centerX = buttonLeft + ((float) buttonRight - buttonLeft) / 2.0F;
        float centerY = buttonTop + ((float) buttonBottom - buttonTop) / 2.0F;

        long remaining = GhostRadarView.remainingTimeMs;
        String timeString;
        if (remaining < 0) {
            timeString = "-";
        } else {
            // Shows whole seconds. Example: 7500 ms becomes 7, printed as "07".
            timeString = twoDigitFormat.format(Math.round(remaining / 1000L));
        }

        Rect bounds = new Rect();

        canvas.drawRect(buttonLeft, buttonTop, buttonRight, buttonBottom, timerBgPaint);

        timerPaint.getTextBounds(timeString, 0, timeString.length(), bounds);
        // Adding half the text height to the box center puts the baseline so the digits sit
        // centered vertically.
        canvas.drawText(timeString, centerX, centerY + (bounds.bottom - bounds.top) / 2, timerPaint);
    }

    // DRAW PRINCIPAL

    @Override
    protected void onDraw(Canvas canvas) {
        // Layers are painted in this order: green tint, then sweep and radar or the off gradient,
        // flicker, the cached overlay, the leaving ghost, the white flash, and last the shakeFrame
        // step.
        fullRect.set(0, 0, canvasWidth, canvasHeight);

        bitmapPaint.setColor(Color.GREEN);
        bitmapPaint.setAlpha(50);
        canvas.drawRect(fullRect, bitmapPaint);

        if (powered) {
            drawSweep(canvas);
            drawGhosts(canvas);
        } else {
            // Dark top-left to light bottom-right, rebuilt on each powered-off frame.
            LinearGradient linearGradient = new LinearGradient(0, 0, canvasWidth, canvasHeight, darkColor, lightColor, Shader.TileMode.CLAMP);

            gradientPaint.setAlpha(255);
            gradientPaint.setShader(linearGradient);
            canvas.drawRect(0f, 0f, canvasWidth, canvasHeight, gradientPaint);
        }

        if (powered) {
            if (fadeActive) {
                bitmapPaint.setAlpha(80);
                // Alternates the two flicker bitmaps frame by frame, and skips one if the cache
                // returns null.
                if (flickerFrame == 0) {
                    if (BitmapCache.getFlickerBitmapFirst(context) != null)
                        canvas.drawBitmap(BitmapCache.getFlickerBitmapFirst(context), null, fullRect, bitmapPaint);
                    flickerFrame++;
                } else {
                    if (BitmapCache.getFlickerBitmapSecond(context) != null)
                        canvas.drawBitmap(BitmapCache.getFlickerBitmapSecond(context), null, fullRect, bitmapPaint);
                    flickerFrame = 0;
                }
            }
        }

        // The overlay is drawn at full opacity, scaled by the cache to the current canvas size.
        bitmapPaint.setAlpha(255);
        if (BitmapCache.getScaledOverlayBitmap(context, canvasWidth, canvasHeight) != null)
            canvas.drawBitmap(BitmapCache.getScaledOverlayBitmap(context, canvasWidth, canvasHeight), null, fullRect, bitmapPaint);

        // While leaving the screen, the ghost's full-screen image is shown over everything else.
        if (activeGhost != null && leavingScreen && activeGhost != null && activeGhost.getResourceBitmap() != null) {
            bitmapPaint.setAlpha(250);
            canvas.save();
            // Shifts the image left by 3% of the width on frame 1 of every 4. Example: width 1080
            // gives -32 pixels.
            int shakeOffset = (shakeFrame == 1) ? -(int) (measuredWidth * 0.03f) : 0;
            canvas.translate(shakeOffset, 0);
            if (activeGhost != null && activeGhost.getResourceBitmap() != null)
                canvas.drawBitmap(activeGhost.getResourceBitmap(), null, fullRect, bitmapPaint);
            canvas.restore();
        }

        // Flash on two of every four frames, which makes it blink.
        if (overlayActive && (shakeFrame == 0 || shakeFrame == 2)) {
            bitmapPaint.setAlpha(150);
            // This leaves bitmapPaint white; the next onDraw resets it to green at the top.
            bitmapPaint.setColor(Color.WHITE);
            canvas.drawRect(0, 0, canvasWidth, canvasHeight, bitmapPaint);
        }

        shakeFrame = (shakeFrame + 1) % 4;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Raw spec sizes are used as the canvas size, and then the layout fractions are recomputed
        // from them.
        measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
        canvasWidth = measuredWidth;
        canvasHeight = measuredHeight;
        computeLayout();
    }

    // Trackear presencia de puntero / carga desencadenante del juego

    private SparseArray<PointF> touchPoints = new SparseArray<PointF>();
    int activePointerId;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only one finger is tracked: the first down in an empty map, remembered as
        // activePointerId.
        int pointerIndex = event.getActionIndex();
        int pointerId = event.getPointerId(pointerIndex);
        switch (event.getActionMasked()) {

            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                // Extra fingers are ignored while one is already tracked.
                if (touchPoints.size() == 0) {
                    activePointerId = pointerId;
                    PointF point = new PointF();
                    point.x = event.getX(pointerIndex);
                    point.y = event.getY(pointerIndex);
                    touchPoints.put(pointerId, point);
                    if (isInsideButton(point.x, point.y)) {
                        onCatchPressed();
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_CANCEL:
                // Only lifting the tracked finger clears it and powers off; other fingers' ups are
                // ignored. This returns early and skips the move loop.
                if (pointerId == activePointerId) {
                    touchPoints.remove(pointerId);
                    if (powered) turnOff();
                }
                invalidate();
                return true;

            case MotionEvent.ACTION_MOVE:
                // Falls through to the position loop after the switch.
                break;

            default:
                invalidate();
                return true;
        }

        // Only the tracked finger has an entry, so only its movement counts; leaving the hit
        // circle while powered turns the radar off.
        int pointCount = event.getPointerCount();
        for (int i = 0; i < pointCount; i++) {
            PointF point = touchPoints.get(event.getPointerId(i));
            if (point != null) {
                point.x = event.getX(i);
                point.y = event.getY(i);
                if (powered && !isInsideButton(point.x, point.y)) {
                    turnOff();
                }
            }
        }
        invalidate();
        return true;
    }

    // DESTROY

    public void destroy() {
        // Only logs; it does not stop any tick or release any bitmap.
        debugMessage = "onDestroy";
        Log.d("DrawView", "onDestroy");
    }

    public void setAzimuthGeoNorth(float angle) {
        this.azimuth = angle;
    }

    public void setInclinacionMovil(float angle) {
        this.inclination = angle;
    }

    public void setRotacionMovil(float angle) {
        this.rotation = angle;
    }

    /**
     * Unlike turnOff, this fires no listener, vibration or redraw; the next tick's postInvalidate
     * shows the change.
     */
    public void setEncendido(boolean value) {
        this.powered = value;
    }

    void clearActiveGhost() {
        // Stops any drawing of the current ghost.
        activeGhost = null;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
        // The activity is handed to the shared ConfigManager instance as well.
        permissionHelper.setActivity(activity);
    }

    public void setPosicionActual(Location location) {
        // A null location pauses ghost refreshes, scanning and radar dots, since each of them
        // requires a location.
        currentLocation = location;
    }

    public void setOnCustomEventListener(CustomEventListener listener) {
        customEventListener = listener;
    }

}
