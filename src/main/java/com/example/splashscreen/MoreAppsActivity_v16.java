/*
 * Shows a portrait screen with a list of apps, each row opening its store page, plus controls to
 * share this app, start the main activity and open a privacy policy page. onCreate starts consent
 * gathering and sets up ads only once consent allows it, logs install referrer details and shows a
 * blocking loading dialog. A background thread polls adReady, which the handler sets when the
 * interstitial manager's onAdReady callback posts message 1, and dismisses the dialog when an ad
 * is ready or after about eight seconds. Starting the app either opens MainFragmentActivity
 * directly or shows a loaded interstitial and opens the activity from onAdDismissed. The pause and
 * resume callbacks pass the resumed state to the interstitial, and each resume reloads it.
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
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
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
import com.cyredor.ghostsandspirits.R;
import com.google.android.gms.ads.MobileAds;

import app.consent.ConsentError;
import app.consent.ConsentUtils;

import java.util.concurrent.atomic.AtomicBoolean;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import common.AdConfig;
import common.AppItem;
import common.AppsAdapter;
import common.AppsListLoader;

/**
 * Implements the interstitial manager's listener so that the manager can report onAdReady and
 * onAdDismissed back to this activity.
 */
public class MoreAppsActivity_v16 extends Activity implements InterstitialAdManager.Listener {

    public static final String TAG = MoreAppsActivity_v16.class.getSimpleName();

    /**
     * Holds either the package name of the last tapped row, which is shown in a toast, or a
     * lifecycle label written to the log.
     */
    String lastMessage;

    Button shareButton;
    RelativeLayout startAppLayout;
    ListView appsList;

    TextView privacyPolicyView;


    /**
     * Static and set in onCreate, so it is null until the first onCreate runs; shareApp builds its
     * store link from it.
     */
    public static String packageName;

    /**
     * Stays null until ads are set up after consent allows them, so every use below checks it for
     * null first.
     */
    public InterstitialAdManager interstitial;
    private ConsentManager consentManager;
    /**
     * initializeAds can be called from onCreate and again from the consent callback; this flag
     * makes only the first call do any work.
     */
    private final AtomicBoolean adRequested = new AtomicBoolean(false);
    private AdView adView;
    FrameLayout adContainer;

    Handler handler;
    ProgressDialog loadingDialog;
    /**
     * Volatile because the handler writes it on the main thread while the polling thread reads it.
     */
    volatile boolean adReady = false;


    InstallReferrerClient installReferrerClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_moreapps_banner_v4);

        Log.d(TAG, "Google Mobile Ads SDK Version: " + MobileAds.getVersion());

        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {}
        });


        consentManager = ConsentManager.getInstance(getApplicationContext());
        // The consent callback may arrive later, so the check below also covers consent that
        // already allows ads and starts ads without waiting for it.
        consentManager.gatherConsent(this, consentError -> onConsentUpdated(consentError));
        if (consentManager.canRequestAds()) {
            initializeAds();
        }

        installReferrerClient = InstallReferrerClient.newBuilder(this).build();
        // The connection is asynchronous; the listener reads and logs the referrer details once,
        // when setup reports OK.
        installReferrerClient.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                // OK means the referrer connection succeeded
                if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
                    try {
                        ReferrerDetails response = installReferrerClient.getInstallReferrer();
                        String referrerUrl = response.getInstallReferrer();
                        long referrerClickTime = response.getReferrerClickTimestampSeconds();
                        long appInstallTime = response.getInstallBeginTimestampSeconds();
                        boolean instantExperienceLaunched = response.getGooglePlayInstantParam();

                        Log.d(TAG, "referrerUrl=" + referrerUrl);
                        Log.d(TAG, "referrerClickTime=" + referrerClickTime);
                        Log.d(TAG, "appInstallTime="+ appInstallTime);
                        Log.d(TAG, "instantExperienceLaunched=" + instantExperienceLaunched);
                    }
                    catch (Exception e) {}
                    // Sits after the try block, so the connection is closed even if reading the
                    // details threw.
                    installReferrerClient.endConnection();
                }
            }
            @Override
            public void onInstallReferrerServiceDisconnected() {}
        });

        // Set before the click listeners are attached, so a share tap always finds a package name.
        packageName = getApplicationContext().getPackageName();
        findViews();
        setClickListeners();

        AppsListLoader appsLoader = new AppsListLoader(getApplicationContext());
        AppsAdapter appsAdapter = new AppsAdapter(getApplicationContext(), R.layout.row, appsLoader.loadApps());
        appsList.setAdapter(appsAdapter);

        appsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> par, View v, int pos, long id) {
                // Only non-negative positions are looked up, so the cast below only ever sees a
                // real list item.
                if (pos >= 0) {
                    AppItem app =  (AppItem) par.getItemAtPosition(pos);
                    lastMessage = app.getPackageName();
                    Toast.makeText(getApplicationContext(), lastMessage, Toast.LENGTH_SHORT).show();

                    try {
                        // If no installed app handles the market scheme, startActivity throws and
                        // the empty catch drops it, so the user only sees the toast.
                        Uri uri = Uri.parse("market://details?id=" + app.getPackageName());
                        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(goToMarket);
                    } catch (Exception e) {
                    }
                }
            }
        });


        // Created on the main thread in onCreate, so handleMessage runs there; message code 1 is
        // the one sent by onAdReady.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) adReady = true;
            }
        };

        loadingDialog = new ProgressDialog(this);
        loadingDialog.setProgress(0);
        loadingDialog.setMax(100);
        loadingDialog.setMessage("Loading...");
        loadingDialog.setTitle("Nimbus Apps");
        loadingDialog.setIcon(R.drawable.logo_cyredor);
        loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // The user cannot cancel the dialog by back or by touch, so only dismissLoadingDialog
        // closes it.
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();

        // Keeps the loading dialog up until an ad is ready or 8 seconds have passed
        new Thread(new Runnable() {
            // Counts one-second sleeps. For example, if an ad becomes ready at 3.2 s, the check
            // after the fourth sleep at 4 s ends the loop; with no ad the loop ends after eight
            // sleeps.
            int iter = 0;
            public void run() {
                try {
                    while (!adReady && (iter < 8)) {
                        Thread.sleep(1000);
                        iter++;
                    }
                    // Skips dismissal while the activity is finishing, which leaves that dialog
                    // for onDestroy to close.
                    if (!isFinishing())
                        dismissLoadingDialog();
                }
                catch (IllegalArgumentException e) {
                }
                catch (Exception e) {
                    // An IllegalArgumentException is dropped silently, while any other exception
                    // prints its stack trace.
                    e.printStackTrace();
                }
                finally {
                    // Clearing the field makes later dismissLoadingDialog calls do nothing, so a
                    // dialog left for onDestroy keeps it.
                    if (!isFinishing()) loadingDialog = null;
                }
            }
        }).start();

    }


    private void initializeAds() {
        // getAndSet returns the old value, so the first call sees false and continues, and every
        // later call sees true and returns.
        if (adRequested.getAndSet(true)) {
            return;
        }

        // Keeps a reference to the activity because inside the anonymous listener below, this
        // refers to the listener.
        MoreAppsActivity_v16 moreApps = this;

        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

                // The manager's static setup runs before an instance is created on the lines
                // below.
                InterstitialAdManager.initialize(getApplicationContext());

                adContainer = findViewById(R.id.ad_view_container);
                // View.post queues loadBannerAd on the UI thread, after work already pending for
                // the container.
                adContainer.post(new Runnable() {
                    @Override public void run() { loadBannerAd(); }
                });

                interstitial = new InterstitialAdManager(moreApps, AdConfig.INTERSTITIAL_UNIT_ID, true);
                // The listener is set before load, so an ad that finishes loading reaches
                // onAdReady on this activity.
                interstitial.setListener(moreApps);
                interstitial.load(false);

            }
        });
    }

    /**
     * A consent error is only logged and does not stop the checks below, because consent may still
     * allow ads.
     */
    private void onConsentUpdated(ConsentError consentError) {
        if (consentError != null) {
            Log.w(TAG, String.format("%s: %s", consentError.getCode(), consentError.getMessage()));
        }

        if (consentManager.canRequestAds()) {
            initializeAds();
        }
        if (consentManager.isPrivacyOptionsRequired()) {
            // Makes the system rebuild the menu, so onCreateOptionsMenu works out again whether
            // the privacy options item is visible.
            invalidateOptionsMenu();
        }
    }

    private void setClickListeners() {

        shareButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) { shareApp(); }
        });

        startAppLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) { startApp(); }
        });

        privacyPolicyView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                Intent goToUrlIntent = new Intent(Intent.ACTION_VIEW);
                goToUrlIntent.setData(Uri.parse("http://www.nimbusapps.example/privacy_policy/privacy_policy.html"));
                startActivity(goToUrlIntent);
            }
        });

    }


    /**
     * Sends plain text through a chooser, with a subject string and a body that holds the share
     * label, a blank line and the store link; any failure is ignored.
     */
    public void shareApp() {
        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            // NO_HISTORY keeps the chosen activity off the back stack once the user leaves it, and
            // NEW_DOCUMENT opens it as its own entry in recents.
            shareIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            shareIntent.setType("text/plain");

            // For example, a share label of "Try this" gives "Try this", then a blank line, then
            // the details link ending in id= and this app's package name.
            String shareBody = getString(R.string.etiqueta_sharebody)+"\r\n\r\n"+"https://play.google.com/store/apps/details?id="+packageName;

            shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.etiqueta_sharesubject));
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
            startActivity(Intent.createChooser(shareIntent, getString(R.string.etiqueta_shareby)));
        }
        catch (Exception ignored) {
        }
    }


    /**
     * A no-op callback for the consent form, whose result this screen does not use.
     */
    private static void ignoreResult(ConsentError consentError) {}





    /**
     * Creates a new AdView on each call; removeAllViews drops any earlier banner, and the size is
     * set before loadAd.
     */
    void loadBannerAd() {

        adView = new AdView(this);
        adView.setAdUnitId(AdConfig.BANNER_UNIT_ID);
        adContainer.removeAllViews();
        adContainer.addView(adView);

        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }


    /**
     * Converts the screen width from pixels to dp. For example, 1080 px at density 2.625 gives
     * 411.43, which the cast cuts to 411; the SDK then picks the adaptive banner height for that
     * width.
     */
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }



    /**
     * Must run after setContentView, because before that findViewById returns null and
     * setClickListeners would fail.
     */
    private void findViews() {
        shareButton = findViewById(R.id.compartir_button);
        startAppLayout = findViewById(R.id.StartAppLayout);
        appsList = findViewById(R.id.appsListView);
        privacyPolicyView = findViewById(R.id.privacyPolicyTextView);
    }


    void startApp() {

        // Set before either branch, so MainFragmentActivity sees the flag whether or not an ad is
        // shown first.
        MainFragmentActivity.startedFromMoreApps = true;

        // An ad is shown only when it is loaded and canShow allows it; in that case the main
        // activity opens from onAdDismissed instead of here.
        if (interstitial != null && interstitial.isLoaded() && interstitial.canShow())
            interstitial.show();
        else
            openMainActivity();
    }


    void openMainActivity() {

        Intent goToMainActivityIntent = new Intent(getApplicationContext(), MainFragmentActivity.class);
        startActivity(goToMainActivityIntent);
    }


    /**
     * Passes readiness through the handler rather than setting adReady here, so the flag is
     * written on the handler's thread.
     */
    @Override
    public void onAdReady() {

        Message msg = new Message();
        msg.what = 1;
        handler.sendMessage(msg);
    }

    @Override
    public void onAdDismissed() {

        // Makes the ad path end in the same place as the direct path in startApp.
        openMainActivity();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.moreapps_menu, menu);

        MenuItem item = menu.findItem(R.id.action_more);
        // Relies on consentManager, which is set in onCreate; the item is visible only when
        // privacy options are required.
        item.setVisible(consentManager.isPrivacyOptionsRequired());

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns false for any other item, so the system goes on to its default handling.
        if (item.getItemId() != R.id.action_more) {
            return false;
        }


        // Consent changes made in this form do not restart the ad setup, because the result goes
        // to a no-op callback.
        ConsentUtils.showConsentForm(this, MoreAppsActivity_v16::ignoreResult);
        return true;
    }


    @Override
    protected void onDestroy() {

        lastMessage = "onDestroy";
        Log.d(TAG, lastMessage);


        // Does nothing if the polling thread has already dismissed the dialog or cleared the
        // field.
        dismissLoadingDialog();

        super.onDestroy();
    }


    @Override
    protected void onPause() {

        // Tells the manager the activity is no longer in the foreground before the system finishes
        // pausing it.
        if (interstitial != null)
            interstitial.setResumed(false);

        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        lastMessage = "onResume";
        Log.d(TAG + "_CICLO", lastMessage);
        if (interstitial != null)
            interstitial.setResumed(true);

        // Every resume after ads have been set up asks for another load; on the first resume
        // interstitial is normally still null.
        if (interstitial != null)
            interstitial.load(true);
    }


    /**
     * Does nothing when the field is null or the dialog is not showing; it is called from both the
     * polling thread and onDestroy.
     */
    private void dismissLoadingDialog() {

        if (loadingDialog != null && loadingDialog.isShowing())
            loadingDialog.dismiss();
    }



}
