// Stand-in for the consent SDK's form load handler (sdk.FormLoadHandler) that app.consent calls;
// the SDK is not served here. Once the form has loaded, it asks for consent on the activity and
// passes the result on.
package sdk;

import android.app.Activity;

import app.consent.ConsentRequester;
import app.consent.ConsentUtils;

public class FormLoadHandler implements ConsentUtils.FormLoader {

    private final Activity activity;
    private final ConsentRequester.ResultCallback callback;

    public FormLoadHandler(Activity activity, ConsentRequester.ResultCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void load(ConsentRequester consentRequester) {
        consentRequester.requestConsent(activity, callback);
    }
}
