// Stand-in for the Play billing client bundled with the SDK: a failed synchronous billing call.
package galnofen.android.iap.google.impl.util;

public class IabException extends Exception {
}
