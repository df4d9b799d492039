// Stand-in for Google Play services' advertising id client
// (com.google.android.gms.ads.identifier.AdvertisingIdClient). There are no Play services here, so
// getAdvertisingIdInfo throws GooglePlayServicesNotAvailableException, as on a device without them,
// unless a run step or a test has given an id with setAdvertisingId.
package com.google.android.gms.ads.identifier;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

public class AdvertisingIdClient {

	private static volatile String advertisingId = null;

	/** For a run step or a test: the id the device answers with (null: no Play services). */
	public static void setAdvertisingId(String id) {
		advertisingId = id;
	}

	public static Info getAdvertisingIdInfo(Context context)
			throws IOException, IllegalStateException, GooglePlayServicesNotAvailableException,
			GooglePlayServicesRepairableException {
		String id = advertisingId;
		if (id == null) {
			throw new GooglePlayServicesNotAvailableException(1);
		}
		return new Info(id, false);
	}

	public static final class Info {
		private final String id;
		private final boolean limitAdTracking;

		public Info(String id, boolean limitAdTracking) {
			this.id = id;
			this.limitAdTracking = limitAdTracking;
		}

		public String getId() {
			return id;
		}

		public boolean isLimitAdTrackingEnabled() {
			return limitAdTracking;
		}
	}
}
