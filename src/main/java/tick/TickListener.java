/*
 * Single-method callback, so any driven object can be registered as a lambda.
 */
package tick;

/**
 * Anything driven by the game tick: the controller and the instrument views.
 */
public interface TickListener {
	void onTick(long time);
}
