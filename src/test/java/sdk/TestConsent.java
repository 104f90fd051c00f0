/*
 * Puts this object, by reflection, into the ConsentComponent singleton as its consent manager,
 * together with a form controller built around it. Code asking the component then sees the chosen
 * status and canRequestAds, and every form request is counted.
 */
package sdk;

import android.app.Activity;

import java.lang.reflect.Field;

import app.consent.ConsentForm;
import app.consent.ConsentManager;

/**
 * A test's own consent answer: what ConsentComponent hands out while a test has installed it.
 * Its form records each showing and answers without an error; remove() puts the stand-in back.
 */
public class TestConsent implements ConsentManager {

    private final ConsentStatus status;
    /**
     * Public and not final, so a test can change the answer after install.
     */
    public boolean canRequestAds;
    public int formsShown;

    private TestConsent(ConsentStatus status, boolean canRequestAds) {
        this.status = status;
        this.canRequestAds = canRequestAds;
    }

    public static TestConsent install(ConsentStatus status, boolean canRequestAds) throws Exception {
        TestConsent consent = new TestConsent(status, canRequestAds);
        // get creates the singleton if there is none and ignores its Context, so null is enough.
        ConsentComponent component = ConsentComponent.get(null);
        set(component, "consentManager", consent);
        set(component, "formController", new ConsentFormController(consent));
        return consent;
    }

    /** The next ConsentComponent.get makes a fresh stand-in. */
    public static void remove() throws Exception {
        set(null, "instance", null);
    }

    /**
     * Looks the field up by name on ConsentComponent; a null component sets a static field, and a
     * renamed field throws NoSuchFieldException.
     */
    private static void set(ConsentComponent component, String name, Object value) throws Exception {
        Field field = ConsentComponent.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(component, value);
    }

    @Override public ConsentStatus getStatus() { return status; }

    @Override public boolean canRequestAds() { return canRequestAds; }

    @Override
    public void loadConsentForm(Activity activity, ConsentForm form,
            DismissCallback dismissCallback, FormResultCallback resultCallback) {
        formsShown++;
        // Answers synchronously with a null error, as after a completed form; the dismiss callback
        // is never called.
        resultCallback.onFormResult(null);
    }
}
