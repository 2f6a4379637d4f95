// Stand-in for the bundled SDK's public API: marker of every callback interface.
package galnofen.android;

public interface Callback {
}
