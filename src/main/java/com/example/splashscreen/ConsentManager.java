/*
 * Wraps app.consent behind one process-wide instance. gatherConsent runs the consent request for
 * an activity. The two queries ask ConsentUtils.getConsentManager for the current state on every
 * call, so they reflect the latest answer without caching it.
 */
package com.example.splashscreen;

import android.app.Activity;
import android.content.Context;

import app.consent.ConsentRequester;
import app.consent.ConsentUtils;

/**
 * Gathers the user's consent for ads on top of app.consent, and tells whether ads may be requested
 * and whether a privacy options entry point is required. One instance for the process.
 */
public class ConsentManager {

    private static ConsentManager instance;

    private final Context context;

    private ConsentManager(Context context) {
        this.context = context;
    }

    public static ConsentManager getInstance(Context context) {
        if (instance == null) {
            // Only the application context is kept, so the static instance never holds the
            // activity that first asked for it. Later calls ignore their context argument.
            instance = new ConsentManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Requests consent, showing the consent form when one is needed. The listener receives null
     * when gathering ended without an error.
     */
    public void gatherConsent(Activity activity, ConsentRequester.ResultCallback listener) {
        ConsentUtils.requestConsentIfNeeded(activity, listener);
    }

    public boolean canRequestAds() {
        return ConsentUtils.getConsentManager(context).canRequestAds();
    }

    /**
     * Where consent is required, the user must be able to reopen the form from the privacy options.
     */
    public boolean isPrivacyOptionsRequired() {
        // Any status other than REQUIRED gives false, so no privacy options entry is shown.
        return ConsentUtils.getConsentManager(context).getStatus()
                == app.consent.ConsentManager.ConsentStatus.REQUIRED;
    }
}
