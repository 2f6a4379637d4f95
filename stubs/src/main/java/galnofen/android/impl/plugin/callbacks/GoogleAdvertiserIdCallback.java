// Stand-in for the bundled SDK's core: plugins told the Google advertising id.
package galnofen.android.impl.plugin.callbacks;

public interface GoogleAdvertiserIdCallback {

    void onGoogleAdvertiserIdReceived(String googleAdId);
}
