// Stand-in for the bundled SDK's core: the data of one tracked purchase.
package galnofen.android.appevent.impl;

public class TrackIapInfo {

    private final String virtualGoodId;
    private final String appStoreSku;
    private final String currency;
    private final double price;
    private final int quantity;
    private final double revenue;
    private final String orderId;
    private final String purchaseResponse;

    public TrackIapInfo(String virtualGoodId, String appStoreSku, String currency, double price, int quantity,
            double revenue, String orderId, String purchaseResponse) {
        this.virtualGoodId = virtualGoodId;
        this.appStoreSku = appStoreSku;
        this.currency = currency;
        this.price = price;
        this.quantity = quantity;
        this.revenue = revenue;
        this.orderId = orderId;
        this.purchaseResponse = purchaseResponse;
    }

    public String getVirtualGoodId() {
        return virtualGoodId;
    }

    public String getAppStoreSku() {
        return appStoreSku;
    }

    public String getCurrency() {
        return currency;
    }

    public double getPrice() {
        return price;
    }

    public int getQuantity() {
        return quantity;
    }

    public double getRevenue() {
        return revenue;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPurchaseResponse() {
        return purchaseResponse;
    }
}
