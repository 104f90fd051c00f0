package app.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Adds resume and pause logging, written to the inherited status field.
 */
public class OsmFragment extends MapFragment
{
  // TAG para debug

  public static String TAG4 = "MyOSMFragment";

  @Override
  public void A0()
  {
    super.A0();

    this.status = TAG4 + " ->onResume";
    Log.d(TAG4, this.status);
  }

  @Override
  public void onVisibleChanged(boolean visible)
  {
    super.onVisibleChanged(visible);
  }

  @Override
  public View j0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    return super.j0(inflater, container, savedInstanceState);
  }

  @Override
  public void v0()
  {
    this.status = TAG4 + " ->onPause";
    Log.d(TAG4, this.status);

    super.v0();
  }
}
