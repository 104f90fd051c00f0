/*
 * Supplies the five pages of the main pager, creating each fragment on first request and returning
 * the same cached instance afterwards. Before returning a page, getItem hands over the
 * MainActivity: through a static field for the magnetophone, map and camera pages, through an
 * instance field for the scan page, and not at all for the PoligrafoFragment page. It also
 * attaches a fresh Bundle with a current_page number. getPageTitle maps the same positions to
 * string resources, so both switches and getCount must stay in step.
 */
package app.ui;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.cyredor.ghostsandspirits.MainActivity;
import com.cyredor.ghostsandspirits.R;

public class MainPagerAdapter extends FragmentPagerAdapter
{
  /**
   * Must match the cases handled in getItem and getPageTitle, which are positions 0 to 4.
   */
  final int pageCount = 5;

  //Nos creamos los fragmentos
  PoligrafoFragment poligrafoFragment;
  /**
   * Each cache field stays null until getItem is first called for its position, and the getters
   * below return that null until then.
   */
  ScanFragment scanFragment;
  MagnetophoneFragment magnetophoneFragment;
  OsmFragment osmFragment;
  CameraButtonFragment cameraFragment;

  MainActivity activity;
  Context context;

  // Constructor
  public MainPagerAdapter(FragmentManager fm, Context context, MainActivity activity)
  {
    super(fm);

    this.context = context;
    this.activity = activity;
  }

  @Override
  public int getCount()
  {
    return pageCount;
  }

  @Override
  public Fragment getItem(int position)
  {
    // A new Bundle on each call carries the current_page value and replaces the cached fragment's
    // arguments every time.
    Bundle bundle = new Bundle();

    switch (position)
    {
      case 0:
        if (this.magnetophoneFragment == null)
        {
          this.magnetophoneFragment = new MagnetophoneFragment();
        }

        if (activity != null)
        {
          // Static field, so every MagnetophoneBaseFragment instance sees this activity.
          MagnetophoneBaseFragment.mainActivity = activity;
        }

        // Position 0 stores 0 + 1 = 1.
        bundle.putInt("current_page", position + 1);
        if (magnetophoneFragment != null)
        {
          magnetophoneFragment.setArguments(bundle);
        }
        return magnetophoneFragment;

      case 1:
        if (this.poligrafoFragment == null)
        {
          this.poligrafoFragment = new PoligrafoFragment();
        }

        // Position 1 stores 1 + 2 = 3.
        bundle.putInt("current_page", position + 2);
        if (poligrafoFragment != null)
        {
          poligrafoFragment.setArguments(bundle);
        }
        return poligrafoFragment;

      case 2:
        if (this.scanFragment == null)
        {
          this.scanFragment = new ScanFragment();
        }

        if (activity != null)
        {
          scanFragment.mainActivity = activity;
        }

        // Position 2 stores 2 + 3 = 5.
        bundle.putInt("current_page", position + 3);
        if (scanFragment != null)
        {
          scanFragment.setArguments(bundle);
        }
        return scanFragment;

      case 3:
        if (this.osmFragment == null)
        {
          this.osmFragment = new OsmFragment();
        }

        if (activity != null)
        {
          MapFragment.mainActivity= activity;
        }

        // Position 3 stores 3 + 4 = 7.
        bundle.putInt("current_page", position+4);
        if(osmFragment!=null)
        {
          osmFragment.setArguments(bundle);
        }
        return osmFragment;

      case 4:
        if(this.cameraFragment==null)
        {
          this.cameraFragment=new CameraButtonFragment();
        }

        if(this.cameraFragment!=null)
        {
          CameraFragment.mainActivity=activity;
        }

        // Position 4 adds pageCount: 4 + 5 = 9, so changing pageCount also changes this value.
        bundle.putInt("current_page", position + pageCount);
        if(cameraFragment!=null)
        {
          cameraFragment.setArguments(bundle);
        }
        return cameraFragment;
    }
    // Any position outside 0 to 4 yields null.
    return null;
  }

  public OsmFragment getOsmFragment()
  {
    return this.osmFragment;
  }

  public ScanFragment getScanFragment()
  {
    return this.scanFragment;
  }

  public MagnetophoneFragment getMagnetophoneFragment()
  {
    return this.magnetophoneFragment;
  }

  public PoligrafoFragment getPoligrafoFragment()
  {
    return this.poligrafoFragment;
  }

  public CameraButtonFragment getCameraFragment()
  {
    return this.cameraFragment;
  }

  // Returns the page title for each page position
  public CharSequence getPageTitle(int position)
  {
    // The title order must follow the page order used in getItem.
    switch (position)
    {
      case 0:
        return context.getString(R.string.discover);
      case 1:
        return context.getString(R.string.info);
      case 2:
        return context.getString(R.string.menu_visual);
      case 3:
        return context.getString(R.string.menu_geolocation);
      case 4:
        return context.getString(R.string.menu_camera);
    }
    return null;
  }
}
