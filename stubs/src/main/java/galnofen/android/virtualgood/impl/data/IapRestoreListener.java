// Stand-in for the bundled SDK's core: receives a restore's result.
package galnofen.android.virtualgood.impl.data;

public interface IapRestoreListener {

    void onIapRestored(IapRestore iapRestore);

    void onIapRestoreFailed(IapRestore iapRestore);
}
