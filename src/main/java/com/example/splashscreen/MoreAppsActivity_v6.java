/*
 * Shows a portrait, full-screen list of other apps from AppLoader, with buttons to share this app,
 * search the store by publisher and open a privacy page, plus a banner ad. On creation it shows a
 * spinner dialog that the user cannot dismiss. A background thread polls a volatile flag once a
 * second, up to eight times, then closes the dialog. The flag is set on the main thread through a
 * Handler when the interstitial listener reports a load. Tapping the start layout shows the
 * interstitial if it is enabled and loaded; otherwise, or once the ad closes, MainFragmentActivity
 * is started.
 */
package com.example.splashscreen;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyredor.ghostsandspirits.MainFragmentActivity;
import com.cyredor.ghostsandspirits.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class MoreAppsActivity_v6 extends Activity implements InterstitialAd.InterstitialListener {

	public final static String TAG = MoreAppsActivity_v6.class.getSimpleName();

	Button shareButton;
	Button moreAppsButton;
	RelativeLayout startAppLayout;
	ListView appsListView;
	TextView privacyPolicyView;
	InterstitialAd interstitialAd;
	
	Handler handler;
    ProgressDialog progressDialog;
	/**
	 * Written on the main thread by the handler and read by the polling thread, so volatile makes
	 * the write visible to the loop without locking.
	 */
	volatile boolean interstitialLoaded = false;

	/**
	 * Set in onCreate before any click can reach shareApp, which appends it to the store link.
	 */
	public static String packageName;

	private final int orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
	
	/**
	 * Holds the last tapped package name or lifecycle label, overwritten by each event and used
	 * only for logging.
	 */
	String lastEvent;
	
	private AdView bannerView;
		

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(orientation);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
			WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_moreapps_banner);
		
		// Must run after setContentView, because it looks up bannerLayout in the inflated layout.
		setupBannerAd();
		

		interstitialAd = new InterstitialAd(this, AdConfig.interstitialAdUnitId, true);
		// Registering this activity routes load and close callbacks to onInterstitialLoaded and
		// onInterstitialClosed.
		interstitialAd.setListener(this);
		
		packageName = getApplicationContext().getPackageName();

		findViews();

		setClickListeners();

		AppLoader appLoader = new AppLoader(getApplicationContext());
		AppListAdapter applistAdapter = new AppListAdapter(
				getApplicationContext(), R.layout.row, appLoader.getApps());
		appsListView.setAdapter(applistAdapter);

		// Al pulsar sobre el app del listado de aplicaciones externas
		appsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Guards against negative positions before casting the adapter item to AppEntry.
				if (position >= 0) {
					AppEntry appEntry = (AppEntry) parent
							.getItemAtPosition(position);

					lastEvent = appEntry.getPackageName();

					try {
						Uri uri = Uri.parse("market://details?id="
								+ appEntry.getPackageName());
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(intent);
					} catch (Exception ex) {
					}

				}
			}
		});

		// Created on the main thread, so handleMessage runs there. Only message code 1 sets the
		// flag, and other codes are ignored.
		handler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                if(msg.what == 1)
                {   
                	interstitialLoaded = true;
                }           
            }
        };
		
		 progressDialog = new ProgressDialog(this);
         progressDialog.setProgress(0);
         progressDialog.setMax(100);
         progressDialog.setMessage("Loading...");
         progressDialog.setTitle("Acmesoft");
         progressDialog.setIcon(R.drawable.logo_cyredor);
         progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
         // With both cancel options off, only the polling thread or onDestroy can close the
         // dialog.
         progressDialog.setCancelable(false);
 		 progressDialog.setCanceledOnTouchOutside(false);
         progressDialog.show();
        
         // Waits up to eight seconds for the interstitial before closing the dialog
         new Thread(new Runnable() {
        	 int attempts=0;

             @Override
             public void run() {
                 try {
                     // If the load message arrives after 2.5 s, the flag is first seen at the
                     // check after the third sleep, so the dialog closes at about 3 s. With no
                     // load it closes after eight sleeps, about 8 s.
                     while (interstitialLoaded==false && attempts < 8) {
                         Thread.sleep(1000);
                         attempts ++;
                     }
                     progressDialog.dismiss();
                 } catch (Exception e) {
                     e.printStackTrace();
                     progressDialog.dismiss();
                 }
             }
		}).start();
	}
	
	void setupBannerAd() {
		// Create ad view.
		bannerView = new AdView(this);
		// The banner is added with full width and wrap-content height under the layout's
		// bannerLayout container.
		bannerView.setAdSize(AdSize.g);
		bannerView.setAdUnitId(AdConfig.bannerAdUnitId);

		// Add the AdMobView
		LinearLayout layout = findViewById(R.id.bannerLayout);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layout.addView(bannerView, params);

		// Set up test device
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").build();

		// Start to load ads
		bannerView.loadAd(adRequest);
	}

	public void shareApp() {
		try {
			Intent sendIntent = new Intent(Intent.ACTION_SEND);
			sendIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
			sendIntent.setType("text/plain");

			// The body is the share text, a blank line, then the store details URL built from
			// packageName.
			String sBody = this.getString(R.string.etiqueta_sharebody)
					+ "\r\n\r\nhttps://play.google.com/store/apps/details?id="
					+ packageName;
			sendIntent.putExtra(Intent.EXTRA_SUBJECT,
					this.getString(R.string.etiqueta_sharesubject));
			sendIntent.putExtra(Intent.EXTRA_TEXT, sBody);
			// Wraps the send intent in a chooser titled from resources, so the user picks the
			// target app.
			startActivity(Intent.createChooser(sendIntent,
					this.getString(R.string.etiqueta_shareby)));
		} catch (Exception ex) {
		}
	}

	public void openMoreApps() {
		try {
			// Opens a store search filtered by publisher name. Errors are swallowed as in the
			// other launchers.
			Uri uri = Uri.parse("market://search?q=pub:ACMESOFT");
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
			startActivity(intent);
		} catch (Exception ex) {
		}
	}

	// Get references to all the buttons and widgets on the page.
	private void findViews() {
		shareButton = findViewById(R.id.compartir_button);
		moreAppsButton = findViewById(R.id.moreapps_button);
		startAppLayout = findViewById(R.id.StartAppLayout);
		appsListView = findViewById(R.id.appsListView);
		privacyPolicyView = findViewById(R.id.privacyPolicyTextView);

	}

	// Sets the click handlers of the buttons and widgets.
	private void setClickListeners() {

		shareButton.setOnClickListener(new View.OnClickListener() {

			// Method that decides what to do when the share button is clicked
			@Override
			public void onClick(View v) {
				shareApp();
			}
		});

		moreAppsButton.setOnClickListener(new View.OnClickListener() {

			// Method that decides what to do when the more apps button is clicked
			@Override
			public void onClick(View v) {
				openMoreApps();
			}
		});

		startAppLayout.setOnClickListener(new View.OnClickListener() {

			// Method that decides what to do when the start layout is clicked
			@Override
			public void onClick(View v) {
				showInterstitial();
			}
		});

		// Opens the privacy policy page with ACTION_VIEW. A failure to start a viewer is ignored.
		privacyPolicyView.setOnClickListener(new View.OnClickListener() {

			// Method that decides what to do when privacy policy link is
			// clicked
			@Override
			public void onClick(View view) {
				try {
					Intent privacyPolicyIntent = new Intent(Intent.ACTION_VIEW);
					privacyPolicyIntent
							.setData(Uri
									.parse("http://www.acmesoft.example/privacy_policy/acmesoft_privacy_policy.html"));
					startActivity(privacyPolicyIntent);
				} catch (Exception ex) {
				}
			}
		});
	}
	
	void showInterstitial() {
		// Set before either branch, so MainFragmentActivity sees it whether it is reached directly
		// or after the ad closes.
		MainFragmentActivity.startedFromMoreApps = true;
		// All three checks must pass. A null, disabled or not-yet-loaded ad goes straight to the
		// main screen.
		if (interstitialAd != null && interstitialAd.isEnabled() && interstitialAd.isLoaded()) {
			interstitialAd.show(); // SHOW ANUNCIO INTERSTICIAL
		} else {
			openMainScreen();
		}
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.moreapps_menu, menu);

		return true;
	}
	
	@Override
    protected void onPause() {
        
        // Tells the ad wrapper the activity is no longer in the foreground, before the superclass
        // pauses.
        if (interstitialAd != null) interstitialAd.setResumed(false);

        super.onPause();
    }
 

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle presses on the action bar items
		switch (item.getItemId()) {
		case R.id.menu_compartir:
			shareApp();
			return true;
		case R.id.menu_mas_aplicaciones:
			openMoreApps();
			return true;
		default:
			// Returning false for unknown items lets other menu handling process them.
			return false;
		}

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		lastEvent = "onResume";
		android.util.Log.d(TAG+"_CICLO",lastEvent);
		
		// Marks the activity as resumed and enables ad recovery on each return to the foreground.
		if (interstitialAd != null) interstitialAd.setResumed(true);
		if (interstitialAd != null) interstitialAd.setRecoverAd(true);
		
	}

	@Override
	protected void onDestroy() {
		lastEvent = "onDestroy";
		android.util.Log.d(TAG,lastEvent);

		// Closes the dialog if it is still showing when the activity ends before the polling
		// thread finishes.
		if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();

		super.onDestroy();
	}

	@Override
	public void onInterstitialLoaded() {
		// Posts code 1 to the handler, so the flag is set on the main thread and not inside the
		// callback.
		Message msg = new Message();
        msg.what = 1;        
        handler.sendMessage(msg);
	}

	@Override
	public void onInterstitialClosed() {
		// Closing the interstitial leads to the same destination as the no-ad path in
		// showInterstitial.
		openMainScreen();
	}
	
	void openMainScreen(){
		startActivity(new Intent(getApplicationContext(), MainFragmentActivity.class));
	}
	
}
