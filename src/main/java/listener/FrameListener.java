/*
 * Single-method callback that carries only a time difference, never an absolute clock.
 */
package listener;

/**
 * Receives each frame of the TickThread with the milliseconds elapsed since the previous one.
 */
public interface FrameListener {
	void onFrame(long deltaTime);
}
