// Stand-in for the bundled SDK's public API: kind of a virtual item.
package galnofen.android.virtualitem;

public enum VirtualItemType {
    Consumable, NonConsumable
}
