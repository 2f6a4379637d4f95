// Stand-in for the bundled SDK's public API: the app a message address belongs to.
package galnofen.android;

public class App {
}
