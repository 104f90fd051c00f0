// Stand-in for the consent SDK's consent information (what implements app.consent.ConsentManager);
// the SDK is not served here. Plain: consent is not required, so ads may be requested and no form
// is ever shown.
package sdk;

import android.app.Activity;

import app.consent.ConsentForm;
import app.consent.ConsentManager;

class ConsentInfo implements ConsentManager {

    private final ConsentStatus status = ConsentStatus.NOT_REQUIRED;

    @Override
    public ConsentStatus getStatus() {
        return status;
    }

    @Override
    public boolean canRequestAds() {
        return status == ConsentStatus.NOT_REQUIRED;
    }

    /** With consent not required there is no form to show: the result comes at once, error-free. */
    @Override
    public void loadConsentForm(Activity activity, ConsentForm form,
            DismissCallback dismissCallback, FormResultCallback resultCallback) {
        resultCallback.onFormResult(null);
    }
}
