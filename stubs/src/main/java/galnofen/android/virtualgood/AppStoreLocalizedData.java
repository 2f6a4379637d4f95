// Stand-in for the bundled SDK's public API: a good's store-localised data.
package galnofen.android.virtualgood;

public class AppStoreLocalizedData {

    private final PriceAndCurrency priceAndCurrency;

    public AppStoreLocalizedData(PriceAndCurrency priceAndCurrency) {
        this.priceAndCurrency = priceAndCurrency;
    }

    public PriceAndCurrency getPriceAndCurrency() {
        return priceAndCurrency;
    }
}
