// Stand-in for the Tapjoy SDK: placement events; action requests are never made here, so those two need no override.
package com.tapjoy;

public interface TJPlacementListener {
    void onRequestSuccess(TJPlacement placement);
    void onRequestFailure(TJPlacement placement, TJError error);
    void onContentReady(TJPlacement placement);
    void onContentShow(TJPlacement placement);
    void onContentDismiss(TJPlacement placement);

    default void onPurchaseRequest(TJPlacement placement, TJActionRequest request, String productId) {
    }

    default void onRewardRequest(TJPlacement placement, TJActionRequest request, String itemId, int quantity) {
    }
}
