package com.telravia.slidermenu;

// one row of the slide menu: its title and icon
public class NavDrawerItem {

	private String title;
	/**
	 * A drawable resource id; the adapter passes it to setImageResource.
	 */
	private int icon;

	public NavDrawerItem(String title, int icon) {
		this.title = title;
		this.icon = icon;
	}

	public String getTitle() {
		return this.title;
	}

	public int getIcon() {
		return this.icon;
	}
}
