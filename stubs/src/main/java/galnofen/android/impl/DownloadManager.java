// Stand-in for the bundled SDK's core: webview asset downloads (nothing is downloaded, no network).
package galnofen.android.impl;

public class DownloadManager {
}
