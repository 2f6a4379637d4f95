// Stand-in for the bundled SDK's public API: where a message came from.
package galnofen.android.messaging;

public interface SourceAddress {

    AddressType getType();
}
