package app.util;

import android.content.Context;
import android.util.Log;

import listener.FrameListener;

/**
 *  TickThread es la clase que se encarga de generar el "Tick" o "Frame" del juego de velocidad constante
 */
public class TickThread extends Thread{

	/** Referencia al FrameListener asignado */
	FrameListener listener;
	
	/** Variable que indica si el hilo está o no activo */
	private volatile boolean running;
	
	/** Indica el intervalo de milisegundos entre ticks */
	private static int intervalMillis;
	
	/** Intervalo entre ticks en nanosegundos */
	static long intervalNanos;
	
	/** Momento del fin del último tick, después de ejecutar onFrame() */
	long lastTick;
	
	/** Momento del inicio del último tick, antes de ejecutar onFrame() */
	long lastTickStart;
	
	/** Indica si el FrameListener ha sido asignado o no */
	private boolean initialized;
	
	private Context context;
	String status;
	
	/** Semáforo **/
	private Object lock;

	/**
	 * Constructor de la clase, inicializa el hilo, pero no lo activa, para ello
	 * se debe llamar al método start().
	 * @param listener - FrameListener que definirá qué se hace al ejecutar el tick.
	 * @param intervalMillis - Contiene el intervalo de milisegundos entre ticks.
	 * @param context - Contexto al que pertenece el hilo.
	 */
	public TickThread(FrameListener listener, int intervalMillis, Context context) {
		super();
		this.listener = listener;
		TickThread.intervalMillis = intervalMillis;
		// These are static fields, so the most recently constructed thread sets the interval for
		// all instances and for ceilIntervals.
		intervalNanos=intervalMillis*1000000;
		this.context=context;
		lock=new Object();
		 initialized=true;
		 running=true;
	}
	
	/**
	 * Number of whole intervals needed to cover millis milliseconds, rounded up. For example, a
	 * 16 ms interval and 40 gives 2.5, which becomes 3.
	 */
	public static int ceilIntervals(int millis){
		double decimal=(double) millis/intervalMillis;
		return (int) Math.ceil(decimal);
	}
	/**
	 * Clearing this ends the loop only after the current tick and its sleep finish.
	 */
	public void setRunning(boolean running) {
		this.running = running;
	}

	@Override
	public void run() {
		lastTick = lastTickStart = System.currentTimeMillis();
		while(running){	
			long now = lastTickStart = System.currentTimeMillis();

			// Ejecuta onFrame con el tiempo transcurrido desde el último tick
			long delta = (now-lastTick);
			listener.onFrame(delta);
			// Nuevo valor de lastTick
			lastTick = System.currentTimeMillis();
			
			// Calcula el intervalo hasta el próximo tick
			long waitTime = intervalMillis - (lastTick - lastTickStart);

			if(waitTime>0){	
				try {
					Thread.sleep(waitTime);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		
		}
		// Fin del hilo
		status="Hilo finalizado!";
		Log.d("HiloCLK", status);
	}
}
