/*
 * Pairs an integer id and price with a Drawable, all public and set by the constructor.
 */
package com.veldetor.payboom.models;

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
