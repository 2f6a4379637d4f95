// Stand-in for the bundled SDK's public API: marker of records returned by paged commands.
package galnofen.android;

public interface Record {
}
