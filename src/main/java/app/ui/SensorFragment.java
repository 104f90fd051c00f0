/*
 * Base for pages that show a gauss meter. It inflates the scan layout, registers the
 * GaussMeterView with the shared GhostController, and routes the meter's beep and power-change
 * events to the controller's SoundManager. On each visibility change, onVisibleChanged sets the
 * controller's gauss-meter flag to match; when the page becomes visible, it also asks for fine
 * location permission through the ConfigManager singleton if that permission is not granted. The
 * setup button calls MainActivity.setupFragments once the pager adapter has supplied mainActivity.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.cyredor.ghostsandspirits.MainActivity;
import com.cyredor.ghostsandspirits.R;
import com.cyredor.ghostsandspirits.views.AbstractRadarView;
import com.cyredor.ghostsandspirits.views.GaussMeterView;
import config.ConfigManager;
import controller.GhostController;
import sound.SoundManager;

public abstract class SensorFragment extends Fragment
{
  // TAG para debug

  public static final String TAG = "d";

  // Propiedades
  static boolean showToasts = false;

  public Context context;
  public Activity activity;

  /**
   * An instance field, unlike the static one in MagnetophoneBaseFragment. The pager adapter sets
   * it on the scan fragment it caches, and the setup button does nothing until then.
   */
  MainActivity mainActivity;

  boolean visible = false;

  String statusText = "";

  RelativeLayout layout;
  Button button;
  GaussMeterView gaussMeter;

  @Override
  public void onResume()
  {
    super.onResume();
  }

  @Override
  public void onAttach(Activity activity)
  {
    super.onAttach(activity);

    // Both fields end up holding the host activity; context gets it through getActivity after
    // super.onAttach has attached it.
    this.context = getActivity();
    this.activity = activity;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View view = inflater.inflate(R.layout.fragment_scan, container, false);
    // findViews must run first, because bindGauge and setupListeners dereference the gauge and
    // button it looks up.
    this.findViews(view);
    this.bindGauge();
    this.setupListeners();

    return view;
  }

  @Override
  public void onDestroy()
  {
    super.onDestroy();
  }

  @Override
  public void onPause()
  {
    super.onPause();
  }

  void setupListeners()
  {
    button.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        if (mainActivity != null)
        {
          // Establecemos los paneles
          mainActivity.setupFragments();
        }
      }
    });

    gaussMeter.setOnCustomEventListener(new AbstractRadarView.PowerListener()
    {
      @Override
      public void onBeep()
      {
        GhostController ghostController = MainActivity.ghostController;
        // Either the controller or its sound manager may be missing, and the beep is then dropped.
        SoundManager soundManager = ghostController != null ? ghostController.soundManager : null;

        if (soundManager != null)
        {
          soundManager.playGaussBeepSound();
        }
      }

      @Override
      public void onPowerStateChanged()
      {
        GhostController ghostController = MainActivity.ghostController;

        if (ghostController != null && ghostController.soundManager != null)
        {
          // Reads the meter's state after the change: when switched on it loads the gauss-on
          // sound, and when switched off it stops it.
          if (gaussMeter.isSwitchedOn())
          {
            ghostController.soundManager.loadGaussOnSound();
          }
          else
          {
            ghostController.soundManager.stopGaussOnSound();
          }
        }
      }
    });
  }

  void bindGauge()
  {
    // Se le asigna el origen de datos a cada instrumento en las distintas vistas

    GhostController ghostController = MainActivity.ghostController;

    if (ghostController != null)
    {
      ghostController.setGaussMeterView(gaussMeter);
    }
  }

  void findViews(View view)
  {
    this.button = view.findViewById(R.id.watchGhosts);
    this.gaussMeter = view.findViewById(R.id.gaussMeter);
    this.layout = view.findViewById(R.id.ScanLayout);
  }

  public void onVisibleChanged(boolean visible)
  {
    this.statusText = TAG + "-> visible=" + visible;
    Log.d(TAG, this.statusText);
    this.visible = visible;

    GhostController ghostController = MainActivity.ghostController;

    if (ghostController != null)
    {
      ghostController.setGaussMeterEnabled(visible);
    }

    if (visible)
    {
      // Solicitar UBICACION:
      ConfigManager configManager = ConfigManager.getInstance();

      // The check runs on every change to visible, so a denied permission is asked for again each
      // time the page is shown.
      if (configManager.isLocationPermissionGranted())
      {
        this.statusText = "Permission LOCATION OK!";

        if (showToasts && this.context != null)
        {
          Toast.makeText(this.context, this.statusText, Toast.LENGTH_LONG).show();
        }
      }
      else
      {
        this.statusText = "Permission LOCATION Fail!";

        if (showToasts && this.context != null)
        {
          Toast.makeText(this.context, this.statusText, Toast.LENGTH_LONG).show();
        }

        configManager.requestPermission(true, true, "android.permission.ACCESS_FINE_LOCATION");
      }
    }
  }
}
