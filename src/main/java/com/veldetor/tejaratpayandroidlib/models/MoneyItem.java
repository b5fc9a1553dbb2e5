/*
 * Pairs an int id and an int price with a Drawable, all as public mutable fields.
 */
package com.veldetor.tejaratpayandroidlib.models;

import android.graphics.drawable.Drawable;

public class MoneyItem {
    public int id;
    public int price;
    public Drawable drawable;

    public MoneyItem(int id, int price, Drawable drawable) {
        this.id = id;
        this.price = price;
        this.drawable = drawable;
    }
}
