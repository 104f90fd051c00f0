/*
 * Base for the magnetophone page. It inflates the page layout, registers its MagnetophoneView with
 * the GhostController held statically on MainActivity, and keeps the view's power switch and the
 * controller's sound flag in step. pushReading copies the switch to the controller on each custom
 * view event and on pause, and applyPowerState copies it back on view creation and on resume.
 * Every controller access is skipped while MainActivity.ghostController is null.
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

import androidx.fragment.app.Fragment;

import com.cyredor.ghostsandspirits.MainActivity;
import com.cyredor.ghostsandspirits.R;
import com.cyredor.ghostsandspirits.ResultActivity;
import com.cyredor.ghostsandspirits.views.MagnetophoneView;
import controller.GhostController;

public abstract class MagnetophoneBaseFragment extends Fragment
{
  // TAG para debug

  public static final String TAG = "f";

  // Propiedades

  public Context context;
  public Activity activity;
  /**
   * Static, so every instance of this class and its subclasses shares it. The pager adapter
   * assigns it, and until then the results button does nothing.
   */
  static MainActivity mainActivity;

  String statusText = "";

  MagnetophoneView magnetophoneView;
  Button button;

  boolean viewCreated = false;
  boolean paused = true;
  boolean visible = false;

  @Override
  public void onResume()
  {
    super.onResume();

    // Reads the controller's sound flag into the view before the view itself resumes, so the state
    // saved by the last onPause comes back.
    this.applyPowerState();

    // Iniciamos el magnetohpone
    if (magnetophoneView != null) magnetophoneView.onResume();

    this.paused = false;
  }

  public void setVisibleToUser(boolean visible)
  {
    this.statusText = TAG + "-> visible=" + visible;
    Log.d(TAG, this.statusText);
    this.visible = visible;

    GhostController ghostController = MainActivity.ghostController;

    // The controller's magnetophone flag takes the same value as visibility: true when shown,
    // false when hidden.
    if (ghostController != null)
    {
      ghostController.setMagnetophoneEnabled(visible);
    }
  }

  @Override
  public void onAttach(Activity activity)
  {
    super.onAttach(activity);

    this.context = getActivity();
    this.activity = activity;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View view = inflater.inflate(R.layout.magnetophone_fragment, container, false);
    // Order matters: findViews must fill magnetophoneView and button before attachMagnetophone,
    // setupListeners and applyPowerState use them.
    this.findViews(view);
    this.attachMagnetophone();
    this.setupListeners();
    this.applyPowerState();

    this.viewCreated = true;

    return view;
  }

  @Override
  public void onDestroy()
  {
    this.statusText = "onDestroy";
    Log.d(TAG, "onDestroy");

    // Liberamos el magnetofono
    if (magnetophoneView != null) magnetophoneView.onDestroy();

    super.onDestroy();
  }

  @Override
  public void onPause()
  {
    // Actualizamos el estado de la ghosthandler
    this.pushReading();

    // Liberamos
    if (magnetophoneView != null) magnetophoneView.onPause();

    this.paused = true;

    super.onPause();
  }

  // onClickListener
  void setupListeners()
  {
    // Each custom event from the view writes its current power state to the controller, so the
    // controller follows the switch without waiting for a pause.
    this.magnetophoneView.setOnCustomEventListener(new MagnetophoneView.OnCustomEventListener()
    {
      @Override
      public void onCustomEvent()
      {
        // Actualizamos el estado de la ghosthandler
        pushReading();
      }
    });

    // Manejador del boton para ver resultados
    this.button.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        if (mainActivity != null)
        {
          // Nos dirijimos a la pagina de resultados
          mainActivity.selectPage(ResultActivity.magnetoTab);
        }
      }
    });
  }

  // Asociamos el magnetofono al GestorPrincipal
  void attachMagnetophone()
  {
    // Se le asigna el origen de datos al magnetofono
    GhostController ghostController = MainActivity.ghostController;

    if (ghostController != null)
    {
      ghostController.setMagnetophoneView(magnetophoneView);
    }
  }

  // Encuentra los views
  void findViews(View view)
  {
    // Locaizamos el boton de ver resultados
    this.button = view.findViewById(R.id.SeeResults);

    // Localizamos el instumento
    this.magnetophoneView = view.findViewById(R.id.magneto);
  }

  void pushReading()
  {
    GhostController ghostController = MainActivity.ghostController;

    if (ghostController != null)
    {
      // Copies the view's power switch into the controller. This is the only place in this class
      // that writes the sound flag.
      ghostController.setSoundActive(this.magnetophoneView.isPowered());
    }
  }

  void applyPowerState()
  {
    GhostController ghostController = MainActivity.ghostController;

    if (ghostController != null)
    {
      this.magnetophoneView.setEncendido(ghostController.isSoundActive());
    }
  }
}
