package com.cyredor.ghostsandspirits;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

import java.text.DecimalFormat;

// View principal del medidor (EMF + indicador digital)
/**
 * Vista principal del medidor EMF. Esta clase se encarga de dibujar y capturar los
 * eventos de Touch
 */

public class GaussMeterView extends View implements TickListener {

	private Context context;

	Paint basePaint;
	Paint paintLevelA, paintLevelB, paintLevelC, activePaint;
	Shader shaderLevelA, shaderLevelB, shaderLevelC;
	float glowRadius;

	// Colores para los LEDs
	public static final int colorGreen = Color.parseColor("#FF66FF66");
	public static final int colorLightGreen = Color.parseColor("#FF99FF99");
	public static final int colorYellow = Color.parseColor("#FFFFFF33");
	public static final int colorOrange = Color.parseColor("#FFFF9933");
	public static final int colorRed = Color.parseColor("#FFFF3333");
	public static final int colorBlue = Color.parseColor("#FF5354FF");
	public static final int colorLightGray = Color.parseColor("#FFCCCCCC");
	public static final int colorDarkGray = Color.parseColor("#FF666666");

	int viewWidth, viewHeight;

	// Delays en milisegundos (ritmo de intermitencia) por nivel
	public static int delayLevel0 = 1000, delayLevel1 = 1500, delayLevel2 = 1000,
			delayLevel3 = 500, delayLevel4 = 250, delayLevel5 = 125;

	private int currentDelay;

	MeterEventListener listener; // Listener de eventos personalizados
	private int nivelMedido; // Nivel, que va de 0 a 5, donde 5 indica el mayor nivel detectado
	private boolean encendido; // Proporciona el estado del medidor

	private static int defaultLevel = 0;

	// Para el indicador digital
	static Typeface digitalTypeface;
	static DecimalFormat meterFormat = new DecimalFormat("000");

	// Densidad del dispositivo
	float scaledDensity;

	// Coordenadas de los ticks
	int tick1Left, tick1Top, tick2Left, tick2Top, tick3Left, tick3Top;
	int tick4Left, tick4Top, tick5Left, tick5Top;

	// Coordenadas del indicador digital
	int indicatorLeft;

	// Coordenadas de los LEDs
	int led1Left, led1Top, led1Right, led1Bottom, led2Left, led2Top, led2Right,
			led2Bottom, led3Left, led3Top, led3Right, led3Bottom, led4Left,
			led4Top, led4Right, led4Bottom;
	int led5Left, led5Top, led5Right, led5Bottom;

	// Coordenadas de la zona táctil del dial
	int dialLeft, dialTop, dialRight, dialBottom;

	// Coordenadas del indicador digital
	int scaleLeft, scaleTop, scaleRight, scaleBottom;

	// Coordenadas de las flechas que indican el sentido
	int leftArrowLeft, leftArrowTop, leftArrowRight, leftArrowBottom;
	int rightArrowLeft, rightArrowTop, rightArrowRight, rightArrowBottom;

	// Posición X,Y del círculo de intermitencia
	int centerX, centerY;
	int tipo;

	// Dimensiones de la imagen original
	int imageWidth, imageHeight; // Dimensiones de la imagen original
	float aspectRatio;
	int measuredWidth, measuredHeight; // Dimensiones en que se quiere mostrar la vista

	// Puntos de contacto activos, indexados por pointer
	private SparseArray touchPoints;

	// Variable de depurado (debug)
	private String debugInfo = "";

	// Indica si ya se agotó el tiempo de la versión de prueba
	boolean triggerVersionProActivated = false; // Valor de no activación

	// Tiempo acumulado de uso (MS) de la versión de prueba
	int accumulatedTime = 0;
	// ms (tiempo que limitará el uso de la prueba)
	long triggerTimeLimit = 12000;

	int metros = 0;        // Valor medido en metros (distancia al objetivo)
	float angulo = 0f;    // Valor del ángulo de la aguja
	// Para el control de la intermitencia
	long lastEventTime, lastBeepTime;
	int activePointerId;

	// Valor por defecto (negro)
	int defaultBlackColor = Color.BLACK;
	// Valor temporal del tiempo de última comprobación
	long lastEventTimeValue = 0;

	int tapCount = 0;

	/**
	 * Attribute index 0 gives the starting level. updateDelay must run after nivelMedido is set so
	 * the blink delay matches it. metros = -1 makes the readout show "-" until a distance is set.
	 */
	public GaussMeterView(Context context, AttributeSet attr) {
		super(context, attr);
		this.context = context;

		// Cargar todos los atributos
		TypedArray a = context.obtainStyledAttributes(attr, R.styleable.GaussMeterView, 0, 0);

		// Columna 0 = Nivel por defecto
		nivelMedido = a.getInt(R.styleable.GaussMeterView_medidorNivel, defaultLevel);

		// Acuerdo con el nivel actual
		updateDelay();

		a.recycle();

		encendido = false;
		metros = -1;

		// Inicializar todos los objetos de pintura
		initPaints();
	}

	// Función de recogida de eventos personalizados
	public void setOnCustomEventListener(MeterEventListener eventListener) {
		listener = eventListener;
	}

	void loadTypeface() {
		digitalTypeface = Typeface.createFromAsset(getContext().getAssets(),
				"fonts/Digital_Dismay.otf");
	}

	public int getNivelMedido() {
		return nivelMedido;
	}

	/**
	 * postInvalidate is used so the level can be set from a non-UI thread such as the tick source.
	 */
	public void setNivelMedido(int nivelMedido) {
		this.nivelMedido = nivelMedido;

		// Setea el delay de acuerdo con el nivel actual
		updateDelay();

		// Actualiza la vista
		postInvalidate();
	}

	/**
	 * Maps level 0..5 to its blink delay in ms. Any level outside 0..5 gets delayLevel0, so a bad
	 * level still blinks at 1000 ms instead of leaving a stale delay.
	 */
	private void updateDelay() {
		// Setea el delay de acuerdo con el nivel actual
		switch (nivelMedido) {
			case 0:
				currentDelay = delayLevel0;
				break;
			case 1:
				currentDelay = delayLevel1;
				break;
			case 2:
				currentDelay = delayLevel2;
				break;
			case 3:
				currentDelay = delayLevel3;
				break;
			case 4:
				currentDelay = delayLevel4;
				break;
			case 5:
				currentDelay = delayLevel5;
				break;
			default:
				currentDelay = delayLevel0;
				break;
		}
	}

	// Crea los objetos de pintura
	private void initPaints() {
		touchPoints = new SparseArray();

		// Color translúcido
		int alphaColor = Color.argb(127, 255, 0, 255);

		final float scaledDensity = getResources().getDisplayMetrics().scaledDensity;

		basePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		basePaint.setStyle(Paint.Style.FILL_AND_STROKE);
		basePaint.setColor(Color.BLUE);
		basePaint.setStrokeWidth(1f);

		paintLevelA = new Paint(Paint.ANTI_ALIAS_FLAG);
		paintLevelB = new Paint(Paint.ANTI_ALIAS_FLAG);
		paintLevelC = new Paint(Paint.ANTI_ALIAS_FLAG);
		paintLevelA.setStyle(Paint.Style.FILL_AND_STROKE);
		paintLevelB.setStyle(Paint.Style.FILL_AND_STROKE);
		paintLevelC.setStyle(Paint.Style.FILL_AND_STROKE);

		// Radio del círculo
		glowRadius = scaledDensity * 11;

		// The digital font is not loaded in the layout editor preview. There the text paint gets a
		// null typeface and the default font is used.
		if (!isInEditMode())
			loadTypeface();

		// Fallback width/height ratio. onMeasure replaces it with the background bitmap's real
		// ratio when that bitmap is available.
		aspectRatio = 0.776699f;
	}

	// Instrucciones de mediciones
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// Obtención de las dimensiones de la vista
		measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
		measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
		viewWidth = measuredWidth;
		viewHeight = measuredHeight;

		// Obtiene la relación de aspecto de la imagen de fondo
		if (MeterBitmaps.getMeterBackground(context, viewWidth, viewHeight) != null) {
			imageWidth = MeterBitmaps.getMeterBackground(context, viewWidth, viewHeight).getWidth();
			imageHeight = MeterBitmaps.getMeterBackground(context, viewWidth, viewHeight).getHeight();
			aspectRatio = (float) imageWidth / imageHeight;
		}

		// Calcula coordenadas
		computeLayout();
	}

	/**
	 * Every coordinate is a fixed fraction of the view size, so the overlay follows the background
	 * at any size. For a 480 px wide view, tick1Left = (int)(480 * 0.225) = 108. The casts
	 * truncate.
	 */
	void computeLayout() {
		scaledDensity = getResources().getDisplayMetrics().scaledDensity;

		tick1Left = (int) (viewWidth * 0.225f);
		tick1Top = (int) (viewHeight * 0.098f);
		tick2Left = (int) (viewWidth * 0.369f);
		tick2Top = (int) (viewHeight * 0.092f);
		tick3Left = (int) (viewWidth * 0.509f);
		tick3Top = (int) (viewHeight * 0.085f);

		tick4Left = (int) (viewWidth * 0.654f);
		tick4Top = (int) (viewHeight * 0.09f);
		tick5Left = (int) (viewWidth * 0.798f);
		tick5Top = (int) (viewHeight * 0.096f);

		indicatorLeft = (int) (viewWidth * 0.103f);

		// The five LED rectangles sit side by side: each right edge uses the same fraction as the
		// next left edge, so they share borders with no gaps.
		led1Left = (int) (viewWidth * 0.09166667f);
		led1Top = (int) (viewHeight * 0.16504854f);
		led1Right = (int) (viewWidth * 0.1625f);
		led1Bottom = (int) (viewHeight * 0.19902913f);

		led2Left = (int) (viewWidth * 0.1625f);
		led2Top = (int) (viewHeight * 0.16504854f);
		led2Right = (int) (viewWidth * 0.23333333f);
		led2Bottom = (int) (viewHeight * 0.19902913f);

		led3Left = (int) (viewWidth * 0.23333333f);
		led3Top = (int) (viewHeight * 0.16504854f);
		led3Right = (int) (viewWidth * 0.30208334f);
		led3Bottom = (int) (viewHeight * 0.19902913f);

		led4Left = (int) (viewWidth * 0.30208334f);
		led4Top = (int) (viewHeight * 0.16504854f);
		led4Right = (int) (viewWidth * 0.36666667f);
		led4Bottom = (int) (viewHeight * 0.19902913f);

		led5Left = (int) (viewWidth * 0.36666667f);
		led5Top = (int) (viewHeight * 0.16504854f);
		led5Right = (int) (viewWidth * 0.4375f);
		led5Bottom = (int) (viewHeight * 0.19902913f);

		dialLeft = (int) (viewWidth * 0.15833333f);
		dialTop = (int) (viewHeight * 0.40938511f);
		dialRight = (int) (viewWidth * 0.38541666f);
		dialBottom = (int) (viewHeight * 0.5825243f);

		scaleLeft = (int) (viewWidth * 0.06666667f);
		scaleTop = (int) (viewHeight * 0.22168285f);
		scaleRight = (int) (viewWidth * 0.40625f);
		scaleBottom = (int) (viewHeight * 0.30744338f);

		leftArrowLeft = (int) (viewWidth * 0.104166664f);
		leftArrowTop = (int) (viewHeight * 0.24433658f);
		leftArrowRight = (int) (viewWidth * 0.15625f);
		leftArrowBottom = (int) (viewHeight * 0.28317153f);

		rightArrowLeft = (int) (viewWidth * 0.31666666f);
		rightArrowTop = (int) (viewHeight * 0.24433658f);
		rightArrowRight = (int) (viewWidth * 0.36875f);
		rightArrowBottom = (int) (viewHeight * 0.28317153f);

		centerX = (int) (viewWidth * 0.40f);
		centerY = (int) (viewHeight * 0.26375404f);

		// The gradients store centerX/centerY when they are built, so they must be rebuilt on
		// every layout. glowRadius comes from initPaints, which therefore has to run before the
		// first layout.
		shaderLevelA = new RadialGradient(centerX, centerY, glowRadius * 1.4f,
				Color.BLACK, Color.TRANSPARENT, Shader.TileMode.CLAMP);
		shaderLevelB = new RadialGradient(centerX, centerY, glowRadius * 1.4f,
				Color.BLUE, Color.TRANSPARENT, Shader.TileMode.CLAMP);
		shaderLevelC = new RadialGradient(centerX, centerY, glowRadius * 1.4f,
				Color.RED, Color.TRANSPARENT, Shader.TileMode.CLAMP);

		paintLevelA.setShader(shaderLevelA);
		paintLevelB.setShader(shaderLevelB);
		paintLevelC.setShader(shaderLevelC);
	}

	// Proceso de dibujado
	@Override
	protected void onDraw(Canvas canvas) {
		// Order matters. drawLeds paints the background bitmap first, and the text, arrows and
		// glow are painted over it.
		drawLeds(canvas);

		drawMeterText(canvas);

		drawArrows(canvas);

		drawCenterLight(canvas);

	} // onDraw

	// Dibuja el fondo y el LED brillante de acuerdo con el nivel medido
	void drawLeds(Canvas canvas) {
		// Dibuja la imagen de fondo del medidor
		if (MeterBitmaps.getMeterBackground(context, measuredWidth, measuredHeight) != null)
			canvas.drawBitmap(MeterBitmaps.getMeterBackground(context, measuredWidth, measuredHeight), null,
					new Rect(0, 0, measuredWidth, measuredHeight), null);

		// Sólo si el medidor está encendido
		if (encendido == true) {

			// Dibujar los LEDs de acuerdo al nivel:

			switch (nivelMedido) {
				case 1:
					// Verde

					drawGlowRect(canvas, led1Left, led1Top, led1Right, led1Bottom,
							colorGreen);
					break;

				case 2:
					// Verde Claro
					drawGlowRect(canvas, led2Left, led2Top, led2Right, led2Bottom,
							colorLightGreen);
					break;

				case 3:
					// Amarillo
					drawGlowRect(canvas, led3Left, led3Top, led3Right, led3Bottom,
							colorYellow);
					break;

				case 4:
					// Naranja
					drawGlowRect(canvas, led4Left, led4Top, led4Right, led4Bottom,
							colorOrange);
					break;

				case 5:
					// Rojo
					drawGlowRect(canvas, led5Left, led5Top, led5Right, led5Bottom,
							colorRed);

					break;

			} // Switch
		}
	}// drawLeds

	/**
	 * The radial gradient is centred in the rectangle with a radius of half its width. It runs
	 * white at the centre to the LED colour at the edge, and CLAMP fills the corners beyond that
	 * radius with the solid colour.
	 */
	void drawGlowRect(Canvas canvas, int left, int top, int right, int bottom, int color) {
		Paint paint = new Paint();
		// Degradado radial de blanco al color indicado
		RadialGradient radialGradient = new RadialGradient(((float) right - left) / 2f + left,
				((float) bottom - top) / 2f + top, ((float) right - left) / 2f, Color.WHITE, color, Shader.TileMode.CLAMP);

		paint.setShader(radialGradient);
		canvas.drawRect(left, top, right, bottom, paint);

	} // drawGlowRect

	// Dibuja el texto del medidor de acuerdo con el nivel actual
	void drawMeterText(Canvas canvas) {
		Paint paint = new Paint();
		LinearGradient linearGradient = new LinearGradient(((float) scaleRight - scaleLeft) / 2f + scaleLeft,
				scaleTop, ((float) scaleRight - scaleLeft) / 2f + scaleLeft, scaleBottom, colorDarkGray, colorLightGray, Shader.TileMode.CLAMP);

		paint.setShader(linearGradient);

		// Dibuja los valores del medidor de acuerdo con el estado del mismo
		if (encendido == true) {
			Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			textPaint.setColor(Color.RED);
			textPaint.setStrokeWidth(1f);
			textPaint.setTypeface(digitalTypeface);
			textPaint.setStyle(Paint.Style.FILL_AND_STROKE);

			// Tamaño de letra escalado por la densidad
			textPaint.setTextSize(30 * scaledDensity);
			textPaint.setTextAlign(Paint.Align.CENTER);


			// Cálculo centro texto
			float textX = ((float) scaleRight - scaleLeft) / 2f + scaleLeft;
			float textY = (((float) scaleBottom - scaleTop) / 2f + scaleTop);

			Rect textBounds = new Rect();

			// Obtener el texto que va a mostrarse
			String textoMostrar;

			// El valor 0 corresponde a nivel nulo (todo apagado)
			if (metros >= 0 && nivelMedido != 0) {
				// Zero-padded to three digits, so 7 metres shows as "007".
				textoMostrar = meterFormat.format(metros);
			}
			else
					textoMostrar = "-";

			// Calculamos el alto del texto ajustado
			textPaint.getTextBounds(textoMostrar, 0, textoMostrar.length(), textBounds);

			// drawText takes a baseline, so adding half the text height centres the glyphs
			// vertically. A 40 px tall text centred at y = 100 gets its baseline at 120.
			canvas.drawText(textoMostrar, textX, textY + (textBounds.bottom - textBounds.top) / 2, textPaint);
		}
	} // drawMeterText

	// Dibuja las flechas de acuerdo con el nivel actual
	void drawArrows(Canvas canvas) {
		// Comprobar que coincide el nivel y el estado
		if (encendido == true)
		{
			// Comprobar que el nivel es mayor que cero
			if (nivelMedido > 0)
			{
				// Comprobar que el ángulo supera los 10 grados
				if (Math.abs(angulo) > 10f)
				{
					// Si angulo positivo: dibujar flecha derecha
					if (angulo > 0)
						if (MeterBitmaps.getRightArrow(context) != null)
							canvas.drawBitmap(MeterBitmaps.getRightArrow(context), null, new Rect(rightArrowLeft,
									rightArrowTop, rightArrowRight, rightArrowBottom),
									null);
					// Si angulo negativo: dibujar flecha izquierda
					if (angulo < 0)
						if (MeterBitmaps.getLeftArrow(context) != null)
							canvas.drawBitmap(MeterBitmaps.getLeftArrow(context), null, new Rect(leftArrowLeft,
									leftArrowTop, leftArrowRight, leftArrowBottom), null);
				} // Si ángulo mayor o menor que 10
			} // Nivel mayor que cero
		} // Encendido
	} // drawArrows

	void drawCenterLight(Canvas canvas) {

		// Dibujar el círculo de intermitencia al centro SOLO si está encendido y si el nivel es mayor que 0 (COLOR ACTIVO)
		if (encendido == true)
		{
			if (nivelMedido > 0)
			{
				// Any tipo that is not BLUE or RED falls back to the black glow.
				activePaint = paintLevelA;
				if (tipo == SignalType.BLACK)
					activePaint = paintLevelA;
				if (tipo == SignalType.BLUE)
					activePaint = paintLevelB;
				if (tipo == SignalType.RED)
					activePaint = paintLevelC;
				canvas.drawCircle(centerX, centerY, glowRadius, activePaint);
			} // Nivel mayor que cero
		} // Encendido
	} // Color activo

	// Método que controla los eventos táctiles
	@Override
	public boolean onTouchEvent(MotionEvent e) {
		// Obtener el índice de las acciones y el pointer asociado

		int pointerIndex = e.getActionIndex();
		int pointerId = e.getPointerId(pointerIndex);

		// Obtener la información del evento
		int maskedAction = e.getActionMasked();

		switch (maskedAction) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN: {
				// Only the first finger down is tracked. Later fingers never enter touchPoints, so
				// they cannot power the meter on or off.
				if (touchPoints.size() == 0) { //Nuevo Pointer
					//Guarda objetos del punto de contacto activo
					activePointerId = pointerId;
					PointF f = new PointF();
					f.x = e.getX(pointerIndex);
					f.y = e.getY(pointerIndex);
					touchPoints.put(pointerId, f);

					// The meter powers on only when the touch starts inside the dial.
					if (isPointInDial(f.x, f.y))
						powerOn();
				}
				// Continúa actualizando los pointers como en un movimiento
			}
			case MotionEvent.ACTION_MOVE: {
				// Procesa todos los pointers, no sólo el primer evento
				for (int size = e.getPointerCount(), i = 0; i < size; i++) {
					PointF point = (PointF) touchPoints.get(e.getPointerId(i));

					if (point != null) {
						point.x = e.getX(i);
						point.y = e.getY(i);

						// Si este punto toca fuera del cuadrante, entonces el medidor debe apagarse
						if (encendido == true && !isPointInDial(point.x, point.y))
							powerOff();
					}
				}
				break;
			}
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
			case MotionEvent.ACTION_CANCEL: {
				// Lifting a finger other than the tracked one is ignored. Lifting, or a cancel of,
				// the tracked finger ends the gesture and powers off.
				if (pointerId == activePointerId) {
					touchPoints.remove(pointerId);

					// Si el usuario soltó el botón, apagamos
					if (encendido == true)
						powerOff();
				}
				break;
			}

			default:
				// No hay necesidad de comparar mas acciones...
		} // Switch

		// Redibujamos la vista
		invalidate();

		// Always consumes the event, so the view keeps getting the move and up events of the
		// gesture.
		return true;
	} // Fin onTouchEvent

	private boolean isPointInDial(float x, float y) {
		// Inclusive bounds: a touch exactly on the dial edge counts as inside.
		if (x >= dialLeft && x <= dialRight &&
						y >= dialTop && y <= dialBottom)
			return true;

		return false;
	} // Dentro del dial dígital

	// Getters y Setters

	public int getMetros() {
		return metros;
	}

	/**
	 * Does not redraw by itself. The new value shows on the next invalidate, which touch events
	 * and setNivelMedido trigger.
	 */
	public void setMetros(int metros) {
		this.metros = metros;
	}

	public float getAngulo() {
		return angulo;
	}

	public void setAngulo(float angulo) {
		this.angulo = angulo;
	}

	public int getTipo() {
		return tipo;
	}

	public void setTipo(int tipo) {
		this.tipo = tipo;
	}

	private void vibrate2() {
		Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		v.vibrate(30); //milliseconds
	}

	public boolean getEncendido() {
		return encendido;
	}

	public void setEncendido(boolean encendido) {
		this.encendido = encendido;
	}

	/**
	 * In the trial, once the limit is reached the meter stays off. Only onTrialExpired runs then:
	 * no listener call, vibration or redraw.
	 */
	private void powerOn() {
		tapCount = 0;

		// En la versión de prueba sólo se enciende si no se ha agotado el tiempo
		if (MainFragmentActivity.isTrialVersion()) {
			if (triggerVersionProActivated == false)
				encendido = true;
			else
				// Si ya se agotó el tiempo de prueba, mantener apagado el medidor
				encendido = false;
		} else // Versión completa
			encendido = true;

		// Comprobar si ya se agotó el tiempo de prueba
		if (MainFragmentActivity.isTrialVersion() && triggerVersionProActivated == true)
			MainFragmentActivity.onTrialExpired(context);
		else {
		// Comunicar cambio de estado a timer
		if (listener != null)
			listener.onPowerStateChanged();
// Debug
		debugInfo = "encendido=" + encendido;

		vibrate2();
		postInvalidate();
	}
	}

	/**
	 * The listener is notified and the device vibrates even if the meter was already off.
	 */
	private void powerOff() {
		// Pone el encendido a falso
		encendido = false;
// Debug
		debugInfo = "encendido=" + encendido;

		// Comunica cambio de estado a timer
		if (listener != null)
			listener.onPowerStateChanged();

		vibrate2();
		postInvalidate();
	}

	/**
	 * Each tick adds a fixed 20 ms, whatever tickTime says. The 12000 ms limit is therefore
	 * reached after 600 ticks with the meter on.
	 */
	@Override
	public void onTick(long tickTime) {
		// En la versión de prueba suma el intervalo al tiempo acumulado mientras está encendido
		if (MainFragmentActivity.isTrialVersion() && encendido == true) {
			// Añadir el intervalo de tiempo al tiempo acumulado en milisegundos
			accumulatedTime = accumulatedTime + 20;
			// Comprobar si ha alcanzado el tiempo límite
			if (accumulatedTime >= triggerTimeLimit) {
				// Marcar la prueba como agotada
				triggerVersionProActivated = true;
				// Apagar medidor
				encendido = false;

				// powerOff runs even though encendido was just cleared, so the listener still
				// hears the state change. The early return skips the beep for this tick.
				powerOff();
				return;
			}
		}
		debugInfo = "triggerVersionPROTiempoAcumuladoMsg=" + accumulatedTime + ", triggerVersionPROActivado=" + triggerVersionProActivated;

		// Lanzar el evento de intermitencia
		if (encendido == true && nivelMedido > 0) {
			// Último evento
			lastEventTimeValue = System.currentTimeMillis();
			// Comprueba si pasó el tiempo necesario
			if (lastEventTimeValue - lastBeepTime >= currentDelay) {
				// Actualiza el tiempo último evento
				lastBeepTime = lastEventTimeValue;

				if (listener != null)
					listener.onBeep();
			}
		} // Tiempo

	}
}
