/*
 * Part of the stand-in for Google Play in-app billing (see IabHelper): one bought SKU. The stand-in
 * never makes one, since its purchases always fail.
 */
package com.obvarex.saxixbuxari.util;

public class Purchase {

    private final String sku;

    public Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
