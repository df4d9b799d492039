/*
 * Copies an image file into a jlwz folder on external storage on a background thread. It adds the
 * copy to the media store, asks the media scanner to scan it, and then reports the outcome to
 * Unity's GameManager object.
 */
package com.example.unitycamera;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;

public class Camera {

	/**
	 * 将截图复制到外部存储的 jlwz 目录并加入相册，结果通过 GameManager.CallSaveResult 回传。
	 */
	public static boolean saveScreenShot(final Context context , final String filePath) {
		// The work runs on a new thread, so the true returned below only says the job started, not
		// that the save succeeded.
		new Thread(new Runnable() {

			@Override
			public void run() {
				Bitmap bitmap = null;
				boolean dealException = false;
				try {
					File file = new File(filePath);
					if (file.exists()) {
						bitmap = BitmapFactory.decodeFile(filePath);
					}
				} catch (Exception e) {
					dealException = true;
				}
				if (bitmap != null) {
					dealException = false;
					File dir = new File(Environment.getExternalStorageDirectory(),"jlwz");
					try {
						if (!dir.exists()) {
							// mkdir creates only the last folder and its false return is ignored,
							// so a failure shows up later when the output stream fails to open.
							dir.mkdir();
						}
					} catch (Exception e) {
						dealException = true;
					}
					if (!dealException) {
						// The name is the current time in milliseconds plus .jpg, so two saves in
						// the same millisecond write to the same file.
						String fileName = System.currentTimeMillis() + ".jpg";
						File file = new File(dir, fileName);
						try {
							FileOutputStream out = new FileOutputStream(file);
							try {
								// The image is re-encoded at quality 100, so the copy is always a
								// JPEG whatever format the source file had.
								bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
								out.flush();
							} finally {
								out.close();
							}
							MediaStore.Images.Media.insertImage(context.getContentResolver(),file.getAbsolutePath(), fileName, null);
							context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,Uri.fromFile(file)));
						} catch (Exception e) {
							dealException = true;
						}
					}
				}
				
				// On any failure (a missing or unreadable image too) Unity receives null; on success it
				// receives the source filePath, not the copied file's path.
				if (dealException || bitmap == null) {
					UnityPlayer.UnitySendMessage("GameManager", "CallSaveResult", null);
				}else{
					UnityPlayer.UnitySendMessage("GameManager", "CallSaveResult", filePath);
				}
			}
		}).start();
		return true;
	}

}
