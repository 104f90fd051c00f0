package com.cyredor.ghostsandspirits.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;

import com.cyredor.ghostsandspirits.MainFragmentActivity;

import frames.FrameListener;

/**
 * A meter whose on time is limited by the same reward countdown. While it is on, it also repeats
 * onSwitchOn at a fixed interval.
 */
public class GaussMeterView extends MeterBaseView implements FrameListener, MainFragmentActivity.RewardListener {
    private MainFragmentActivity actividad;
    private String tmpMsgDebug="";

    public GaussMeterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The hosting context must be a MainFragmentActivity, or this cast throws.
        actividad = (MainFragmentActivity) context;
    }

    // ==========================================================
    // RECOMPENSA POR RV
    // ==========================================================
    @Override
    public void onRewardEarned(int fc) {
        Log.d("GaussMeterView", "callback onUserEarnedReward ..."+fc+" sg");
        // fc is in seconds. For example, fc = 10 becomes 10000 ms, or 500 ticks.
        tiempoRestanteDisparoTrigger = fc*1000;
        triggerVersionPROActivado = false;
        invalidate();
    }

    @Override
    public void onTick(long millis) {
        if (encendido) {
            // A fixed 20 is subtracted per tick, whatever millis is passed in.
            tiempoRestanteDisparoTrigger -= 20;
            Log.d("GaussMeterView", "tiempoRestanteDisparoTrigger=" + tiempoRestanteDisparoTrigger);
            if (tiempoRestanteDisparoTrigger <= 0) {
                triggerVersionPROActivado = true;
                encendido = false;
                turnOff();
                // Returning here skips the repeat callback on the tick that locks the meter.
                return;
            }
        }
        tmpMsgDebug = "tiempoRestanteDisparoTriggerMsg="+tiempoRestanteDisparoTrigger+", triggerVersionPROActivado="+triggerVersionPROActivado;
        // The callback fires at most once per repeatIntervalOff ms, measured from lastDownTime,
        // and only while the meter is on with a positive level.
        if (encendido && currentLevel > 0) {
            long now = System.currentTimeMillis();
            lastUpdateTime = now;
            long elapsed = now - lastDownTime;
            if (elapsed >= repeatIntervalOff) {
                lastDownTime = now;
                if (listener != null) {
                    listener.onSwitchOn();
                }
            }
        }
    }

    @Override
    void onPressed() {
        pendingState=0;

        if(triggerVersionPROActivado) {
            encendido=false;
        } else {
            encendido=true;
        }

        if (triggerVersionPROActivado) {
            if (actividad != null) {
                actividad.requestRewardedAd(GaussMeterView.this);
            }
        } else {
            if(listener!=null) {
                listener.onSwitchOff();
            }
            tmpMsgDebug = "encendido=" + encendido;
            vibrate2();
            postInvalidate();
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawn after super so the remaining-time text overlays the meter.
        drawTimeText(canvas);
    }

}
