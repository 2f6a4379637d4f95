// Stand-in for the bundled SDK's public API: standard banner sizes (the name holds the size, e.g. "Size320x50").
package galnofen.android.bannerad;

public enum BannerAdSize {
    Size160x600, Size300x250, Size320x50, Size640x100, Size728x90, Size768x90
}
