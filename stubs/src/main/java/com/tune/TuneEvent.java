// Stand-in for the Tune (MobileAppTracking) SDK: one measured event.
package com.tune;

import java.util.List;

public class TuneEvent {
    final String name;
    List<TuneEventItem> eventItems;
    double revenue;
    String advertiserRefId;
    String currencyCode;
    String receiptData;
    String receiptSignature;

    public TuneEvent(String name) {
        this.name = name;
    }

    public TuneEvent withEventItems(List<TuneEventItem> items) {
        eventItems = items;
        return this;
    }

    public TuneEvent withRevenue(double value) {
        revenue = value;
        return this;
    }

    public TuneEvent withAdvertiserRefId(String refId) {
        advertiserRefId = refId;
        return this;
    }

    public TuneEvent withCurrencyCode(String code) {
        currencyCode = code;
        return this;
    }

    public TuneEvent withReceipt(String data, String signature) {
        receiptData = data;
        receiptSignature = signature;
        return this;
    }
}
