package app.consent;

import android.app.Activity;

/**
 * Class for managing consent.
 */
public interface ConsentManager {

  /** Interface definition for consent status. */
  enum ConsentStatus {
    // The status is not yet available.
    UNKNOWN,
    // Consent is not required.
    NOT_REQUIRED,
    // Consent is required.
    REQUIRED,
  }

  /** Interface definition for a callback that receives a consent error. */
  public static interface FormResultCallback {

    void onFormResult(ConsentError error);
  }

  /** Interface definition for a callback invoked without arguments. */
  public static interface DismissCallback {

    void onDismiss();
  }


  /**
   * Reports UNKNOWN until the status is available.
   */
  ConsentStatus getStatus();


  boolean canRequestAds();


  /**
   * The dismissal and the result arrive through separate callbacks; only the result carries a
   * ConsentError.
   */
  void loadConsentForm(Activity activity, ConsentForm form, DismissCallback dismissCallback, FormResultCallback resultCallback);
}
