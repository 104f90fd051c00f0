/*
 * An LED indicator set up from the ledColor and ledEncendido XML attributes. onDraw paints a
 * filled circle, either in the LED colour or in grey when off, adds a translucent white highlight
 * oval, then stretches the shared LED bitmap over both. onMeasure fits the bitmap's aspect ratio
 * into the available space, and computeSizes derives the circle geometry from that result.
 * onMeasure therefore has to run before the first onDraw. The setters only store the value and
 * request a redraw; the colour is applied to the paint at draw time.
 */
package com.cyredor.ghostsandspirits.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.cyredor.ghostsandspirits.R;

public class LedIndicatorView extends View {

    /**
     * Static, so all instances share one decoded bitmap, loaded by the first constructed view and
     * kept for the life of the class.
     */
    static Bitmap ledBitmap =null;
    public static final int INACTIVE_COLOR =Color.parseColor("#FFADADAD");
    private int defaultOnColor = Color.parseColor("#FFE62525");
    private boolean defaultEncendido = false;

    Paint ledPaint;
    Paint highlightPaint;

    int measuredWidth;
    int measuredHeight;
    int bitmapWidth;
    int bitmapHeight;
    float aspectRatio;
    int ledWidth;
    int ledHeight;
    int centerX;
    int centerY;
    float radius;
    float escalaX;
    float escalaY;
    float densidad;


    String msgDebug="";

    private int colorLED;
    private boolean encendido;

    private Context context;

    public LedIndicatorView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;

        // The styled attributes supply the initial colour and on/off state. Their defaults are a
        // red on-colour and off.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.LedIndicatorView, 0, 0);
        try {
            colorLED = typedArray.getColor(R.styleable.LedIndicatorView_ledColor, defaultOnColor);
            encendido = typedArray.getBoolean(R.styleable.LedIndicatorView_ledEncendido, defaultEncendido);
        } finally {
            // Recycling in finally returns the TypedArray even if reading an attribute throws.
            typedArray.recycle();
        }

        initPaints();
    }

    private void initPaints() {
        densidad = getResources().getDisplayMetrics().scaledDensity;

        ledPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ledPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        ledPaint.setColor(colorLED);
        ledPaint.setStrokeWidth(1);

        highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        highlightPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        highlightPaint.setColor(Color.WHITE);
        highlightPaint.setStrokeWidth(1);
        highlightPaint.setAlpha(70);

        // The bitmap is decoded only once. aspectRatio is set only when decoding produced a
        // bitmap.
        if(ledBitmap==null){
            ledBitmap = BitmapFactory.decodeResource(getResources(),
                    R.drawable.led_apagado);
        }
        if(ledBitmap!=null) {
            bitmapWidth = ledBitmap.getWidth();
            bitmapHeight = ledBitmap.getHeight();
            aspectRatio = (float) bitmapWidth / bitmapHeight;
        }

    }

    void computeSizes() {

        // The circle is positioned and sized as fractions of the fitted LED box. For example, a
        // 200-pixel-wide box gives centerX 101 and radius 82 after truncation.
        centerX = (int) (ledWidth * 0.50980395f);
        centerY = (int) (ledHeight * 0.50980395f);
        radius = (int) (ledWidth * 0.41176471f);
    }

    void drawLed(Canvas canvas) {

        if(encendido) {
            ledPaint.setColor(colorLED);
        } else {
            ledPaint.setColor(INACTIVE_COLOR);
        }

        // The highlight oval is 60% by 30% of the diameter, centred horizontally, with its middle
        // half a radius above the circle centre. With radius 40 and centerY 50 it spans 48×24
        // pixels, from y 18 to y 42.
        float diameter = radius * 2;
        float ovalWidth = diameter * 0.6f;
        float ovalHeight = diameter * 0.3f;

        float ovalLeft = centerX   - ovalWidth / 2;
        float ovalTop = centerY - radius/2 - ovalHeight/2;
        float ovalRight = centerX   + ovalWidth / 2;
        float ovalBottom = centerY - radius/2 + ovalHeight/2;

        // The circle is drawn before the oval so the highlight lies on top of it.
        canvas.drawCircle(centerX,centerY,radius,ledPaint);

        RectF ovalRect = new RectF(ovalLeft, ovalTop, ovalRight, ovalBottom);
        canvas.drawOval(ovalRect, highlightPaint);
    }

    void drawBitmap(Canvas canvas) {
        if(canvas!=null) {
            // A null source rect draws the whole bitmap, scaled into the fitted box at the view's
            // top-left.
            canvas.drawBitmap(ledBitmap, null, new Rect(0, 0, ledWidth,
                    ledHeight), null);
        }
    }

    public int getColorLED() {
        return colorLED;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        drawLed(canvas);
        // The bitmap is drawn after the coloured circle, so it covers the circle.
        drawBitmap(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
        // Fit the LED to the available height, shrinking to the width if needed
        ledHeight = measuredHeight;
        // For example, with an aspect ratio of 0.5 and 300×400 available, the LED is 200×400. With
        // only 150×400 available, the width 200 is too wide, so it becomes 150×300.
        ledWidth = (int) (measuredHeight * aspectRatio);
        if (ledWidth > measuredWidth) {
            ledWidth = measuredWidth;
            ledHeight = (int) (measuredWidth / aspectRatio);
        }

        // Both scale values feed only the debug message.
        escalaX = (float) ledWidth / ledBitmap.getWidth() * densidad;
        escalaY = (float) ledHeight / ledBitmap.getHeight() * densidad;

        msgDebug = "escalaX=" + escalaX + " , escalaY=" + escalaY;
        // Must follow the size fitting, because the circle geometry is derived from ledWidth and
        // ledHeight.
        computeSizes();
    }


    public void setColorLED(int colorLED) {
        this.colorLED = colorLED;
        // postInvalidate allows the setter to be called from a non-UI thread.
        postInvalidate();
    }

    public void setEncendido(boolean encendido) {
        this.encendido = encendido;
        postInvalidate();
    }

}
