/*
 * Decides when to check for a newer app version and shows a VersionDialog with the result.
 * checkVersion creates the dialog, then either reuses version info stored as critical or calls the
 * checkAppVersion API with the activity as a tag. apiSuccess stores the response only when it is
 * critical and then passes it to onVersionInfo. The stored info and a runtime configuration
 * holding the last-check timestamp are saved as strings under keys built from the package version
 * name. Showing the dialog or clicking one of its buttons records a new timestamp.
 */
package galnofen.android.plugins;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import java.util.List;

import galnofen.android.core.api.Api;
import galnofen.android.core.api.ApiListener;
import galnofen.android.core.exception.GalnofenException;
import galnofen.android.core.plugin.BasePlugin;
import galnofen.android.core.plugin.anotations.Plugin;
import galnofen.android.core.services.EnvarsListener;
import galnofen.android.core.ui.version.VersionDialog;
import galnofen.android.core.ui.version.VersionDialogClickListener;
import galnofen.android.util.Logger;

import org.json.JSONObject;

/**
 * VersionPlugin
 * 
 */
@Plugin(preload = true, version = "1.0")
public class VersionPlugin extends BasePlugin implements ApiListener, EnvarsListener, VersionDialogClickListener,
        galnofen.android.core.plugin.interfaces.Plugin {
    /** Logging */
    private static final Logger log = new Logger(VersionPlugin.class);

    /**
     * The default interval is one day in seconds, 86,400; shouldVersionCheck multiplies it by 1000
     * to compare it with millisecond timestamps.
     */
    private static final long DEFAULT_VERSIONCHECK_PERIOD_SECONDS = 1 * 24 * 60 * 60;
    private static final String KEY_CHECKINTERVAL = "checkIntervalSecs";
    private static final String KEY_CONF_LASTCHECKTS = "lastCheckedTS";

    /** Version dialog */
    private VersionDialog versionDialog;

    /** Timestamp while last envars check */
    private long envarsTsCheck = 0;

    private JSONObject getConfiguration() {
        try {
            // The configuration key is the version name plus "-runtimeConf", for example
            // "2.0-runtimeConf", so a new version name starts with no timestamp. A missing or
            // unparsable value yields an empty object, not null.
            final String key = getGalnofenContext().getPackageVersionName() + "-runtimeConf";
            final String object = (String) get(key);
            if (object != null) {
                return new JSONObject(object);
            }
        } catch (final Exception e) {
            log.d(e);
        }
        return new JSONObject();
    }

    /**
     * @return {@link Long}
     */
    private Long getLastCheckTimestamp() {
        // An absent timestamp reads as 0, so with the default interval the first check is due at
        // once.
        return getConfiguration().optLong(KEY_CONF_LASTCHECKTS, 0);
    }

    /**
     * Gets version dialog
     * 
     * @param activity Activity that will be used as context
     * @return {@link VersionDialog}
     */
    private VersionDialog getVersionDialog(final Activity activity) {
        // The dialog is created once, on the first call with a non-null activity; the activity is
        // not used otherwise, and later calls return the same dialog.
        if (versionDialog == null && activity != null) {
            versionDialog = new VersionDialog(getEnvars(), this);
        }
        return versionDialog;
    }

    /**
     * @return {@link JSONObject}
     */
    private JSONObject getVersionInfo() {
        try {
            // Critical version info is stored under the bare version name; unlike
            // getConfiguration, a missing or unparsable value returns null.
            final String key = getGalnofenContext().getPackageVersionName();
            final String object = (String) get(key);
            if (object != null) {
                return new JSONObject(object);
            }
        } catch (final Exception e) {
            log.d(e);
        }
        return null;
    }

    /**
     * @param versionCheck
     * @return boolean
     */
    private boolean isCritical(final JSONObject versionCheck) {
        return versionCheck != null ? versionCheck.optBoolean("critical", false) : false;
    }

    /**
     * @param conf
     */
    private void saveConfiguration(final JSONObject conf) {
        final String key = getGalnofenContext().getPackageVersionName() + "-runtimeConf";
        save(key, conf.toString());
    }

    /**
     * @param versionCheck
     */
    private void saveVersionInfo(final JSONObject versionCheck) {
        final String key = getGalnofenContext().getPackageVersionName();
        save(key, versionCheck.toString());
    }

    /**
     * @return boolean
     */
    private boolean shouldVersionCheck() {
        // Stored critical info forces a check on every call, regardless of the interval.
        if (isCritical(getVersionInfo())) {
            return true;
        } else {
            // Example: a last check at 1,000,000 ms and an interval of 3600 s make the check due
            // once the clock passes 4,600,000 ms.
            return System.currentTimeMillis() > (getLastCheckTimestamp() + getEnvars().optLong(KEY_CHECKINTERVAL,
                    DEFAULT_VERSIONCHECK_PERIOD_SECONDS) * 1000);
        }
    }

    private void timestamp() {
        try {
            // JSONObject.put returns the same object, so the loaded configuration is updated and
            // saved in one step and keeps its other keys.
            saveConfiguration(getConfiguration().put(KEY_CONF_LASTCHECKTS, System.currentTimeMillis()));
        } catch (final Exception e) {
            log.w("Unable to store last check timestamp");
        }
    }

    @Override
    public void apiFailed(final Api api, final List<GalnofenException> exceptions) {
    }

    @Override
    public void apiSuccess(final Api api) {
        try {
            // get params for version info
            final JSONObject versionInfo = api.getApiResponse().getParams();
            final Activity act = (Activity) api.getTag("act");

            // should keep this as critical update?
            if (isCritical(versionInfo)) {
                saveVersionInfo(versionInfo);
            }

            // show dialog
            onVersionInfo(versionInfo, act);
        } catch (final Exception e) {
            log.d(e);
        }
    }

    /**
     * Should make version check call?
     * 
     * @param act
     */
    public void checkVersion(final Activity act) {
        try {
            if (shouldVersionCheck()) {
                // This call matters for its side effect: onVersionInfo shows nothing unless the
                // dialog already exists.
                getVersionDialog(act);

                final JSONObject versionInfo = getVersionInfo();
                if (versionInfo != null) {
                    onVersionInfo(versionInfo, act);
                } else {
                    Api().withMethod("checkAppVersion").withListeners(this).withTag("act", act).execute();
                }
            }
        } catch (final Exception e) {
            log.d(e);
        }
    }

    @Override
    public void init() {
        // ignore
    }

    @Override
    public void onCancel(final JSONObject params, final Activity activity) {
        // do nothing
    }

    @Override
    public void onClick(final DialogInterface dialog, final int buttonId) {
        timestamp();
    }

    @Override
    public void onClose(final JSONObject params, final Activity activity) {
        activity.finish();
    }

    @Override
    public void onCreate(final Activity curActivity) {
        super.onCreate(curActivity);
        // optBoolean without a default returns false when autoCheck is missing, so a check runs on
        // create only when the setting is true.
        if (getEnvars().optBoolean("autoCheck")) {
            checkVersion(curActivity);
        }
    }

    @Override
    public void onCriticalUpdateDetected(final JSONObject params) {
        // do nothing
    }

    @Override
    public void onDestroy(final Activity curActivity) {
        if (versionDialog != null) {
            versionDialog.dismissDialog();
        }
        super.onDestroy(curActivity);
    }

    @Override
    public void onEnvarsChange() {
        // do nothing
    }

    @Override
    public void onNewUpdateDetected(final JSONObject params) {
        // do nothing
    }

    @Override
    public void onUpdateClick(final Uri uri, final JSONObject params, final Activity activity) {
        // goto update url
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        // The update URI is opened with ACTION_VIEW, which leaves the choice of handling app to
        // the system.
        intent.setData(uri);
        activity.startActivity(intent);
    }

    /**
     * Shows dialog with information about new version
     * 
     * @param versionInfo
     */
    public void onVersionInfo(final JSONObject versionInfo, final Activity activity) {
        if (versionDialog != null) {
            // The timestamp is written before showing, and the current envars and params are
            // pushed to the reused dialog on every show.
            timestamp();
            versionDialog.setEnvars(getEnvars());
            versionDialog.setParams(versionInfo);
            versionDialog.showDialog(activity);
        }
    }
}
