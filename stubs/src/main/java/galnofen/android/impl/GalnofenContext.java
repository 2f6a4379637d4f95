// Stand-in for the bundled SDK's core: the context object handed to plugins.
package galnofen.android.impl;

import android.content.Context;

import galnofen.android.AgeRating;

import org.json.JSONObject;

public interface GalnofenContext {

    String getPackageName();

    String getApplicationUserId();

    String getAppDeviceId();

    JSONObject getExtraDataContext();

    JSONObject getExtraStringInterpolator();

    Context getContext();

    DeviceIdentifiers getDeviceIdentifiers();

    String getPackageVersionName();

    int getPackageVersionCode();

    boolean isOnline();

    AgeRating getCurrentAgeRating();
}
