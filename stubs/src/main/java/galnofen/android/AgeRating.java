// Stand-in for the bundled SDK's public API: the audience rating of the app.
package galnofen.android;

public enum AgeRating {
    Child
}
