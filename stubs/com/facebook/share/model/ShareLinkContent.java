// Stand-in for the Facebook SDK's link share content (com.facebook.share.model.ShareLinkContent).
package com.facebook.share.model;

import android.net.Uri;

/**
 * Keeps only the content URL, where the SDK's class also takes a quote.
 */
public final class ShareLinkContent extends ShareContent {

	private final Uri contentUrl;

	private ShareLinkContent(Builder builder) {
		this.contentUrl = builder.contentUrl;
	}

	public Uri getContentUrl() {
		return contentUrl;
	}

	@Override
	public String toString() {
		return "link " + contentUrl;
	}

	public static final class Builder {
		private Uri contentUrl;

		public Builder setContentUrl(Uri contentUrl) {
			this.contentUrl = contentUrl;
			return this;
		}

		public ShareLinkContent build() {
			return new ShareLinkContent(this);
		}
	}
}
