// Stand-in for the Kochava attribution SDK's tracker (com.kochava.base.Tracker). No events leave the
// device: configure and sendEvent record what they are given in a public static list and print it,
// so that a run or a test can read what the game reported.
package com.kochava.base;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

	/** Every call, as "configure ..." or "event ...", in order. */
	public static final List<String> events = new ArrayList<String>();

	private static String appGuid;

	public static synchronized void configure(Configuration configuration) {
		appGuid = configuration.appGuid;
		record("configure appGuid=" + configuration.appGuid + " logLevel=" + configuration.logLevel);
	}

	public static synchronized void sendEvent(Event event) {
		if (appGuid == null) {
			record("event dropped (tracker not configured) " + event);
			return;
		}
		record("event " + event);
	}

	private static void record(String line) {
		events.add(line);
		System.out.println("Kochava <- " + line);
	}

	public static class Configuration {
		private String appGuid;
		private int logLevel;

		public Configuration(Context context) {
		}

		public Configuration setAppGuid(String appGuid) {
			this.appGuid = appGuid;
			return this;
		}

		public Configuration setLogLevel(int logLevel) {
			this.logLevel = logLevel;
			return this;
		}
	}

	public static class Event {
		private final String type;
		private final Map<String, Object> values = new LinkedHashMap<String, Object>();

		/** A standard event, by its type number. */
		public Event(int standardType) {
			this.type = "standard:" + standardType;
		}

		/** A custom event, by its name. */
		public Event(String customName) {
			this.type = "custom:" + customName;
		}

		private Event put(String key, Object value) {
			values.put(key, value);
			return this;
		}

		public Event setName(String name) { return put("name", name); }
		public Event setUserId(String userId) { return put("userId", userId); }
		public Event setCurrency(String currency) { return put("currency", currency); }
		public Event setContentId(String contentId) { return put("contentId", contentId); }
		public Event setContentType(String contentType) { return put("contentType", contentType); }
		public Event setOrderId(String orderId) { return put("orderId", orderId); }
		public Event setLevel(String level) { return put("level", level); }
		public Event setDescription(String description) { return put("description", description); }
		public Event setRegistrationMethod(String method) { return put("registrationMethod", method); }
		public Event setPrice(double price) { return put("price", price); }

		public Event setGooglePlayReceipt(String receiptData, String receiptSignature) {
			put("receiptData", receiptData);
			return put("receiptSignature", receiptSignature);
		}

		public Event addCustom(String key, String value) {
			return put("custom." + key, value);
		}

		@Override
		public String toString() {
			return type + " " + values;
		}
	}
}
