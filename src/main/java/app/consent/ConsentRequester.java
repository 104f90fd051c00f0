package app.consent;

import android.app.Activity;

/**
 * Interface responsible for requesting consent.
 */
public interface ConsentRequester {

  /**
   * Interface definition for a callback that receives the result, with a null error on success.
   */
  public static interface ResultCallback {

    public void onResult(ConsentError error);
  }


  /**
   * The outcome is reported through callback, not returned.
   */
  public void requestConsent(Activity activity, ResultCallback callback);
}
