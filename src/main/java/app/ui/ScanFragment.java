/*
 * Scan page built on SensorFragment's gauss-meter layout. It adds a rating button and log lines on
 * resume and pause.
 */
package app.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.cyredor.ghostsandspirits.MainActivity;
import com.cyredor.ghostsandspirits.R;

public class ScanFragment extends SensorFragment
{
  // TAG para debug

  public static final String TAG2 = "c";

  // Propiedades

  Button ratingButton;

  @Override
  public void onResume()
  {
    super.onResume();

    // Set after super.onResume, which in SensorFragment does nothing beyond the platform call.
    this.statusText = TAG2 + " ->onResume";
    Log.d(TAG2, this.statusText);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    // The base inflates the layout and wires the gauge and the setup button. The rating button is
    // then bound from the same view.
    View view = super.onCreateView(inflater, container, savedInstanceState);
    bindButton(view);

    return view;
  }

  @Override
  public void onPause()
  {
    this.statusText = TAG2 + " ->onPause";
    Log.d(TAG2, this.statusText);

    super.onPause();
  }

  @Override
  public void onVisibleChanged(boolean visible)
  {
    super.onVisibleChanged(visible);
  }

  void bindButton(View view)
  {
    // The rating view must exist in the layout the base inflates, because the result is used
    // without a null check.
    this.ratingButton = view.findViewById(R.id.rating);

    this.ratingButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        // mainActivity is set by the pager adapter; until then, clicks do nothing.
        if (mainActivity != null)
        {
          // Calificar App
          MainActivity.showRatePrompt(context);
        }
      }
    });
  }
}
