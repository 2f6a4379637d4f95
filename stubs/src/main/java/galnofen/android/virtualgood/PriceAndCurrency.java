// Stand-in for the bundled SDK's public API: a good's localised price text, currency and amount.
package galnofen.android.virtualgood;

public class PriceAndCurrency {

    private final String price;
    private final String currency;
    private final double value;

    public PriceAndCurrency(String price, String currency, double value) {
        this.price = price;
        this.currency = currency;
        this.value = value;
    }

    public String getPrice() {
        return price;
    }

    public String getCurrency() {
        return currency;
    }

    public double getValue() {
        return value;
    }
}
