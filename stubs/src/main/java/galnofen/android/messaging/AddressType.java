// Stand-in for the bundled SDK's public API: kind of a message source or target.
package galnofen.android.messaging;

public enum AddressType {
    Channel, Member, Community, System
}
