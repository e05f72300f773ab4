/*
 * Reads an image file at reduced size in two passes: a bounds-only decode gives the size,
 * calculateInSampleSize picks a power-of-two step, and the second decode loads the pixels at that
 * step.
 */
package mobi.syderel.sportvisor.presentation.views;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Загрузка изображений из файлов с уменьшением.
 */
public class ImageHelper {

	/**
	 * Decodes the image file at filePath, halving it while both sides stay at least reqSize
	 * pixels. Returns null if the file is missing or is not an image.
	 */
	public static Bitmap decodeSampledBitmapFromResource(String filePath, int reqSize) {
		// First pass reads only the bounds.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);

		options.inSampleSize = calculateInSampleSize(options.outWidth, options.outHeight, reqSize);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filePath, options);
	}

	/**
	 * Largest power of two that keeps both sides at least reqSize; 1 for smaller images.
	 */
	private static int calculateInSampleSize(int width, int height, int reqSize) {
		int inSampleSize = 1;
		// Without this guard, a reqSize of zero or less would keep the loop condition true, so the
		// loop would never stop.
		if (reqSize <= 0)
			return inSampleSize;
		// Worked case, 4000x3000 at reqSize 1000: step 2 gives 2000x1500 and passes; step 4 leaves
		// 750 below 1000 and fails; so the result is 2.
		while (width / (inSampleSize * 2) >= reqSize && height / (inSampleSize * 2) >= reqSize)
			inSampleSize *= 2;
		return inSampleSize;
	}
}
