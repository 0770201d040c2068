/*
 * Part of the stand-in for Google Play in-app billing (see IabHelper): the SKUs that the user owns.
 * The stand-in's own inventory is always empty.
 */
package com.obvarex.saxixbuxari.util;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class Inventory {

    private final Set<String> ownedSkus;

    public Inventory(String... ownedSkus) {
        this.ownedSkus = new HashSet<String>(Arrays.asList(ownedSkus));
    }

    public boolean hasPurchase(String sku) {
        return ownedSkus.contains(sku);
    }
}
