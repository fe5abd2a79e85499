// Stand-in for Google Cloud Messaging (Google Play services), written for this project:
// no registry here serves it. Only the members the app calls.
package com.google.android.gms.gcm;

public class GoogleCloudMessaging {

	public static final String INSTANCE_ID_SCOPE = "GCM";
}
