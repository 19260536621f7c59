/*
 * Displays local image files through one shared instance. displayBmp chooses the thumbnail or the
 * source and the size to ask for, and load decodes the file with a power-of-two sample size. An
 * LruCache keyed by path and size keeps the bitmaps. The cache budget and each bitmap's weight are
 * both counted in kilobytes, so the two use the same unit.
 */
package com.lanvenix.org.jht_app_android.utils.upload;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.widget.ImageView;

import com.lanvenix.org.jht_app_android.R;

/**
 * Shows local image files (picked or just taken photos) in ImageViews. Network images go through
 * ImageLoader instead. Files are decoded on the calling thread with a sample size that fits the
 * wanted size, and the decoded bitmaps are kept in a memory cache.
 */
public class ImageDisplayer {

    private static ImageDisplayer instance;

    /**
     * Longest side, in pixels, of an image decoded as a thumbnail.
     */
    private static final int THUMB_SIZE = 256;

    private final int fullSize;
    private final LruCache<String, Bitmap> cache;

    private ImageDisplayer(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Uses the longer screen side, so the value does not change with orientation, and never
        // goes below the thumbnail size.
        fullSize = Math.max(THUMB_SIZE, Math.max(metrics.widthPixels, metrics.heightPixels));
        // An eighth of the heap, counted in kilobytes.
        int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        cache = new LruCache<String, Bitmap>(maxKb) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // At least 1, so a bitmap under 1 KB still counts against the budget.
                return Math.max(1, bitmap.getByteCount() / 1024);
            }
        };
    }

    public static synchronized ImageDisplayer getInstance(Context context) {
        if (instance == null) {
            // The application context keeps the singleton from holding an Activity; only the first
            // caller's display size is ever used.
            instance = new ImageDisplayer(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Thumbnail display, as displayBmp with showThumb true.
     */
    public void displayBmp(ImageView imageView, String thumbPath, String sourcePath) {
        displayBmp(imageView, thumbPath, sourcePath, true);
    }

    /**
     * showThumb true shows the thumbnail file when there is one, else the source decoded at
     * thumbnail size; false shows the source decoded at screen size (for full-screen viewing),
     * falling back to the thumbnail. When neither file can be read the error image is shown.
     */
    public void displayBmp(ImageView imageView, String thumbPath, String sourcePath, boolean showThumb) {
        Bitmap bitmap = null;
        if (showThumb) {
            bitmap = load(thumbPath, THUMB_SIZE);
            if (bitmap == null) {
                bitmap = load(sourcePath, THUMB_SIZE);
            }
        } else {
            bitmap = load(sourcePath, fullSize);
            if (bitmap == null) {
                bitmap = load(thumbPath, THUMB_SIZE);
            }
        }
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            imageView.setImageResource(R.drawable.loader_error);
        }
    }

    /**
     * The file decoded so that its longest side is at least size (or its full size when smaller);
     * null for a blank path or a file that is not an image.
     */
    private Bitmap load(String path, int size) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        // The size is part of the key, so one file may be cached at thumbnail and screen size at
        // once. A file rewritten at the same path is served from the cache until it is evicted.
        String key = path + "#" + size;
        Bitmap bitmap = cache.get(key);
        if (bitmap != null) {
            return bitmap;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Bounds-only decode: the sizes are read without allocating pixels, and a file that is not
        // an image leaves them non-positive.
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int longest = Math.max(options.outWidth, options.outHeight);
        int sample = 1;
        // A 4000-pixel side with size 256 tries 2000, 1000 and 500, then stops at 250, so sample
        // is 8 and the bitmap is 500 pixels long.
        while (longest / (sample * 2) >= size) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        bitmap = BitmapFactory.decodeFile(path, options);
        // A failed decode is not cached, so the next call tries again.
        if (bitmap != null) {
            cache.put(key, bitmap);
        }
        return bitmap;
    }

}
