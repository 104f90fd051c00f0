/*
 * Draws an animated polygraph gauge: a scrolling paper strip, a trace of recent needle readings, a
 * background image, a power light, a lamp and a swinging needle. onMeasure reads the scaled
 * background bitmap's size and derives the scale factors, then calls computeLayout. computeLayout
 * turns fractions of the view size into positions and creates the sample buffer once. While
 * powered, onTick acts only on every factor-th tick: it advances the paper, picks a needle angle
 * inside the band for measuredLevel, flips direction, converts the angle to a horizontal
 * elongation and pushes it into samples before requesting a redraw. A touch inside the enlarged
 * button circle toggles power and notifies the listener.
 */
package com.cyredor.ghostsandspirits.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

import app.util.BitmapCache;
import app.util.TickThread;
import tick.TickListener;

import java.util.Random;

public class PoligrafoView extends View implements TickListener {

	// Colores
	public static final int accentColor = Color.parseColor("#FF1E185F");

	// Atributos
	Paint redPaint, bluePaint, accentPaint;

	// Resolución de la bitmap
	int bitmapWidth, bitmapHeight;
	float aspectRatio;
	/**
	 * Scaled density. onMeasure multiplies it into scaleX/scaleY and the drawing code divides by
	 * it again, so size * scale / density works out to size * layoutSize / bitmapSize.
	 */
	float density;

	int layoutWidth, layoutHeight;
	// medidas
	int rectLeft, rectTop, rectRight, rectBottom;
	/**
	 * One tenth of this is both how far the paper moves per sample and the vertical gap between
	 * trace points. That keeps the trace in step with the paper.
	 */
	int tapeSpacing;// separacion de la cinta de papel al medir
	int needleX, needleY;
	int buttonX, buttonY, buttonRadius;
	int lampX, lampY, lampRadius;
	int measuredWidth, measuredHeight;

	// controladores de estado
	float scaleX, scaleY;
	/**
	 * Gates sampling in onTick and chooses the light bitmap and the lamp circle.
	 */
	private boolean powered; // estado encendido/apagado

	private String statusText = "";
	/**
	 * Es el offset de la imagen del papel.
	 */
	private float paperOffset = 0;
	/** El angulo de la aguja en grados. */
	private float needleAngle = 0;
	/**
	 * Always +1 or -1. It is flipped after each sample, so consecutive readings fall on opposite
	 * sides of rest.
	 */
	private int direction = 1; // direccion de la aguja
	/**
	 * Levels 0 to 4 select fixed bands. Any other value, negative ones included, falls into the
	 * widest band of 8 to 50 degrees.
	 */
	private int measuredLevel;
	/**
	 * Maps pointer id to PointF. Only one pointer is recorded at a time, because a new down is
	 * ignored while the map is non-empty.
	 */
	private SparseArray touchPoints;
	private Context context;
	/**
	 * Valor elongacion con respecto al punto de reposo(angulo=0) que tiene
	 * marcada la aguja
	 */
	private float elongation;

	/** Para la secuencia */
	SampleBuffer samples;

	public interface OnCustomEventListener {
		public void onEvent();
	}

	OnCustomEventListener listener;

	Random random;

	/**
	 * Id of the recorded pointer. Only its up event removes the entry from touchPoints.
	 */
	int activePointerId;

	public PoligrafoView(Context context, AttributeSet attrs) {

		super(context, attrs);

		this.context = context;
		random = new Random();

		frameCounter = 0;

		// La parte de la gráfica empieza en OFF
		this.powered = false;

		initPaints();

	}

	/**
	 * Degrees to radians, e.g. 90 gives PI/2.
	 */
	public static float toRadians(float angle) {
		return (float) (Math.PI * (angle / 180.0f));
	}

	private void powerOff() {
		this.powered = false;
		statusText = "encendido=" + powered;
		vibrate(15);
		invalidate();
	}

	/**
	 * Hit test against a circle three times buttonRadius, comparing squared distances so no square
	 * root is needed; points on the edge count. Example: buttonRadius 10 gives hit radius 30; a
	 * touch 20 px right and 20 px down gives 400 + 400 = 800 <= 900, so it is inside.
	 */
	private boolean isInsideButton(float mX, float mY) {
		float hitRadius = buttonRadius * 3;
		double acc = 0;
		acc += Math.pow(mX - buttonX, 2);
		acc += Math.pow(mY - buttonY, 2);
		acc -= Math.pow(hitRadius, 2);
		if (acc <= 0) {
			return true;
		} else {
			return false;
		}
	}

	private void powerOn() {
		this.powered = true;
			statusText = "encendido=" + powered;
			vibrate(15);
			invalidate();
	}

	private void initPaints() {

		touchPoints = new SparseArray<>();

		int color = Color.argb(127, 255, 0, 255);

		// Tamaños de letra

		density = getResources().getDisplayMetrics().scaledDensity;

		bluePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		bluePaint.setStyle(Style.FILL_AND_STROKE);
		bluePaint.setColor(Color.BLUE);
		bluePaint.setStrokeWidth(1);

		redPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		redPaint.setStyle(Style.FILL_AND_STROKE);
		redPaint.setColor(Color.RED);
		redPaint.setStrokeWidth(1);

		// transparencia ...
		redPaint.setAlpha(120);

		accentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		accentPaint.setStyle(Style.FILL_AND_STROKE);
		accentPaint.setColor(accentColor);
		accentPaint.setStrokeWidth(2 * density);
		accentPaint.setAlpha(120);

	}

	// ACCIONES
	private void vibrate(int milis) {
		Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		v.vibrate(milis);
	}

	/**
	 * Sets needleAngle to a random value between the band's low and high degrees for
	 * measuredLevel, signed by direction. Example: level 3, direction -1, nextFloat 0.5 gives -(2
	 * + 0.5 * 18) = -11 degrees.
	 */
	void pickNeedleTarget() {
		float elong1;
		float elong2;

		// elongaciones en grados del disparo de la aguja
		if (measuredLevel == 0) {
			elong1 = 0;
			elong2 = 0;
		} else if (measuredLevel == 1) {
			elong1 = 0;
			elong2 = 2;
		} else if (measuredLevel == 2) {
			elong1 = 0;
			elong2 = 8;
		} else if (measuredLevel == 3) {
			elong1 = 2;
			elong2 = 20;
		} else if (measuredLevel == 4) {
			elong1 = 4;
			elong2 = 30;
		} else {
			elong1 = 8;
			elong2 = 50;
		}
		needleAngle = direction * (elong1 + random.nextFloat() * (elong2 - elong1));
	}

	long frameCounter;

	@Override
	public void onTick(long elapsedTime) {
		// Counts every tick, powered or not, so the sampling phase keeps running while off.
		frameCounter++;

		// Number of ticks between samples, taken from TickThread for 150. Work happens only when
		// frameCounter is a multiple of it.
		int factor = TickThread.ceilIntervals(150);

		// Aguja medidora de elongaciones
		if (frameCounter % factor == 0)
			if (powered) {
				// offset de papel
				paperOffset = (paperOffset + tapeSpacing / 10.0f) % tapeSpacing;

				// aguja
				pickNeedleTarget();
				// Flipped after picking, so the next pick swings to the other side.
				direction = direction * -1;

				// Muestreo
				// resolucion de la muestra 1/10 anchura tira, siendo la anchura d tira un
				// referente de velocidad
				elongation = elongationFromAngle(needleAngle);
				// Needs samples to exist, which only computeLayout (via onMeasure) guarantees.
				samples.push(elongation);
				statusText = "elongacion=" + elongation;

				// postInvalidate rather than invalidate, because it may be called from a non-UI
				// thread.
				postInvalidate();
			}

	}

	/**
	 * metodo auxiliar
	 *
	 * @param x,y coordenadas canvas
	 */
	void drawLight(Canvas c, int x, int y) {

		// Centers the on or off bitmap at (x, y), sized by bitmap dimensions * scale / density. A
		// null bitmap draws nothing.
		if (powered) {
			if (BitmapCache.getLightOnBitmap(context) != null) {
				c.drawBitmap(BitmapCache.getLightOnBitmap(context), null,
						new Rect(x - (int) (BitmapCache.getLightOnBitmap(context).getWidth() * scaleX / density / 2),
								y - (int) (BitmapCache.getLightOnBitmap(context).getHeight() * scaleY / density / 2),
								x + (int) (BitmapCache.getLightOnBitmap(context).getWidth() * scaleX / density / 2),
								y + (int) (BitmapCache.getLightOnBitmap(context).getHeight() * scaleY / density / 2)),
						null);
			}

		} else {
			if (BitmapCache.getLightOffBitmap(context) != null)
				c.drawBitmap(BitmapCache.getLightOffBitmap(context), null,
						new Rect(x - (int) (BitmapCache.getLightOffBitmap(context).getWidth() * scaleX / density / 2),
								y - (int) (BitmapCache.getLightOffBitmap(context).getHeight() * scaleY / density / 2),
								x + (int) (BitmapCache.getLightOffBitmap(context).getWidth() * scaleX / density / 2),
								y + (int) (BitmapCache.getLightOffBitmap(context).getHeight() * scaleY / density / 2)),
						null);
		}

	}

	/**
	 * Translucent red circle, shown only while powered.
	 */
	void drawLamp(Canvas c) {
		if (powered) {
			c.drawCircle(lampX, lampY, lampRadius, redPaint);
		}

	}

	/**
	 * metodo auxiliar
	 *
	 * @param c
	 */
	void drawPaper(Canvas c) {
		// The translate by paperOffset shifts the paper down inside save/restore so later drawing
		// is not offset. With tapeSpacing 50, the offset steps 5 px per sample and wraps from 50
		// back to 0.
		c.save();
		c.translate(0.0f, paperOffset);
		if (BitmapCache.getPaperBitmap(context) != null) {
			c.drawBitmap(BitmapCache.getPaperBitmap(context), null, new Rect(
					// borde arriba
					rectLeft, rectTop,
					// borde abajo
					rectRight, rectBottom), null);
		}
		c.restore();
	}

	/**
	 * metodo auxiliar
	 *
	 * @param c
	 */
	void drawBackground(Canvas c) {
		if (c == null) {
			return;
		}
		// Stretched to the measured size. onDraw paints it after the paper and trace, so it covers
		// them wherever it is opaque.
		if (BitmapCache.getScaledPoligrafoBitmap(context, measuredWidth, measuredHeight) != null)
			c.drawBitmap(BitmapCache.getScaledPoligrafoBitmap(context, measuredWidth, measuredHeight), null,
					new Rect(0, 0, measuredWidth, measuredHeight), null);
	}

	/**
	 * metodo auxiliar
	 *
	 * @param c
	 * @param needleAngle
	 */
	void drawNeedle(Canvas c, float needleAngle) {

		// Rotates about the pivot (needleX, needleY). The bitmap is centered horizontally,
		// reaching a short way above the pivot and further below it.
		c.save();

		// traslado
		c.translate(needleX, needleY);

		// rotacion
		c.rotate(needleAngle);

		// dibujamos bitmap
		if (BitmapCache.getNeedleBitmap(context) != null)
			c.drawBitmap(BitmapCache.getNeedleBitmap(context), null,
					// region donde se situa la aguja
					new Rect(0 - (int) (BitmapCache.getNeedleBitmap(context).getWidth() * scaleX / density / 2),
							0 - (int) (bitmapHeight * 0.05016181229773462f * scaleY / density),
							(int) (BitmapCache.getNeedleBitmap(context).getWidth() * scaleX / density / 2),
							(int) (bitmapHeight * 0.1812297734627832f * scaleY / density)),
					null);

		c.restore();
	}

	/**
	 *
	 * @param angle angulo de la aguja en grados
	 * @return la elongacion en px
	 */
	public float elongationFromAngle(float angle) {

		// Muestreo
		// resolucion de la muestra 1/10 anchura tira, siendo la anchura d tira un
		// referente de velocidad
		double value = (-1) * (0.18122977018356323 * Math.sin(toRadians(angle)));
		// Scales the unit result by bitmapHeight * scaleY / density, the same length the needle
		// rect uses below its pivot. The result is therefore the x offset of the needle's lower
		// end after rotation: a positive angle gives a leftward, negative value. Example: 30
		// degrees with layoutHeight 1000 gives about -0.0906 * 1000 = -90.6 px.
		value *= bitmapHeight;
		value *= scaleY;
		value /= density;
		return (float) value;
	}

	/**
	 * metodo auxiliar
	 */
	void drawTrace(Canvas c) {
		// dibujo de rastro
		int x = needleX;
		// Trace starts horizontally at the pivot and vertically a fixed fraction of the height
		// below it.
		int y = (int) (needleY + 0.14498381877022655f * bitmapHeight * scaleY / density);
		// The snapshot is newest first, so index 0 sits at the top and older samples step down by
		// tapeSpacing/10, like the advancing paper. Slots not yet filled hold 0 and sit at
		// needleX.
		float[] values = samples.snapshot();
		// Draws length - 1 segments joining each sample to the next older one.
		for (int i = 0; i < values.length - 1; i++) {
			c.drawLine((int) (x + values[i]), (int) (y + (i * tapeSpacing / 10.0f)), (int) (x + values[i + 1]),
					(int) (y + (i + 1) * tapeSpacing / 10.0f), accentPaint);
		}
	}

	/**
	 * Order matters: paper and trace first, then the background over them, then the light, lamp
	 * and needle on top.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		drawPaper(canvas);
		drawTrace(canvas);
		drawBackground(canvas);
		drawLight(canvas, buttonX, buttonY);
		drawLamp(canvas);
		drawNeedle(canvas, needleAngle);
	}

	void computeLayout() {

		// Positions are fixed fractions of the layout size. rectBottom exceeds the height so the
		// translated paper still reaches the bottom.
		rectLeft = (int) (layoutWidth * 0.009302325581395349f);
		rectTop = (int) (layoutHeight * 0.11812297734627832f);
		rectRight = (int) (layoutWidth * 0.8162790697674419f);
		rectBottom = (int) (layoutHeight * 1.0355987055016182f);
		// Depends on scaleY and density, so it must run after onMeasure sets them.
		tapeSpacing = (int) (((bitmapHeight * 0.10032362459546926f) * scaleY) / density);

		// posicion de la aguja
		needleX = (int) (layoutWidth * 0.458139534883721f);
		needleY = (int) (layoutHeight * 0.21035598705501618f);

		buttonX = (int) (layoutWidth * 0.7023255813953489f);
		buttonY = (int) (layoutHeight * 0.14724919093851133f);
		buttonRadius = (int) (this.layoutWidth * 0.093023255813953487f);

		lampX = (int) (layoutWidth * 0.602325581395349f);
		lampY = (int) (layoutHeight * 0.09061488673139158f);
		lampRadius = (int) (layoutWidth * (0.041860465116279066f));

		// Sample count is paper height divided by the per-sample step. Example: rectTop 118,
		// rectBottom 1035, tapeSpacing 50 gives 917 / 5 = 183. A tapeSpacing of 0 gives Infinity,
		// which the int cast and the cap turn into 1000.
		int numSamples = (int) ((rectBottom - rectTop) / (tapeSpacing / 10.0f));
		numSamples = Math.min(numSamples, 1000);

		statusText = "Nº muestras=" + numSamples;

		// Created only on the first layout. Later remeasures keep the original length even if
		// numSamples changes.
		if (samples == null) {
			samples = new SampleBuffer(numSamples);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Uses the spec sizes directly as the layout size, whatever the spec mode.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		statusText = "onMeasure";
		Log.d("PoligrafoView", "onMeasure");

		measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
		measuredHeight = MeasureSpec.getSize(heightMeasureSpec);

		layoutWidth = measuredWidth;
		layoutHeight = measuredHeight;

		// The bitmap is fetched for the current size. Its dimensions drive bitmapHeight, which
		// most derived sizes use.
		if (BitmapCache.getScaledPoligrafoBitmap(context, layoutWidth, layoutHeight) != null) {
			bitmapWidth = BitmapCache.getScaledPoligrafoBitmap(context, layoutWidth, layoutHeight).getWidth();
			bitmapHeight = BitmapCache.getScaledPoligrafoBitmap(context, layoutWidth, layoutHeight).getHeight();
			aspectRatio = bitmapWidth / (float) bitmapHeight;
		}

		// comprobaciones para modo edicion
		if (isInEditMode() || BitmapCache.getScaledPoligrafoBitmap(context, layoutWidth, layoutHeight) == null) {
			// In the layout editor or without a bitmap, scale falls back to 1.
			scaleX = 1.0f;
			scaleY = 1.0f;
		} else {
			// Example: layout 1080 wide, bitmap 360, density 3 gives scaleX 9, so width * scaleX /
			// density = 3 * width.
			scaleX = layoutWidth / (float) BitmapCache.getScaledPoligrafoBitmap(context, layoutWidth, layoutHeight).getWidth()
					* density;
			scaleY = layoutHeight / (float) BitmapCache.getScaledPoligrafoBitmap(context, layoutWidth, layoutHeight).getHeight()
					* density;
		}
			statusText = "escalaX=" + scaleX + " , escalaY=" + scaleY;

		// Must follow the scale computation, since tapeSpacing and the sample count depend on it.
		computeLayout();
	}

	/**
	 * Toggles power on the first touch that lands in the button. Every event is consumed.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// keep track of multiple touches
		final int mPointerIndex = event.getActionIndex();
		final int mPointerId = event.getPointerId(mPointerIndex);
		final int mAction = event.getActionMasked();

		switch (mAction) {
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_DOWN: {

			// Implementar eventos
			if (touchPoints.size() == 0) {

				// Only one event at the time
				activePointerId = mPointerId;

				PointF point = new PointF();
				point.x = event.getX(mPointerIndex);
				point.y = event.getY(mPointerIndex);
				touchPoints.put(mPointerId, point);

				// Either branch notifies the listener after changing state, so the listener can
				// read isPowered.
				if (isInsideButton(point.x, point.y)) {

					if (!powered) {

						powerOn();
						if (listener != null) {
							listener.onEvent();
						}

					} else {

						powerOff();
						if (listener != null) {
							listener.onEvent();
						}

					}

				}

			}
			break;

		}

		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL: {
			// A secondary pointer going up leaves the recorded one in place.
			if (mPointerId == activePointerId) {
				touchPoints.remove(mPointerId);
			}
			invalidate();
			return true;
		}

		case MotionEvent.ACTION_MOVE: {
			break;
		}

		// Other actions are consumed without tracking.
		default: {
			invalidate();
			return true;
		}

		}

		// Refreshes coordinates of whichever pointers are recorded.
		final int size = event.getPointerCount();

		for (int i = 0; i < size; i++) {
			PointF point = (PointF) touchPoints.get(event.getPointerId(i));
			if (point != null) {
				point.x = event.getX(i);
				point.y = event.getY(i);
			}
		}

		invalidate();
		return true;
	}

	public boolean isPowered() {
		return powered;
	}

	public void handleDestroy() {
		this.statusText = "onDestroy";
		Log.d("PoligrafoView", "onDestroy");
	}

	public void handlePause() {
		this.statusText = "onPause";
		Log.d("PoligrafoView", "onPause");
	}

	public void handleResume() {
		this.statusText = "onResume";
		Log.d("PoligrafoView", "onResume");
	}

	/**
	 * While powered, onTick overwrites this at the next sample.
	 */
	public void setAnguloAguja(float angulo) {
		this.needleAngle = angulo;
		invalidate();
	}

	// utilidades
	public void setEncendido(boolean b) {
		// Unlike powerOn/powerOff, this gives no vibration, status text or redraw.
		this.powered = b;
	}

	/**
	 * Used from the next pickNeedleTarget call.
	 */
	public void setNivelMedido(int i) {
		this.measuredLevel = i;
	}

	public void setOffsetPapel(float offset) {
		this.paperOffset = offset;
		invalidate();
	}

	public void setOnCustomEventListener(OnCustomEventListener eventListener) {
		this.listener = eventListener;
	}

	public float getOffsetPapel() {
		return paperOffset;
	}

	public float getAnguloAguja() {
		return needleAngle;
	}

	public int getNivelMedido() {
		return measuredLevel;
	}
}
