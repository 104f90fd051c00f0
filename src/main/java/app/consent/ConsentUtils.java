package app.consent;

import android.app.Activity;
import android.content.Context;

import sdk.ConsentComponent;
import sdk.ConsentFormController;
import sdk.FormLoadHandler;
import sdk.SdkChecks;

/**
 * Entry points for consent handling.
 */
abstract public class ConsentUtils {
   /**
    * Looks up the component from the given context on every call.
    */
   public static ConsentManager getConsentManager(Context context) {
    return ConsentComponent.get(context).getConsentManager();
   }

   public static void requestConsentIfNeeded(
    Activity activity,
    ConsentRequester.ResultCallback callback) {
    // No request needed: report a result without an error.
    if (getConsentManager(activity).canRequestAds()) {
        // Runs synchronously, before any form is loaded.
        callback.onResult(null);
        return;
    }

    ConsentComponent consent = ConsentComponent.get(activity);
    ConsentFormController form = consent.getFormController();

    // Runs before the load handler is created and before loading starts.
    SdkChecks.verify();
    FormLoadHandler formLoadHandler = new FormLoadHandler(
        activity,
        callback
    );

    // Load errors go to the same callback that was handed to the handler.
    form.load(formLoadHandler, callback::onResult);
  }

  /**
   * Unlike requestConsentIfNeeded, this does not check canRequestAds first.
   */
  public static void showConsentForm(Activity activity,
    ConsentRequester.ResultCallback callback) {
    ConsentComponent consent = ConsentComponent.get(activity);
    ConsentFormController form = consent.getFormController();

    form.show(activity, callback);
  }
  /**
   * Interface definition for a callback that receives a consent error.
   */
  public static interface ErrorCallback {
    public void onError(ConsentError error);
  }

  /**
   * Interface definition for a callback that receives a {@link ConsentRequester}.
   */
  public static interface FormLoader {

    public void load(ConsentRequester consentRequester);
  }
}
