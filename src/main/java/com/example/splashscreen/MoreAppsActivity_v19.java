/*
 * An activity that lists other apps, offers share, store-search and privacy-policy actions, and
 * shows consent-gated banner and interstitial ads. onCreate sets up the layout, starts consent
 * gathering and an install-referrer lookup, then wires views, the app list and a message handler.
 * Once consent allows ads, initAds runs a single time and creates the banner and the interstitial
 * manager. The interstitial stays disabled until onResume enables it. Tapping the home area goes
 * to MainFragmentActivity through showAdThenMain. An interstitial close ends up as a handler
 * message that sets returnedFromAd.
 */
package com.example.splashscreen;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyredor.ghostsandspirits.MainFragmentActivity;
import com.google.android.gms.ads.MobileAds;

import app.consent.ConsentUtils;

import common.AdConfig;
import common.AppItem;
import common.AppListAdapter;
import common.AppListLoader;

import java.util.concurrent.atomic.AtomicBoolean;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MoreAppsActivity_v19 extends Activity implements
		InterstitialAdManager.OnAdDismissedListener
{	
	public final static String TAG = MoreAppsActivity_v19.class.getSimpleName();
	
	private ConsentManager consentManager;


	ProgressDialog progressDialog;
	
	private final int defaultState = 1;
		
    /**
     * Static and set in onCreate; shareApp appends it to the store link it sends.
     */
    public static String appPackageName;
 
	Button shareButton;
	Button moreAppsButton;
	
	RelativeLayout homeLayout;
	
	ListView appsList;
	
	TextView privacyPolicyLink;

    // Banner async
    FrameLayout adContainer;
    private AdView adView; // banner

	/**
	 * initAds is called both from the consent callback and directly in onCreate, so this flag lets
	 * only the first call do the setup.
	 */
	private final AtomicBoolean adsInitRequested = new AtomicBoolean(false);
	
	InterstitialAdManager interstitialManager;

	/**
	 * Created at the end of onCreate; onInterstitialClosed posts what=1 to it, which sets
	 * returnedFromAd.
	 */
	Handler handler;
	
	boolean returnedFromAd = false;
	
	/**
	 * Holds either the package name of the last tapped list item or the name of the last lifecycle
	 * event logged.
	 */
	String lastEvent;

	/* ********************************************************************
	 * //var initializers
	 */
	private void findViews() 
	{
    	shareButton = findViewById(R.id.buttonShare); 
    	moreAppsButton = findViewById(R.id.buttonMoreApps);	
    	
		homeLayout = findViewById(R.id.layout2);
		
		appsList = findViewById(R.id.listView1);
		
		privacyPolicyLink = findViewById(R.id.privacyPolicyLink);		
	}

    private void initAds() {
        // getAndSet returns the previous value, so the first caller sees false and continues while
        // every later caller returns here.
        if (adsInitRequested.getAndSet(true)) return;
        // Captured because inside the anonymous listener `this` refers to the listener, while the
        // manager needs the activity.
        MoreAppsActivity_v19 activity = this;

        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override public void onInitializationComplete(InitializationStatus initStatus) {
                // InterstitialAdManager
                InterstitialAdManager.initialize(getApplicationContext());

                // Banner
                adContainer = findViewById(R.id.adContainer);
                // Posting defers the banner until the container has been laid out, since
                // loadBanner needs its width.
                adContainer.post(() -> loadBanner());

                // Interstitial
                interstitialManager = new InterstitialAdManager(activity, AdConfig.INTERSTITIAL_AD_UNIT_ID, true);
                interstitialManager.setListener(activity);
                // Kept disabled here; onResume enables it, but only if the manager already exists
                // at that point, so one created after a resume stays disabled until the next
                // resume.
                interstitialManager.setEnabled(false);
            }
        });
    }
	
	/* ********************************************************************
	 * //interface methods
	 */
	
	private void setClickListeners()
	{
    	shareButton.setOnClickListener(new View.OnClickListener() 
    	{
			@Override
			public void onClick(View v) 
			{
				shareApp();
			}
		});  
    	
    	moreAppsButton.setOnClickListener(new View.OnClickListener() 
    	{
			@Override
			public void onClick(View v) 
			{
				
				openMarketSearch();
			}
		});
    	
    	homeLayout.setOnClickListener(new View.OnClickListener() 
    	{
			@Override
			public void onClick(View v) 
			{
			    showAdThenMain();
			}
		});  
    	
    	privacyPolicyLink.setOnClickListener(new View.OnClickListener()
    	{
			@Override
			public void onClick(View v)
			{
				try
				{
				    Intent intent = new Intent(Intent.ACTION_VIEW);
	                // Any failure to start a viewer, such as no app handling the URL, is swallowed
	                // with no feedback.
	                intent.setData(Uri.parse("http://www.sample-studio.example/privacy_policy/privacy_policy.html"));
	                startActivity(intent);
				}
				catch(Exception e)
				{
				}
			}
		});
	}
	
	public void shareApp()
	{
		try
		{
	        Intent share = new Intent(Intent.ACTION_SEND);
	        // The chooser target is kept out of the back stack and cleared when the task is reset.
	        share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET |
                    Intent.FLAG_ACTIVITY_NO_HISTORY);
	        share.setType("text/plain");  
	        	
		    String msg = getString(R.string.share_message);
		    // The message becomes the share text, two line breaks, then the Play Store details URL
		    // for this app's package.
		    msg = msg + "\r\n\r\n" + "https://play.google.com/store/apps/details?id=" + appPackageName;		    
		    share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_subject));
		    share.putExtra(Intent.EXTRA_TEXT, msg);
		    startActivity(Intent.createChooser(share, getString(R.string.share_title)));
		}
		catch(Exception e)
		{
		}
	}
	
	@Override
	public void onInterstitialClosed() {
		
		// send message to handler as notification for return from interstitial ad
		Message message = new Message();
		// The value 1 matches the only case the handler in onCreate checks.
		message.what = 1;		
		handler.sendMessage(message);
		
	}
	
    void loadBanner() {
        // Clears any earlier banner and releases its AdView before building a new one, so repeated
        // calls never stack banners.
        adContainer.removeAllViews();
        if (adView != null) { adView.destroy(); adView = null; }

        adView = new AdView(this);
        adView.setAdUnitId(AdConfig.BANNER_AD_UNIT_ID);

        int widthPx = adContainer.getWidth();
        // Width is 0 before layout; the method re-posts itself and retries, and the retry destroys
        // the AdView just created.
        if (widthPx <= 0) { adContainer.post(this::loadBanner); return; }

        float density = getResources().getDisplayMetrics().density;
        // Converts pixels to dp for the adaptive size; for example 1080 px at density 3.0 gives
        // 360 dp.
        int widthDp = (int) (widthPx / density);

        AdSize adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, widthDp);
        adView.setAdSize(adSize);
        adContainer.addView(adView);

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }
	
	/* ********************************************************************
	 * //activity methods
	 */
	
	void openMainActivity()
	{
		Intent intent = new Intent(this, MainFragmentActivity.class);
	    startActivity(intent);
	    // Passing 0 for both animations starts the main activity with no transition.
	    overridePendingTransition(0,0);
	}
	
	public void openMarketSearch() 
	{
		try
		{
			// Opens the store app's search restricted to one publisher; without a store app the
			// exception is ignored.
			Uri marketUri = Uri.parse("market://search?q=pub:Sample Studio");
			Intent myIntent = new Intent(Intent.ACTION_VIEW, marketUri);
			myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET |
	                  Intent.FLAG_ACTIVITY_NO_HISTORY);
			startActivity(myIntent);
		}
		catch(Exception e)
		{
		}
	}

	@Override
	public void onAdUnavailable() 
	{
		// Called by the interstitial manager when no ad can be shown, so the user still reaches
		// the main screen.
		openMainActivity();
	}
	
	void showAdThenMain() {
	    // The flag is set before either branch so MainFragmentActivity sees it whether or not an
	    // ad is shown.
	    MainFragmentActivity.startedFromMoreApps = true;
	    // An ad is shown only if the manager exists, has loaded and allows showing; otherwise the
	    // main screen opens directly.
	    if (interstitialManager != null && interstitialManager.isLoaded() && interstitialManager.canShow()) {
	        interstitialManager.show();
	    } else {
	        openMainActivity();
	    }
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); 

        setContentView(R.layout.activity_more_apps);

        Log.d(TAG, "Google Mobile Ads SDK Version: " + MobileAds.getVersion());
        // This call has an empty listener; the ad objects are created by the separate initialize
        // call inside initAds.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
    @Override public void onInitializationComplete(InitializationStatus initStatus) {}
        });
        consentManager = ConsentManager.getInstance(getApplicationContext());
        // Runs when consent gathering finishes. A form error is only logged, and ads may still
        // start if consent permits. The menu is rebuilt so the privacy item can appear.
        consentManager.gatherConsent(this, formError -> {
            if (formError != null) {
                Log.w(TAG, String.format("%s: %s", formError.getCode(), formError.getMessage()));
            }
            if (consentManager.canRequestAds()) {
                initAds();
            }
            if (consentManager.isPrivacyOptionsRequired()) {
                invalidateOptionsMenu();
            }
        });
        // Consent from an earlier session can already permit ads here, before the callback fires;
        // the flag in initAds prevents double setup.
        if (consentManager.canRequestAds()) { initAds(); }
    
        // ******** Install Referrer
        installReferrerClient = InstallReferrerClient.newBuilder(MoreAppsActivity_v19.this).build();
        installReferrerClient.startConnection(new InstallReferrerStateListener()
        {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode)
            {
                // Only the OK case is handled, and the referrer details are only logged.
                switch (responseCode) 
                {
                    // Only OK is handled. Any other response code leaves the switch with no
                    // action.
                    case InstallReferrerClient.InstallReferrerResponse.OK: // connection established

                        try 
                        {
                            ReferrerDetails response = installReferrerClient.getInstallReferrer();

                            String referrerUrl = response.getInstallReferrer();

                            long referrerClickTime = response.getReferrerClickTimestampSeconds();

                            long appInstallTime = response.getInstallBeginTimestampSeconds();

                            boolean instantExperienceLaunched = response.getGooglePlayInstantParam();

                            Log.d(TAG, "referrerUrl=" + referrerUrl);

                            Log.d(TAG, "referrerClickTime=" + referrerClickTime);

                            Log.d(TAG, "appInstallTime=" + appInstallTime);

                            Log.d(TAG, "instantExperienceLaunched=" + instantExperienceLaunched);

                        }                     
                        catch (Exception e) 
                        {                      
                        }
                        // The connection is closed after a successful read, even when reading
                        // threw.
                        installReferrerClient.endConnection();

                        break;
                }
            }

            @Override
            public void onInstallReferrerServiceDisconnected() 
            {           
            }
        });      
        // ********  
		
		appPackageName = getApplicationContext().getPackageName();
        
        findViews();
					
		setClickListeners();
		
		AppListLoader appListLoader = new AppListLoader(getApplicationContext());
		
		// The adapter receives whatever list AppListLoader returns and renders each entry with the
		// given item layout.
		appsList.setAdapter(new AppListAdapter(getApplicationContext(), R.layout.game_item_view_ghosts_and_spirits, appListLoader.loadApps()));
		
		// Open the store page of the selected app
		appsList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> l, View v, int position, long id)
			{
				if (position >= 0)
				{
					AppItem selected = (AppItem) l.getItemAtPosition(position);
					
		        	lastEvent = selected.getPackageName();
					
					// Shows the selected package name before opening its store page.
					Toast.makeText(getApplicationContext(), lastEvent, Toast.LENGTH_SHORT).show();
					
					try
					{
						Uri marketUri = Uri.parse("market://details?id=" + selected.getPackageName());
						Intent myIntent = new Intent(Intent.ACTION_VIEW, marketUri);
						startActivity(myIntent);
					}
					catch(Exception e)
					{
					}
					
				}
			}
		});
		
		// Created on the main thread, so messages from onInterstitialClosed are handled there.
		handler = new Handler() 
		{
		    @Override
		    public void handleMessage(Message message) 
		    {
		    	if (message.what == 1)
		    	{
		    		returnedFromAd = true;
		    	}
		    }
		};
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_more_apps, menu);
		MenuItem privacyItem = menu.findItem(R.id.action_privacy_options);
		// Visibility follows the consent state each time the menu is built, including after
		// invalidateOptionsMenu in the consent callback.
		privacyItem.setVisible(consentManager.isPrivacyOptionsRequired());
		return true;
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    // Returning false leaves any other menu item to default handling.
    if (item.getItemId() != R.id.action_privacy_options) {
        return false;
    }
    ConsentUtils.showConsentForm(this, result -> {});
    return true;
    }
	
	/* ********************************************************************
	 * //methods called by android system
	 */
	
	protected void onDestroy() 
	{
		lastEvent = "onDestroy";
		Log.d(TAG, lastEvent);
		
		dismissProgressDialog();
		// Releases the banner's resources before the activity goes away.
		if (adView != null) { adView.destroy(); }

		super.onDestroy();
	}
	
	private void dismissProgressDialog()
	{		
		if (progressDialog != null)
		{
			if (progressDialog.isShowing())
				progressDialog.dismiss();
		}
	}

	InstallReferrerClient installReferrerClient;
	
	@Override
	protected void onPause() 
	{
	    // Tells the manager the activity is in the background; onResume reverses this.
	    if (interstitialManager != null) { interstitialManager.setForeground(false); }
	    if (adView != null) { adView.pause(); }
		super.onPause();
	}
	
    @Override
    protected void onResume() 
    {
	    super.onResume();
	    
	    lastEvent = "onResume";
	    Log.d(TAG + "_CICLO", lastEvent);
	    

        if (adView != null) { adView.resume(); }
        if (interstitialManager != null) { interstitialManager.setForeground(true); }		
			
 		// Interstitials become eligible only after the activity has resumed at least once with a
 		// manager present.
 		if (interstitialManager != null) { interstitialManager.setEnabled(true); }	   
    }
}
