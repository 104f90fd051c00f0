/*
 * Adds three jobs to the hunt screen of MainActivity. It keeps only the current pager page's
 * fragment active by replaying that page's tab selection. It starts ResultActivity for a tab with
 * the running totals for each instrument and level. It loads a rewarded ad, shows it at once, and
 * hands the reward amount to a RewardListener. The totals add counters held by MainActivity to the
 * live counts from ghostController.ghostManager, so selectPage needs both to exist. The tab index
 * is also the request code, so a returned result can be matched to its tab.
 */
package com.cyredor.ghostsandspirits;

import android.content.Intent;
import android.util.Log;

import androidx.appcompat.app.ActionBar;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import app.ghost.Ghost.HuntTypes;
import app.ghost.Ghost.PreferenceKeys;

/**
 * The main screen started by the launcher. It opens the results screen for a tab, re-applies the
 * page visibilities and hands rewarded-ad rewards to the views that asked for them.
 */
public class MainFragmentActivity extends MainActivity {

    /**
     * Ad unit for every requestRewardedAd call; it has package access, so other classes in this
     * package can read it.
     */
    static final String REWARDED_AD_UNIT_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";

    /**
     * Raised by the launcher before it opens this screen.
     */
    public static boolean startedFromMoreApps;

    /**
     * Receives the reward of a watched rewarded ad, in seconds.
     */
    public interface RewardListener {
        /**
         * requestRewardedAd passes RewardItem.getAmount() here unchanged; the seconds unit rests
         * only on this contract.
         */
        void onRewardEarned(int seconds);
    }

    /**
     * Only the fragment of the current pager page stays active, as when its tab is selected.
     */
    @Override
    public void setupFragments() {
        // getSupportActionBar returns null when the theme has no action bar; then no page
        // visibility is re-applied.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // This runs the same handler as a tab click, for the tab at the pager's current index,
            // with a null transaction. A page switched on out of turn is therefore put back in
            // step with the pager.
            onTabSelected(actionBar.getTabAt(viewPager.getCurrentItem()), null);
        }
    }

    /**
     * Opens the results for the given tab with the same totals saveState writes: the loaded
     * counters plus the controller's live counts.
     */
    @Override
    public void selectPage(int tab) {
        Intent intent = new Intent(this, ResultActivity.class);
        intent.putExtra(PreferenceKeys.summaryKey, tab);
        // Each extra is the stored count for one instrument and level plus what the ghost manager
        // has gathered since. For example, 4 stored and 2 live radar level-1 finds send 6.
        intent.putExtra(PreferenceKeys.radarLevel1Key, radarLevel1Count
                + ghostController.ghostManager.getRadarCount(HuntTypes.typeFirst));
        intent.putExtra(PreferenceKeys.radarLevel2Key, radarLevel2Count
                + ghostController.ghostManager.getRadarCount(HuntTypes.typeSecond));
        intent.putExtra(PreferenceKeys.radarLevel3Key, radarLevel3Count
                + ghostController.ghostManager.getRadarCount(HuntTypes.typeThird));
        intent.putExtra(PreferenceKeys.cameraLevel1Key, cameraLevel1Count
                + ghostController.ghostManager.getCameraCount(HuntTypes.typeFirst));
        intent.putExtra(PreferenceKeys.cameraLevel2Key, cameraLevel2Count
                + ghostController.ghostManager.getCameraCount(HuntTypes.typeSecond));
        intent.putExtra(PreferenceKeys.cameraLevel3Key, cameraLevel3Count
                + ghostController.ghostManager.getCameraCount(HuntTypes.typeThird));
        intent.putExtra(PreferenceKeys.magnetoLevel1Key, magnetoLevel1Count
                + ghostController.ghostManager.getMagnetoCount(HuntTypes.typeFirst));
        intent.putExtra(PreferenceKeys.magnetoLevel2Key, magnetoLevel2Count
                + ghostController.ghostManager.getMagnetoCount(HuntTypes.typeSecond));
        intent.putExtra(PreferenceKeys.magnetoLevel3Key, magnetoLevel3Count
                + ghostController.ghostManager.getMagnetoCount(HuntTypes.typeThird));
        // The tab doubles as the request code, so each tab's result comes back under its own code.
        startActivityForResult(intent, tab);
    }

    /**
     * Loads a rewarded ad and shows it once loaded; the reward amount goes to the listener. A
     * failed load ends here, with no reward.
     */
    public void requestRewardedAd(final RewardListener listener) {
        // Every call loads a fresh ad; the loaded RewardedAd is not kept, so each ad is shown once
        // and never reused.
        RewardedAd.load(this, REWARDED_AD_UNIT_ID, new AdRequest.Builder().build(),
                new RewardedAdLoadCallback() {

                    @Override
                    public void onAdLoaded(RewardedAd rewardedAd) {
                        // The ad is shown over this activity as soon as it has loaded, with no
                        // further check by the caller.
                        rewardedAd.show(MainFragmentActivity.this, new OnUserEarnedRewardListener() {

                            @Override
                            public void onUserEarnedReward(RewardItem rewardItem) {
                                // The library calls this only when the user earns the reward, so
                                // closing the ad early reaches no listener.
                                listener.onRewardEarned(rewardItem.getAmount());
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError error) {
                        // A failed load is only logged; the listener is never called, so a caller
                        // waiting for a reward gets nothing.
                        Log.d(TAG, "RewardedAd failed to load: " + error.getMessage());
                    }
                });
    }
}
