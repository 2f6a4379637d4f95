// Stand-in for the Tapjoy SDK: answer to a managed-currency balance request.
package com.tapjoy;

public interface TJGetCurrencyBalanceListener {
    void onGetCurrencyBalanceResponse(String currencyName, int balance);
    void onGetCurrencyBalanceResponseFailure(String error);
}
