// Stand-in for Google Play services' common classes, written for this project:
// no registry here serves them. Only the members the app calls.
package com.google.android.gms.common;

public class ConnectionResult {

	public static final int SUCCESS = 0;
}
