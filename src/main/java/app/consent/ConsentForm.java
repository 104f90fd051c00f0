/*
 * Carries the parameters for loading a consent form as three fixed values: a debug flag, a privacy
 * URL and a ConsentConfig. They are collected on the nested Builder, and build() hands the builder
 * to the package-private constructor, which copies each value through the builder's static
 * accessors.
 */
package app.consent;

/**
 * Parameters passed to {@link ConsentManager#loadConsentForm}.
 */
public class ConsentForm {

  private final boolean debug;
  private final String privacyUrl;
  private final ConsentConfig config;

  /** Builder for {@link ConsentForm}. */
  public static final class Builder {

    private boolean debug;

    private String privacyUrl;

    private ConsentConfig config;

    static ConsentConfig getConfig(Builder builder) {
      return builder.config;
    }

    static String getPrivacyUrl(Builder builder) {
      return builder.privacyUrl;
    }

    static boolean isDebug(Builder builder) {
      return builder.debug;
    }

    public ConsentForm build() {
      return new ConsentForm(this);
    }

    /**
     * Returns this builder so calls chain; a null config is stored as is and the built form then
     * returns null from getConfig().
     */
    public Builder setConfig(ConsentConfig config) {
      this.config = config;
      return this;
    }
  }

  /**
   * The fields are copied at build time, so a later setConfig on the same builder does not change
   * a form already built.
   */
  ConsentForm(Builder builder) {
    this.debug = Builder.isDebug(builder);
    this.privacyUrl = Builder.getPrivacyUrl(builder);
    this.config = Builder.getConfig(builder);
  }

  public ConsentConfig getConfig() {
    return this.config;
  }

  public boolean isDebug() {
    return this.debug;
  }

  public final String getPrivacyUrl() {
    return this.privacyUrl;
  }
}
