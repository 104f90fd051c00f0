/*
 * A tape-recorder view with two spinning reels and a touch-operated power button. onMeasure fits
 * the recorder bitmap to the view at a fixed aspect ratio, then computeLayout places the reels,
 * the button spot and the indicator as fractions of that fitted size. onDraw and the touch hit
 * test both rely on this layout. A touch inside the button area toggles power, gives a short
 * vibration and notifies the OnCustomEventListener. While powered, onTick advances both reel
 * angles every 40 ms so the reels rotate at different speeds. Bitmaps come from BitmapCache,
 * scaled to the fitted or full view size.
 */
package com.cyredor.ghostsandspirits.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

import tick.TickListener;
import app.util.BitmapCache;
import app.util.TickThread;

public class MagnetophoneView extends View implements TickListener {

    Paint touchPaint;
    Paint indicatorPaint;
    Paint dotPaint;

    int viewWidth;
    int viewHeight;
    int bitmapWidth;
    int bitmapHeight;
    float aspectRatio;
    /**
     * The width and height of the recorder image after fitting it inside viewWidth×viewHeight.
     * They are not the view's own size.
     */
    int width;
    int height;

    int leftReelX;
    int leftReelY;

    float scaleX;
    float scaleY;

    int touchCenterX;
    int touchCenterY;
    int touchRadius;
    int indicatorLeft;
    int indicatorTop;
    int indicatorRight;
    int indicatorBottom;

    int rightReelX;
    int rightReelY;
    /**
     * The id of the pointer that started the current gesture. Only this pointer is removed from
     * touchPoints when it lifts.
     */
    int activePointerId;

    /**
     * Maps a pointer id to its last PointF position. At most the first pointer of a gesture is
     * added.
     */
    private SparseArray touchPoints;

    /**
     * Counts every onTick call; onTick uses it to act only on every n-th tick.
     */
    long tickCount;

    float densidad;

    private boolean powered;

    private float rotationAngle= 0.0f;
    private float rightRotationAngle=0.0f;

    private String debugMessage="";

    public static final int HIGHLIGHT_COLOR = Color.parseColor("#FFF7EF05");

    private Context context;

    public MagnetophoneView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;

        tickCount=0L;
        powered=false;
        initPaints();
    }

    private void turnOff() {
        powered = false;
        debugMessage = "encendido=" + powered;
        Log.d(MagnetophoneView.class.getSimpleName(), debugMessage);
        vibrate(15);
        invalidate();
    }

    private boolean isPointInsideTouchArea(float x, float y) {
        // The hit circle has twice the drawn dot's radius, that is 10% of the fitted width. With
        // width 400 the dot radius is 20 and the hit radius is 40, so a point 30 px right and 20
        // px below the centre is inside, because 900 + 400 ≤ 1600.
        float tempTouchRadius = touchRadius*2;
        if (Math.pow(x - touchCenterX , 2) + Math.pow(y - touchCenterY, 2) <= Math.pow(tempTouchRadius, 2)) {
            return true;
        }
        return false;
    }

    private void turnOn() {
        powered = true;
        debugMessage = "encendido=" + powered;
        Log.d(MagnetophoneView.class.getSimpleName(), debugMessage);
        vibrate(15);
        invalidate();
    }

    private void initPaints() {
        // Init touch points sparsearray
        touchPoints = new SparseArray();

        final int touchSpotColor = Color.argb(127, 255, 0, 255); // semi-transparent purple

        densidad = getResources().getDisplayMetrics().scaledDensity;

        touchPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        touchPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        touchPaint.setColor(Color.BLUE);
        touchPaint.setStrokeWidth(1);

        indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        indicatorPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        indicatorPaint.setColor(HIGHLIGHT_COLOR);
        indicatorPaint.setStrokeWidth(1);
        indicatorPaint.setAlpha(70);

        dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dotPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        dotPaint.setColor(Color.RED);
        dotPaint.setStrokeWidth(1);
        dotPaint.setAlpha(120);

        // The starting ratio used for the first measure. onMeasure replaces it with the cached
        // bitmap's ratio once that bitmap is available.
        aspectRatio = 0.776699f;
    }


    private void vibrate(int duracionMilisegundos){
        Vibrator vibrator;
        vibrator= (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(duracionMilisegundos);
    }

    float advanceAngle(float angle, float rotationSpeed, float ms_passed) {
        // rotationSpeed is in turns per second. At 0.18 and 40 ms the angle grows by 2.592
        // degrees. Subtracting whole turns keeps it below 360, so 359 becomes 1.592 instead of
        // 361.592.
        angle += (rotationSpeed * 360) * ms_passed / 1000;
        angle -= (((int) (angle / 360))) * 360;
        return angle;
    }

    void computeLayout() {

        // All positions are fractions of the fitted width and height, measured from the view's
        // top-left, where drawBackground places the recorder image. Both reels share the same
        // height.
        leftReelX = (int) (width * 0.25625f);
        leftReelY = (int) (height * 0.22653721f);

        rightReelX = (int) (width * 0.74375f);
        rightReelY = (int) (height * 0.22653721f);

        touchCenterX = (int)(width * 0.75f);
        touchCenterY = (int)(height * 0.46763754f);
        touchRadius = (int)(width * 0.05f);

        indicatorLeft = (int) (width * 0.575f);
        indicatorTop = (int) (height * 0.63915855f);
        indicatorRight = (int) (width * 0.74375f);
        indicatorBottom = (int) (height * 0.70873785f);
    }

    void drawIndicatorDot(Canvas canvas){
        if(powered){
            canvas.drawCircle(touchCenterX, touchCenterY, touchRadius, dotPaint);
        }
    }

    void drawIndicatorRect(Canvas canvas){
        if(powered){
            canvas.drawRect(indicatorLeft, indicatorTop, indicatorRight, indicatorBottom, indicatorPaint);
        }
    }

    void drawBackground(Canvas canvas) {
        if(canvas!=null) {
            if(BitmapCache.getScaledMagnetophoneBitmap(context, width, height)!=null) {
                canvas.drawBitmap(BitmapCache.getScaledMagnetophoneBitmap(context, width, height), null, new Rect(0, 0, width,
                        height), null);
            }
        }

    }

    public float getAnguloRotacion() {
        return rotationAngle;
    }

    @Override
    public void onTick(long millis) {
        tickCount++;

        // Runs only on ticks whose count is a multiple of TickThread.ceilIntervals(40), and then
        // advances as if 40 ms passed. The left reel gains 2.592 degrees per step and the right
        // reel 1.44, so they turn at different rates.
        if(tickCount%TickThread.ceilIntervals(40)==0){
            if(powered) {
                rotationAngle = advanceAngle(rotationAngle, 0.18f, 40);
                rightRotationAngle = advanceAngle(rightRotationAngle, 0.1f, 40);
                debugMessage = "anguloRotacionRodilloIzq="+rotationAngle+" , anguloRotacionRodilloDcha="+rightRotationAngle;

                postInvalidate();
            }
        }
    }

    void drawFrame(Canvas canvas) {
        if(canvas!=null) {
            if(BitmapCache.getScaledMagnetophoneBackgroundBitmap(context, viewWidth, viewHeight)!=null) {
                // The frame fills the whole view, while the recorder image drawn next covers only
                // the fitted area.
                canvas.drawBitmap(BitmapCache.getScaledMagnetophoneBackgroundBitmap(context, viewWidth, viewHeight), null,
                        new Rect(0, 0, viewWidth,
                                viewHeight), null);
            }
        }

    }

    void drawReel(Canvas canvas, int x, int y, float angulo) {
        // Draw the reel bitmap centered on (x, y), rotated by the given angle
        canvas.save();
        canvas.translate(x, y);
        // Translating to the reel centre before rotating makes the reel spin about its own centre.
        // The draw rect is centred on the origin for the same reason.
        canvas.rotate(angulo);
        if(BitmapCache.getReelBitmap(context)!=null) {
            canvas.drawBitmap(BitmapCache.getReelBitmap(context), null,
                    new Rect(0 - (int) (BitmapCache.getReelBitmap(context).getWidth() * scaleX / densidad / 2),
                            0 - (int) (BitmapCache.getReelBitmap(context).getHeight() * scaleY / densidad / 2),
                            (int) (BitmapCache.getReelBitmap(context).getWidth() * scaleX / densidad / 2),
                            (int) (BitmapCache.getReelBitmap(context).getHeight() * scaleY / densidad / 2)), null);
        }
        // Restoring the canvas keeps this reel's translation and rotation from shifting the second
        // reel drawn next.
        canvas.restore();
    }

    public boolean isPowered() {
        return powered;
    }

    public void onDestroy() {

        debugMessage = "onDestroy";
        Log.d(MagnetophoneView.class.getSimpleName(), "onDestroy");
    }

    public void onPause() {
        debugMessage = "onPause";
        Log.d(MagnetophoneView.class.getSimpleName(), "onPause");
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // Order matters: frame, recorder, indicator, button dot, then both reels on top.
        drawFrame(canvas);
        drawBackground(canvas);
        drawIndicatorRect(canvas);
        drawIndicatorDot(canvas);
        drawReel(canvas, leftReelX, leftReelY, rotationAngle);
        drawReel(canvas, rightReelX, rightReelY, rightRotationAngle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);

        // Fit the tape recorder to the available height, shrinking to the width if needed
        height = viewHeight;
        // For example, in a 400×600 view the recorder is 466×600. In a 300×600 view the width 466
        // is too wide, so it becomes 300×386.
        width = (int) (viewHeight * aspectRatio);
        if (width > viewWidth) {
            width = viewWidth;
            height = (int) (viewWidth / aspectRatio);
        }

        // The view claims the full spec size. The recorder is drawn in the fitted part at the
        // top-left.
        setMeasuredDimension(viewWidth, viewHeight);
        if(BitmapCache.getScaledMagnetophoneBitmap(context, width, height)!=null) {
            bitmapWidth = BitmapCache.getScaledMagnetophoneBitmap(context, width, height).getWidth();
            bitmapHeight = BitmapCache.getScaledMagnetophoneBitmap(context, width, height).getHeight();
            aspectRatio = (float) bitmapWidth / bitmapHeight;
            scaleX = (float) width / BitmapCache.getScaledMagnetophoneBitmap(context, width, height).getWidth() * densidad;
            scaleY = (float) height / BitmapCache.getScaledMagnetophoneBitmap(context, width, height).getHeight() * densidad;
        }

        debugMessage = "escalaX=" + scaleX + " , escalaY=" + scaleY;
        // Runs last so the layout uses the fitted width and height just computed.
        computeLayout();
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // get pointer index from the event object
        int pointerIndex = motionEvent.getActionIndex();

        // get pointer ID
        int pointerId = motionEvent.getPointerId(pointerIndex);

        // get masked (not specific to a pointer) action
        int maskedAction = motionEvent.getActionMasked();

        switch (maskedAction) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN: {
                // A down only registers when no pointer is being tracked. A second finger pressed
                // while the first is still down never toggles power.
                if(touchPoints.size()==0) {
                    activePointerId = pointerId;
                    PointF currentPoint = new PointF();
                    currentPoint.x = motionEvent.getX(pointerIndex);
                    currentPoint.y = motionEvent.getY(pointerIndex);
                    Log.d(MagnetophoneView.class.getSimpleName(), "x=" + currentPoint.x + ",y=" + currentPoint.y);
                    touchPoints.put(pointerId, currentPoint);
                    // Power toggles on the down event itself, not on release, and the listener is
                    // notified in both directions.
                    if (isPointInsideTouchArea(currentPoint.x, currentPoint.y)) {
                        if (!powered) {
                            turnOn();
                            if(customEventListener!=null) {
                                customEventListener.onCustomEvent();
                            }
                        } else {
                            turnOff();
                            if(customEventListener!=null) {
                                customEventListener.onCustomEvent();
                            }
                        }
                    }
                }
                // fall through to update the tracked pointers
            }
            // Down events fall through to here, so the newly stored point is refreshed together
            // with any others being tracked.
            case MotionEvent.ACTION_MOVE: {
                for (int size = motionEvent.getPointerCount(), i = 0; i < size; i++) {
                    PointF point = (PointF) touchPoints.get(motionEvent.getPointerId(i));
                    if (point != null) {
                        point.x = motionEvent.getX(i);
                        point.y = motionEvent.getY(i);
                    }
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_CANCEL: {
                // Only the gesture's first pointer is ever stored, so lifting any other pointer
                // removes nothing.
                if(pointerId==activePointerId) {
                    touchPoints.remove(pointerId);
                }
                break;
            }
        }

        invalidate();
        // Returning true keeps the move and up events of the gesture coming to this view.
        return true;
    }

    public void onResume() {
        debugMessage = "onResume";
        Log.d(MagnetophoneView.class.getSimpleName(), "onResume");
        // Notifies the listener again on resume if the recorder was left powered.
        if(powered) {
            if(customEventListener!=null) {
                customEventListener.onCustomEvent();
            }
        }

    }

    OnCustomEventListener customEventListener;

    public void setOnCustomEventListener(OnCustomEventListener customEventListener) {
        this.customEventListener = customEventListener;
    }

    public void setAnguloRotacion(float rotationAngle) {
        // Sets only the left reel's angle; the right reel keeps its own.
        this.rotationAngle = rotationAngle;
        invalidate();
    }


    public void setEncendido(boolean powered) {
        // Unlike turnOn and turnOff, this neither vibrates nor redraws.
        this.powered = powered;
    }

    public interface OnCustomEventListener {
        void onCustomEvent();
    }
}
