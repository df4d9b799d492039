// Stand-in for the Facebook SDK's share dialog (com.facebook.share.widget.ShareDialog). It shows no
// screen: show records the content in a public static list, prints it and answers through the
// registered callback at once. The answer is "cancelled" (nothing was posted) unless a run step or a
// test has called setNextSharePosted, which makes the next share (only) come back posted.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;

import java.util.ArrayList;
import java.util.List;

public class ShareDialog {

	/** Every content shown, in order. */
	public static final List<String> shown = new ArrayList<String>();

	private static String nextPostId = null;

	private final Activity activity;
	private FacebookCallback<Sharer.Result> callback;

	public ShareDialog(Activity activity) {
		this.activity = activity;
	}

	/** For a run step or a test: the next share is answered as posted under this post id. */
	public static synchronized void setNextSharePosted(String postId) {
		nextPostId = postId;
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
		this.callback = callback;
	}

	public void show(ShareContent content) {
		String postId;
		synchronized (ShareDialog.class) {
			postId = nextPostId;
			nextPostId = null;
			String line = content + " -> " + (postId != null ? "posted " + postId : "cancelled");
			shown.add(line);
			System.out.println("Facebook Share <- " + line);
		}
		if (callback == null) {
			return;
		}
		if (activity == null) {
			callback.onError(new FacebookException("no activity to show the share dialog on"));
			return;
		}
		if (content instanceof SharePhotoContent) {
			for (SharePhoto photo : ((SharePhotoContent) content).getPhotos()) {
				if (photo.getBitmap() == null) {
					callback.onError(new FacebookException("photo has no bitmap"));
					return;
				}
			}
		}
		if (postId == null) {
			callback.onCancel();
		} else {
			callback.onSuccess(new Sharer.Result(postId));
		}
	}
}
