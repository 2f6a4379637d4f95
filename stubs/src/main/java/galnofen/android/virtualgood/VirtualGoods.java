// Stand-in for the bundled SDK's public API: the virtual goods catalogue.
package galnofen.android.virtualgood;

public class VirtualGoods {

    public static FindVirtualGoodsCommand find() {
        return new FindVirtualGoodsCommand();
    }
}
