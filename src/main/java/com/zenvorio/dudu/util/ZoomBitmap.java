package com.zenvorio.dudu.util;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Makes the small picture file that goes to the server from a cropped one.
 */
public class ZoomBitmap {

	private static final int MAX_SIDE = 120;

	/** Writes a smaller JPEG copy of the bitmap and returns its path. */
	public static String saveBitmap2file(Bitmap bitmap) {
		float scale = Math.min(1f, (float) MAX_SIDE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
		Bitmap small = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
				Math.max(1, (int) (bitmap.getHeight() * scale)), true);
		File dir = new File(Environment.getExternalStorageDirectory(), "dudu");
		dir.mkdirs();
		File file = new File(dir, "small_" + System.currentTimeMillis() + ".jpg");
		try (FileOutputStream out = new FileOutputStream(file)) {
			small.compress(Bitmap.CompressFormat.JPEG, 70, out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return file.getAbsolutePath();
	}
}
