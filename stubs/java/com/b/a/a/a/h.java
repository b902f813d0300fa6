// Stand-in for the billing client library's transaction details (shortened name h), written for
// this project. BillingManager only receives it as a type; it holds the sku and order id.
package com.b.a.a.a;

public class h {
    public final String sku;
    public final String orderId;

    public h(String sku, String orderId) {
        this.sku = sku;
        this.orderId = orderId;
    }
}
