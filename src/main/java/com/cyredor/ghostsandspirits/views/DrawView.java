/*
 * A ghost-radar view whose powered time is paid for with a rewarded ad. When the countdown has run
 * out, pressing catch asks the hosting MainFragmentActivity for an ad and passes this view as the
 * reward listener. onRewardEarned then loads the countdown with the granted seconds, and the next
 * press powers the radar on. From then on, onTick drains the countdown while powered and shuts
 * everything down when it reaches zero.
 */
package com.cyredor.ghostsandspirits.views;

import android.Manifest;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.Toast;

import com.cyredor.ghostsandspirits.MainFragmentActivity;

public class DrawView extends GhostRadarView
        implements MainFragmentActivity.RewardListener {

    private MainFragmentActivity actividad;

    public DrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The cast requires the view to be inflated inside a MainFragmentActivity; any other
        // context throws a ClassCastException here.
        actividad = (MainFragmentActivity) context;
    }

    // ==========================================================
    // RECOMPENSA POR RV
    // ==========================================================
    @Override
    public void onRewardEarned(int fc) {
        Log.d("DrawView", "callback onUserEarnedReward ..."+fc+" sg");
        // Converts the granted seconds to milliseconds, for example 30 s becomes 30000 ms, which
        // onTick drains in 1500 calls. Clearing proUnlocked makes the next press power on instead
        // of requesting another ad.
        remainingTimeMs = fc*1000;
        proUnlocked = false;
        invalidate();
    }

    @Override
    public void onTick(long millis) {
        // The base tick runs first, so the radar's own animation still advances on the tick that
        // switches it off.
        super.onTick(millis);

        if (powered) {
            // Each call counts as 20 ms, so the countdown only matches real time if ticks arrive
            // at that rate.
            remainingTimeMs -= 20;
            Log.d("DrawView", "tiempoRestanteDisparoTrigger=" + remainingTimeMs);

            if (remainingTimeMs <= 0) {
                // Setting proUnlocked here means the next press asks for a new ad. The ghost and
                // its motion flags are cleared so nothing is left half-animated when the view
                // turns off.
                proUnlocked = true;
                powered = false;
                activeGhost = null;
                approaching = false;
                leavingScreen = false;
                turnOff();
            }
        }
    }



    @Override
    void onCatchPressed() {
        boolean permiso_camara = permissionHelper.isCameraEnabled();
        if (permiso_camara) {
            debugMessage = "Permission Camera OK!";
            if(debugEnabled) {
                Toast.makeText(getContext(), debugMessage, Toast.LENGTH_LONG).show();
            }
            // While time remains, every press sets powered to true rather than toggling it. Once
            // the time has run out, the press leaves the view unpowered and only asks for an ad.
            if(proUnlocked) {
                powered=false;
            } else {
                powered=true;
            }
            if (proUnlocked) {
                if (actividad != null) {
                    actividad.requestRewardedAd(DrawView.this);
                }
            } else {
                if(customEventListener!=null) {
                    customEventListener.onCustomEvent();
                }
                clearActiveGhost();
                debugMessage = "encendido=" + powered;
                vibrate();
                postInvalidate();
            }
        } else {
            debugMessage = "Permission Camera Fail!";
            if(debugEnabled) {
                Toast.makeText(getContext(), debugMessage, Toast.LENGTH_LONG).show();
            }
            // Without camera permission the press does nothing but request it, so the power state
            // stays unchanged until a later press.
            permissionHelper.requestPermission(
                    true,
                    true,
                    Manifest.permission.CAMERA
            );
        }

    }
    
    // ==========================================================
    // ONDRAW
    // ==========================================================
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Drawn after the base radar so the remaining-time readout sits on top of it.
        drawTimer(canvas);
    }
}
