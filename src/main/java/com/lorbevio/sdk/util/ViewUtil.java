package com.lorbevio.sdk.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class ViewUtil {

	/**
	 * A mirrored copy of the bitmap: flag 0 flips it left to right (for right-to-left
	 * languages), any other flag top to bottom.
	 */
	public static Bitmap reverseBitmap(Bitmap bitmap, int flag) {
		Matrix matrix = new Matrix();
		if (flag == 0) {
			matrix.preScale(-1, 1);
		} else {
			matrix.preScale(1, -1);
		}
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
}
