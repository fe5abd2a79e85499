// Stand-in for the MobileAppTracker (MAT) SDK's event item, written for this project:
// no registry here serves it. Only the members the app calls.
package com.mobileapptracker;

public class MATEventItem {

	private final String itemName;
	private int quantity;
	private String attribute1;

	public MATEventItem(String itemName) {
		this.itemName = itemName;
	}

	public MATEventItem withQuantity(int quantity) {
		this.quantity = quantity;
		return this;
	}

	public MATEventItem withAttribute1(String attribute1) {
		this.attribute1 = attribute1;
		return this;
	}

	@Override
	public String toString() {
		return "{item=" + itemName + " quantity=" + quantity + " attribute1=" + attribute1 + "}";
	}
}
