package app.consent;

import android.content.Context;

import sdk.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Class providing debug configuration data for consent requests.
 */
public class ConsentConfig {

  /**
   * Fixed when build() runs; later changes to the builder do not affect it.
   */
  private final boolean enabled;
  private final int mode;

  /** Builder for {@link ConsentConfig}. */
  public static class Builder {

    private final Context context;

    private final List<String> testDevices = new ArrayList<>();

    private boolean forceEnabled;

    private int debugFlags = 0;

    /** Creates a new instance of the builder. */
    public Builder(Context context) {
      // Keeps the application context rather than the caller's context, so the builder does not
      // hold an Activity.
      this.context = context.getApplicationContext();
    }

    static int getDebugFlags(Builder builder) {
      return builder.debugFlags;
    }

    public Builder addTestDevice(String deviceId) {
      testDevices.add(deviceId);
      return this;
    }

    /**
     * Builds a new {@link ConsentConfig} with configuration data from this builder. It is enabled
     * in a test environment, on a listed test device or when forced.
     */
    public ConsentConfig build() {
      boolean useConsent = DeviceInfo.isTestEnvironment();
      // The checks short-circuit, so the device id is looked up only outside a test environment.
      useConsent = useConsent || testDevices.contains(DeviceInfo.getDeviceId(this.context));
      // Forcing only adds to the result and cannot turn consent off.
      useConsent = useConsent || this.forceEnabled;
      return new ConsentConfig(useConsent, this);
    }
  }

  ConsentConfig(boolean enabled, Builder builder) {
    this.enabled = enabled;
    // Copies the flags at build time; they stay 0 unless set.
    this.mode = Builder.getDebugFlags(builder);
  }

  /**
   * Returns the debug mode.
   */
  public int getMode() {
    return this.mode;
  }

  /**
   * Returns whether the debug settings apply to this device.
   */
  public boolean isEnabled() {
    return this.enabled;
  }
}
