/*
 * Map page that only adds log lines in onResume and onPause to MapFragment; its visibility and
 * view-creation overrides just delegate to the superclass.
 */
package app.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class OsmFragment extends MapFragment
{
  // TAG para debug

  public static String TAG4 = "MyOSMFragment";

  @Override
  public void onResume()
  {
    super.onResume();

    this.status = TAG4 + " ->onResume";
    Log.d(TAG4, this.status);
  }

  @Override
  public void onVisibleChanged(boolean visible)
  {
    super.onVisibleChanged(visible);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    return super.onCreateView(inflater, container, savedInstanceState);
  }

  @Override
  public void onPause()
  {
    // Logged before super.onPause, so this entry appears before the map pauses.
    this.status = TAG4 + " ->onPause";
    Log.d(TAG4, this.status);

    super.onPause();
  }
}
