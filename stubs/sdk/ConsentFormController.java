// Stand-in for the consent SDK's form controller (sdk.ConsentFormController) that app.consent
// calls; the SDK is not served here. Both the consent form and the privacy options form go through
// the component's consent manager, which has none to show while consent is not required.
package sdk;

import android.app.Activity;

import app.consent.ConsentForm;
import app.consent.ConsentManager;
import app.consent.ConsentRequester;
import app.consent.ConsentUtils;

public class ConsentFormController {

    private final ConsentManager consentManager;

    ConsentFormController(ConsentManager consentManager) {
        this.consentManager = consentManager;
    }

    /** Hands the loaded form, as a ConsentRequester, to onLoaded; the stand-in's load cannot fail. */
    public void load(ConsentUtils.FormLoader onLoaded, ConsentUtils.ErrorCallback onError) {
        onLoaded.load((activity, callback) -> show(activity, callback));
    }

    public void show(Activity activity, ConsentRequester.ResultCallback callback) {
        consentManager.loadConsentForm(activity, new ConsentForm.Builder().build(), () -> {},
                callback::onResult);
    }
}
