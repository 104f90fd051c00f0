/*
 * A gauss meter that uses the same rewarded-ad countdown as the radar, with elapsedMs holding the
 * remaining time and enabled marking that the time has run out. onPressed either requests an ad or
 * powers the meter on. onRewardEarned refills the countdown, and onTick both drains it and
 * throttles the onBeep callback. The constructor needs a MainFragmentActivity as its context.
 */
package com.cyredor.ghostsandspirits.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;

import com.cyredor.ghostsandspirits.MainFragmentActivity;

import tick.TickListener;

/**
 * A meter whose on time is limited by the same reward countdown. While it is on, it also repeats
 * onBeep at a fixed interval.
 */
public class GaussMeterView extends AbstractRadarView implements TickListener, MainFragmentActivity.RewardListener {
    private MainFragmentActivity actividad;
    private String tmpMsgDebug="";

    public GaussMeterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        actividad = (MainFragmentActivity) context;
    }

    // ==========================================================
    // RECOMPENSA POR RV
    // ==========================================================
    @Override
    public void onRewardEarned(int fc) {
        Log.d("GaussMeterView", "callback onUserEarnedReward ..."+fc+" sg");
        // Seconds become milliseconds, for example 10 s gives 10000 ms, which is 500 ticks at 20
        // ms each. Clearing enabled lets the next press power the meter on.
        elapsedMs = fc*1000;
        enabled = false;
        invalidate();
    }

    @Override
    public void onTick(long millis) {
        if (powerOn) {
            elapsedMs -= 20;
            Log.d("GaussMeterView", "tiempoRestanteDisparoTrigger=" + elapsedMs);
            // Returning here skips the beep check on the tick that switches the meter off.
            if (elapsedMs <= 0) {
                enabled = true;
                powerOn = false;
                switchOff();
                return;
            }
        }
        tmpMsgDebug = "tiempoRestanteDisparoTriggerMsg="+elapsedMs+", triggerVersionPROActivado="+enabled;
        // The callback fires at most once per beepIntervalMs ms, measured from lastBeepTime,
        // and only while the meter is on with a positive level.
        if (powerOn && level > 0) {
            long now = System.currentTimeMillis();
            // lastUpdateTime is refreshed on every tick that is on and has a positive level,
            // whether or not a beep fires.
            lastUpdateTime = now;
            long elapsed = now - lastBeepTime;
            if (elapsed >= beepIntervalMs) {
                lastBeepTime = now;
                if (listener != null) {
                    listener.onBeep();
                }
            }
        }
    }

    @Override
    void onPressed() {
        // pendingState is reset on every press, before the decision between requesting an ad and
        // powering on.
        pendingState=0;

        // While time remains, each press sets powerOn to true rather than toggling it off.
        if(enabled) {
            powerOn=false;
        } else {
            powerOn=true;
        }

        if (enabled) {
            if (actividad != null) {
                actividad.requestRewardedAd(GaussMeterView.this);
            }
        } else {
            if(listener!=null) {
                listener.onPowerStateChanged();
            }
            tmpMsgDebug = "encendido=" + powerOn;
            vibrate();
            postInvalidate();
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawn after the base meter so the remaining time overlays it.
        drawTimeText(canvas);
    }

}
