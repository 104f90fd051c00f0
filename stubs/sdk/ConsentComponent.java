// Stand-in for the consent SDK's internal component (sdk.ConsentComponent) that app.consent calls;
// the SDK is not served here. Plain: one component for the process, with a consent manager for
// which consent is not required and ads may be requested.
package sdk;

import android.content.Context;

import app.consent.ConsentManager;

public class ConsentComponent {

    private static ConsentComponent instance;

    private final ConsentManager consentManager = new ConsentInfo();

    private final ConsentFormController formController = new ConsentFormController(consentManager);

    private ConsentComponent() {}

    public static synchronized ConsentComponent get(Context context) {
        if (instance == null) {
            instance = new ConsentComponent();
        }
        return instance;
    }

    public ConsentManager getConsentManager() {
        return consentManager;
    }

    public ConsentFormController getFormController() {
        return formController;
    }
}
