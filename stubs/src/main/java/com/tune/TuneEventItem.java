// Stand-in for the Tune (MobileAppTracking) SDK: one item of a measured purchase.
package com.tune;

public class TuneEventItem {
    final String item;
    int quantity;
    double unitPrice;

    public TuneEventItem(String item) {
        this.item = item;
    }

    public TuneEventItem withQuantity(int value) {
        quantity = value;
        return this;
    }

    public TuneEventItem withUnitPrice(double value) {
        unitPrice = value;
        return this;
    }
}
