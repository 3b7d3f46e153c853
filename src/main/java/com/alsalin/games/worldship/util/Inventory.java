package com.alsalin.games.worldship.util;

import java.util.ArrayList;
import java.util.List;

/**
 * The purchases owned, as found by an inventory query.
 */
public class Inventory {
    private final List<Purchase> mPurchases = new ArrayList<Purchase>();

    void addPurchase(Purchase purchase) {
        mPurchases.add(purchase);
    }

    public List<Purchase> getAllPurchases() {
        return new ArrayList<Purchase>(mPurchases);
    }
}
