// Stand-in for the bundled SDK's public API: the configuration the app supplies.
package galnofen.android;

public interface Configuration {

    String getApiKey();

    String getAppId();

    String getAppSecret();

    String getBundledEnvars();

    AgeRating getAgeRating();

    String getBundleConfiguration();

    String getExtraApiParams();
}
