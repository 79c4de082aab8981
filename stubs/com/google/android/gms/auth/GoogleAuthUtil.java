// Stand-in for Google Play services (a host program on the device): the called members only.
package com.google.android.gms.auth;

public class GoogleAuthUtil {
	public static final String GOOGLE_ACCOUNT_TYPE = "com.google";
}
