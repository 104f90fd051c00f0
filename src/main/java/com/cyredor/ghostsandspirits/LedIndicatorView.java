package com.cyredor.ghostsandspirits;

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

/**
 * Clase que pinta un LED simple
 */
public class LedIndicatorView extends View  {
	private Context context;
	private int colorLED;
	private boolean encendido;

	public static final int colorOff = Color.parseColor("#FFADADAD");

	// Imagen para el interior del LED (transparente)
	static Bitmap ledBitmap = null;

	// Coordenadas del centro de la vista
	int centerX, centerY;

	float ledRadius;

	// Dimensiones reales de la imagen
	int bitmapWidth,bitmapHeight;

	//Relación aspecto de la imagen
	float aspectRatio;
	
	// Densidad del dispositivo
	float scaledDensity;
	
	// Escala del LED respecto a la imagen original
	float scaleX, scaleY;  

	// Medidas originales de la vista en pixeles
	int measuredWidth, measuredHeight;

	// Ancho y alto del LED
	int drawWidth, drawHeight;

	Paint onPaint, highlightPaint;

	// Comprobación en tiempo de ejecución
	String debugInfo = "";
	private int defaultColor = Color.parseColor("#FFE62525");
	private boolean defaultOn = false;
    
	/**
	 * Attribute index 0 gives the LED colour and index 1 the initial on-state.
	 */
	public LedIndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

		//Leer atributos del Xml
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LedIndicatorView, 0, 0);
		colorLED = a.getColor(R.styleable.LedIndicatorView_ledColor, defaultColor);
		encendido = a.getBoolean(R.styleable.LedIndicatorView_ledEncendido, defaultOn);
		
		a.recycle();

		// Inicializaciones
		initPaints();
	}

	public int getColorLED() {
		return colorLED;
	}

	public void setColorLED(int colorLED) {
		this.colorLED = colorLED;
		postInvalidate();
	}

	public void setEncendido(boolean encendido){
		this.encendido = encendido;
		postInvalidate();
	}

	private void initPaints(){
        scaledDensity = getResources().getDisplayMetrics().scaledDensity;

        // Objeto de pintura dentro del led
		onPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		onPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		onPaint.setColor(colorLED);
		onPaint.setStrokeWidth(1f);

		//Objeto de pintura elipse semitransparente del led encendido
		highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		highlightPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		highlightPaint.setColor(Color.WHITE);
		highlightPaint.setStrokeWidth(1f);
		highlightPaint.setAlpha(70);

		// Carga la imagen del recurso en caso de que no se haya cargado
		if (ledBitmap == null)
			ledBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.led_indicator);
// Obtiene las dimensiones de la imagen original
		if (ledBitmap != null) {
			bitmapWidth = ledBitmap.getWidth();
			bitmapHeight = ledBitmap.getHeight();
			
			// Relación de aspecto
			aspectRatio = ledBitmap.getWidth() / (float) ledBitmap.getHeight();
		}
	}


	// Instrucciones de mediciones
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// Guarda las medidas tal cual vienen
		measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
		measuredHeight = MeasureSpec.getSize(heightMeasureSpec);

		// Fits the bitmap's ratio inside the given size. Height 100 with ratio 0.5 gives width 50.
		// If that width is wider than the view, width is clamped and height is derived from it
		// instead.
		drawHeight = measuredHeight;
		drawWidth = (int) (drawHeight * aspectRatio);
		if(drawWidth > measuredWidth) {
			drawWidth = measuredWidth;
			drawHeight = (int) (drawWidth / aspectRatio);
		}
	    
	    // Escalas
	    scaleX = drawWidth / (float) ledBitmap.getWidth() * scaledDensity;
	    scaleY = drawHeight / (float) ledBitmap.getHeight() * scaledDensity;
		
		debugInfo = "escalaX="+scaleX + " , escalaY="+scaleY;

		computeGeometry();
	}
	
	/**
	 * Geometry is relative to the drawn size, not the view size. For drawWidth = drawHeight = 255,
	 * the centre is (130, 130) and the radius is 105. The int cast truncates the radius.
	 */
	void computeGeometry() {

		// Obtiene las coordenadas del centro
		centerX = (int) (drawWidth * (130 / 255f));
		centerY = (int) (drawHeight * (130 / 255f));

		// Calcula el radio del led
		ledRadius = (int) (drawWidth * (105 / 255f));

	}
	@Override
	protected void onDraw (Canvas canvas) {
		// The light is drawn first so the LED bitmap sits above the coloured circle.
		drawLight(canvas);
		drawBody(canvas);
	}

	void drawBody(Canvas canvas){
		if(canvas != null) {
			canvas.drawBitmap(ledBitmap, null,
					new Rect(0, 0, drawWidth, drawHeight), null);
	}
	}
	void drawLight(Canvas canvas){
		if(encendido){
			// The colour is set on every draw, so setColorLED and setEncendido take effect without
			// rebuilding the paint.
			onPaint.setColor(colorLED);
		}
		else
			onPaint.setColor(colorOff);

		//Parámetros elipse luminosa
		float ledEllipseWidth = ledRadius * 0.6f * 2;
		float ledEllipseHeight = ledRadius * 0.3f * 2;
		float left = (centerX - ledEllipseWidth/2);
		float right =  (centerX + ledEllipseWidth/2);
		float top = ((centerY - ledRadius/2)- ledEllipseHeight/2);
		float bottom = ((centerY - ledRadius/2) + ledEllipseHeight/2);

		//Dibuja LED de fondo
		canvas.drawCircle(centerX, centerY, ledRadius, onPaint);

		//Dibuja la elipse luminosa FONDO BLANCO SEMITRANS
		canvas.drawOval(new RectF(left,top,right,bottom),highlightPaint);
	}

    
}
