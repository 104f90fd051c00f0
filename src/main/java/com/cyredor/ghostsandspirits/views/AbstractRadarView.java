package com.cyredor.ghostsandspirits.views;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.PointF;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

import java.text.DecimalFormat;

import app.util.BitmapCache;
import app.ghost.Ghost;
import com.cyredor.ghostsandspirits.R;

/**
 * Clase que dibuja la interfaz de usuario del Medidor/Radar.
 * Esta clase se extiende para personalizar su aspecto. 
 */
public abstract class AbstractRadarView extends View
{


	protected Context context;
	
	
	private SparseArray touchPoints;
	
	/** Intervalo entre pitidos en milisegundos */
	protected int beepIntervalMs;
	
	/** Resolucion horizontal de la vista */
	int width;
	/** Resolucion vertical de la vista */
	int height;
	/** Dimensiones de la vista */
	int viewWidth, viewHeight;

	/** Ancho de la imagen de fondo */
	int bitmapWidth;
	/** Altura de la imagen de fondo */
	int bitmapHeight;
	/** Anchura respecto la altura de la imagen */
	float aspectRatio;
	/** Densidad de pixeles */
	float density;
	/** Tamaño del radio de aguja */
	float circleRadius;
	
	/** Tipo de aparato */
	int type;
	/** Nivel de medicion actual (0..5) */
	protected int level;
	/** Si esta en encendido o apagado */
	protected boolean powerOn;
	/** Metros de distancia de la aguja */
	int meters = 0;
	/** Angulo en grados de la aguja para la direccion (flecha) */
	float angle;
	
	
	// Niveles de medicion
	public static final int colorOkBright = Color.parseColor("#FF66FF66");
	public static final int colorOkLight = Color.parseColor("#FF99FF99");
	public static final int colorWarnYellow = Color.parseColor("#FFFFFF33");
	public static final int colorWarnOrange = Color.parseColor("#FFFF9933");
	public static final int colorAlertRed = Color.parseColor("#FFFF3333");
	
	public static final int colorBlue = Color.parseColor("#FF5354FF");
	
	public static final int colorGrayLight = Color.parseColor("#FFCCCCCC");
	public static final int colorGrayDark = Color.parseColor("#FF666666");
	public static final int colorGray = Color.parseColor("#FFAAAAAA");
	

	/** Coordenadas de las marcas de los niveles */
	int marker1X, marker1Y, marker2X, marker2Y, marker3X, marker3Y, marker4X, marker4Y, marker5X, marker5Y;
	/** Coordenada X de la aguja */
	int needleX;
	
	
	// Intervalo entre pitidos por nivel en milisegundos
	public static int beepIntervalDefault = 1000;
	public static int beepIntervalLevel1 = 1500;
	public static int beepIntervalLevel2 = 1000;
	public static int beepIntervalLevel3 = 500;
	public static int beepIntervalLevel4 = 250;
	public static int beepIntervalLevel5 = 125;
		
	
	// Coordenadas de los bordes iluminados por nivel
	int level1Left, level1Top, level1Right, level1Bottom;
	int level2Left, level2Top, level2Right, level2Bottom;
	int level3Left, level3Top, level3Right, level3Bottom;
	int level4Left, level4Top, level4Right, level4Bottom;
	int level5Left, level5Top, level5Right, level5Bottom;
	
	// Coordenadas de la aguja
	int needleLeft, needleTop, needleRight, needleBottom;
	
	// Coordenadas del dial
	int dialLeft, dialTop, dialRight, dialBottom;
	
	// Coordenadas las flechas
	int leftArrowLeft, leftArrowTop, leftArrowRight, leftArrowBottom;
	int rightArrowLeft, rightArrowTop, rightArrowRight, rightArrowBottom;
	
	private static int defaultLevel = 0;
	/** Tiempo por defecto de la pantalla de medicion (30 segundos) */
	public static long defaultTimeoutMs = 30 * 1000L; // En milisegundos
	/**
	 * This is static, so every radar view shares the same elapsed time.
	 */
	public static long elapsedMs;
	
	/** Coordenadas del total de medicion */
	int totalLeft, totalTop, totalRight, totalBottom;
	
	static DecimalFormat meterFormat = new DecimalFormat("000");
	static DecimalFormat timeFormat = new DecimalFormat("00");
	

	// Texto de estado del medidor
	private String statusText = "";
	
	int centerX;
	int centerY;
	
	
	int color = Color.BLACK;
	
	Paint outlinePaint;
	
	
	// Pintura para los niveles
    Paint warnPaint;
    Paint okPaint;
    Paint alertPaint;	
	// Pintura para cada nivel
	Paint currentPaint;
	
	
	/** Tipo de letra para todos los digitos del medidor */
	static Typeface digitalTypeface;


	// Evento para notificaciones desde la interfaz
	PowerListener listener;

	boolean enabled = false;

	/** Ultima vez que se emitio un pitido */
	long lastBeepTime;
	/** Ultima vez que se libero una tecla */
	long lastReleaseTime;

	int activePointerId;

	/** Estado interno de la pantalla/medicion al final */
	int pendingState = 0;

	/** Ultimo momento en que se refresco la pantalla */
	long lastUpdateTime = 0;


	/** Se invoca al pulsar sobre la aguja */
	abstract void onPressed();


    public AbstractRadarView( Context context, AttributeSet attrs )
    {
        super( context, attrs );
        this.context = context;
        
        
        // Obtenemos los atributos del layout
        TypedArray a = context.obtainStyledAttributes( attrs, R.styleable.GaussMeterView, 0, 0 );
        // The level comes from R.styleable.GaussMeterView_medidorNivel and defaults to
        // 0. It must be read before setBeepInterval, which derives beepIntervalMs from it.
        level = a.getInt( R.styleable.GaussMeterView_medidorNivel, defaultLevel );
        
        setBeepInterval();
        
        // Liberamos los atributos leidos del layout
        a.recycle();

        
        powerOn = false;
        // -1 makes drawValueText show "-" until setMetros supplies a value of 0 or more.
        meters = -1;
        
        
        // Inicializa los Paint, tamaños y demas
        initPaints();

    }
    
    /**
     * Maps the level to the beep interval in ms. Level 0 and any value outside 1..5 fall back to
     * beepIntervalDefault. From level 2 on, each step halves the interval: 1000, 500, 250, 125.
     */
    private void setBeepInterval()
    {
    	switch( level )
    	{
    		case 0:			beepIntervalMs = beepIntervalDefault; break;
    		case 1:			beepIntervalMs = beepIntervalLevel1; break;
    		case 2:			beepIntervalMs = beepIntervalLevel2; break;
    		case 3:			beepIntervalMs = beepIntervalLevel3; break;
    		case 4:			beepIntervalMs = beepIntervalLevel4; break;
    		case 5:			beepIntervalMs = beepIntervalLevel5; break;
    		default:		beepIntervalMs = beepIntervalDefault; break;
    		
    	}

    }
    
    
	/**
	 * This is the hit area for touches. Its bounds are inclusive and come from computeLayout, so
	 * they stay 0 until the first measure.
	 */
	private boolean pointInside(float x, float y)
	{
		return x >= needleLeft && x <= needleRight && y >= needleTop && y <= needleBottom;			
	}	
	
	
    private void initPaints()
    {

    	touchPoints = new SparseArray();
    	
    	
    	Color.argb( 127, 255, 0, 255 );
    	
		// handle scaled pixel density
		Resources res = getResources();
		DisplayMetrics metrics = res.getDisplayMetrics();
		float scale = metrics.scaledDensity;

    	outlinePaint = new Paint( Paint.ANTI_ALIAS_FLAG );
    	outlinePaint.setStyle( Paint.Style.FILL_AND_STROKE );
    	outlinePaint.setColor( Color.BLUE );
    	outlinePaint.setStrokeWidth( 1 );
    	
    	okPaint = new Paint( Paint.ANTI_ALIAS_FLAG );
    	warnPaint = new Paint( Paint.ANTI_ALIAS_FLAG );
    	alertPaint = new Paint( Paint.ANTI_ALIAS_FLAG );
    	
    	okPaint.setStyle( Paint.Style.FILL_AND_STROKE );
    	warnPaint.setStyle( Paint.Style.FILL_AND_STROKE );
    	alertPaint.setStyle( Paint.Style.FILL_AND_STROKE );
        
    	// scaledDensity includes the user's font scale, so at 2.0 the needle circle gets a 22 px
    	// radius.
    	circleRadius = 11.0f*scale;
    	
    	// The asset font is loaded only at run time; in the layout editor digitalTypeface is not
    	// set here.
    	if( isInEditMode() )
    	{	
    	}
    	else // Modo de ejecucion real
    	{	
    		loadFont();
    	}
    	
    	// This is a fallback ratio. onMeasure replaces it with the background bitmap's ratio when
    	// that bitmap is available.
    	aspectRatio = 0.776699f;
    	
    }

    /**
     * powerOn is cleared before the listener runs, so isSwitchedOn already reports false inside
     * onPowerStateChanged. postInvalidate allows this to be called off the UI thread.
     */
    protected void switchOff()
    {
    	powerOn = false;

    	statusText = "encendido=" + powerOn;
    	
    	if( listener != null ) listener.onPowerStateChanged();    	

		vibrate();    	
    	
    	postInvalidate();     	
    }
    
    // Carga la fuente de los digitos
    void loadFont()
    {
    	digitalTypeface = Typeface.createFromAsset( getContext().getAssets(), "fonts/Digital_Dismay.otf" );    	
    }
    
    
    /** Posiciona los objetos en funcion del tamaño del lienzo */
    void computeLayout()
    {
		// handle scaled pixel density
		Resources res = getResources();
		DisplayMetrics metrics = res.getDisplayMetrics();
		density = metrics.scaledDensity;

		// All positions are fractions of the measured size, so they scale with the view. Each
		// level rectangle's right edge equals the next one's left edge, so together they form one
		// continuous bar.
		int w = width;
		int h = height;

    	// Cada una de las marcas
		marker1X = (int) (w*0.225f);
		marker1Y = (int) (h*0.098f);
		marker2X = (int) (w*0.369f);
		marker2Y = (int) (h*0.092f);
		marker3X = (int) (w*0.509f);
		marker3Y = (int) (h*0.085f);
		marker4X = (int) (w*0.654f);
		marker4Y = (int) (h*0.09f);
		marker5X = (int) (w*0.798f);
		marker5Y = (int) (h*0.096f);
		

		needleX = (int) (w*0.103f);
		
    	// Coordenadas de los niveles
		level1Left = (int) (w*0.09166667f);
		level1Top = (int) (h*0.16504854f);
		level1Right = (int) (w*0.1625f);
		level1Bottom = (int) (h*0.19902913f);
		
		level2Left = (int) (w*0.1625f);
		level2Top = (int) (h*0.16504854f);
		level2Right = (int) (w*0.23333333f);
		level2Bottom = (int) (h*0.19902913f);

		
		level3Left = (int) (w*0.23333333f);
		level3Top = (int) (h*0.16504854f);
		level3Right = (int) (w*0.30208334f);
		level3Bottom = (int) (h*0.19902913f);

		
		level4Left = (int) (w*0.30208334f);
		level4Top = (int) (h*0.16504854f);
		level4Right = (int) (w*0.36666667f);
		level4Bottom = (int) (h*0.19902913f);

		
		level5Left = (int) (w*0.36666667f);
		level5Top = (int) (h*0.16504854f);
		level5Right = (int) (w*0.4375f);
		level5Bottom = (int) (h*0.19902913f);
		
		
		// Coordenadas de la aguja
		needleLeft = (int) (w*0.15833333f);
		needleTop = (int) (h*0.40938511f);
		needleRight = (int) (w*0.38541666f);
		needleBottom = (int) (h*0.5825243f);

		// Coordenadas de flecha de disminución
		leftArrowLeft = (int) (w*0.104166664f);
		leftArrowTop = (int) (h*0.24433658f);
		leftArrowRight = (int) (w*0.15625f);
		leftArrowBottom = (int) (h*0.28317153f);
				
		// Coordenadas de flecha de aumento
		rightArrowLeft = (int) (w*0.31666666f);
		rightArrowTop = (int) (h*0.24433658f);
		rightArrowRight = (int) (w*0.36875f);
		rightArrowBottom = (int) (h*0.28317153f);
		
		
		// Coordenadas del dial
		dialLeft = (int) (w*0.06666667f);
		dialTop = (int) (h*0.22168285f);
		dialRight = (int) (w*0.40625f);
		dialBottom = (int) (h*0.30744338f);

		centerX = (int) (w*0.4f);
		centerY = (int) (h*0.26375404f);
		
		// Coordenadas del tiempo
		totalLeft = (int) (w*0.33333334f);
		totalTop = (int) (h*0.7491909f);
		totalRight = (int) (w*0.44375f);
		totalBottom = (int) (h*0.8252427f);

    	
		// The shaders depend on centerX and centerY, so they are rebuilt on every measure. The
		// gradient radius is 1.4 times the circle radius, which puts the circle edge at about 71%
		// of the fade. With a 22 px circle, the gradient reaches 30.8 px.
		okShader = new RadialGradient(centerX, centerY, circleRadius*1.4f, Color.BLACK, Color.TRANSPARENT, Shader.TileMode.CLAMP);
		warnShader = new RadialGradient(centerX, centerY, circleRadius*1.4f, Color.BLUE, Color.TRANSPARENT, Shader.TileMode.CLAMP);
		alertShader = new RadialGradient(centerX, centerY, circleRadius*1.4f, Color.RED, Color.TRANSPARENT, Shader.TileMode.CLAMP);
    	
		okPaint.setShader(okShader);
		warnPaint.setShader(warnShader);
		alertPaint.setShader(alertShader);
    }
    
    
    Shader okShader;
    Shader warnShader;
    Shader alertShader;





    /** Dibuja el rectangulo con un degradado radial de blanco al color */
    void drawGlowRect( Canvas canvas, int left, int top, int right, int bottom, int color )
	{
		// The fill is white at the rectangle center and fades to the level color at half the
		// rectangle's width. CLAMP fills everything beyond that radius, such as the corners of
		// wide rectangles, with the level color.
		Paint glowPaint = new Paint();

		// Definimos un nuevo degradado radial
		RadialGradient shader = new RadialGradient(left+((float)(right-left)/2f), top+((float)(bottom-top)/2f), (float)(right-left)/2f, Color.WHITE, color, Shader.TileMode.CLAMP);
		glowPaint.setShader( shader );
				
		// Dibujamos el rectangulo con el degradado
		canvas.drawRect(left, top, right, bottom, glowPaint );
	}
    
    
	public float getAngulo()
	{
		return angle;
	}	

	public int getMetros()
	{
		return meters;
	}	
    
    public int getNivelMedido()
    {
    	return level;
    }
    
    public int getTipo() 
    {
		return type;
	}    

    
    void drawArrow( Canvas canvas )
    {
    	// Arrows appear only when the meter is on, the level is above 0 and the angle is beyond
    	// ±10 degrees. Positive angles show the right arrow, negative angles the left.
    	if( powerOn && level > 0 && Math.abs(angle) > 10)
    	{
    		
    		if( angle > 0 )
    		{
    			if( BitmapCache.getRightArrowBitmap( context ) != null )
    				canvas.drawBitmap( BitmapCache.getRightArrowBitmap( context ), null, new Rect( rightArrowLeft, rightArrowTop, rightArrowRight, rightArrowBottom ), null);
    		}
    		
    		
    		if( angle < 0 )
    		{
    			if( BitmapCache.getLeftArrowBitmap( context ) != null )
    				canvas.drawBitmap( BitmapCache.getLeftArrowBitmap( context ), null, new Rect( leftArrowLeft, leftArrowTop, leftArrowRight, leftArrowBottom ), null);
    		}

			
		}    	
    }

    
    void drawLevelIcon( Canvas canvas )
    {
    	// Si existe el Bitmap lo pintamos
    	if( BitmapCache.getScaledBackgroundBitmap( context, viewWidth, viewHeight ) != null )
    		canvas.drawBitmap( BitmapCache.getScaledBackgroundBitmap( context, viewWidth, viewHeight ), null, new Rect( 0, 0, viewWidth, viewHeight ), null);
    	
    	// Si esta encendido
    	if( powerOn )
    	{
    		// Levels outside 1..5, including 0, draw no glow. The color runs from bright green at
    		// level 1 to red at level 5.
    		switch( level )
    		{
    			case 1: drawGlowRect( canvas, level1Left, level1Top, level1Right, level1Bottom, colorOkBright ); break; 
    			case 2: drawGlowRect( canvas, level2Left, level2Top, level2Right, level2Bottom, colorOkLight ); break;
    			case 3: drawGlowRect( canvas, level3Left, level3Top, level3Right, level3Bottom, colorWarnYellow ); break;
    			case 4: drawGlowRect( canvas, level4Left, level4Top, level4Right, level4Bottom, colorWarnOrange ); break;
    			case 5: drawGlowRect( canvas, level5Left, level5Top, level5Right, level5Bottom, colorAlertRed ); break;	
    		}
    		
    	}
    }

    
    
	void drawNeedle( Canvas canvas )
	{
		// Si esta encendido
		if( powerOn && level > 0)
		{
			currentPaint = okPaint;

			// A type that matches none of the three keeps okPaint.
			if( type == Ghost.HuntTypes.typeFirst ) currentPaint = okPaint;
			if( type == Ghost.HuntTypes.typeSecond ) currentPaint = warnPaint;
			if( type == Ghost.HuntTypes.typeThird ) currentPaint = alertPaint;
			
			
			canvas.drawCircle( centerX, centerY, circleRadius, currentPaint);
		}
	}


	/** Dibuja el valor de distancia */
	void drawValueText( Canvas canvas )
	{
		
		
		Paint back = new Paint();
		LinearGradient shader2;
		shader2 = new LinearGradient(dialLeft+((float)(dialRight-dialLeft)/2), dialTop,  dialLeft+((float)(dialRight-dialLeft)/2), dialBottom, colorGrayDark, colorGrayLight, Shader.TileMode.CLAMP);

		back.setShader( shader2 );
				
				
		// Dial del numero
		if( powerOn )
		{
			Paint textPaint = new Paint( Paint.ANTI_ALIAS_FLAG );
			textPaint.setColor( Color.RED );
			textPaint.setStrokeWidth( 1 );


			textPaint.setTypeface( digitalTypeface );
			textPaint.setStyle( Paint.Style.FILL_AND_STROKE );
			textPaint.setTextSize( 30*density );
			textPaint.setTextAlign( Align.CENTER );

			// Centramos horizontal y vertical
			float x = dialLeft+((float)(dialRight-dialLeft)/2);
			float y = dialTop+((float)(dialBottom-dialTop)/2);


			
			
			Rect bounds = new Rect();
			String text = "-";
			
			// "-" is shown while meters is negative or the level is 0. meterFormat pads to three
			// digits: 7 becomes "007", while 1500 stays "1500".
			if( meters >= 0 && level != 0 )
				text = meterFormat.format( meters );

			// Calculamos rectangulo de frontera del texto para calcular el centrado del texto
			textPaint.getTextBounds( text, 0, text.length(), bounds );

			// Ajustamos en Y (medio tamaño abajo)
			y = y + (bounds.bottom-bounds.top)/2;

			// drawText takes the baseline, so moving it down by half the text height centers the
			// glyphs. Text 40 px high shifts by 20 px.
			canvas.drawText( text, x, y, textPaint );

		}

	}

	
	void drawTimeText( Canvas canvas )
	{
		
		Paint textPaint = new Paint( Paint.ANTI_ALIAS_FLAG );
		Paint boxPaint = new Paint( Paint.ANTI_ALIAS_FLAG );
		textPaint.setColor( Color.RED );
		textPaint.setStrokeWidth( 1 );

		textPaint.setTypeface( digitalTypeface );
		textPaint.setStyle( Paint.Style.FILL_AND_STROKE );
		boxPaint.setStyle( Paint.Style.FILL_AND_STROKE );
		boxPaint.setColor( colorGray );
		boxPaint.setStrokeWidth( 1 );
		boxPaint.setAlpha( 70 );
		textPaint.setTextSize( 30*density );
		
		textPaint.setTextAlign( Align.CENTER );
		
		// Centramos horizontal y vertical
		float x = totalLeft+((float)(totalRight-totalLeft)/2);
		float y = totalTop+((float)(totalBottom-totalTop)/2);
		
		Rect bounds = new Rect();
		String text = "-";
		
		// elapsedMs/1000 is integer division done before Math.round, so 45999 ms shows as "45".
		// timeFormat pads 5 to "05". Negative values show "-".
		if( elapsedMs >= 0 )
			text = timeFormat.format( Math.round( elapsedMs/1000 ) );
		
		
		
				
		// The translucent box (alpha 70 of 255) is drawn before the text so the digits stay on
		// top.
		canvas.drawRect(totalLeft, totalTop, totalRight, totalBottom, boxPaint);
		
		
		// Calculamos rectangulo de frontera del texto para calcular el centrado del texto
		textPaint.getTextBounds( text, 0, text.length(), bounds );
		
		// Ajustamos en Y (medio tamaño abajo)
		y = y + (bounds.bottom-bounds.top)/2;
			
		canvas.drawText( text, x, y, textPaint );
	}	
    
	
    /**
     * Order matters here. The background bitmap covers the whole view, so it goes first and the
     * value, arrows and needle are drawn over it.
     */
    @Override
    protected void onDraw( Canvas canvas )
    {
    	drawLevelIcon( canvas );
		drawValueText( canvas );
    	drawArrow( canvas );
		drawNeedle( canvas );
    }


    
    @Override
    protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec )
    {
    	super.onMeasure( widthMeasureSpec, heightMeasureSpec );

    	// Spec sizes are used whatever the measure mode, so the layout follows the size the parent
    	// offers.
    	viewWidth = MeasureSpec.getSize( widthMeasureSpec );
    	viewHeight = MeasureSpec.getSize( heightMeasureSpec );
    	
    	width = viewWidth;
    	height = viewHeight;

    	if( BitmapCache.getScaledBackgroundBitmap( context, width, height ) != null )
    	{
    		bitmapWidth = BitmapCache.getScaledBackgroundBitmap( context, width, height ).getWidth();
    		bitmapHeight = BitmapCache.getScaledBackgroundBitmap( context, width, height ).getHeight();
    		
    		
    		// The float cast avoids integer division: a 600x400 bitmap gives 1.5, not 1.
    		aspectRatio = (float)bitmapWidth / bitmapHeight;
    	}
    	
    	
    	// Coloca todos los objetos en funcion del tamaño de la pantalla
    	computeLayout();
    }



    /**
     * Only the first finger of a gesture is tracked. A down event is stored only while touchPoints
     * is empty, and later fingers are ignored until that one lifts. Pressing inside the needle
     * rectangle calls onPressed. Lifting or cancelling that finger, or dragging it out of the
     * rectangle, switches the meter off.
     */
    @Override
	public boolean onTouchEvent( MotionEvent event )
	{
		// Comprobamos tipo de interaccion (mover o deslizar)
		int action = event.getActionMasked();
		int actionIndex = event.getActionIndex();
		int pid = event.getPointerId( actionIndex );


		switch( action )
		{
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN:
				
				if( touchPoints.size() == 0 )
				{
					activePointerId = pid;
					PointF p = new PointF();
					p.x = event.getX(actionIndex);
					p.y = event.getY(actionIndex);
					touchPoints.put( pid, p );
	
					// Si se pulsa sobre la aguja notificamos la pulsacion
					if( pointInside( p.x, p.y ) )
						onPressed();

				}
				break;
			
			
			case MotionEvent.ACTION_MOVE:
				break;
			
			
			// Up, pointer-up and cancel from any other pointer only redraw. The tracked pointer is
			// removed so the next down can start a new gesture.
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
			case MotionEvent.ACTION_CANCEL:
	
				// Verificamos que sea el puntero origen del gesto
				if( pid == activePointerId )
				{
					
					touchPoints.remove( pid );

					// Apagamos
					if( powerOn )
						switchOff();
				}
				
				invalidate();
				return true;
			
			
			default:
				invalidate();
				return true;
			
		}

		
		// Copiamos las posiciones de todos los puntos activos
		int len = event.getPointerCount();
		// Only down and move events reach this loop, because the other actions return above.
		for( int index=0; index<len; index++)
		{
			int pid2 = event.getPointerId( index );
			PointF p2 = (PointF)touchPoints.get(pid2);
			
			if( p2 != null )
			{
				p2.x = event.getX( index );
				p2.y = event.getY( index );
	
				// Si el dedo sale de la aguja se apaga el medidor
				if( powerOn )
				{
					// After the first switchOff, powerOn is false, so one event switches off at
					// most once.
					if( !pointInside( p2.x, p2.y ) )
						switchOff();
				}
			}
		}
		
		invalidate();


		return true;
		
		
		
	}    
    
    
    
	public boolean isSwitchedOn()
	{
		return powerOn;
	}	
	
	
	
	/**
	 * A single 30 ms vibration; it needs the VIBRATE permission.
	 */
	protected void vibrate()
	{
		Vibrator v = (Vibrator) context.getSystemService( Context.VIBRATOR_SERVICE );
		// Unico vibrado de 0.03 sec.
		v.vibrate( 30 );    	
	}
	
	
	public void setAngulo( float angulo ) 
	{
		this.angle = angulo;
	}
    
    
	 /**
	  * This does not redraw; the change shows on the next invalidate. setMetros, setAngulo and
	  * setTipo behave the same way.
	  */
	 public void setEncendido( boolean b )
	 {
		 this.powerOn = b;
	 }
	
	
	public void setMetros( int metros)
	{
		this.meters = metros;
	}

	
	/**
	 * Unlike the other setters, this updates beepIntervalMs and posts a redraw, so it can be called
	 * off the UI thread.
	 */
	public void setNivelMedido( int nivelMedido )
	{
		this.level = nivelMedido;
		
		// Obtenemos el intervalo entre pitidos del nivel actual
		setBeepInterval();
		
		postInvalidate();		
	}
	
	public void setOnCustomEventListener( PowerListener eventListener ) 
	{
		this.listener = eventListener;
	}
	

	public void setTipo( int tipo )
	{
		this.type = tipo;
	}

	
	/** Evento de la vista */
	public interface PowerListener
	{
		public void onPowerStateChanged();
		public void onBeep();
	}

}
