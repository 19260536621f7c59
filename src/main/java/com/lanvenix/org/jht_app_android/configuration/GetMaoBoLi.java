/*
 * Blurs a bitmap in pure Java. fastblur copies the bitmap to ARGB_8888 and reads its pixels into
 * an array, runs boxBlur twice along rows and twice along columns while switching between two
 * buffers, then writes the result back into the copy.
 */
package com.lanvenix.org.jht_app_android.configuration;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * 毛玻璃: frosted-glass blur of a bitmap.
 */
public class GetMaoBoLi {

	/**
	 * Returns a blurred copy of sentBitmap; the source is left unchanged. Each axis gets two box
	 * blurs of the given radius in pixels, which comes close to a gaussian blur. A radius below 1
	 * gives a plain copy and a null bitmap gives null. context is not needed by this pure-Java blur.
	 */
	public static Bitmap fastblur(Context context, Bitmap sentBitmap, int radius) {
		if (sentBitmap == null) {
			return null;
		}
		Bitmap bitmap = sentBitmap.copy(Bitmap.Config.ARGB_8888, true);
		if (bitmap == null || radius < 1) {
			return bitmap;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		// Rows write into temp and columns write back into pixels, so after each pass the result
		// is again in pixels.
		int[] temp = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		for (int pass = 0; pass < 2; pass++) {
			// Rows, then columns.
			boxBlur(pixels, temp, h, w, w, 1, radius);
			boxBlur(temp, pixels, w, h, 1, w, radius);
		}
		bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
		return bitmap;
	}

	/**
	 * Averages each channel over a window of 2 * radius + 1 pixels along lines of length pixels.
	 * Line n starts at n * lineStride and its pixels are step apart. Pixels past an edge repeat
	 * the edge pixel.
	 */
	private static void boxBlur(int[] in, int[] out, int lines, int length, int lineStride, int step, int radius) {
		// With radius 2 the window holds 5 pixels, so each channel sum is divided by 5.
		int div = radius * 2 + 1;
		for (int line = 0; line < lines; line++) {
			int base = line * lineStride;
			int sa = 0, sr = 0, sg = 0, sb = 0;
			// Primes the sums with the window centred on pixel 0; for radius 2, i = -2 and -1
			// clamp to pixel 0, so that pixel counts three times.
			for (int i = -radius; i <= radius; i++) {
				int p = in[base + clamp(i, length) * step];
				sa += p >>> 24;
				sr += (p >> 16) & 0xff;
				sg += (p >> 8) & 0xff;
				sb += p & 0xff;
			}
			for (int i = 0; i < length; i++) {
				// Integer division rounds each channel down; alpha was extracted with an unsigned
				// shift, so an opaque pixel keeps 255.
				out[base + i * step] = ((sa / div) << 24) | ((sr / div) << 16) | ((sg / div) << 8) | (sb / div);
				// Slides the window one step: the pixel at i - radius leaves and the one at i +
				// radius + 1 enters, so each output costs the same work whatever the radius.
				int pOut = in[base + clamp(i - radius, length) * step];
				int pIn = in[base + clamp(i + radius + 1, length) * step];
				sa += (pIn >>> 24) - (pOut >>> 24);
				sr += ((pIn >> 16) & 0xff) - ((pOut >> 16) & 0xff);
				sg += ((pIn >> 8) & 0xff) - ((pOut >> 8) & 0xff);
				sb += (pIn & 0xff) - (pOut & 0xff);
			}
		}
	}

	private static int clamp(int i, int length) {
		// Keeps an index within 0..length-1, which repeats the edge pixel for window positions
		// past either end.
		return i < 0 ? 0 : (i >= length ? length - 1 : i);
	}
}
