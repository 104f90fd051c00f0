/*
 * Plays the app's sound effects through one SoundPool and runs its release on a private
 * HandlerThread. create() must come first: it starts the thread, builds the handler and calls
 * loadSounds(), which creates the pool, registers the load listener and queues the one-shot
 * samples. Three looping sounds (ruido, gauss on, camara) start only when their sample finishes
 * loading, so their load methods act as start and their stop methods stop the stream and unload
 * the sample. pause() and resume() use autoPause and autoResume; stop() releases the pool and
 * quits the thread, after which every sound method returns early because soundPool is null.
 */
package sound;

import android.app.Activity;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.cyredor.ghostsandspirits.R;

import app.ghost.Ghost;

import java.util.Random;

public class SoundManager{

    /**
     * Gives the volume control stream and the application context passed to every load.
     */
    Activity activity;

    /**
     * Bound to soundThread's looper; the pool release is posted here.
     */
    private Handler soundHandler;
    /**
     * A thread can be started only once, so create() may run once per instance; a second call, or
     * one after stop(), throws IllegalThreadStateException.
     */
    private final HandlerThread soundThread = new HandlerThread("sp-audio");

    /**
     * Raised while an old pool is being released so late load callbacks are ignored; volatile
     * because the posted task clears it on soundThread.
     */
    private volatile boolean released = false;

    /**
     * Null before loadSounds() and after releaseSoundPool(); every play, load and stop method
     * checks it first.
     */
    SoundPool soundPool;

    Random random;

    /**
     * A sample ID of 0 marks a looping sound as unloaded, which is what lets its load method run
     * again; the stream ID is what its stop method stops.
     */
    int ruidoSoundId;
    int ruidoStreamId;

    //Sonido de botones
    int botonSoundId;

    //Sonido de EMF
    int gaussOnSoundId;
    int scannerStreamId;
    int gaussBeepSoundId;

    int miscSoundId;
    //Sonido de CAMARA
    int camaraSoundId;
    int camaraStreamId;

    int clickSoundId;

    //Sonidos de RAW
    int shutterSoundId;
    /**
     * Sample IDs indexed by the mode value that playTypedSound receives.
     */
    int[] typeASounds;
    int[] typeBSounds;
    int[] typeCSounds;
    int[] scannerSounds;

    /**
     * Only stores the activity; create() has to run before any sound method does anything.
     */
    public SoundManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * Name of the last lifecycle or sound call, also written to the log.
     */
    String lastAction = "";

    /**
     * autoPause pauses every active stream of the pool; a failure is logged as a warning instead
     * of thrown.
     */
    private void pauseAllSounds() {
        if (soundPool == null) {
            return;
        }
        try {
            soundPool.autoPause();
        } catch (Throwable r) {
            android.util.Log.w("Sonidos", "pauseAll", r);
        }
    }

    void releaseSoundPool() {
        if (this.soundPool == null) {
            return;
        }
        // Pause first so nothing keeps sounding while the release waits on the audio thread.
        pauseAllSounds();
        // Keep a local handle, because the field is nulled next and the posted task must release
        // this exact pool.
        final SoundPool old = this.soundPool;
        // Raised before the field changes so a load callback racing with teardown returns early.
        this.released = true;
        try {
            // Stop load callbacks before the pool is released
            this.soundPool.setOnLoadCompleteListener(null);
        } catch (Throwable ignore) {}
        // From here every play, load and stop method returns early.
        this.soundPool = null;
        // Needs create() to have run so soundHandler exists.
        soundHandler.post(() -> {
            // Release runs off the calling thread; released is cleared afterwards even if release
            // throws, so callbacks from a later pool are not blocked.
            try {
                old.release();
            } catch (Throwable e) {
                android.util.Log.e("Sonidos", "SoundPool.release()", e);
            } finally {
                released = false;
            }
        });
    }

    void loadSounds() {
        random = new Random();

        if (soundPool == null) {
            // Up to 8 streams play at once on the music stream; a pool that already exists is
            // reused.
            soundPool = new SoundPool(8, AudioManager.STREAM_MUSIC, 0);
        }

        // Hardware volume keys then adjust the music stream these sounds use.
        activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Set before any load so no completion is missed.
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool pool, int sampleId, int status) {
                // Drops callbacks from a pool that was released or replaced.
                if (released || soundPool == null || pool != soundPool) return;
                if (soundPool != null && sampleId == ruidoSoundId) {
                    // Loop -1 repeats until stopRuidoSound(), at volume 0.7 on both channels.
                    ruidoStreamId = soundPool.play(ruidoSoundId, 0.7f, 0.7f, 0, -1, 1.0f);
                    lastAction = "onLoadComplete: ruidoSound";
                    android.util.Log.d("Sonidos", lastAction);
                }

                if (soundPool != null && sampleId == gaussOnSoundId) {
                    // Plays at rate 0.8, slower than normal, looping until stopGaussOnSound().
                    scannerStreamId = soundPool.play(gaussOnSoundId, 0.6f, 0.6f, 0, -1, 0.8f);
                    lastAction = "onLoadComplete: scannerSoundStream";
                    android.util.Log.d("Sonidos", lastAction);
                }

                if (soundPool != null && sampleId == camaraSoundId) {
                    // Full volume, looping until stopCamaraSound().
                    camaraStreamId = soundPool.play(camaraSoundId, 1f, 1f, 0, -1, 1.0f);
                    lastAction = "onLoadComplete: geigerSoundStream";
                    android.util.Log.d("Sonidos", lastAction);
                }
            }
        });

        // One-shot samples load here; their play methods skip any ID not above 0.
        botonSoundId = soundPool.load(activity.getApplicationContext(), R.raw.boton, 1);
        gaussBeepSoundId = soundPool.load(activity.getApplicationContext(), R.raw.gauss_beep, 1);
        shutterSoundId = soundPool.load(activity.getApplicationContext(), R.raw.shutter, 1);
        clickSoundId = soundPool.load(activity.getApplicationContext(), R.raw.click, 1);
        miscSoundId = soundPool.load(activity.getApplicationContext(), R.raw.misc, 1);

        typeASounds = new int[1]; //sonidos para ghost types
        typeASounds[0] = soundPool.load(activity.getApplicationContext(), R.raw.type_a_0, 1);

        // Four entries, one per level checked in playTypedSound.
        typeBSounds = new int[4];
        typeBSounds[0] = soundPool.load(activity.getApplicationContext(), R.raw.type_b_0, 1);
        typeBSounds[1] = soundPool.load(activity.getApplicationContext(), R.raw.type_b_1, 1);
        typeBSounds[2] = soundPool.load(activity.getApplicationContext(), R.raw.type_b_2, 1);
        typeBSounds[3] = soundPool.load(activity.getApplicationContext(), R.raw.type_b_3, 1);

        typeCSounds = new int[3];
        typeCSounds[0] = soundPool.load(activity.getApplicationContext(), R.raw.type_c_0, 1);
        typeCSounds[1] = soundPool.load(activity.getApplicationContext(), R.raw.type_c_1, 1);
        typeCSounds[2] = soundPool.load(activity.getApplicationContext(), R.raw.type_c_2, 1);

        // These IDs are reloaded on demand by the playScanner methods when not above 0.
        scannerSounds = new int[3];
        scannerSounds[0] = soundPool.load(activity.getApplicationContext(), R.raw.scanner_0, 1);
        scannerSounds[1] = soundPool.load(activity.getApplicationContext(), R.raw.scanner_1, 1);
        scannerSounds[2] = soundPool.load(activity.getApplicationContext(), R.raw.scanner_2, 1);
    }

    public void create() {
        lastAction = "onCreate";
        android.util.Log.d("Sonidos", lastAction);

        // The thread must be running before getLooper(), which waits until its looper exists.
        soundThread.start();
        soundHandler = new Handler(soundThread.getLooper());
        loadSounds();
    }

    public void stop() {
        lastAction = "stop";
        android.util.Log.d("Sonidos", lastAction);
        // The release is posted before quitSafely(), which still handles messages already due, so
        // the old pool is released before the thread ends.
        releaseSoundPool();
        soundThread.quitSafely();
    }

    public void pause() {
        lastAction = "pause";
        android.util.Log.d("Sonidos", lastAction);
        pauseAllSounds();
    }

    public void resume() {
        lastAction = "resume";
        android.util.Log.d("Sonidos", lastAction);
        try {
            if (soundPool != null) {
                // Resumes only streams that autoPause() paused, so sounds stopped elsewhere stay
                // stopped.
                soundPool.autoResume();
            }
        } catch (Throwable r) {

        }
    }

    public void stopRuidoSound() {
        if (soundPool != null) {
            // Stopping the loop alone would leave the sample loaded; unloading and zeroing the ID
            // lets loadRuidoSound() load it again, which restarts the loop through the listener.
            soundPool.stop(ruidoStreamId);
            if (soundPool.unload(ruidoSoundId)) {
                ruidoSoundId = 0;
            }
        }
    }

    public void playClickSound() {
        // Skips when no valid sample ID was stored.
        if (soundPool != null && clickSoundId > 0) {
            soundPool.play(clickSoundId, 1, 1, 0, 0, 1);
        }
    }

    public void playBotonSound() {
        lastAction = "playBotonSound";
        android.util.Log.d("Sonidos", lastAction);
        if (soundPool != null && botonSoundId > 0) {
            soundPool.play(botonSoundId, 1, 1, 0, 0, 1);
        }
    }

    public void stopCamaraSound() {
        lastAction = "playCamaraOFFSound";
        android.util.Log.d("Sonidos", lastAction);
        if (soundPool != null) {
            soundPool.stop(camaraStreamId);
            // Zeroing the ID only on a successful unload lets loadCamaraSound() reload and so
            // restart the loop.
            if (soundPool.unload(camaraSoundId)) {
                camaraSoundId = 0;
            }
        }
    }

    public void loadCamaraSound() {
        lastAction = "playCamaraONSound";
        android.util.Log.d("Sonidos", lastAction);
        // Loads only while unloaded; playback starts in onLoadComplete, not here.
        if (soundPool != null && camaraSoundId == 0) {
            camaraSoundId = soundPool.load(activity.getApplicationContext(), R.raw.camara, 1);
        }
    }

    public void playGaussBeepSound() {
        lastAction = "playGaussMeterBeepSound";
        android.util.Log.d("Sonidos", lastAction);
        if (soundPool != null && gaussBeepSoundId > 0) {
            // Plays once at volume 0.4.
            soundPool.play(gaussBeepSoundId, 0.4f, 0.4f, 0, 0, 1);
        }
    }

    public void stopGaussOnSound() {
        lastAction = "playGaussMeterOFFSound";
        android.util.Log.d("Sonidos", lastAction);
        if (soundPool != null) {
            soundPool.stop(scannerStreamId);
            // Same stop, unload and reset pattern as stopRuidoSound().
            if (soundPool.unload(gaussOnSoundId)) {
                gaussOnSoundId = 0;
            }
        }
    }

    public void loadGaussOnSound() {
        lastAction = "playGaussMeterONSound";
        android.util.Log.d("Sonidos", lastAction);
        if (soundPool != null && gaussOnSoundId == 0) {
            // The listener starts the loop once this sample ID reports loaded.
            gaussOnSoundId = soundPool.load(activity.getApplicationContext(), R.raw.gauss_on, 1);
        }
    }

    public void playScannerSoundOne() {
        if (soundPool == null) return;
        // A missing ID triggers a load instead, so this call stays silent and a later call plays.
        if (this.scannerSounds[1] > 0) {
            soundPool.play(this.scannerSounds[1], 1, 1, 0, 0, 1);
        } else {
            scannerSounds[1] = soundPool.load(activity.getApplicationContext(), R.raw.scanner_1, 1);
        }
    }

    public void playScannerSoundTwo() {
        if (soundPool == null) return;
        if (this.scannerSounds[2] > 0) {
            soundPool.play(this.scannerSounds[2], 1, 1, 0, 0, 1);
        } else {
            scannerSounds[2] = soundPool.load(activity.getApplicationContext(), R.raw.scanner_2, 1);
        }
    }

    public void playMiscSound() {
        if (soundPool != null && miscSoundId > 0) {
            soundPool.play(miscSoundId, 1, 1, 0, 0, 1);
        }
    }

    public void playScannerSoundZero() {
        if (soundPool == null) return;
        if (this.scannerSounds[0] > 0) {
            soundPool.play(this.scannerSounds[0], 1, 1, 0, 0, 1);
        } else {
            scannerSounds[0] = soundPool.load(activity.getApplicationContext(), R.raw.scanner_0, 1);
        }
    }

    /**
     * Picks a sample by hunt type, then by mode within that type's array.
     */
    public void playTypedSound(int hunt, int mode) {
        if (soundPool == null) return;
        int typeSoundId = 0;
        // Each branch uses the matched mode constant as the array index, so those constants must
        // stay within the 1, 4 and 3 entries loaded.
        if (hunt == Ghost.HuntTypes.typeFirst) {
            if (mode == Ghost.GhostDefaults.defaultFlags) {
                typeSoundId = this.typeASounds[Ghost.GhostDefaults.defaultFlags];
            }
        }else
        if (hunt == Ghost.HuntTypes.typeSecond) {
            if (mode == Ghost.GhostLevels.levelNone) {
                typeSoundId = this.typeBSounds[Ghost.GhostLevels.levelNone];
            }else
                if (mode == Ghost.GhostLevels.levelLow) {
                    typeSoundId = this.typeBSounds[Ghost.GhostLevels.levelLow];
                }else
                    if (mode == Ghost.GhostLevels.levelMid) {
                        typeSoundId = this.typeBSounds[Ghost.GhostLevels.levelMid];
                    }else
                        if (mode == Ghost.GhostLevels.levelHigh) {
                            typeSoundId = this.typeBSounds[Ghost.GhostLevels.levelHigh];
                        }
        }else
        if (hunt == Ghost.HuntTypes.typeThird) {
            if (mode == Ghost.GhostModes.modeOne) {
                typeSoundId = this.typeCSounds[Ghost.GhostModes.modeOne];
            }else
                if (mode == Ghost.GhostModes.modeTwo) {
                    typeSoundId = this.typeCSounds[Ghost.GhostModes.modeTwo];
                }else
                    if (mode == Ghost.GhostModes.modeNone) {
                        typeSoundId = this.typeCSounds[Ghost.GhostModes.modeNone];
                    }
        }
        // With no match the ID stays 0, so an unknown hunt and mode pair plays nothing.
        if (typeSoundId > 0) {
            soundPool.play(typeSoundId, 1, 1, 0, 0, 1);
        }
    }

    public void playShutterSound() {
        // Single shot at full volume, skipped while unloaded.
        if (soundPool != null && shutterSoundId > 0) {
            soundPool.play(shutterSoundId, 1, 1, 0, 0, 1);
        }
    }

    public void loadRuidoSound() {
        // Loads only while unloaded; the listener then starts the loop because the completed
        // sampleId matches ruidoSoundId.
        if (soundPool != null && ruidoSoundId == 0) {
            ruidoSoundId = soundPool.load(activity.getApplicationContext(), R.raw.ruido, 1);
        }
    }

}
