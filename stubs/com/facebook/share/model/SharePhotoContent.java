// Stand-in for the Facebook SDK's photo share content (com.facebook.share.model.SharePhotoContent).
package com.facebook.share.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Keeps only the photo list; toString, unlike the SDK's, gives for example "photos 64x48 null",
 * with null for a photo without a bitmap.
 */
public final class SharePhotoContent extends ShareContent {

	private final List<SharePhoto> photos;

	private SharePhotoContent(Builder builder) {
		this.photos = Collections.unmodifiableList(new ArrayList<SharePhoto>(builder.photos));
	}

	public List<SharePhoto> getPhotos() {
		return photos;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("photos");
		for (SharePhoto photo : photos) {
			sb.append(' ').append(photo.getBitmap() == null ? "null"
					: photo.getBitmap().getWidth() + "x" + photo.getBitmap().getHeight());
		}
		return sb.toString();
	}

	public static final class Builder {
		private final List<SharePhoto> photos = new ArrayList<SharePhoto>();

		public Builder addPhoto(SharePhoto photo) {
			photos.add(photo);
			return this;
		}

		public SharePhotoContent build() {
			return new SharePhotoContent(this);
		}
	}
}
