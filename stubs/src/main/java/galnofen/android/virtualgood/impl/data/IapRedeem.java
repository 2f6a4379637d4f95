// Stand-in for the bundled SDK's core: a redeem confirmation handed to the store plugin.
package galnofen.android.virtualgood.impl.data;

public class IapRedeem {
}
