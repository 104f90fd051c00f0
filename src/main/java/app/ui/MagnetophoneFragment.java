/*
 * Concrete magnetophone page that only adds log lines in onResume and onPause around the base
 * behaviour; its other overrides pass straight through to MagnetophoneBaseFragment.
 */
package app.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class MagnetophoneFragment extends MagnetophoneBaseFragment
{
  // TAG para debug

  public static String TAG3 = "MyMagnetophoneFragment";
  String statusText2 = "";

  @Override
  public void onResume()
  {
    // The base resumes first, so its power state is already applied when the resume is logged.
    super.onResume();

    this.statusText2 = TAG3 + " ->onResume";
    Log.d(TAG3, this.statusText2);
  }

  @Override
  public void setVisibleToUser(boolean visible)
  {
    super.setVisibleToUser(visible);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    return super.onCreateView(inflater, container, savedInstanceState);
  }

  @Override
  public void onPause()
  {
    // Logged before the base pauses and pushes the reading.
    this.statusText2 = TAG3 + " ->onPause";
    Log.d(TAG3, this.statusText2);

    super.onPause();
  }
}
