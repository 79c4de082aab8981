// Stand-in for Google Cloud Messaging (Play services plus Google's push servers, which can't run
// here): each register call hands out a new registration id for the sender.
package com.google.android.gms.gcm;

import android.content.Context;

import java.util.UUID;

public class GoogleCloudMessaging {

	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging();
	}

	public String register(String... senderIds) {
		return String.join(",", senderIds) + ":" + UUID.randomUUID();
	}
}
