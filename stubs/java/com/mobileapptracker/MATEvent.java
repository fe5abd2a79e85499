// Stand-in for the MobileAppTracker (MAT) SDK's event, written for this project:
// no registry here serves it. Only the members the app calls.
package com.mobileapptracker;

import java.util.List;

public class MATEvent {

	private final int eventId;
	private List<MATEventItem> eventItems;
	private double revenue;
	private String currencyCode;

	public MATEvent(int eventId) {
		this.eventId = eventId;
	}

	public MATEvent withEventItems(List<MATEventItem> eventItems) {
		this.eventItems = eventItems;
		return this;
	}

	public MATEvent withRevenue(double revenue) {
		this.revenue = revenue;
		return this;
	}

	public MATEvent withCurrencyCode(String currencyCode) {
		this.currencyCode = currencyCode;
		return this;
	}

	@Override
	public String toString() {
		return "{id=" + eventId + " items=" + eventItems + " revenue=" + revenue + " currency=" + currencyCode + "}";
	}
}
